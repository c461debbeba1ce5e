package oracle.wireless.me.location;

/** Class representing a single driving maneuver.
 */

public class Maneuver
{
	/**
	 * The argument order is distance before narrative, unlike the order these values arrive in the
	 * driving directions reply.
	 */
	public Maneuver(String distance,
					String narrative,
					String mapurl)
	{
		_distance = distance;
		_narrative = narrative;
		_mapurl = mapurl;
	}

	/** Returns the distance for this maneuver */
	public String getDistance()
	{
		return _distance;
	}

	/** Returns the text instruction for this maneuver */
	public String getNarrative()
	{
		return _narrative;
	}

	/** Returns the URL that points to an image of the map for this maneuver,
	 *  or null if there is none.
	 */
	public String getManeuverMapURL()
	{
		return _mapurl;
	}



	private String _distance = null;

	private String _narrative = null;

	/**
	 * Stays null in results built by DrivingDirectionsService, which never supplies a map URL.
	 */
	private String _mapurl = null;



}

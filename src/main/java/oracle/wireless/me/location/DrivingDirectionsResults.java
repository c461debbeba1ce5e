package oracle.wireless.me.location;

/** Class representing the results of a driving directions request.
 */

public class DrivingDirectionsResults
{

	public DrivingDirectionsResults(String totaldistance,
									int distanceunit,
									String totaltime,
									int timeunit,
									Maneuver[] maneuvers,
									String[] overviewmapurl)
	{
		_totaldistance = totaldistance;
		_distanceunit = distanceunit;
		_totaltime = totaltime;
		_timeunit = timeunit;
		_maneuvers = maneuvers;
		_overviewmapurl = overviewmapurl;
	}

	/** Returns the total distance of the drive */
	public String getTotalDistance()
	{
		return _totaldistance;
	}

	/** Returns the unit of the distance information in this result.
	 *  See Location for possible values for distance and time units.
	 */
	public int getDistanceUnit()
	{
		return _distanceunit;
	}

	/** Returns the total time of the drive */
	public String getTotalTime()
	{
		return _totaltime;
	}

	/** Returns the unit of the time information in this result.
	 *  See Location for possible values for distance and time units.
	 */
	public int getTimeUnit()
	{
		return _timeunit;
	}

	/** Returns the turn-by-turn directions that make up this drive */
	public Maneuver[] getManeuvers()
	{
		return _maneuvers;
	}

	/** Returns the URL of an image that shows the overall route of this drive,
	 *  without the details of turn-by-turn directions.
	 */
	public String[] getOverviewMapURL()
	{
		return _overviewmapurl;
	}

	/** Returns a user-friendly display of this class */
	public String toString()
	{
		// The unit is always printed as miles, whatever the distance unit field holds.
		String result = "Total distance: " +
			(_totaldistance == null ? "" : _totaldistance) + " miles\n";

		for (int i = 0; _maneuvers != null && i < _maneuvers.length; i++)
		{
			// Steps are numbered from 1; a null maneuver entry throws NullPointerException here.
			result += (i+1) + ")" + _maneuvers[i].getNarrative() + "\n";
		}
		return result;
	}


	/**
	 * Defaults apply only if a constructor that skips a field is added; the one shown assigns
	 * every field, so nulls passed in are kept.
	 */
	private String _totaldistance = null;

	private int _distanceunit = Location.MILES;

	private String _totaltime = null;

	private int _timeunit = Location.MINUTES;

	private Maneuver[] _maneuvers = null;

	private String[] _overviewmapurl = null;


}

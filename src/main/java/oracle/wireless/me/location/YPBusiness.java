package oracle.wireless.me.location;

/** Location object representing yellow pages business.
 */

public class YPBusiness extends Location
{

	/**
	 * Leaves distance, phone and description null and the unit at MILES.
	 */
	public YPBusiness()
	{

	}

	/**
	 * Only the business-specific fields are set; address fields are filled in afterwards through
	 * the Location setters.
	 */
	public YPBusiness(String distance,
					  int distanceunit,
					  String phone,
					  String description)
	{
		_distance = distance;
		_distanceunit = distanceunit;
		_phone = phone;
		_description = description;
	}

	/** Returns the distance from the location specified in the
	 *  YPService.searchXXXInRadius/Nearest request from
	 *  which this YPBusiness was obtained
	 */
	public String getDistance()
	{
		return _distance;
	}

	/** Returns the unit of distance. Possible values are METERS, MILES and KILOMETERS.
	 *  See Location class for the constants representing these units.
	 */
	public int getDistanceUnit()
	{
		return _distanceunit;
	}

	/** Returns the phone number of this business
	 */
	public String getPhone()
	{
		return _phone;
	}

	/** Returns the additional description of this business
	 */
	public String getDescription()
	{
		return _description;
	}

	private String _distance = null;

	/**
	 * The unit is a Location constant; the service always passes MILES.
	 */
	private int _distanceunit = Location.MILES;

	private String _phone = null;

	private String _description = null;



}

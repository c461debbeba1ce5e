package oracle.wireless.me.location;

import java.util.Vector;

/** This class represents a geochoded location.
 */

public class Location
{
	
	/** Indicates that distance is in meters */
	public static final int METERS = 0;

	/** Indicates that distance is in miles */
	public static final int MILES = 1;

	/** Indicates that distance is in kilometers */
	public static final int KILOMETERS = 2;

	/** Indicates that time is in seconds */
	public static final int SECONDS = 3;

	/** Indicates that time is in minutes */
	public static final int MINUTES = 4;

	/** Indicates that time is in hours */
	public static final int HOURS = 5;

	/** Quality guarantees of the location object */
	public static final int ADDRESS_QUALITY = 1;

	/**
	 * Lower numbers mean a more exact location; UNKNOWN_QUALITY is set far above the rest so it
	 * always compares as least exact.
	 */
	public static final int	STREET_QUALITY= 2;

	public static final int INTERSECTION_QUALITY= 3;

	public static final int POSTALCODE_QUALITY= 4;

	public static final int CITY_QUALITY= 5;

	public static final int COUNTY_QUALITY= 6;

	public static final int STATE_QUALITY= 7;

	public static final int COUNTRY_QUALITY= 8;

	public static final int UNKNOWN_QUALITY= 100;
	
	

	/** Returns the company name of the location.
	 */
	public String getCompanyName()
	{
		return _companyname;
	}

	/** Returns the address of the location.
	 */
	public String getAddressLine1()
	{
		return _addrline1;
	}
	
	/** Returns the address of the location.
	 */
	public String getAddressLine2()
	{
		return _addrline2;
	}
	
	/** Returns the address of the location.
	 */
	public String getAddressLastLine()
	{
		return _addrlastline;
	}
	
	/** Returns the block of the location.
	 */
	public String getBlock()
	{
		return _block;
	}
	
	/** Returns the city of the location.
	 */
	public String getCity()
	{
		return _city;
	}
	
	/** Returns the state of the location.
	 */
	public String getState()
	{
		return _state;
	}
	
	/** Returns the county of the location.
	 */
	public String getCounty()
	{
		return _county;
	}
	
	/** Returns the postal code of the location.
	 */
	public String getPostalCode()
	{
		return _postalcode;
	}
	
	/** Returns the postal code extension of the location.
	 */
	public String getPostalCodeExt()
	{
		return _postalcodeext;
	}
	
	/** Returns the country of the location.
	 */
	public String getCountry()
	{
		return _country;
	}
	
	/** Returns the latitude of the location.
	 */
	public String getLatitude()
	{
		return _latitude;
	}
	
	/** Returns the longitude of the location.
	 */
	public String getLongitude()
	{
		return _longitude;
	}
	
	
	/** Sets the company name of the location.
	 */
	public void setCompanyName(String companyname)
	{
		_companyname = companyname;
	}

	/** Sets the address of the location.
	 */
	public void setAddressLine1(String addrline1)
	{
		_addrline1 = addrline1;
	}
	
	/** Sets the address of the location.
	 */
	public void setAddressLine2(String addrline2)
	{
		_addrline2 = addrline2;
	}
	
	/** Sets the address of the location.
	 */
	public void setAddressLastLine(String addrlastline)
	{
		_addrlastline = addrlastline;
	}
	
		
	/** Sets the block of the location.
	 */
	public void setBlock(String block)
	{
		_block = block;
	}
	
	/** Sets the city of the location.
	 */
	public void setCity(String city)
	{
		_city = city;
	}
	
	/** Sets the state of the location.
	 */
	public void setState(String state)
	{
		_state = state;
	}
	
	/** Sets the county of the location.
	 */
	public void setCounty(String county)
	{
		_county = county;
	}
	
	/** Sets the postal code of the location.
	 */
	public void setPostalCode(String postalcode)
	{
		_postalcode = postalcode;
	}
	
	/** Sets the postal code extension of the location.
	 */
	public void setPostalCodeExt(String postalcodeext)
	{
		_postalcodeext = postalcodeext;
	}
	
	/** Sets the country of the location.
	 */
	public void setCountry(String country)
	{
		_country = country;
	}
	
	/** Sets the latitude of the location.
	 */
	public void setLatitude(String latitude)
	{
		_latitude = latitude;
	}
	
	/** Sets the longitude of the location.
	 */
	public void setLongitude(String longitude)
	{
		_longitude = longitude;
	}
	
	/** Returns the quality of this Location.
	 *  Possible values are:
	 *  	POSTALCODE_QUALITY,
	 *  	CITY_QUALITY,
	 *  	STATE_QUALITY,
	 *  	UNKNOWN_QUALITY
	 */
	public int getQuality()
	{
		// Checks the most exact field first, so a location with both a postal code and a city
		// reports POSTALCODE_QUALITY. A field set to null counts as empty.
		if (getPostalCode() != null && getPostalCode().trim().length() > 0)
		{
			return POSTALCODE_QUALITY;
		}
		if (getCity() != null && getCity().trim().length() > 0)
		{
			return CITY_QUALITY;
		}
		if (getState() != null && getState().trim().length() > 0)
		{
			return STATE_QUALITY;
		}
		// Address, street and intersection quality are never returned here.
		return UNKNOWN_QUALITY;
	}

	/** Determines whether this Location is of sufficient quality or precision.
	 *  Paramater quality specifies one of the quality constants of this class.
	 */
	public boolean isSufficientQuality(int quality)
	{
		// A location meets the level it is at: POSTALCODE_QUALITY (4) passes CITY_QUALITY (5) and
		// POSTALCODE_QUALITY, but not STREET_QUALITY (2).
		return getQuality() <= quality;
	}

     /** Appends the address fields of this location to the vector, with null fields as empty strings. */
     public Vector buildVector(Vector vector)
      {
         // The order and count of these six entries form part of the request layout the services
         // expect; company, county, block and coordinates are not sent.
         vector.addElement(_addrline1 == null ? "" : _addrline1);
         vector.addElement(_addrline2 == null ? "" : _addrline2);
         vector.addElement(_city == null ? "" : _city);
         vector.addElement(_state == null ? "" : _state);
         vector.addElement(_postalcode == null ? "" : _postalcode);
         vector.addElement(_country == null ? "" : _country);
         return vector;
      }


	/**
	 * Fields start as empty strings so the quality checks and buildVector work on a new object;
	 * setters may still store null.
	 */
	private String _companyname = "";

	private String _addrline1 = "";

	private String _addrline2 = "";

	private String _addrlastline = "";

	private String _block = "";

	private String _city = "";

	private String _state = "";

	private String _county = "";

	private String _postalcode = "";

	private String _postalcodeext = "";

	private String _country = "";
	
	private String _latitude =  "";

	private String _longitude = "";





}

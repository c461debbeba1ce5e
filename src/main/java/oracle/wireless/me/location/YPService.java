package oracle.wireless.me.location;

import java.util.Enumeration;
import java.util.Vector;

import oracle.wireless.me.core.Connection;
import oracle.wireless.me.core.Response;
import oracle.wireless.me.core.Service;
import oracle.wireless.me.core.ServiceException;

/** This class provides the yellow pages lookup service.
 */
public class YPService
{
	private Connection _conn;

	private Service _ypservice;

	private int _HEADER_SIZE = 1;

	private int _ISLEAFSTR_IDX = 0;

	/** Creates a new YPService instance from the web service located at url.
	 *  @param url url of the YPService
	 */
	public YPService(String url)
	{
		_conn = new Connection(url);
		_ypservice = _conn.createService("ypservice");
	}

	/** Return an array of YPCategory objects that represent categories under the
	 *  specified YPCategory parent.
	 *
	 *  @param parent  An YPCategory object under which sub categories are searched for.
	 *  If null, the root category will be used.
	 */
	public YPCategory[] getSubCategories(YPCategory parent)
		throws LBSException
	{
		String fullyqualifiedname = "/";

		if (parent != null)
			fullyqualifiedname = parent.getFullyQualifiedName();

		Vector vec = new Vector();
		vec.addElement(fullyqualifiedname);

		try
		{
			Response response = _ypservice.invoke("getsubcategories", vec);
			if (response.getReturnCode() == 0)
			{
				return _getCategoriesFromResponse(response);
			}
			else
			{
				return null;
			}
		}
		catch (ServiceException e)
		{
			throw new LBSException(e.getMessage(), e.getErrorCode());
		}
        catch (NumberFormatException e) {
            return null;
        }
	}

	/** Return an array of YPCategory objects whose names contain the specified pattern.
	 *
	 *  @param pattern Pattern to be searched for
	 */
	public YPCategory[] searchCategories(String pattern)
		throws LBSException
	{
		Vector vec = new Vector();
		vec.addElement(pattern);

		try
		{
			Response response = _ypservice.invoke("searchcategories", vec);
			if (response.getReturnCode() == 0)
			{
				return _getCategoriesFromResponse(response);
			}
			else
			{
				return null;
			}
		}
		catch (ServiceException e)
		{
			throw new LBSException(e.getMessage(), e.getErrorCode());
		}
	}


	/** Return all businesses that contain the specified string
	 *  in their names within the specified radius of a certain location.
	 *
	 *  @param pattern Pattern to be searched for
	 *  @param origin The origin of the search
	 *  @param  radius Radius of the search, in meters
	 */
	public YPBusiness[] searchNameInRadius(String pattern, Location origin, int radius)
		throws LBSException
	{
		Vector vec = new Vector();
		vec.addElement(pattern);
		// A null origin throws NullPointerException; the request is the pattern, the six address
		// fields, then the radius.
		vec = origin.buildVector(vec);
		vec.addElement(new Integer(radius));

		try
		{
			Response response = _ypservice.invoke("searchnameinradius", vec);
			if (response.getReturnCode() == 0)
			{
				return _getBusinessesFromResponse(response);
			}
			else
			{
				return null;
			}
		}
		catch (ServiceException e)
		{
			throw new LBSException(e.getMessage(), e.getErrorCode());
		}
	}



	/** Returns all businesses in the given category that are within the specified radius
	 *  of the specified location.
	 *
	 *	@param category
	 *	@param origin
	 *	@param radius Radius of the search, in meters
	 */
	public YPBusiness[] searchCategoryInRadius(YPCategory category, Location origin, int radius)
		throws LBSException
	{
		Vector vec = new Vector();
		// A null category throws NullPointerException; its full path is sent as the first entry.
		vec.addElement(category.getFullyQualifiedName());
		vec = origin.buildVector(vec);
		vec.addElement(new Integer(radius));

		try
		{
			Response response = _ypservice.invoke("searchcategoryinradius", vec);
			if (response.getReturnCode() == 0)
			{
				return _getBusinessesFromResponse(response);
			}
			else
			{
				return null;
			}
		}
		catch (ServiceException e)
		{
			throw new LBSException(e.getMessage(), e.getErrorCode());
		}
	}

	/** Returns all businesses in the given category that contain the specified string
	 *  in their names within the specified radius of the specified location.
	 *
	 *	@param category
	 *	@param pattern
	 *  @param origin
	 *	@param radius Radius of the search, in meters
	 */
	public YPBusiness[] searchNameCategoryInRadius(YPCategory category, String pattern, Location origin, int radius)
		throws LBSException
	{
		Vector vec = new Vector();
		vec.addElement(category.getFullyQualifiedName());
		vec.addElement(pattern);
		vec = origin.buildVector(vec);
		vec.addElement(new Integer(radius));

		try
		{
			Response response = _ypservice.invoke("searchnamecategoryinradius", vec);
			if (response.getReturnCode() == 0)
			{
				return _getBusinessesFromResponse(response);
			}
			else
			{
				return null;
			}
		}
		catch (ServiceException e)
		{
			throw new LBSException(e.getMessage(), e.getErrorCode());
		}
	}


	/** Returns a specified number (n) of businesses nearest to a given location,
	 *  that contain the specified string in their names.
	 *
	 *  @param pattern Pattern to be searched for
	 *	@param origin
	 *  @param n Maximum number of businesses satisfying the search criteria that are to be returned.
	 */
	public YPBusiness[] searchNearestNName(String pattern, Location origin, int n)
		throws LBSException
	{
		Vector vec = new Vector();
		vec.addElement(pattern);
		vec = origin.buildVector(vec);
		// n is sent as the last entry; the reply is not trimmed to n here.
		vec.addElement(new Integer(n));
		
		try
		{
			Response response = _ypservice.invoke("searchnearestnname", vec);
			if (response.getReturnCode() == 0)
			{
				return _getBusinessesFromResponse(response);
			}
			else
			{
				return null;
			}
		}
		catch (ServiceException e)
		{
			throw new LBSException(e.getMessage(), e.getErrorCode());
		}
	}


	/** Returns a specified number (n) of businesses nearest to a given location,
	 *  and contained in the given category.
	 *
	 *	@param category
	 *	@param origin
	 *	@param  n
	 */
	public YPBusiness[] searchNearestNCategory(YPCategory category, Location origin, int n)
		throws LBSException
	{
		Vector vec = new Vector();
		vec.addElement(category.getFullyQualifiedName());
		vec = origin.buildVector(vec);
		vec.addElement(new Integer(n));
		
		try
		{
			Response response = _ypservice.invoke("searchnearestncategory", vec);
			if (response.getReturnCode() == 0)
			{
				return _getBusinessesFromResponse(response);
			}
			else
			{
				return null;
			}
		}
		catch (ServiceException e)
		{
			throw new LBSException(e.getMessage(), e.getErrorCode());
		}
	}

	/** Returns a specified number (n) of businesses nearest to a given location,
	 *  that contain the specified string in their names and are contained in the given category.
	 *
	 *	@param category
	 *	@param pattern
	 *	@param origin
	 *	@param  n
	 */
	public YPBusiness[] searchNearestNNameCategory(YPCategory category,	String pattern, Location origin, int n)
		throws LBSException
	{
		Vector vec = new Vector();
		vec.addElement(category.getFullyQualifiedName());
		vec.addElement(pattern);
		vec = origin.buildVector(vec);
		vec.addElement(new Integer(n));

		try
		{
			Response response = _ypservice.invoke("searchnearestnnamecategory", vec);
			if (response.getReturnCode() == 0)
			{
				return _getBusinessesFromResponse(response);
			}
			else
			{
				return null;
			}
		}
		catch (ServiceException e)
		{
			throw new LBSException(e.getMessage(), e.getErrorCode());
		}
	}

    public void close()
	{
		if (_ypservice != null)
		{
			_ypservice.close();
		}
		if (_conn != null)
		{
			_conn.close();
		}
	}

	private YPCategory[] _getCategoriesFromResponse(Response response)
	{
		Vector vector = new Vector();
        Enumeration e = response.getEnumeration();
		while(e != null && e.hasMoreElements())
			vector.addElement(e.nextElement());

		// The first entry is the leaf flag string, so at least one category must follow; a
		// bare header gives null.
		if (vector.size() <= _HEADER_SIZE)
			return null;

		/*
		 * Parse a vector of the following order:
		 * 1. sequence of 'T' and 'F' indicating whether the corresponding node in 2 is leaf
		 * ---------------------------
		 * 2. fully qualified category name for each category
		 * --------------------------
		 */
        String isleafstr = (String)vector.elementAt(_ISLEAFSTR_IDX);
        // Needs one flag character per category; "TF" covers two categories, and extra
        // characters are ignored.
        if (isleafstr == null || (isleafstr.length() < vector.size() - 1))
            return null;
        
		YPCategory[] subcats = new YPCategory[vector.size() - 1];
							
		for (int i = _HEADER_SIZE; i < vector.size(); i++)
		{
			subcats[i-_HEADER_SIZE] =
				new YPCategory((String)vector.elementAt(i),
							   (isleafstr.charAt(i - _HEADER_SIZE) == 'T'));
		}

		return subcats;
	}

	private YPBusiness[] _getBusinessesFromResponse(Response response)
	{
		Vector vector = new Vector();
		
		Enumeration e = response.getEnumeration();
		while(e != null && e.hasMoreElements())
			vector.addElement(e.nextElement());

		// Each business takes 8 entries, so fewer than 8 means none; the leftover entries after
		// the last full group of 8 are dropped, so 17 entries give two businesses.
		if (vector.size() < 8)
			return null;

		/*
		 * Parse a vector of the following order:
		 * 1. company_name			(String)
		 * 2. first line of address (String)
		 * 3. city (String)
		 * 4. state (String)
		 * 5. postal code  (String)
		 * 6. country (String)
		 * 7. phone number (String)
		 * 8. distance from input search location (String)
		 * 8*1. company_name
		 * 8*1+1. first line of address
		 * 8*1+2. city
		 * 8*1+3. state
		 * 8*1+4. postal code
		 * 8*1+5. country
		 * 8*1+6. phone number
		 * 8*1+7. distance from input search location
		 */

		YPBusiness[] bizs = new YPBusiness[vector.size()/8];
		for (int i = 0; i < bizs.length; i++)
		{
			String company = (String)vector.elementAt(i*8);
			String addrline1 = (String)vector.elementAt(i*8+1);
			String city = (String)vector.elementAt(i*8+2);
			String state = (String)vector.elementAt(i*8+3);
			String postalcode = (String)vector.elementAt(i*8+4);
			String country = (String)vector.elementAt(i*8+5);
			String phone = (String)vector.elementAt(i*8+6);
			String distance = (String)vector.elementAt(i*8+7);

			// The distance unit is always MILES and the description empty, since neither is in the
			// reply.
			bizs[i] = new YPBusiness(distance, Location.MILES, phone, "");

			bizs[i].setCompanyName(company);
			bizs[i].setAddressLine1(addrline1);
			bizs[i].setCity(city);
			bizs[i].setState(state);
			bizs[i].setPostalCode(postalcode);
			bizs[i].setCountry(country);
		}
		return bizs;
	}



}

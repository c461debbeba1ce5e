package oracle.wireless.me.core.impl;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.wireless.me.core.Response;
import oracle.wireless.me.core.Service;

/** This class contains the Response Implementation. It has methods for
 *  returning different formats of data and also methods to close the
 *  response object to free resources.
 */

public class ResponseImpl implements Response
{	  
	/**
	 * Holds whatever the XML-RPC call returned; each getter converts it as the Response interface
	 * documents, and casts any other type to its own.
	 */
	private Object	rawXmlRpcObj;
	private Service service;

    public ResponseImpl(Service service, Object xmlRpcObj)
	{
		this.rawXmlRpcObj =  xmlRpcObj;
		this.service = service;
	}

    /**
     * Returns the "errorString" entry only when the result is a Hashtable that has one; otherwise
     * null.
     */
    public String getErrorMsg()
	{
		if (rawXmlRpcObj instanceof Hashtable)
		{
			Hashtable	h = (Hashtable)rawXmlRpcObj;
			
			if (h.containsKey("errorString"))
				return (String) h.get("errorString");
			else
				return null;
		}
		else
			return null;
	}

    public Enumeration getEnumeration()
	{
		if (rawXmlRpcObj instanceof Vector)
		{
			return ((Vector)rawXmlRpcObj).elements();
		}
		else if (rawXmlRpcObj != null &&
				 rawXmlRpcObj instanceof Hashtable)
		{
			Hashtable	hashResult = (Hashtable)rawXmlRpcObj;
			
			//if any error, return null enum
			if(hashResult.containsKey("errorCode") &&
			   hashResult.containsKey("errorString"))
				return null;
			
			// A Hashtable result is read as a list keyed "__v0__", "__v1__" and so on; a table of
			// size 3 yields the values for __v0__ to __v2__ in that order.
			int			resultSize = hashResult.size();
			
			if (resultSize > 0)
			{
				Vector	resultVec = new Vector(resultSize);
				
				for (int i = 0; i < resultSize; i++)
				{
					// A missing key adds a null element rather than shortening the list.
					resultVec.addElement(hashResult.get("__v" + i + "__"));
				}
				return resultVec.elements();
			}
			else
				return null;
		}
		else
			return null;
	}
	
    public int getInt()
	{
		// A boolean gives 0 or 1; anything but an Integer throws ClassCastException, and
		// NullPointerException after close().
		if (rawXmlRpcObj instanceof Boolean)
			return ((Boolean)rawXmlRpcObj).booleanValue() ? 1 : 0;
		return ((Integer)rawXmlRpcObj).intValue();
	}
	
    public Service getService()
	{
		return service;
	}
	
    public String getString()
	{
		if (rawXmlRpcObj instanceof Boolean || rawXmlRpcObj instanceof Date || rawXmlRpcObj instanceof Integer)
			return rawXmlRpcObj.toString();
		return (String)rawXmlRpcObj ;
	}
	
    public Date getDate()
	{
		return (Date)rawXmlRpcObj;
    }
	
	public boolean getBoolean()
	{
		return (rawXmlRpcObj instanceof Boolean) && ((Boolean)rawXmlRpcObj).booleanValue();
	}
	
	public void close()
	{
		// After close() every typed getter fails or returns null, and getService() returns null.
		this.rawXmlRpcObj =  null;
		this.service = null;
	}

	/**
	 * Zero means success, including for any result that is not a Hashtable.
	 */
	public int getReturnCode() 
	{
		if (rawXmlRpcObj instanceof Hashtable)
		{
			Hashtable	h = (Hashtable)rawXmlRpcObj;
			if (h.containsKey("errorCode"))
				return ((Integer)h.get("errorCode")).intValue();
			else
				return 0;
		}
		else
			return 0;
	}



}

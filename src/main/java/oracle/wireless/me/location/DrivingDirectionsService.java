package oracle.wireless.me.location;

import java.util.Enumeration;
import java.util.Vector;

import oracle.wireless.me.core.Connection;
import oracle.wireless.me.core.Response;
import oracle.wireless.me.core.Service;
import oracle.wireless.me.core.ServiceException;

/** This class provides the driving directions lookup service.
 */
public class DrivingDirectionsService
{
	private Connection _conn;

	private Service _ddservice;

	/**
	 * The reply starts with two header entries, total distance and maneuver count, before the
	 * maneuver pairs.
	 */
	private int _HEADER_SIZE = 2;

	private int _TOTALDISTANCE_IDX = 0;

	private int _MANEUVERSIZE_IDX = 1;

	/** Instantiates an object used to request driving directions.
	 *  Paramater url specifies the URL of the web service.
	 */
	public DrivingDirectionsService(String url)
	{
		_conn = new Connection(url);
		_ddservice = _conn.createService("ddservice");
	}


	/** Returns a DrivingDirections object for the specified source and destination Location.
	 */
	public DrivingDirectionsResults getDrivingDirections(Location source,
														 Location destination,
														 DrivingDirectionsSettings settings)
		throws LBSException
	{
		// Returns null rather than throwing when either end is missing.
		if (source == null || destination == null)
			return null;

		Vector vec = new Vector();
		// Source fields go first, then destination, six strings each, so the request holds 12
		// entries.
		vec = source.buildVector(vec);
		vec = destination.buildVector(vec);
		
		try
		{
			Response response = _ddservice.invoke("getdirections", vec);
         
			if (response.getReturnCode() == 0)
			{				 
				Vector vector = new Vector(); 
				Enumeration e = response.getEnumeration();
				// getEnumeration() may return null, which gives no entries and so null.
				while(e != null && e.hasMoreElements())
					vector.addElement(e.nextElement());
							
				if (vector.size() < _HEADER_SIZE)
					return null;
			
				/*
				 * Parse a vector of the following order:
				 * 1. total distance (String)
				 * 2. number of maneuvers (String)
				 * ----------------------------
				 * 3. narrative(String) & distance(String) for each maneuver
				 */
				
				String totaldistance = (String)vector.elementAt(_TOTALDISTANCE_IDX);
				int distanceunit = Location.MILES;
                String totaltime = "";
				int timeunit = Location.MINUTES;
			
				// A count such as "3" means six more entries must follow; fewer throws
				// ArrayIndexOutOfBoundsException, which is not caught.
				int maneuversize = Integer.parseInt((String)vector.elementAt(_MANEUVERSIZE_IDX));

				// Held at zero, so no overview map URLs are ever read and the array is always
				// empty.
				int mapsize = 0;
				Maneuver[] maneuvers = new Maneuver[maneuversize];
				for (int i = 0; i < maneuversize; i++)
				{
					// Each maneuver takes two slots, narrative then distance; maneuver 2 reads
					// indices 6 and 7.
					String narrative =  (String)vector.elementAt(_HEADER_SIZE+i*2);
					String distance = (String)vector.elementAt(_HEADER_SIZE+i*2+1);
					String mapurl = null;
					maneuvers[i] = new Maneuver(distance, narrative, mapurl);
				}
				String[] overviewmapurl = new String[mapsize];
				for (int i = 0; i < mapsize; i++)
				{
					overviewmapurl[i] = (String)vector.elementAt(_HEADER_SIZE+maneuversize*3+i);
				}	
			
				return new DrivingDirectionsResults(totaldistance,
													distanceunit,
													totaltime,
													timeunit,
													maneuvers,
													overviewmapurl);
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
        catch (NumberFormatException e) {//thrown by parseInt() if not number
            return null;
        }
	}

	public void close()
	{
		if (_ddservice != null)
		{
			_ddservice.close();
		}
		if (_conn != null)
		{
			_conn.close();
		}
	}




}

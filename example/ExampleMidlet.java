/*
 * Runs each location service once at startup and prints what comes back, then ends itself. The two
 * addresses built by address() feed every call: directions go from the first to the second, and
 * the business search and the map are centred on the second. All the service calls share one try
 * block, so an LBSException from any of them skips the calls after it and prints only its message.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import oracle.wireless.me.location.DrivingDirectionsService;
import oracle.wireless.me.location.DrivingDirectionsSettings;
import oracle.wireless.me.location.LBSException;
import oracle.wireless.me.location.Location;
import oracle.wireless.me.location.MapSettings;
import oracle.wireless.me.location.MapsService;
import oracle.wireless.me.location.YPBusiness;
import oracle.wireless.me.location.YPCategory;
import oracle.wireless.me.location.YPService;

/**
 * Example MIDlet: driving directions, the root categories, a business search and a map, from the
 * servers named in its JAD (Location-Service-URL, MapViewer-URL). Each result goes to System.out.
 */
public class ExampleMidlet extends MIDlet
{
	protected void startApp()
	{
		String url = getAppProperty("Location-Service-URL");
		Location office = address("500 Oracle Pkwy", "Redwood City", "CA", "94065");
		Location downtown = address("120 Grant Ave", "San Francisco", "CA", "94108");
		try
		{
			System.out.println("Directions:\n" + new DrivingDirectionsService(url)
					.getDrivingDirections(office, downtown, new DrivingDirectionsSettings()));

			YPService yp = new YPService(url);
			// A null parent asks for the root categories, which the client sends as the path "/".
			YPCategory[] roots = yp.getSubCategories(null);
			// A trailing " >" marks a category that is not a leaf, so it can be opened further.
			for (int i = 0; i < roots.length; i++)
				System.out.println("Category: " + roots[i].getName() + (roots[i].isLeaf() ? "" : " >"));

			YPBusiness[] found = yp.searchNameInRadius("pizza", downtown, 10000);
			for (int i = 0; i < found.length; i++)
				System.out.println("Business: " + found[i].getCompanyName() + ", " + found[i].getAddressLine1()
						+ ", " + found[i].getPhone() + ", " + found[i].getDistance() + " miles");

			Image map = MapsService.getMap(downtown, new MapSettings(), this);
			System.out.println("Map: " + map.getWidth() + "x" + map.getHeight());
		}
		catch (LBSException e)
		{
			System.out.println("Failed: " + e.getMessage());
		}
		finally
		{
			// Being in finally, notifyDestroyed ends the MIDlet after a single pass even when a
			// call fails, which is why pauseApp and destroyApp have nothing to do.
			notifyDestroyed();
		}
	}

	private static Location address(String line1, String city, String state, String postalCode)
	{
		Location l = new Location();
		l.setAddressLine1(line1);
		l.setCity(city);
		l.setState(state);
		l.setPostalCode(postalCode);
		l.setCountry("US");
		return l;
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}

/*
 * Turns a Location's address fields into a keyed parameter table and passes it, with the MIDlet,
 * to MapViewer.grabMap to get a map image.
 */
package oracle.wireless.me.location;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import oracle.wireless.me.core.impl.MapViewer;

/** This class provides the maps lookup service.
 */

public class MapsService
{
	public static Image getMap(Location location,
							   MapSettings settings,
							   MIDlet midlet)
	{
		// Returns null when either location or midlet is missing; settings is never read, so it
		// may be null.
		if (location == null || midlet == null)
			return null;
		
		Hashtable params = new Hashtable();
		// Each null field becomes an empty string, since Hashtable.put throws NullPointerException
		// on a null value.
		params.put("FL", (location.getAddressLine1() == null ? "" 
						: location.getAddressLine1()));
		params.put("SL", (location.getAddressLine2() == null ? "" 
						: location.getAddressLine2()));
		params.put("CI", (location.getCity() == null ? "" 
						: location.getCity()));
		params.put("ST", (location.getState() == null ? "" 
						: location.getState()));
		params.put("PC", (location.getPostalCode() == null ? "" 
						: location.getPostalCode()));
		params.put("CO", (location.getCountry() == null ? "" 
						: location.getCountry()));
	
		return MapViewer.grabMap(params,midlet);
	}

}

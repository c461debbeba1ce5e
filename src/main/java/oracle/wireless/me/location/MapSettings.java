package oracle.wireless.me.location;

import java.util.Hashtable;

/** This class contains all the settings required for a map
 */
public class MapSettings
{
	/** Option for specifying the zoom level of the map images.
	 */
	public static final String zoomLevel = "ZL";

	/** Option for specifying the width of the map images.
	 */
	public static final String width = "W";

	/** Option for specifying the height of the map images.
	 */
	public static final String height = "H";

	/** Option for specifying the density of the sub-division
	 *  levels of the map images.
	 */
	public static final String subdivisionLevel = "SL";

	/** Option for specifying whether the user wants to turn.
	 */
	public static final String allowTurning = "AT";


	public String getOption(String option)
	{
		if (option == null)
			return null;
		else
			return (String)_opttable.get(option);
	}

	/**
	 * A null key or value is ignored, so an option cannot be removed once set.
	 */
	public void setOption(String option, String value)
	{
		if (option != null && value != null)
			_opttable.put(option, value);
	}

	private Hashtable _opttable = new Hashtable(6);



}

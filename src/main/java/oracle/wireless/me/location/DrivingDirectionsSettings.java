package oracle.wireless.me.location;

import java.util.Hashtable;

/**
 * A table of route options keyed by the constants below; the settings are not yet sent by the
 * driving directions service.
 */
public class DrivingDirectionsSettings
{
	/** Option for requesting to display associated map images */
	public static final String requestMap = "RM";

	/** Option for specifying the optimization of the driving route.
	 */
	public static final String optimization = "OPT";

	/** Option for specifying the avoidance of ferry */
	public static final String avoidFerry = "AF";

	/** Option for specifying the avoidance of limited-access highways */
	public static final String avoidLimitedAccessHwy = "ALAH";

	/** Option for specifying the avoidance of toll roads */
	public static final String avoidToll = "AT";

	/** Option for specifying the height of the maneuver map images */
	public static final String maneuverMapHeigh = "MMH";

	/** Option for specifying the width of the maneuver map images */
	public static final String maneuverMapWidth = "MMW";

	/** Option for specifying the scale of the maneuver map images */
	public static final String maneuverMapScale = "MMS";

	/** Option for specifying the zoom level of the maneuver map images */
	public static final String maneuverMapZoomLevel = "MMZ";

	/** Option for specifying the height of the overview map images */
	public static final String overviewMapHeigh = "OMH";

	/** Option for specifying the width of the overview map images */
	public static final String overviewMapWidth = "OMW";

	/** Option for specifying the scale of the overview map images */
	public static final String overviewMapScale = "OMS";

	/** Option for specifying the zoom level of the overview map images */
	public static final String overviewMapZoomLevel = "OMZ";


	public String getOption(String option)
	{
		if (option == null)
			return null;
		else
			return (String) _opttable.get(option);
	}

	/**
	 * A null key or value is ignored, so an option cannot be cleared once set.
	 */
	public void setOption(String option, String value)
	{
		if (option != null && value != null)
			_opttable.put(option, value);
	}

	/**
	 * Keyed by the option constants; any other string key is also accepted.
	 */
	private Hashtable _opttable = new Hashtable(13);



}

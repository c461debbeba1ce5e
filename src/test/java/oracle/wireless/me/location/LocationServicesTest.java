/*
 * Tests the driving-directions and yellow-pages clients against a fresh RpcServer for each test.
 * Each check sets a canned reply, makes one client call, and then looks at both what was sent,
 * through sent(), and how the flat string array from the server was turned into result objects.
 * qualityAndCategoryPaths needs no server: it checks how Location grades an address and how
 * YPCategory splits a path.
 */
package oracle.wireless.me.location;

import static oracle.wireless.me.RpcServer.strings;
import static org.junit.Assert.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import oracle.wireless.me.RpcServer;

public class LocationServicesTest {
	RpcServer server;

	@Before
	public void start() throws Exception {
		server = new RpcServer(0);
	}

	@After
	public void stop() {
		server.http.stop(0);
	}

	/** The method name and the parameter values of the last request, joined by '|'. */
	String sent() {
		String body = server.last();
		// The (?s) pattern keeps only the text between the methodName tags; a body without them
		// would be kept whole.
		StringBuilder b = new StringBuilder(body.replaceAll("(?s).*<methodName>(.*)</methodName>.*", "$1"));
		Matcher m = Pattern.compile("<param>\n<value><(\\w+)>([^<]*)</\\1></value>").matcher(body);
		while (m.find())
			b.append('|').append(m.group(2));
		return b.toString();
	}

	static Location location(String line1, String line2, String city, String state, String postalCode, String country) {
		Location l = new Location();
		l.setAddressLine1(line1);
		l.setAddressLine2(line2);
		l.setCity(city);
		l.setState(state);
		l.setPostalCode(postalCode);
		l.setCountry(country);
		return l;
	}

	Location from = location("1 Main St", "", "Springfield", "IL", "62701", "US");
	Location to = location("2 Oak Ave", "Suite 5", "Boston", "MA", "02108", "US");

	@Test
	public void drivingDirections() throws Exception {
		DrivingDirectionsService dd = new DrivingDirectionsService(server.url());
		// Reply layout: total distance, maneuver count, then a narrative and a distance for each
		// maneuver; the count of 2 gives two maneuvers.
		server.reply = strings("12.5", "2", "Go north", "10.0", "Arrive", "2.5");
		DrivingDirectionsResults r = dd.getDrivingDirections(from, to, new DrivingDirectionsSettings());
		// Each location goes as its six address fields, origin first; the settings add no
		// parameter.
		assertEquals("ddservice.getdirections|1 Main St||Springfield|IL|62701|US|2 Oak Ave|Suite 5|Boston|MA|02108|US", sent());
		assertEquals("12.5", r.getTotalDistance());
		Maneuver[] m = r.getManeuvers();
		assertEquals(2, m.length);
		assertEquals("Go north", m[0].getNarrative());
		assertEquals("10.0", m[0].getDistance());
		assertEquals("Arrive", m[1].getNarrative());
		assertEquals("2.5", m[1].getDistance());
		assertEquals("Total distance: 12.5 miles\n1)Go north\n2)Arrive\n", r.toString());

		server.reply = RpcServer.fault("no route");
		try {
			dd.getDrivingDirections(from, to, null);
			fail();
		} catch (LBSException e) {
			assertEquals("no route", e.getMessage());
		}
		// A count that is not a number gives a null result rather than an exception, and so does a
		// null destination.
		server.reply = strings("12.5", "two", "Go north", "10.0");
		assertNull(dd.getDrivingDirections(from, to, null));
		assertNull(dd.getDrivingDirections(from, null, null));
	}

	@Test
	public void subCategories() throws Exception {
		YPService yp = new YPService(server.url());
		// The first string holds one leaf flag per path that follows it, T for a leaf; getName
		// gives the last path segment.
		server.reply = strings("TF", "/dining", "/shopping");
		YPCategory[] c = yp.getSubCategories(null);
		assertEquals("ypservice.getsubcategories|/", sent());
		assertEquals(2, c.length);
		assertEquals("dining", c[0].getName());
		assertTrue(c[0].isLeaf());
		assertEquals("shopping", c[1].getName());
		assertFalse(c[1].isLeaf());

		// Two paths with only one flag make the result null; the request carries the parent's full
		// path.
		server.reply = strings("T", "/dining", "/shopping");
		assertNull(yp.getSubCategories(c[1]));
		assertEquals("ypservice.getsubcategories|/shopping", sent());

		server.reply = strings("FT", "/dining/pizza", "/shopping/pizza");
		c = yp.searchCategories("pi");
		assertEquals("ypservice.searchcategories|pi", sent());
		assertEquals(2, c.length);
		assertEquals("/dining/pizza", c[0].getFullyQualifiedName());
		assertFalse(c[0].isLeaf());
		assertEquals("/shopping/pizza", c[1].getFullyQualifiedName());
		assertTrue(c[1].isLeaf());
	}

	@Test
	public void businessSearches() throws Exception {
		YPService yp = new YPService(server.url());
		// Each business is eight strings, in the order fields() reads them; the trailing "extra"
		// is an incomplete ninth record and is dropped, leaving two businesses.
		server.reply = strings("Pizza Place", "3 Elm St", "Springfield", "IL", "62702", "US", "555-0100", "0.4",
				"Pizza Two", "9 Ash St", "Chatham", "IL", "62629", "US", "555-0199", "7.1", "extra");
		YPBusiness[] b = yp.searchNameInRadius("pizza", from, 5000);
		// The radius is sent last, after the search text and the six address fields.
		assertEquals("ypservice.searchnameinradius|pizza|1 Main St||Springfield|IL|62701|US|5000", sent());
		assertEquals(2, b.length);
		assertEquals("Pizza Place|3 Elm St|Springfield|IL|62702|US|555-0100|0.4", fields(b[0]));
		assertEquals("Pizza Two|9 Ash St|Chatham|IL|62629|US|555-0199|7.1", fields(b[1]));

		YPCategory dining = new YPCategory("/dining", false);
		yp.searchCategoryInRadius(dining, from, 800);
		// The other searches put the category's full path before the name pattern, and the radius
		// or count last.
		assertTrue(sent().matches("ypservice\\.searchcategoryinradius\\|/dining\\|.*\\|800"));
		yp.searchNearestNName("pizza", from, 3);
		assertTrue(sent().matches("ypservice\\.searchnearestnname\\|pizza\\|.*\\|3"));
		yp.searchNearestNCategory(dining, from, 4);
		assertTrue(sent().matches("ypservice\\.searchnearestncategory\\|/dining\\|.*\\|4"));
		assertEquals(2, yp.searchNameCategoryInRadius(dining, "pizza", from, 900).length);
		assertTrue(sent().matches("ypservice\\.searchnamecategoryinradius\\|/dining\\|pizza\\|.*\\|900"));
		assertEquals(2, yp.searchNearestNNameCategory(dining, "pizza", from, 5).length);
		assertTrue(sent().matches("ypservice\\.searchnearestnnamecategory\\|/dining\\|pizza\\|.*\\|5"));
	}

	static String fields(YPBusiness b) {
		return b.getCompanyName() + "|" + b.getAddressLine1() + "|" + b.getCity() + "|" + b.getState() + "|"
				+ b.getPostalCode() + "|" + b.getCountry() + "|" + b.getPhone() + "|" + b.getDistance();
	}

	@Test
	public void qualityAndCategoryPaths() {
		// A postal code gives POSTALCODE_QUALITY even though the street is also set; city with
		// state gives CITY_QUALITY, state alone STATE_QUALITY, and an empty Location
		// UNKNOWN_QUALITY.
		assertEquals(Location.POSTALCODE_QUALITY, from.getQuality());
		assertEquals(Location.CITY_QUALITY, location("", "", "Boston", "MA", "", "").getQuality());
		assertEquals(Location.STATE_QUALITY, location("", "", "", "MA", "", "US").getQuality());
		assertEquals(Location.UNKNOWN_QUALITY, new Location().getQuality());
		// Null fields behave as empty ones: a city alone still gives CITY_QUALITY, and clearing
		// the city drops it to UNKNOWN_QUALITY.
		Location noCode = location("", "", "Boston", null, null, "");
		assertEquals(Location.CITY_QUALITY, noCode.getQuality());
		noCode.setCity(null);
		assertEquals(Location.UNKNOWN_QUALITY, noCode.getQuality());
		// A postal-code location satisfies its own level and the coarser CITY_QUALITY, but not
		// STREET_QUALITY.
		assertTrue(from.isSufficientQuality(Location.POSTALCODE_QUALITY));
		assertTrue(from.isSufficientQuality(Location.CITY_QUALITY));
		assertFalse(from.isSufficientQuality(Location.STREET_QUALITY));

		// Each parent cuts off the last segment, down to the root "/"; a default category has an
		// empty name and the root as its parent.
		YPCategory ab = new YPCategory("/a/b", true);
		assertEquals("b", ab.getName());
		assertEquals("/a", ab.getParent().getFullyQualifiedName());
		assertEquals("a", ab.getParent().getName());
		assertEquals("/", ab.getParent().getParent().getFullyQualifiedName());
		assertEquals("", new YPCategory().getName());
		assertEquals("/", new YPCategory().getParent().getFullyQualifiedName());
	}
}

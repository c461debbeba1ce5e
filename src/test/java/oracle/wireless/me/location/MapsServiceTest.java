/*
 * Tests MapsService.getMap end to end. A local HTTP server plays the map server, and MapMidlet
 * runs inside headless MicroEmulator, with a temporary JAD supplying MapViewer-URL. The server
 * records each raw query and answers with a small PNG, unless the query names Nowhere, in which
 * case it sends 404. The results pass from the MIDlet to the test through static fields, which are
 * read after Headless.main returns.
 */
package oracle.wireless.me.location;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class MapsServiceTest {
	static final Vector queries = new Vector();
	static Image map, missing;

	/** Runs in MicroEmulator; asks for a map the server has, then one it answers 404 for. */
	public static class MapMidlet extends MIDlet {
		protected void startApp() {
			Location l = new Location();
			l.setAddressLine1("500 Oracle Parkway");
			l.setCity("Redwood Shores");
			l.setState("CA");
			l.setPostalCode("94065");
			l.setCountry("US");
			map = MapsService.getMap(l, new MapSettings(), this);
			l.setCity("Nowhere");
			missing = MapsService.getMap(l, new MapSettings(), this);
		}
		protected void pauseApp() {}
		protected void destroyApp(boolean unconditional) {}
	}

	@Test
	public void getMapFetchesImageFromMapViewerUrl() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/map", x -> {
			String q = x.getRequestURI().getRawQuery();
			queries.addElement(q);
			boolean found = !q.contains("Nowhere");
			// A length of -1 sends the 404 with no body, and getMap then gives null.
			x.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
			if (found) x.getResponseBody().write(png.toByteArray());
			x.close();
		});
		server.start();
		File jad = File.createTempFile("map", ".jad");
		try (FileWriter w = new FileWriter(jad)) {
			// MIDP requires MIDlet-Name, MIDlet-Vendor and MIDlet-Version besides the custom
			// MapViewer-URL key.
			w.write("MIDlet-Name: MapTest\nMIDlet-Vendor: test\nMIDlet-Version: 1.0\n"
					+ "MapViewer-URL: http://127.0.0.1:" + server.getAddress().getPort() + "/map\n");
		}
		try {
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader",
					MapMidlet.class.getName(), "--propertiesjad", jad.getPath() });
		} finally {
			server.stop(0);
			jad.delete();
		}
		assertNotNull(map);
		// 7×5 is the size of the BufferedImage written above, so the bytes were decoded as sent.
		assertEquals(7, map.getWidth());
		assertEquals(5, map.getHeight());
		assertNull(missing);
		String q = (String) queries.elementAt(0);
		// Spaces go as %20 rather than '+', and an empty second line is still sent as "SL=";
		// wrapping the query in '&' makes each key match only as a whole pair.
		for (String key : new String[] { "FL=500%20Oracle%20Parkway", "SL=", "CI=Redwood%20Shores", "ST=CA", "PC=94065", "CO=US" })
			assertTrue(q, ("&" + q + "&").contains("&" + key + "&"));
		// The options are only read back locally; no map request uses these settings.
		MapSettings settings = new MapSettings();
		settings.setOption(MapSettings.allowTurning, "Y");
		settings.setOption(MapSettings.subdivisionLevel, "2");
		assertEquals("Y", settings.getOption(MapSettings.allowTurning));
	}
}

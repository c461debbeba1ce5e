// Stand-in for the remote location server (stubs/), which can't be had here: it answers the
// library's XML-RPC calls ("ddservice", "ypservice") and its map requests from stubs/places.txt.
// No routing engine or map renderer is rebuilt: routes are straight lines, maps plain images.

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

import com.sun.net.httpserver.HttpServer;

/** Usage: LocationServer xmlrpcPort mapPort placesFile; both listen on 127.0.0.1. */
public class LocationServer {
	static final List<String[]> places = new ArrayList<String[]>();
	static final int CATEGORY = 0, NAME = 1, ADDRESS = 2, CITY = 3, STATE = 4, POSTAL = 5, COUNTRY = 6, PHONE = 7, LAT = 8, LON = 9;

	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(Paths.get(args[2]), StandardCharsets.UTF_8))
			if (!line.startsWith("#") && line.trim().length() > 0)
				places.add(line.split("\\|"));
		InetAddress local = InetAddress.getByName("127.0.0.1");

		WebServer rpc = new WebServer(Integer.parseInt(args[0]), local);
		PropertyHandlerMapping mapping = new PropertyHandlerMapping();
		mapping.addHandler("ddservice", DDService.class);
		mapping.addHandler("ypservice", YPService.class);
		rpc.getXmlRpcServer().setHandlerMapping(mapping);
		rpc.start();

		HttpServer maps = HttpServer.create(new InetSocketAddress(local, Integer.parseInt(args[1])), 0);
		maps.createContext("/", x -> {
			Map<String, String> q = new HashMap<String, String>();
			String query = x.getRequestURI().getRawQuery();
			for (String pair : (query == null ? "" : query).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			String[] at = locate(q.get("PC"), q.get("CI"), q.get("ST"));
			byte[] png = at == null ? null : map();
			x.sendResponseHeaders(at == null ? 404 : 200, at == null ? -1 : png.length);
			if (png != null)
				x.getResponseBody().write(png);
			x.close();
		});
		maps.start();
	}

	/** The first place with this postal code, else in this city and state; null when none. */
	static String[] locate(String postal, String city, String state) {
		for (String[] p : places)
			if (postal != null && postal.length() > 0 && p[POSTAL].equals(postal))
				return p;
		for (String[] p : places)
			if (city != null && p[CITY].equalsIgnoreCase(city) && p[STATE].equalsIgnoreCase(state))
				return p;
		return null;
	}

	static String[] locateOrFail(String postal, String city, String state) throws XmlRpcException {
		String[] p = locate(postal, city, state);
		if (p == null)
			throw new XmlRpcException("Can not locate " + city + ", " + state + " " + postal);
		return p;
	}

	/** Great-circle distance in miles. */
	static double miles(String[] a, String[] b) {
		double la1 = Math.toRadians(Double.parseDouble(a[LAT])), la2 = Math.toRadians(Double.parseDouble(b[LAT]));
		double dLon = Math.toRadians(Double.parseDouble(b[LON]) - Double.parseDouble(a[LON]));
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	static String tenths(double miles) {
		return String.format(java.util.Locale.ROOT, "%.1f", miles);
	}

	/** A plain placeholder image. */
	static byte[] map() throws IOException {
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xE8E4D8));
		g.fillRect(0, 0, 120, 90);
		g.setColor(Color.RED);
		g.fillOval(56, 41, 8, 8);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public static class DDService {
		public Object[] getdirections(String line1, String line2, String city, String state, String postal, String country,
				String toLine1, String toLine2, String toCity, String toState, String toPostal, String toCountry) throws XmlRpcException {
			String[] from = locateOrFail(postal, city, state), to = locateOrFail(toPostal, toCity, toState);
			double miles = miles(from, to);
			double north = Double.parseDouble(to[LAT]) - Double.parseDouble(from[LAT]);
			double east = (Double.parseDouble(to[LON]) - Double.parseDouble(from[LON])) * Math.cos(Math.toRadians(Double.parseDouble(from[LAT])));
			int sector = (int) Math.round((Math.toDegrees(Math.atan2(east, north)) + 360) % 360 / 45) % 8;
			String heading = new String[] { "N", "NE", "E", "SE", "S", "SW", "W", "NW" }[sector];
			return new Object[] { tenths(miles), "3",
					"Start at " + line1 + ", " + from[CITY], "0.0",
					"Head " + heading + " toward " + to[CITY], tenths(miles),
					"Arrive at " + toLine1 + ", " + to[CITY], "0.0" };
		}
	}

	public static class YPService {
		public Object[] getsubcategories(String path) {
			String prefix = path.endsWith("/") ? path : path + "/";
			TreeSet<String> children = new TreeSet<String>();
			for (String[] p : places)
				if (p[CATEGORY].startsWith(prefix)) {
					int end = p[CATEGORY].indexOf('/', prefix.length());
					children.add(end < 0 ? p[CATEGORY] : p[CATEGORY].substring(0, end));
				}
			return categories(children);
		}

		/** Category paths at any level whose last name holds pattern, ignoring case. */
		public Object[] searchcategories(String pattern) {
			TreeSet<String> found = new TreeSet<String>();
			for (String[] p : places)
				for (int end = p[CATEGORY].indexOf('/', 1); ; end = p[CATEGORY].indexOf('/', end + 1)) {
					String path = end < 0 ? p[CATEGORY] : p[CATEGORY].substring(0, end);
					if (path.substring(path.lastIndexOf('/') + 1).toLowerCase().contains(pattern.toLowerCase()))
						found.add(path);
					if (end < 0)
						break;
				}
			return categories(found);
		}

		/** The leaf flags ('T'/'F' per path), then the paths. */
		static Object[] categories(TreeSet<String> paths) {
			List<Object> reply = new ArrayList<Object>();
			StringBuilder flags = new StringBuilder();
			for (String child : paths) {
				boolean leaf = true;
				for (String[] p : places)
					leaf &= !p[CATEGORY].startsWith(child + "/");
				flags.append(leaf ? 'T' : 'F');
				reply.add(child);
			}
			reply.add(0, flags.toString());
			return reply.toArray();
		}

		public Object[] searchnameinradius(String pattern, String l1, String l2, String city, String state, String postal, String country, int radius) throws XmlRpcException {
			return search(pattern, null, locateOrFail(postal, city, state), radius / 1609.344, Integer.MAX_VALUE);
		}

		public Object[] searchcategoryinradius(String path, String l1, String l2, String city, String state, String postal, String country, int radius) throws XmlRpcException {
			return search(null, path, locateOrFail(postal, city, state), radius / 1609.344, Integer.MAX_VALUE);
		}

		public Object[] searchnamecategoryinradius(String path, String pattern, String l1, String l2, String city, String state, String postal, String country, int radius) throws XmlRpcException {
			return search(pattern, path, locateOrFail(postal, city, state), radius / 1609.344, Integer.MAX_VALUE);
		}

		public Object[] searchnearestnname(String pattern, String l1, String l2, String city, String state, String postal, String country, int n) throws XmlRpcException {
			return search(pattern, null, locateOrFail(postal, city, state), Double.MAX_VALUE, n);
		}

		public Object[] searchnearestncategory(String path, String l1, String l2, String city, String state, String postal, String country, int n) throws XmlRpcException {
			return search(null, path, locateOrFail(postal, city, state), Double.MAX_VALUE, n);
		}

		public Object[] searchnearestnnamecategory(String path, String pattern, String l1, String l2, String city, String state, String postal, String country, int n) throws XmlRpcException {
			return search(pattern, path, locateOrFail(postal, city, state), Double.MAX_VALUE, n);
		}

		/** Businesses whose name holds pattern (if given) and whose category is path or below it (if given), nearest first, 8 strings each. */
		static Object[] search(String pattern, String path, String[] origin, double maxMiles, int n) {
			List<String[]> found = new ArrayList<String[]>();
			for (String[] p : places) {
				boolean match = (pattern == null || p[NAME].toLowerCase().contains(pattern.toLowerCase()))
						&& (path == null || path.equals("/") || p[CATEGORY].equals(path) || p[CATEGORY].startsWith(path + "/"));
				if (match && miles(origin, p) <= maxMiles)
					found.add(p);
			}
			found.sort((a, b) -> Double.compare(miles(origin, a), miles(origin, b)));
			List<Object> reply = new ArrayList<Object>();
			for (String[] p : found.subList(0, Math.min(n, found.size())))
				for (Object field : new Object[] { p[NAME], p[ADDRESS], p[CITY], p[STATE], p[POSTAL], p[COUNTRY], p[PHONE], tenths(miles(origin, p)) })
					reply.add(field);
			return reply.toArray();
		}
	}
}

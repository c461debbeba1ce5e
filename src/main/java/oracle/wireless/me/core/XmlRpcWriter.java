/*
 * Serializes a method name and a vector of parameters as an XML-RPC methodCall document onto the
 * Writer given at construction. writeCall writes the header and method name, then one param
 * element per vector element, each filled by writeValue. writeValue recurses into Vector and
 * Hashtable values, so nested arrays and structs are written depth-first. Text goes through
 * escapeText, and dates are written in GMT by dateToString. Nothing here flushes the writer, so
 * the caller must flush it before reading the output.
 */
package oracle.wireless.me.core;

import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/*
 * This class is to program an XML request into a stream.
 */
class XmlRpcWriter {
	Writer writer;

	/**
	 * @parameter writer the Writer that connects to the request stream
	 */
	public XmlRpcWriter(Writer writer) {
		this.writer = writer;
	}

	/**
	 * writes an XML call to the Writer
	 * 
	 * @parameter name the name of the invoked method
	 * @parameter params the vector of parameters
	 */
	public void writeCall(String name, Vector params) throws IOException {
		// start payload
		writer.write("<?xml version=\"1.0\"?> \n");
		writer.write("<methodCall> \n");
		writer.write("<methodName>");
		writer.write(name);
		writer.write("</methodName>\n");

		// write params
		if ((params != null) && (params.size() > 0)) {
			writer.write("<params>\n");

			for (int i = 0; i < params.size(); i++) {
				// for each param write the value
				writer.write("<param>\n");
				writeValue(params.elementAt(i));
				writer.write("</param>\n");
			}
			writer.write("</params>\n");

		}

		writer.write("</methodCall>\n");
	}

	private void writeValue(Object value) throws IOException {
		writer.write("<value>");
		if (value instanceof String) {
			writer.write("<string>");
			writer.write(escapeText((String) value));
			writer.write("</string>");
		} else if (value instanceof Integer) {
			writer.write("<i4>");
			writer.write(value.toString());
			writer.write("</i4>");
		} else if (value instanceof Boolean) {
			writer.write("<boolean>");
			// The parser reads a boolean as true only when its text is "1", so this pair
			// round-trips.
			writer.write(((Boolean) value).booleanValue() ? "1" : "0");
			writer.write("</boolean>");
		} else if (value instanceof Date) {
			writer.write("<dateTime.iso8601>");
			writer.write(dateToString((Date) value));
			writer.write("</dateTime.iso8601>");
		} else if (value instanceof Vector) {
			writer.write("<array>");
			writer.write("<data>");

			Vector v = (Vector) value;

			for (int i = 0; i < v.size(); i++)
				writeValue(v.elementAt(i));
			writer.write("</data>");
			writer.write("</array>");
		} else if (value instanceof Hashtable) {
			writer.write("<struct>");

			Hashtable h = (Hashtable) value;

			// Hashtable key order is not fixed, so members may come out in any order.
			Enumeration e = h.keys();
			while (e.hasMoreElements()) {
				Object key = e.nextElement();
				writer.write("<member>");
				writer.write("<name>");

				writer.write(escapeText(key.toString()));
				writer.write("</name>");
				writeValue(h.get(key));
				writer.write("</member>");

			}
			writer.write("</struct>");
		} else {
			// A null value also ends here, because instanceof is false for null, and the opening
			// value tag has already been written.
			throw new IOException("Unknown data type: " + value);
		}
		writer.write("</value>\n");
	}

	/**
	 * escapes the XML markup characters of a text value
	 */
	private static String escapeText(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// Only &, < and > are replaced, so "a<b&c" becomes "a&lt;b&amp;c", while quotes and
			// apostrophes pass through unchanged.
			if (ch == '&') {
				buf.append("&amp;");
			} else if (ch == '<') {
				buf.append("&lt;");
			} else if (ch == '>') {
				buf.append("&gt;");
			} else {
				buf.append(ch);
			}
		}
		return buf.toString();
	}

	/**
	 * creates an XML str from a Date
	 */
	private String dateToString(Date date) {
		Calendar c = Calendar.getInstance();
		// The zone is set before setTime so every field is read in GMT, which matches the trailing
		// 'Z'.
		c.setTimeZone(TimeZone.getTimeZone("GMT"));
		c.setTime(date);
		StringBuffer buf = new StringBuffer();
		int year = c.get(Calendar.YEAR);
		// A year such as 2024 is written as "20" and then "24".
		encode(buf, year / 100);
		encode(buf, year % 100);
		buf.append('-');
		encode(buf, c.get(Calendar.MONTH) - Calendar.JANUARY + 1);
		buf.append('-');
		encode(buf, c.get(Calendar.DATE));
		buf.append("T");
		encode(buf, c.get(Calendar.HOUR_OF_DAY));
		buf.append(':');
		encode(buf, c.get(Calendar.MINUTE));
		buf.append(':');
		encode(buf, c.get(Calendar.SECOND));
		buf.append('.');
		int ms = c.get(Calendar.MILLISECOND);
		// The hundreds digit and then two more digits always give three places, so 45 ms becomes
		// ".045".
		buf.append((char) (ms / 100 + '0'));
		encode(buf, ms % 100);
		buf.append('Z');
		return buf.toString();
	}

	/**
	 * encodes an integer into the string buffer
	 */
	private static void encode(StringBuffer buf, int i) {
		// Writes tens and units, so 7 becomes "07". Only values from 0 to 99 give two digits.
		buf.append((char) (i / 10 + '0'));
		buf.append((char) (i % 10 + '0'));
	}
}

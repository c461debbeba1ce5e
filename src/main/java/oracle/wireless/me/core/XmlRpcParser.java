package oracle.wireless.me.core;

import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This class takes data from the XML input stream gets method response. It only returns the content of the <params>
 * tag.
 */
class XmlRpcParser {
	/**
	 * The whole response text. getPayload re-encodes it with the platform default charset.
	 */
	String payload = "";

	/**
	 * Each getFragment call sets this to the index just past the matched end tag. Callers must
	 * read it immediately, because nested parsing overwrites it.
	 */
	int lastIndex = 0;

	private static Hashtable escape = new Hashtable();
	static {
		escape.put("&lt;", "<");
		escape.put("&gt;", ">");
		escape.put("&apos;", "'");
		escape.put("&quot;", "\"");
	}

	/**
	 * creates XmlRpcParser for parsing of XML RPC responses
	 * 
	 * @param reader
	 *          the reader connected to the XML document
	 */
	public XmlRpcParser(Reader reader) throws IOException {
		// Reads until end of stream, so construction blocks until the server finishes the
		// response.
		StringBuffer buf = new StringBuffer();
		int read;
		while ((read = reader.read()) != -1) {
			buf.append((char) read);
		}
		payload = buf.toString();
	}

	public byte[] getPayload() {
		return payload.getBytes();
	}

	/**
	 * parse the response data and return the method result object
	 */
	public Object parseResponse() throws Exception {

		String faulty, paramTag;
		Hashtable fault;
		Object result = null;

		// Only the first methodResponse element is examined.
		String response = getFragment(payload, 0, "<methodResponse>",
		        "</methodResponse>");

		if (response == null) {
			throw new IOException("Missing methodResponse");
		}

		// get the fault tag if any
		faulty = getFragment(response, 0, "<fault>", "</fault>");

		if (faulty != null) {
			// The fault value must be a struct with an Integer faultCode and a String faultString.
			fault = (Hashtable) parseValue(faulty);

			// The fault is returned as an XmlRpcException result
			result = new XmlRpcException(((Integer) (fault.get("faultCode")))
			        .intValue(), (String) (fault.get("faultString")));
		} else {

			// No fault element !!
			if ((paramTag = getFragment(response, 0, "<param>", "</param>")) == null) {
				// Only the first <param> is parsed; any further params are ignored.
				throw new IOException("<fault> or <params> expected. ");
			} else {
				result = parseValue(paramTag);
			}
		}

		return result;
	}

	/**
	 * The type is taken from the first tag after <value>. If that tag is </value>, the content is
	 * read as a string. Unknown types return null.
	 */
	Object parseValue(String fragment) throws IOException {
		Object result = null;

		int valueInd = fragment.indexOf("<value>");
		if (valueInd == -1) {
			throw new IOException("Missing value tag");
		}

		// 7 is the length of "<value>".
		int typeInd = fragment.indexOf("<", valueInd + 7);
		String name = fragment.substring(typeInd + 1, fragment.indexOf(">",
		        typeInd));
		String begin = new StringBuffer().append("<").append(name).append(">")
		        .toString();
		String end = new StringBuffer().append("</").append(name).append(">")
		        .toString();

		if (name.equals("string")) {
			result = handleEscape(getFragment(fragment, typeInd, begin, end));
		} else if (name.equals("/value")) {
			result = handleEscape(getFragment(fragment, valueInd, "<value>",
			        "</value>"));
		} else if (name.equals("i4") || name.equals("int")) {
			result = new Integer(Integer.parseInt(getFragment(fragment,
			        typeInd, begin, end).trim()));
		} else if (name.equals("boolean")) {
			// Only "1" gives true; any other text gives false.
			result = new Boolean(getFragment(fragment, typeInd, begin, end)
			        .trim().equals("1"));
		} else if (name.equals("dateTime.iso8601")) {
			result = stringToDate(getFragment(fragment, typeInd, begin, end));
		} else if (name.equals("struct")) {
			result = parseStruct(getFragment(fragment, typeInd, begin, end));
		} else if (name.equals("array")) {
			result = parseArray(getFragment(fragment, typeInd, begin, end));
		}
		return result;
	}

	Hashtable parseStruct(String fragment) throws IOException {
		Hashtable h = new Hashtable();

		int memberInd = 0;
		String member = getFragment(fragment, memberInd, "<member>",
		        "</member>");
		// Scanning resumes just past the previous member.
		memberInd = lastIndex;
		while (member != null) {

			String name = getFragment(member, 0, "<name>", "</name>");
			h.put(name, parseValue(member));

			member = getFragment(fragment, memberInd, "<member>", "</member>");
			memberInd = lastIndex;
		}
		return h;
	}

	Vector parseArray(String fragment) throws IOException {
		Vector v = new Vector();

		String data = getFragment(fragment, 0, "<data>", "</data>", false);

		int valueInd = 0;
		// keepTag true keeps the <value> tags around each element, which parseValue requires.
		String value = getFragment(data, valueInd, "<value>", "</value>", true);
		valueInd = lastIndex;

		while (value != null) {
			v.addElement(parseValue(value));
			value = getFragment(data, valueInd, "<value>", "</value>", true);
			valueInd = lastIndex;
		}

		return v;
	}

	/**
	 * Returns the text between the first begin at or after index and its matching end, skipping
	 * nested tags of the same name. For "<a><a>x</a></a>" with begin "<a>", it returns "<a>x</a>"
	 * and sets lastIndex to 15.
	 */
	private String getFragment(String fragment, int index, String begin,
	        String end, boolean keepTag) {
		int count = 0;
		int left = fragment.indexOf(begin, index);
		int right = fragment.indexOf(end, index);

		// skip over nested tags of the same name
		int next = fragment.indexOf(begin, left + begin.length());
		while (next != -1 && next < right) {

			right = fragment.indexOf(end, right + end.length());

			next = fragment.indexOf(begin, next + begin.length());
		}
		lastIndex = right + end.length();
		if (left != -1 && right != -1) {
			if (keepTag == false) {
				return fragment.substring(left + begin.length(), right);
			} else {
				return fragment.substring(left, right + end.length());
			}
		} else {
			return null;
		}
	}

	private String getFragment(String fragment, int index, String begin,
	        String end) {
		return getFragment(fragment, index, begin, end, false);
	}

	private String handleEscape(String str1) {
		String str2 = str1;
		if (str1 == null)
			return str1;

		// Each entity gets its own full pass over the string; "&amp;" goes last, so "&amp;gt;"
		// gives "&gt;".
		for (Enumeration e = escape.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement(), val = (String) escape
			        .get(key);
			str2 = handleEscape(str2, key, val);
		}

		return handleEscape(str2, "&amp;", "&");
	}

	private String handleEscape(String oldString, String pattern, String val) {
		if (oldString == null) {
			return null;
		} else {
			StringBuffer newStr = new StringBuffer();
			int patLen = pattern.length();
			int index;
			int i = 0;

			while ((index = oldString.indexOf(pattern, i)) != -1) {
				newStr.append(oldString.substring(i, index)).append(val);
				i = index + patLen;
			}

			newStr.append(oldString.substring(i));
			return newStr.toString();
		}
	}

	/**
	 * Expects "YYYY-MM-DDTHH:MM:SS" or "YYYYMMDDTHH:MM:SS", then optional fractions, then an
	 * optional zone of Z, +HH:MM or -HH:MM. Without a zone, the fields are taken in the default
	 * time zone.
	 */
	private Date stringToDate(String str) {
		Calendar c = Calendar.getInstance();
		if (str.charAt(4) != '-') // the date without dashes
			str = str.substring(0, 4) + "-" + str.substring(4, 6) + "-" + str.substring(6);
		c.set(Calendar.YEAR, Integer.parseInt(str.substring(0, 4)));
		c.set(Calendar.MONTH, Integer.parseInt(str.substring(5, 7)) - 1
		        + Calendar.JANUARY);
		c.set(Calendar.DATE, Integer.parseInt(str.substring(8, 10)));
		str = str.substring(11);
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(str.substring(0, 2)));
		c.set(Calendar.MINUTE, Integer.parseInt(str.substring(3, 5)));
		c.set(Calendar.SECOND, Integer.parseInt(str.substring(6, 8)));
		int pos = 8; // current parsing position
		if (pos < str.length() && str.charAt(pos) == '.') {
			// there are fractions
			int ms = 0;
			// The first fraction digit weighs 100 ms, so ".25" gives 2*100 + 5*10 = 250 ms. Digits
			// past the third add 0.
			int f = 100;
			while (++pos < str.length()) {
				char d = str.charAt(pos);
				if (d < '0' || d > '9')
					break;
				ms += (d - '0') * f;
				f = f / 10;
			}
			c.set(Calendar.MILLISECOND, ms);
		} else {
			c.set(Calendar.MILLISECOND, 0);
		}

		// Do we have a timezone?
		if (pos >= str.length())
			return c.getTime(); // no timezone

		// The offset is subtracted from the time: "+05:30" subtracts (5*60 + 30) * 60000 =
		// 19,800,000 ms, and a '-' offset adds.
		if (str.charAt(pos) == '+' || (str.charAt(pos) == '-')) {
			c.setTimeZone(TimeZone.getTimeZone("GMT"));
			return new Date(c.getTime().getTime()
			        + ((Integer.parseInt(str.substring(pos + 1, pos + 3)) * 60 + Integer
			                .parseInt(str.substring(pos + 4, pos + 6))) * (str
			                .charAt(pos) == '-' ? 60000 : -60000)));
		}

		if (str.charAt(pos) == 'Z') {
			// Zulu timezone
			c.setTimeZone(TimeZone.getTimeZone("GMT"));
			return c.getTime();
		}

		throw new RuntimeException("illegal time format!");
	}
}

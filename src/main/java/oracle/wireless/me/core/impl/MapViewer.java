package oracle.wireless.me.core.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Fetches a map image from the map server named by the MIDlet suite's "MapViewer-URL" property.
 * The parameters go in the query string of an HTTP GET; null is returned on any failure.
 */
public class MapViewer
{
	private static final String MAP_URL_PROPERTY = "MapViewer-URL";

	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Returns null when the property is missing, on a status other than 200, on an I/O error, or
	 * when the body does not decode as an image. The order of the pairs follows the Hashtable's
	 * enumeration, so it is not fixed.
	 */
	public static Image grabMap(Hashtable params, MIDlet midlet)
	{
		String url = midlet.getAppProperty(MAP_URL_PROPERTY);
		if (url == null)
			return null;

		StringBuffer buf = new StringBuffer(url);
		char sep = '?';
		for (Enumeration e = params.keys(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			// Keys are appended as they are; only values are encoded.
			buf.append(sep).append(key).append('=').append(encode((String)params.get(key)));
			sep = '&';
		}

		HttpConnection con = null;
		InputStream in = null;
		try
		{
			con = (HttpConnection)Connector.open(buf.toString());
			con.setRequestMethod(HttpConnection.GET);
			if (con.getResponseCode() != HttpConnection.HTTP_OK)
				return null;

			in = con.openInputStream();
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int read;
			while ((read = in.read(chunk)) != -1)
				bout.write(chunk, 0, read);
			byte[] data = bout.toByteArray();
			return Image.createImage(data, 0, data.length);
		}
		catch (IOException e)
		{
			return null;
		}
		catch (IllegalArgumentException e)
		{
			// the body is no image
			return null;
		}
		finally
		{
			try
			{
				if (con != null)
					con.close();
				if (in != null)
					in.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Percent-encodes the UTF-8 bytes of a value, since CLDC has no URLEncoder.
	 */
	private static String encode(String value)
	{
		StringBuffer buf = new StringBuffer();
		byte[] bytes;
		try
		{
			bytes = value.getBytes("UTF-8");
		}
		catch (IOException e)
		{
			// getBytes(String) declares UnsupportedEncodingException, an IOException, so a missing
			// UTF-8 falls back to the default encoding.
			bytes = value.getBytes();
		}
		for (int i = 0; i < bytes.length; i++)
		{
			// Masking gives 0..255, so bytes above 0x7F index HEX correctly. For example, byte -61
			// becomes 195 and is written as %C3.
			int b = bytes[i] & 0xff;
			// Only these unreserved characters pass unchanged, so a space (32) becomes %20, never
			// '+'.
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
				|| b == '-' || b == '_' || b == '.' || b == '~')
				buf.append((char)b);
			else
				buf.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xf));
		}
		return buf.toString();
	}
}

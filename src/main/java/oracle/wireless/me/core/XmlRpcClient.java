package oracle.wireless.me.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * the class that is responsible for friendly interaction with the client
 * 
 **/

class XmlRpcClient {
	/**
	 * Initial capacity of the shared error stack.
	 */
	public static final int initErrorStackSize = 5;

	/**
	 * When the shared stack holds this many entries, writeToErrorStack empties it before adding
	 * the new one.
	 */
	public static final int maxErrorStackSize = 15;

	/** stack structure to keep error messages **/
	public static final Vector errorStack = new Vector(initErrorStackSize);

	/**
	 * Last parsed result, kept between calls and also set by setParsedObject.
	 */
	Object result = null;

	/**
	 * Constructs a client.
	 */
	public XmlRpcClient() {
	}

	/**
	 * Execute an XML-RPC Call.
	 * 
	 * @param method
	 *          - Name of the method
	 * @param params
	 *          - An vector of paramters to the method
	 * @param conn
	 *          - Connection holding the URL of the XML-RPC command
	 * 
	 * @return An object - usually a Vector, Integer, String, or Hashtable. Using this method is useful when the return
	 *         object of a method could be different at runtime. You need to cast the return object.
	 */
	public Object execute(String method, Vector params, Connection conn)
	        throws Exception {

		// Invoke the generic executeRequest first
		XmlRpcParser parser = executeRequest(method, params, conn);
		// The parser is null when executeRequest logged a non-IO exception instead of throwing it.
		if (parser != null) {
			Object result = parser.parseResponse();
			// A server fault is returned as an XmlRpcException value and is thrown here.
			if (result != null && (result instanceof Exception)) {
				// Throw the exception if there is any related result parsed
				// out.
				throw (Exception) result;
			} else {
				// use the XmlRpcParser for parsing purpose
				return result;
			}
		}
		return null;
	}

	/**
	 * parseResponse is going to handle any stuff for getting the result of the service call
	 * 
	 * @param response - The response byte stream from server
	 * @return Object - The result after parsing
	 * @throws Exception - Unhandled Exception ( Exception thrown out from upper level)
	 */
	Object parseResponse(byte[] response) throws Exception {

		XmlRpcParser parser = null;
		try {
			parser = new XmlRpcParser(new InputStreamReader(
			        new ByteArrayInputStream(response)));
			// A parse failure is logged and thrown, so no earlier result is returned in its place.
			this.result = parser.parseResponse();
		} catch (Exception x) {
			writeToErrorStack(x);
			throw x;
		}

		if (result instanceof Exception) {
			throw (Exception) result;
		} else {
			return result;
		}
	}

	/**
	 * Returns the raw response payload of a remote XML-RPC method call.
	 * 
	 * @param method
	 *          - Name of the method to call
	 * @param params
	 *          - vector of parameters to the call.
	 * @return The raw response bytes.
	 * @exception Exception
	 *              Any kind of fault (IOExceptions, faults, malformed responses, etc.)
	 */
	public byte[] executeBuffer(String method, Vector params, Connection conn)
	        throws Exception {
		XmlRpcParser parser = executeRequest(method, params, conn);
		// As in execute, the parser is null when executeRequest logged a non-IO exception.
		return parser != null ? parser.getPayload() : null;
	}

	/**
	 * The whole request is built in memory first, so Content-Length is known before the connection
	 * is opened.
	 */
	public XmlRpcParser executeRequest(String method, Vector params,
	        Connection conn) throws Exception {
		XmlRpcWriter writer = null;
		XmlRpcParser parser = null;
		HttpConnection con = null;
		InputStream in = null;
		OutputStream out = null;

		ByteArrayOutputStream bos = null;
		try {
			// Ths step gets the request ready for POST
			// But don't send it over the wire.
			bos = new ByteArrayOutputStream();
			OutputStreamWriter xw = new OutputStreamWriter(bos);

			writer = new XmlRpcWriter(xw);
			writer.writeCall(method, params);
			xw.flush();

			// POST the request
			// Step 1: Send the request
			// Step 2: Get the response
			{
				byte[] request = bos.toByteArray();
				int messageLength = request.length;
				con = (HttpConnection) Connector.open(conn.getURL(),
				        Connector.READ_WRITE);
				conn.addCookie(con);

				// Create POST header
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Length", Integer
				        .toString(messageLength));
				con.setRequestProperty("Content-Type", "text/xml");

				// Open the output stream, and write all of the data.
				out = con.openOutputStream();
				out.write(request);

				// Step 1 complete - now read back any response.
				conn.checkResponseCode(con);

				// set the cookie if any embedded in the HTTP header as
				// a response to the POST
				conn.readCookie(con);

				// Open the input stream and parse the response
				in = con.openInputStream();
				// The parser constructor reads the entire response, so it is complete before
				// finally closes the streams.
				parser = new XmlRpcParser(new InputStreamReader(in));
			}
		} catch (ConnectionNotFoundException cnfe) {
			// Connection and IO failures become ServiceException CONNECTION_FAILED. Other
			// exceptions are only logged, and null is returned.
			throw new ServiceException(
			        "ConnectionNotFoundException thrown with message "
			                + cnfe.getMessage(),
			        ServiceException.CONNECTION_FAILED);
		} catch (IOException ioe) {
			throw new ServiceException("IOException thrown with message "
			        + ioe.getMessage(), ServiceException.CONNECTION_FAILED);
		} catch (Exception x) {
			writeToErrorStack(x);
		} finally {
			try {
				if (con != null)
					con.close();
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException ioe) {
				writeToErrorStack(ioe);
			}
		}

		// For pure responding data
		return parser;
	}

	void setParsedObject(Object parsedObject) {
		this.result = parsedObject;
	}

	/**
	 * this method erases old error messages, if the max size of the stack errorStack is reached and adds a new one
	 * instead.
	 * 
	 * @param e
	 *          the new exception, which occurred at runtime
	 */
	void writeToErrorStack(Exception e) {
		if (errorStack.size() >= maxErrorStackSize) {
			errorStack.removeAllElements();
		}
		// Each entry has the form "Current Time Stamp: <millis> Error Msg: <message>".
		errorStack.addElement(new StringBuffer().append(
		        "Current Time Stamp: ") //$NON-NLS-1$
		        .append(System.currentTimeMillis()).append(" Error Msg: ") //$NON-NLS-1$
		        .append(e.getMessage()).toString());
	}

}

package oracle.wireless.me.core;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

 /**
 * This class abstracts a XML-RPC connection to an XML-RPC server. As it is, it is NOT XML-RPC connection but
 * a plain HTTP connection. Internally,
 * <br>1) it establishes a HTTP connection
 * <br>2) generates a XML-RPC request from the XML-RPC call and 
 * <br>&nbsp;&nbsp;&nbsp;posts the generated request to the server 
 * <br>3) parses the response returned from the server; and returns the corresponding Response Object.
 * <br>
 * <br>This class also handles cookie for HTTP-based session ID. It does the following automatically:
 * <br>1) It checks if response from the server contains a cookie; if so, it sets it to the object.<br>
 * <br>2) When it is used to make a new connection to the same server, if has an cookie set, 
 * <br>   it automatically adds it to the connection.
 * @see Connection
 * @see XmlRpcClient
 * @see Response
 */
public class Connection {
	private static final String HTTP_SESSION_HEADER_NAME = "set-cookie";
	private static final String HTTP_REPLY_SESSION_HEADER_NAME = "cookie";
	private static final String HTTP_SESSION_HEADER_KEY = "JSESSIONID";
	private static final Random idGenerator = new Random();
	
	private int connId;
	
	private String url = null;
	private String cookie = null;

	/**
	 * Constructor. Creates and initializes the object to be used tp invoke services had in the given server.
	 * @param url specifies the location at which the requested XML-RPC server is listening.
	 */
	public Connection(String url) {
		// A random ID, so two connections may share one.
		connId = idGenerator.nextInt();
		this.url = url;
	}
	
	/**
	 * Close the connection. Currently does nothing.
	 */
	public void close() {
	}
	
	/**
	 * Gets the URL associated with this Connection object.
	 * 
	 * @return The url associated with this Connection object.
	 */
	public String getURL() {
		return url;
	}
	
	
	/**
	 * Creates a new Service object and returns it to the caller.<br> 
	 * 
	 * @param serviceName The name of a service to invoke
	 * @return A new created Service object.
	 * @see Service
	 * 
	 */
	public Service createService(String serviceName) {
		return new Service(serviceName, this);  
	}
	
	/**
	 * Invokes a XML-RPC service. Null parameters are sent as "__null__".
	 * 
	 * @param serviceName The name of a service to invoke.
	 * @param methodName The name of a method to invoke.
	 * @param parameters Parameters to be passed to the service for execution.
	 * @return the raw XML-RPC result of the call
	 * @throws ServiceException
	 * @see ServiceException
	 */
	Object invokeService(String serviceName, String methodName, Vector parameters) throws ServiceException {
		try{			
			XmlRpcClient xmlRpcClient = new XmlRpcClient();
			int paramSize = parameters.size();
			Vector finalParams = new Vector(paramSize);
			for(int i=0; i<paramSize; i++) {
				Object param = parameters.elementAt(i);
				if(param != null) {
					finalParams.addElement(param);
				}
				else {
					// Null parameters are replaced with the string "__null__" before the call goes
					// out.
					finalParams.addElement("__null__");
				}
			}
			return xmlRpcClient.execute(new StringBuffer().append(serviceName).append(".").append(methodName).toString(), finalParams, this);
		}
		catch (ServiceException e) {
			throw e;
		}
		
		catch (Exception e) {
			throw new ServiceException(e.getMessage());
		}
		
	}

	int getConnId() {
		return connId;
	}

	String getCookie() {
		return cookie;
	}

	void setCookie(String cookie) {
		this.cookie = cookie;
	}
	
	void addCookie(HttpConnection c) throws IOException {
		if (cookie != null)
			c.setRequestProperty(HTTP_REPLY_SESSION_HEADER_NAME, cookie);
	}
	
	/**
	 * Scans every header in order. If there are several set-cookie headers, the last one wins.
	 * Only the part before the first ';' is kept, so cookie attributes are dropped. The header
	 * name is compared ignoring case, as HTTP header names are case-insensitive.
	 */
	void readCookie(HttpConnection c) throws IOException {
		String key, value;
		int k = 0;
		while((key = c.getHeaderFieldKey(k)) != null) {
			value = c.getHeaderField(k);
			if(key.equalsIgnoreCase(HTTP_SESSION_HEADER_NAME)) {
				int j = value.indexOf(";");
				String cValue = j >= 0 ? value.substring(0, j) : value;
				this.cookie = cValue;
			}
			k = k + 1;
		}		
	}
	
	/**
	 * Any status other than 200 is turned into an IOException carrying the code and message.
	 */
	void checkResponseCode(HttpConnection c) throws IOException {
		int code = c.getResponseCode();
		if (code != HttpConnection.HTTP_OK) 
			throw new IOException(code+"; "+c.getResponseMessage());
	}

}

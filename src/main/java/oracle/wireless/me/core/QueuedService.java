package oracle.wireless.me.core;

import java.util.Vector;

import oracle.wireless.me.core.impl.ResponseImpl;

/**
 *         This class represents a queued service in the buffer queue.
 */
public class QueuedService {
	private String cookie;
	private String url;
	private String serviceName;
	private String methodName;
	private Vector parameters;
	/**
	 * -1 until setCSRId is called.
	 */
	private int CSR_Id = -1; //Cache store record ID

	/**
	 * 
	 * @param url
	 * @param cookie
	 * @param serviceName
	 * @param methodName
	 * @param parameters
	 *          the parameters passed in for services execution
	 * 
	 */
	QueuedService(String url, String cookie, String serviceName, String methodName, Vector parameters) {
		this.cookie = cookie;
		this.url = url;
		this.serviceName = serviceName;
		this.methodName = methodName;
		this.parameters = parameters;
	}

	String getCookie() {
		return cookie;
	}

	/**
	 * @return Returns the URL which identifies the XML-RPC endpoint
	 * @see Connection
	 */
	public String getURL() {
		return url;
	}

	/**
	 * @return Gets the service name associated with this object.
	 * @see Service
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @return Gets the method name associated with this object.
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * @return Gets the vector of parameters associated with this object.
	 */
	public Vector getParameters() {
		return parameters;
	}

	/**
	 * @return Gets the unique cache store record ID of this queued service.
	 */	  
	public int getCSRId() {
		return CSR_Id;
	}
	
	void setCSRId(int id) {
		CSR_Id = id;
	}

	/**Restore the Connection object for invocation*/
	Connection restoreConnection() {
		// Rebuilds the connection with the saved session cookie, so the queued call is sent under
		// the same session.
		Connection conn = new Connection(url);
		conn.setCookie(cookie);
		return conn;
	}

	/**
	 * Restore the Service object for invocation
	 * @param conn the Connection object associated with this service
	 * @return the successfully restored service
	 */
	Service restoreService(Connection conn) {
		return conn.createService(serviceName);
	}

	/**
	 *   Returns a logic value indicating whether or not  the associated  service 
	 *   has been invoked successfully or not.
	 *   @return  TRUE if the service has invoked successfully, FALSE otherwise.   
	 */
	public boolean getInvocationStatus() throws ServiceException {
		// The name given here is used only if no CacheManager exists yet; otherwise the existing
		// singleton is used.
		CacheManager reqMgr = CacheManager.getInstance(ServiceManager.reqMgrID);
		if (reqMgr != null) {
			// getServiceById throws rather than returning null when CSR_Id is missing or invalid.
			CacheServiceRecord csr = reqMgr.getServiceById(CSR_Id);
			// A service counts as invoked once a response has moved it to REC_DQ_SRV.
			if (csr != null && csr.getTypeCode() == CacheManager.REC_DQ_SRV)
				return true;
			else
				return false;
		}
		return false;
	}
	
	/**
	 * Gets the response.
	 * 
	 * Returns the service response associated with the queued service if one is available. Otherwise it returns null.
	 * A stored response that cannot be parsed throws the parse error.
	 */
	public Response getResponse() throws Exception {
		CacheManager reqMgr = CacheManager.getInstance(ServiceManager.reqMgrID);
		if (reqMgr != null) {
			
			// only dequeued services have responses; the first one is used
			
			CacheServiceRecord csr = reqMgr.getServiceById(CSR_Id);
			if (csr != null && csr.getTypeCode() == CacheManager.REC_DQ_SRV) {
				int[] resIds = csr.getResponseIDs();				
				// Assumes a dequeued service has at least one response. Getting there through
				// addResponse normally ensures this.
				CacheResponseRecord crr = csr.getResponseById(resIds[0]);
				byte[] resData = crr.getData();
				if (resData != null && resData.length > 0) {
					XmlRpcClient tempClient = new XmlRpcClient();
					Object rawXmlRpcObj = tempClient.parseResponse(resData);
					if(rawXmlRpcObj != null) {
						// The response is built with a null Service, so getService on it
						// returns null.
						return new ResponseImpl(null, rawXmlRpcObj);
					}
				}
			}
		}
		return null;
	}

}

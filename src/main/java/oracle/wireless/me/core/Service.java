package oracle.wireless.me.core;

import java.util.Vector;

import oracle.wireless.me.core.impl.ResponseImpl;

/**
 * This class abstracts a XML-RPC service. The XML-RPC service implements the processing performed
 * by the executable entitity or component  from other browser scripts (pages)
 * using an XML-RPC call. The XML-RPC service is bound at run time to a specific 
 * executable. The URL that identifies the XML-RPC endpoint and the script or 
 * executable entity (service name) that provides the service is specified.
 * 
 * @see Connection
 */
public class Service {
	private String serviceName;
	private String methodName;
	private Vector parameters;
	private Connection conn;
		
	Service(String serviceName, Connection conn) {
		this.serviceName = serviceName;
		this.conn = conn;
	}

	/**
	 * Returns the Connection object associated with this Service object.
	 * 
	 * @return Returns the connection associated with the service
	 * @see Connection
	 */
	public Connection getConnection() {
		return conn;
	}

	/**
	 * Returns the service name related to this Connection object
	 * 
	 * @return Gets the service name associated with this object.
	 * @see Service
	 * 
	 */
	public String getServiceName() {
		return serviceName;
	}

	
	/**
	 * @return Gets the method name associated with this object.
	 */
	String getMethodName() {
		return methodName;
	}
	
	
	
	/**
	 * @return Gets the parameters associated with this object.
	 */
	Vector getParameters() {
		return parameters;
	}
	
	
	
	/**
	 * Invokes a service and returns the response received.
	 * 
	 * @param methodName The name of a method to invoke
	 * @param parameters The parameters to be passed to the service for execution
	 * @return a Response to the XML-RPC call, or null if the call returned nothing.  
	 * @throws ServiceException if the invocation failed.
	 * @see Response
	 */
	public Response invoke(String methodName, Vector parameters) throws ServiceException {
		// The method and parameters are kept before the call, so they stay set even if the
		// invocation throws.
		this.methodName = methodName;
		this.parameters = parameters;
		Object rawXmlRpcObj = conn.invokeService(serviceName, methodName, parameters);
		if(rawXmlRpcObj != null) {
			return new ResponseImpl(this, rawXmlRpcObj);
		}
		// A null raw result gives a null Response, not an exception.
		return null;
	}
	
	
	
	/**
	 * Closes this Service object and releases its references.
	 */
	public void close() {
		// After close, invoke fails because conn is null.
		this.conn = null;
		this.serviceName = null;
		this.methodName = null;
		this.parameters = null;
	}
}

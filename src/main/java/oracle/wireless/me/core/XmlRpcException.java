package oracle.wireless.me.core;

/**
 * Exception object when an XmlRpc service call returns a Exception are XmlRpc error object.
 */
public class XmlRpcException extends Exception {

	/** type not known - no issues */
	static final int NONE = 0;

	/** type is recoverable */
	static final int RECOVERABLE = 1;

	/** type is fatal */
	static final int FATAL = 2;

	/**
	 * type of error and consequence in this context:
	 * <ul>
	 * <li><code>NONE</code> - not important
	 * <li>
	 * <code>RECOVERABLE</code> - caller can recover from error
	 * <li>
	 * <code>FATAL</code> -application should be terminated if this exception is produced
	 * </ul>
	 */
	final public int code;

	/**
	 * Exception object encapsulates the error string and code. It is always returned along with a Error string to
	 * provide a user friendly error message.
	 */
	public XmlRpcException(int code, String message) {
		// XmlRpcParser passes the server's faultCode here unchanged, so code may hold values other
		// than NONE, RECOVERABLE or FATAL.
		super(message);
		this.code = code;
	}

}

package oracle.wireless.me.core;

/**
 * This class represents a XML-RPC service exception for the oracle.wireless.me.core package. 
 **/
public class ServiceException extends Exception {
	/** Default exception code */
	public static final int UNKNOWN_CODE = -1;
	/** Error code for invalid connection */
	public static final int CONNECTION_FAILED = -2;
	/** Error code for invoking a queued service when queue is empty */
	public static final int QUEUE_EMPTY_SERVICE = -3;
	/** Error code of caching storage open failure */
	public static final int OPEN_CACHE_STORE_FAILED = -4;
	/** Error code of unknown record type */
	public static final int UNKNOWN_RECORD_TYPE = -5;
	/** Error code of failing to use the cache storage for other reasons */
	public static final int CACHE_FAILURE = -6;
	/** Error code of mismatching the parameter type in in respond */
	public static final int PARAM_TYPE_MISMATCH = -7;
	/** Error code for returning null response */
	public static final int REPSONSE_IS_NULL = -8;
	/** Error code of IOException for accessing buffer requests in the cache store */
	public static final int BUFFER_REQ_IOERROR = -9;
	/** Error code for unsupported Java data types */
	public static final int UNSUPPORTED_PARAM_TYPE = -10;
	/** Error code for invalid cache record ID */
	public static final int INVALID_CACHE_REC_ID = -11;
	/** Error code for buffer request records which are corrupted */
	public static final int BUF_REQ_REC_CORRUPTED = -12;
	
	/**
	 * Error codes are all negative. Each constructor without a code uses UNKNOWN_CODE.
	 */
	private int errorCode = UNKNOWN_CODE;
	
	/**
	 * Constructs a default ServiceException.
	 */
	public ServiceException() {
		super();
		errorCode = UNKNOWN_CODE;
	}
	
	/**
	 * Constructs a ServiceException with JavaDoc description and a exception code UNKNOWN_CODE
	 * @param msg
	 */
	public ServiceException(String msg) {
		super(msg);
		errorCode = UNKNOWN_CODE;
	}
	
	/**
	 * Constructs a ServiceException with JavaDoc description and a exception code.
	 * @param msg
	 * @param errCode the error code
	 */
	public ServiceException(String msg, int errCode) {
		super(msg);
		errorCode = errCode;
	}
	
	/**
	 * Returns the error code of this exception
	 * @return		The exception code of this ServiceException
	 */	
	public int getErrorCode() {
		return errorCode;
	}
}

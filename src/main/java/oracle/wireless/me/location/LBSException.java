package oracle.wireless.me.location;

import oracle.wireless.me.core.ServiceException;

/** The main exception type for the Loc-Based Services package.
 */


public class LBSException extends ServiceException
{
	/** Default constructor for the exception.
	 */
	public LBSException()
	{
		super();
	}
	
	/** Instantiates the exception object with a message.
	 */
	public LBSException(String msg)
	{
		super(msg);
	}
	
	/** Instantiates the exception object with a message and an error code.
	 */
	public LBSException(String msg, int errCode)
	{
		super(msg, errCode);
	}


}

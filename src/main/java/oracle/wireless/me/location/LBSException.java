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
	
	/** Instantiates the exception object; the message is not stored.
	 */
	public LBSException(String msg)
	{
	}
	
	/** Instantiates the exception object; the message and code are not stored.
	 */
	public LBSException(String msg, int errCode)
	{
	}


}

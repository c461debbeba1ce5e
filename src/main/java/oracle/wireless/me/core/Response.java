package oracle.wireless.me.core;

import java.util.Date;
import java.util.Enumeration;

/**
 * Response interface.
 * 
 * 
 */

public interface Response {
  
 
	/**
	 * Gets the service from which this response is created.
	 * @return a service object from which this response is obtained.
	 * @see Service
	 */
	Service getService();
  
	/**
	 * Gets the return code.
	 * 
	 * Gets the return code for this response. -1: error occured, 0: No failure, no return value, 1: no fault, and return result following
	 * @return return status code of this response
	 */  
	int getReturnCode();

  
	/**
	 * Returns the value of this response as a boolean. It returns one of the following:
	 * <br> 1) returns false if response value was false
	 * <br>2)  returns true if response value was TRUE
	 * <br>3)  returns false if response value was not a boolean type
	 * 
	 * @return the value of this response as a boolean in the above described manner.
	 */
	boolean  getBoolean();
   
  
	/**
	 * * Returns the value of this response as an integer. It returns one of the following:
	 * <br> 1) it returns 0 if response value was a boolean with false value 
	 * <br>2)  it returns 1 if response value was a boolean with true value
	 * <br>3)  it returns the integer value of this response if it was an integer
	 * @return  the value of this response as an integer in the above described manner.
	 */
	int getInt();
   
	/**
	 * Returns the value of this response as a String. It returns one of the following:
	 * <br> 1) it returns "false" if response value was a boolean with false value 
	 * <br>2)  it returns "true" if response value was a boolean with true value
	 * <br>3)  it returns the date value as a string if it was a date type
	 * <br>4) returns the string value of this response if it was a String type
	 * <br>5) returns the String value of this response if it was an integer type 
	 * @return the value of this response as a String in the above described manner. 
	 * 
	 */
	String getString();
   
	/**
	 * Returns the value of this response as a date. It returns one of the following:
	 * <br>  null if response value was NULL
	 * @return  the value of this response as a date in the above described manner.
	 */
	Date getDate();
   
 	/**
	 * Returns the value of this response as an error message. It returns one of the following:
	 * <br> the message error if the response is an error message
	 * <br>null if the response is not  an error message
	 * @return the value of this response as an error message in the above described manner. 
	 */ 
	String getErrorMsg();   	 
	
	/**
	 * Returns an enumeration of this response 

     * This function is only applicable for vector
	 * 
	 * @return java.util.Enumeration
	 */
	Enumeration getEnumeration();
	
	/**
	 * Closes the response and releases its resources.
	 */
	void close();
}

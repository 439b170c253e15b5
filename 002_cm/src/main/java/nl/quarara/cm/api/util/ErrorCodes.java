/*
 * Maps numeric return codes from service program calls to text from the ErrorCodes resource bundle
 * for the default locale. The bundle is loaded once, by a shared instance created on first use.
 * The int and long overloads turn the code into a string key for getErrorText(String).
 */
package nl.quarara.cm.api.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class ErrorCodes {
	
	private ResourceBundle resourceBundle = null;
	private static String bundleName = "ErrorCodes";
	private static ErrorCodes singleton = null;
	public static long EXECUTION_ERROR = -9999;

	private ErrorCodes(){
	    resourceBundle = ResourceBundle.getBundle(bundleName ,Locale.getDefault());
	    if(resourceBundle == null){
	    	System.out.print(" (using CLASSLOADER) ");
	    	resourceBundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), ErrorCodes.class.getClassLoader());
	    }
		if(resourceBundle == null){
			System.out.println("ERROR: Property file " + bundleName + " not found!!!." + "");
		}
	}
	public static synchronized ErrorCodes instance(){
		if(singleton == null){
			singleton = new ErrorCodes();	
		}
		return singleton;
	}
	
	/**
	 * This overload skips the EXECUTION_ERROR check, so -9999 passed as an int is looked up in the
	 * bundle.
	 */
	public String getErrorText(int returnCode){
		return getErrorText(Integer.toString(returnCode));
	}
	public String getErrorText(long returnCode){
		if(returnCode == EXECUTION_ERROR){
			return "An Error occured while executing the call to the service program";
		}else{
			return getErrorText(Long.toString(returnCode));
		}
	}
	
	/**
	 * A key that maps to blank text is replaced by a "not found" message that names the key and
	 * the bundle.
	 */
	public String getErrorText(String returnCode){
		String result = resourceBundle.getString(returnCode);
		if(result.trim().equals("")){
			result = "Text for key: " + returnCode + " not found in resource bundle: " + bundleName;
		}
		return result;
	}

}

/*
 * Tells whether the device reports radio hardware by reading the baseband and RIL implementation
 * system properties through reflection on the hidden android.os.SystemProperties class.
 * hasRadioInfo returns true if either property holds anything other than "unknown".
 */
package mm.yp.purchasesdk.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertyUtil {
	public static boolean hasRadioInfo(){
		// Both lookups run before either is checked; a null from a failed reflective call counts
		// the same as "unknown".
		String baseband = getBasebandVersion();
		String ril = getRilVersion();
		
		if (baseband!=null && (!baseband.equals("unknown"))) {
			return true;
		} else if (ril!=null && (!ril.equals("unknown"))) {
			return true;
		} else {
			return false;
		}
	}
	
	private static String getRilVersion() {  
		try{  
			Class<?> c= Class.forName("android.os.SystemProperties");  
			Method get = c.getMethod("get", String.class, String.class); //添加参数
			// "unknown" is the default returned for an unset property; get is static, so the Class
			// object passed as receiver is ignored.
			return (String)get.invoke(c, "gsm.version.ril-impl", "unknown"); //传递参数
		}  
		catch(SecurityException e) {  
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch(IllegalArgumentException e) {  
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;  
	}  
	
	private static String getBasebandVersion(){
		try{  
			Class<?> c= Class.forName("android.os.SystemProperties");  
			Method get = c.getMethod("get", String.class, String.class); //添加参数
			return (String)get.invoke(c, "gsm.version.baseband", "unknown"); //传递参数
		}  
		catch(SecurityException e) {  
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch(IllegalArgumentException e) {  
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;  
	}  
}

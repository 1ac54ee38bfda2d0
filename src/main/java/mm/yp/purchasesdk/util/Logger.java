/*
 * Filters log messages by a static minimum level and writes each one that passes to
 * android.util.Log and to LogRecorder. The level can be loaded from a config file on external
 * storage. debug and both error overloads route through logAtLevel, which drops any level below
 * logLevel. As an InvocationHandler it also logs each callback passed through it, adding the
 * status code and its PurchaseCode reason for the four finish callbacks.
 */
package mm.yp.purchasesdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import payment.purchasesdk.PurchaseCode;

public class Logger implements InvocationHandler {
	private final static String TAG = Logger.class.getSimpleName();
	public final static int DEBUG = 0;
	public final static int WARINNING = 1;
	public final static int ERROR = 2;
	/**
	 * Starts at WARINNING, so debug messages are dropped until loadLogLevel reads a 0.
	 */
	private static int logLevel = WARINNING;

	public static void debug(String tag, String msg) {
		logAtLevel(DEBUG, tag, msg);
	}

	public static void error(String tag, String msg, Exception ex) {
		logAtLevel(ERROR, tag, msg, ex);
	}

	public static void error(String tag, String msg) {
		logAtLevel(ERROR, tag, msg);
	}

	public static void logAtLevel(int level, String tag, String msg, Exception ex) {
		// Negative levels are always dropped, since logLevel is only ever 0, 1 or 2; levels above
		// ERROR pass and go out through Log.i under default.
		if (level < logLevel) {
			return;
		} else {
			switch (level) {
			case DEBUG:
				Log.d(tag, msg);
				LogRecorder.record(tag,msg);
				break;
			case WARINNING:
				Log.w(tag, msg);
				LogRecorder.record(tag,msg);
				break;
			case ERROR:
				Log.e(tag, msg, ex);
				LogRecorder.record(tag,msg);
				break;
			default:
				Log.i(tag, msg);
				LogRecorder.record(tag,msg);
				break;
			}
		}
    }

    public static void logAtLevel(int level, String tag, String msg) {
		if (level < logLevel) {
			return;
		} else {
			switch (level) {
			case DEBUG:
				Log.d(tag, msg);
				LogRecorder.record(tag,msg);
				break;
			case WARINNING:
				Log.w(tag, msg);
				LogRecorder.record(tag,msg);
				break;
			case ERROR:
				Log.e(tag, msg);
				LogRecorder.record(tag,msg);
				break;
			default:
				Log.i(tag, msg);
				LogRecorder.record(tag,msg);
				break;
			}
		}
    }

	public Object invoke(Object proxy, Method m , Object[] args) throws IllegalAccessException, InvocationTargetException {

		String methodName = m.getName();

		logAtLevel(Logger.ERROR, "PurchaseListener", methodName);
		
		// compareTo returning 0 is plain string equality; each matched callback needs an Integer
		// first argument, or the cast throws ClassCastException.
		if (methodName.compareTo("onQueryFinish") == 0) {
			Logger.error("PurchaseListener", "query statuscode = "+args[0]+" ("+PurchaseCode.getReason((Integer)args[0])+")");
		}
		else if (methodName.compareTo("onInitFinish") == 0) {
			Logger.error("PurchaseListener", "Init statuscode = "+args[0]+" ("+PurchaseCode.getReason((Integer)args[0])+")");
		}
		else if (methodName.compareTo("onUnsubscribeFinish") == 0) {
			Logger.error("PurchaseListener", "Unsubscribe statuscode = "+args[0]+" ("+PurchaseCode.getReason((Integer)args[0])+")");
		}
		else if (methodName.compareTo("onBillingFinish") == 0) {
			Logger.error("PurchaseListener", "Billing statuscode = "+args[0]+" ("+PurchaseCode.getReason((Integer)args[0])+")");
		}
		return m.invoke(null, args);
	}

	/**
	 * A missing file, a read error or unparsable contents leave the level at WARINNING; only the
	 * values 0, 1 and 2 choose DEBUG, WARINNING and ERROR.
	 */
	public static void loadLogLevel() {
		Integer lvl = WARINNING;
		String path = Environment.getExternalStorageDirectory() + "/InAppBillingLibrary/IAPConfig";
		
		File file = new File(path);
		String levelString = "";
		
		if (file.exists()) {
			InputStream instream = null;
			try {
				instream = new FileInputStream(file);
		        InputStreamReader inputreader = new InputStreamReader(instream);
		        BufferedReader buffreader = new BufferedReader(inputreader);
		
		        String line;
		        while (( line = buffreader.readLine()) != null) {
		        	// Lines are joined without separators, so a file with lines "1" and "2" yields
		        	// "12", which falls to the default.
		        	levelString += line;
		        }

		        instream.close();
			} catch (java.io.FileNotFoundException e) {
				logLevel = WARINNING;
				return;
			} catch (IOException e) {
				try {
					instream.close();
				} catch (IOException closeError) {
				}
				logLevel = WARINNING;
				return;
			}
			
			try {
				// new Integer does not trim, so " 0" throws NumberFormatException and the level
				// becomes WARINNING.
				lvl = new Integer(levelString);
			} catch (NumberFormatException e) {
				logLevel = WARINNING;
				return;
			}
	        switch(lvl) {
	        case 0:
	        	logLevel = DEBUG;
	        	break;
	        case 1:
	        	logLevel = WARINNING;
	        	break;
	        case 2:
	        	logLevel = ERROR;
	        	break;
	        default:
	        	logLevel = WARINNING;
	        	break;
	        }
		}
		else {
			logLevel = WARINNING;
		}
	}

}

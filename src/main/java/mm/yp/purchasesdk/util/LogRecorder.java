/*
 * Appends one timestamped line per call to IAPLog, opening and closing the file each time. The
 * method is synchronized, so lines from different threads do not interleave; a write failure is
 * printed and that line is dropped.
 */
package mm.yp.purchasesdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志记录到外部存储的InAppBillingLibrary目录，该目录不存在时不记录
 */
public class LogRecorder {

	public static synchronized void record(String tag, String msg) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/InAppBillingLibrary");
		if (!dir.isDirectory()) {
			return;
		}
		try {
			FileWriter writer = new FileWriter(new File(dir, "IAPLog"), true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			writer.write(time + " " + tag + ": " + msg + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

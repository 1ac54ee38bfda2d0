/*
 * Loads a text asset into one string; readMmpayXml fixes the name to mmpay.xml and takes the
 * context from SdkConfig.
 */
package mm.yp.purchasesdk.asset;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mm.yp.purchasesdk.util.Logger;
import mm.yp.purchasesdk.util.SdkConfig;

public class AssetReader {
	private static final String TAG = AssetReader.class.getSimpleName();

	public static String readAssetFile(String fname, Context context) {
		BufferedReader reader;
		AssetManager assets = context.getAssets();
		InputStream stream;
		StringBuilder sb = new StringBuilder();
		try {
			stream = assets.open(fname);
			if (stream == null) {
				Logger.error(TAG, "failed to find resource file(" + fname + "}");
				return null;
			}
			reader = new BufferedReader(new InputStreamReader(stream));
			// readLine drops line terminators and nothing is added back, so lines "a" and "b" come
			// out as "ab".
			while (reader.ready()) {
				sb.append(reader.readLine());
			}
			reader.close();
		} catch (IOException e) {
			Logger.error(TAG, "failed to read resource file(" + fname + ")");
			return null;
		}
		Logger.debug(TAG, "file content->" + sb.toString());
		return sb.toString();
	}

	public static String readMmpayXml() {
		Context context = SdkConfig.getContext();

		return readAssetFile("mmpay.xml", context);
	}
}

/*
 * Records uncaught exceptions through MobileAgent.recordErr and then passes them on to the default
 * handler that was installed before. One lazily created instance is shared; register installs it
 * and keeps the application context that recordErr needs.
 */
package com.chinaMobile;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <p>记录未捕获异常的处理类，记录后交给原来的处理器。</p>
 */
final class CrashReporter implements Thread.UncaughtExceptionHandler {

	private static CrashReporter instance;

	/**
	 * 注册前的默认处理器。
	 */
	private Thread.UncaughtExceptionHandler previousHandler;

	private Context context;

	static synchronized CrashReporter getInstance() {
		if (instance == null) {
			instance = new CrashReporter();
		}
		return instance;
	}

	/**
	 * 每个进程只注册一次。
	 * @param ctx 上下文环境。
	 */
	synchronized void register(Context ctx) {
		// A non-null context marks an earlier registration, so a second call cannot chain the
		// handler to itself.
		if (context != null) {
			return;
		}
		context = ctx.getApplicationContext();
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * The full stack trace text is what gets recorded; when no earlier handler existed, the
	 * exception stops here.
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		MobileAgent.recordErr(context, trace.toString());
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}

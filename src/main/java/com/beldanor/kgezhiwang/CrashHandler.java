/*
 * Installs a process-wide handler for uncaught exceptions. It logs the thread name and full stack
 * trace, then passes the same exception to the default handler that was installed before it. Call
 * init once at startup; a repeat call is ignored, so the chain never points back at itself.
 */
package com.beldanor.kgezhiwang;

import android.content.Context;

import com.obronia.kit.debug.AppLogger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理: 记录日志, 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    /**
     * The handler that was the default before init. If it is null, a crash is only logged.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        AppLogger.e("crash: " + thread.getName() + "\n" + sw);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}

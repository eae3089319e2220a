// Stand-in for microlog4android (not served by any registry): writes log lines to logcat.
package com.google.code.microlog4android.appender;

import android.util.Log;

public class LogCatAppender implements Appender {

    @Override
    public void doLog(String name, String message) {
        Log.i(name.isEmpty() ? "microlog" : name, message);
    }
}

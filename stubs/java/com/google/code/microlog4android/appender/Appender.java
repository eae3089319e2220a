// Stand-in for microlog4android (not served by any registry): where log lines go.
package com.google.code.microlog4android.appender;

public interface Appender {
    void doLog(String name, String message);
}

// Stand-in for microlog4android (not served by any registry): a named logger that writes each line
// to every appender added to the root logger.
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.Appender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Logger {

    private static final List<Appender> appenders = new CopyOnWriteArrayList<>();

    private final String name;

    Logger(String name) {
        this.name = name;
    }

    public void addAppender(Appender appender) {
        appenders.add(appender);
    }

    public void info(Object message) {
        for (Appender appender : appenders) {
            appender.doLog(name, String.valueOf(message));
        }
    }
}

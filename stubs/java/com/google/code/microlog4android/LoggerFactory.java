// Stand-in for microlog4android (not served by any registry): hands out loggers.
package com.google.code.microlog4android;

public class LoggerFactory {

    private static final Logger root = new Logger("");

    public static Logger getLogger() {
        return root;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }
}

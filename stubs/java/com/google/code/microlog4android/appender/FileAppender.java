// Stand-in for microlog4android (not served by any registry): appends log lines to microlog.txt on
// external storage.
package com.google.code.microlog4android.appender;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileAppender implements Appender {

    /**
     * The app always appends, and so does this appender.
     */
    public void setAppend(boolean append) {
    }

    @Override
    public synchronized void doLog(String name, String message) {
        File file = new File(Environment.getExternalStorageDirectory(), "microlog.txt");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write((name.isEmpty() ? "" : name + ": ") + message + "\n");
        } catch (IOException e) {
            // Storage that cannot be written leaves the line in logcat only.
        }
    }
}

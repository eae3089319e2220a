// Stand-in for microlog4android (not served by any registry): writes log lines to microlog.txt on
// external storage, appended to or started anew at the first line.
package com.google.code.microlog4android.appender;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileAppender implements Appender {

    private boolean append;
    private boolean opened;

    public void setAppend(boolean append) {
        this.append = append;
    }

    @Override
    public synchronized void doLog(String name, String message) {
        File file = new File(Environment.getExternalStorageDirectory(), "microlog.txt");
        try (FileWriter writer = new FileWriter(file, append || opened)) {
            writer.write((name.isEmpty() ? "" : name + ": ") + message + "\n");
            opened = true;
        } catch (IOException e) {
            // Storage that cannot be written leaves the line in logcat only.
        }
    }
}

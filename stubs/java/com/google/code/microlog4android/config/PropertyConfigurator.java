// Stand-in for microlog4android (not served by any registry): the app adds its appenders in code
// and ships no microlog.properties, so configuring changes nothing.
package com.google.code.microlog4android.config;

import android.content.Context;

public class PropertyConfigurator {

    public static PropertyConfigurator getConfigurator(Context context) {
        return new PropertyConfigurator();
    }

    public void configure() {
    }
}

// Stand-in for ActiveAndroid (not served by any registry): the Application that opens the database.
package com.activeandroid.app;

import com.activeandroid.Model;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Model.openDatabase(this);
    }
}

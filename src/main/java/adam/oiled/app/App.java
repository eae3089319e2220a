/*
 * Application entry point that, when the process starts, stores the application context, loads app
 * settings and hands the Facade a Repository built over the ActiveAndroid-backed DatabaseStore. It
 * then sets up logging, crash reporting, Flurry analytics, the image loader, Parse and the
 * Facebook SDK in turn. Other code reads the stored context through getContext, and reads the
 * debug flag through isDebugMode.
 */
package adam.oiled.app;

import adam.oiled.dataLayer.dataStore.DatabaseStore;
import adam.oiled.domainLayer.facade.Facade;
import adam.oiled.domainLayer.facade.managers.PreferenceManager;
import adam.oiled.domainLayer.model.mapper.DataToDomainMapper;
import adam.oiled.domainLayer.repository.Repository;
import adam.oiled.utils.FlurryHelper;
import adam.oiled.utils.Utilities;

import android.content.Context;

import com.activeandroid.app.Application;
import com.crittercism.app.Crittercism;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.appender.LogCatAppender;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;

import java.text.SimpleDateFormat;

public class App extends Application {
    /**
     * Stays null until onCreate runs, so getContext returns null if it is called before then.
     */
    private static Context appContext;
    private static boolean isForTester = true;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any other step, so getContext already returns a value while the rest of
        // onCreate runs.
        appContext = getApplicationContext();

        Utilities.populateAppSettings(this);

        // The Repository pairs the database store with a mapper, and the Facade receives it before
        // any logging or SDK is set up.
        Repository repository = new Repository(new DatabaseStore(), new DataToDomainMapper());
        Facade.initialize(repository, 0);

        initLogging();

        Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");

        new FlurryAgent.Builder().build(this, "YOUR_FLURRY_API_KEY");
        // Must follow the FlurryAgent build, otherwise the event is posted to an analytics agent that
        // has not been set up.
        FlurryHelper.postAnalyticsEventPair(FlurryHelper.APP_OPENED, null);

        // These options become the defaults for every display call on the ImageLoader singleton:
        // images are cached in memory and on disk, and the target view is cleared before each
        // load.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        // The ImageLoader singleton must be initialized before it can display any image.
        ImageLoader.getInstance().init(config);

        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * Sends each log call both to a file and to LogCat. Because the file appender appends, the
     * file keeps growing across launches.
     */
    private void initLogging(){
        Logger logger = LoggerFactory.getLogger();
        FileAppender fileAppender = new FileAppender();
        fileAppender.setAppend(true);
        LogCatAppender logCatAppender = new LogCatAppender();

        logger.addAppender(fileAppender);
        logger.addAppender(logCatAppender);

        // Writes a session marker with day, month and time only, for example "NEW SESSION AT 05.03
        // 14:07".
        logger.info("NEW SESSION AT "+new SimpleDateFormat("dd.MM HH:mm").format(System.currentTimeMillis()));

        // Applies the property-based logger configuration after the appenders are attached and the
        // marker is written.
        PropertyConfigurator.getConfigurator(this).configure();
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Asks the PreferenceManager singleton on every call, so a change to the preference shows up
     * at once.
     */
    public static boolean isDebugMode(){
        return PreferenceManager.getInstance().isDebugModeEnabled();
    }
}

package adam.oiled;

import static org.robolectric.Shadows.shadowOf;

import adam.oiled.domainLayer.facade.Facade;
import adam.oiled.domainLayer.facade.managers.PreferenceManager;
import adam.oiled.domainLayer.model.CarModel;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app as Robolectric starts it for each test. The preferences keep a process-wide static that
 * Robolectric does not reset between tests, so it is cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void clearProcessState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Sets the holder's INSTANCE to null, so the next PreferenceManager use builds a fresh one
        // for this test's app.
        setStatic(Class.forName(PreferenceManager.class.getName() + "$LazyHolder"), "INSTANCE");
        // Under Robolectric, binding to this action is then refused instead of reaching a service.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * Parse may be set up once a process, and each test starts the app again in the same one.
     */
    @After
    public void releaseParse() throws Exception {
        Method destroy = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        // setAccessible lets the call go through whatever access reset has.
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds, while background work
     * goes on.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        // A wall-clock limit of ten seconds; each round moves the looper's clock 20 ms and sleeps
        // 20 ms of real time, so background threads get to run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before checking, so waitUntil(() -> true) is a single 20 ms round of
            // main-looper work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A car as car creation stores it: model, odometer and its checkpoints.
     */
    protected static void storeCar(double mileage, String... items) {
        Facade facade = Facade.getInstance();
        facade.saveCarModel(new CarModel("Toyota", "Camry", "2012"));
        facade.setOdometerDistance(mileage);
        for (String item : items) {
            // Each item reads as "name:interval", for example "Engine Oil:5000"; a missing
            // interval or a non-number throws.
            String[] parts = item.split(":");
            facade.addCheckPoint("Replace", parts[0], "", Integer.parseInt(parts[1]));
        }
        // findPreviousCheckPoint gives -1 when no checkpoint target is behind the odometer.
        PreferenceManager.getInstance().putLastServiceMileage(0, facade.findPreviousCheckPoint());
    }
}

/*
 * Exercises the domain layer against the real database store. A car written through the Facade is
 * read back after the process state is cleared. Other tests check checkpoint targets and
 * notification thresholds, when a stored session is resumed, that saving replaces stored
 * checkpoint, odometer and session rows, and that statistic cities are rewritten on save. Every
 * test runs after AppTestCase's setup, which clears the preferences singleton first.
 */
package adam.oiled.domainLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import adam.oiled.AppTestCase;
import adam.oiled.dataLayer.dataStore.DatabaseStore;
import adam.oiled.dataLayer.entity.orm.OdometerEntity;
import adam.oiled.domainLayer.facade.Facade;
import adam.oiled.domainLayer.facade.managers.CheckPointManager;
import adam.oiled.domainLayer.facade.managers.OdometerManager;
import adam.oiled.domainLayer.facade.managers.SessionManager;
import adam.oiled.domainLayer.model.Car;
import adam.oiled.domainLayer.model.CheckPoint;
import adam.oiled.domainLayer.model.Odometer;
import adam.oiled.domainLayer.model.Session;
import adam.oiled.domainLayer.model.Statistic;
import adam.oiled.domainLayer.model.mapper.DataToDomainMapper;
import adam.oiled.domainLayer.repository.Repository;
import adam.oiled.domainLayer.repository.ResultCallback;

import com.activeandroid.query.Select;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class DomainTest extends AppTestCase {

    /**
     * One repository is shared by the managers each test builds, so what one manager writes
     * another reads. The asserts show that data saved under 0 is not seen under 1.
     */
    private final Repository repository = new Repository(new DatabaseStore(), new DataToDomainMapper());

    @Test
    public void carIsStoredAndReadBackThroughTheFacade() throws Exception {
        // Each item is a name and an interval joined by a colon, which storeCar turns into one
        // checkpoint; this stores seven at an odometer of 12300.
        storeCar(12300, "Engine Oil:5000", "Tires:7500", "Air Filter:5000", "Wipers:5000",
                "Coolant:5000", "Cabin Filter:5000", "Brake Fluid:30000");

        // Running the setup again drops the cached preferences instance, so the values that follow
        // must come back from storage rather than from memory.
        clearProcessState();
        Facade.initialize(repository, 0);
        Facade facade = Facade.getInstance();
        assertEquals("Camry", facade.getCarModel().getModel());
        assertEquals(12300, facade.getOdometerDistance(), 0);
        // A manager for 1 finds no odometer saved under it and reports 0.
        assertEquals(0, new OdometerManager(repository, 1).getOdometer().getDistance(), 0);
        assertNotNull(new DataToDomainMapper().transform(new Car()));
        // From 12300 with a 5000 interval, the asserted next target is 15000. This matches the
        // checkpoint test, where both 12300 and 10000 give 15000.
        assertEquals(15000, facade.getNextCheckPoint().getTargetDistance(), 0);
        // Only five of the seven stored checkpoints come back.
        assertEquals(5, facade.getNextFiveCheckPoints(15000).size());
        // -1 means no checkpoint has been passed yet. Once the odometer reads 16000, the 15000
        // target lies behind it and is returned.
        assertEquals(-1, facade.findPreviousCheckPoint());

        facade.setOdometerDistance(16000);
        assertEquals(15000, facade.findPreviousCheckPoint());
    }

    @Test
    public void checkPointTargetsAndDueRules() {
        CheckPointManager manager = new CheckPointManager(repository, 0);
        assertEquals(15000, manager.createCheckPoint("a", "b", "", 5000, 12300).getTargetDistance(), 0);
        // A mileage that is already a multiple of the interval still moves the target to the next
        // multiple: 10000 gives 15000, not 10000.
        assertEquals(15000, manager.createCheckPoint("a", "b", "", 5000, 10000).getTargetDistance(), 0);

        manager.addCheckPoint("Replace", "Engine Oil", "", 5000, 12300);
        // The two asserts place the notification threshold just above 14750, which is 250 short of
        // the 15000 target.
        assertFalse(manager.isNeedNotification(14750));
        assertTrue(manager.isNeedNotification(14751));
        assertEquals(15000, manager.getNextCheckPoint().getTargetDistance(), 0);
    }

    @Test
    public void sessionResumesWithinTheBluetoothTimeoutOtherwiseStartsAnew() {
        // A one-element array lets the anonymous callback hand its result out. getSession answers
        // asynchronously, so waitUntil polls for it.
        final Session[] got = new Session[1];
        ResultCallback<Session> callback = new ResultCallback<Session>() {
            @Override
            public void onResult(Session result) {
                got[0] = result;
            }

            @Override
            public void onFailure(Exception e) {
            }
        };
        SessionManager manager = new SessionManager(repository, 0);
        manager.getSession(callback);
        waitUntil(() -> got[0] != null);
        // With nothing stored, a fresh session comes back not started.
        assertFalse(got[0].isStarted());

        Session recent = new Session("recent");
        recent.setStarted(true);
        // A started session last stamped 60 s ago is resumed, while one stamped 180 s ago is not.
        // The asserts therefore put the cutoff between one and three minutes.
        recent.setLatestTimeStamp(System.currentTimeMillis() - 60000);
        repository.saveSession(recent, 0);
        got[0] = null;
        manager.getSession(callback);
        waitUntil(() -> got[0] != null);
        assertEquals("recent", got[0].getSessionId());
        // A manager for 1 sees no current session, even though one is stored under 0.
        assertNull(new SessionManager(repository, 1).getCurrentSession());

        Session old = new Session("old");
        old.setStarted(true);
        old.setLatestTimeStamp(System.currentTimeMillis() - 180000);
        repository.saveSession(old, 0);
        // Deleting the recent row leaves only the old one as a candidate, so the new id proves
        // that a stale session is not resumed.
        new DatabaseStore().getSessionById(0, "recent").delete();
        got[0] = null;
        manager.getSession(callback);
        waitUntil(() -> got[0] != null);
        assertNotEquals("old", got[0].getSessionId());
    }

    @Test
    public void savingReplacesTheStoredRow() {
        // Saving id1 twice keeps a single row holding the later target of 20000. id2, with
        // interval 0, is not among the stored rows, so the count stays at one.
        repository.saveCheckPoint(new CheckPoint("id1", "Replace", "Oil", "", 5000, 15000), 0);
        repository.saveCheckPoint(new CheckPoint("id1", "Replace", "Oil", "", 5000, 20000), 0);
        repository.saveCheckPoint(new CheckPoint("id2", "Replace", "Never", "", 0, 5000), 0);
        List<CheckPoint> stored = repository.getCheckPoints(0);
        assertEquals(1, stored.size());
        assertEquals(20000, stored.get(0).getTargetDistance(), 0);

        repository.saveOdometer(new Odometer(100), 0);
        repository.saveOdometer(new Odometer(250), 0);
        // The odometer table is counted directly, so the two saves under 0 must have left one row,
        // not two.
        assertEquals(1, new Select().from(OdometerEntity.class).execute().size());
        assertEquals(250, repository.getOdometer(0).getDistance(), 0);

        Session session = new Session("trip");
        // Saving the same session object again updates its row rather than adding another.
        session.getTrack().setDistance(1500);
        repository.saveSession(session, 0);
        session.getTrack().setDistance(2500);
        repository.saveSession(session, 0);
        assertEquals(1, repository.getSessionList(0).size());
        assertEquals(2500, repository.getLastSession(0).getTrack().getDistance(), 0);
        assertNull(repository.getCarModel(1));
    }

    @Test
    public void statisticCitiesAreRewrittenOnSave() {
        // The second save replaces the city set instead of merging it, so Oakland and Berkeley are
        // gone afterwards.
        repository.saveStatistic(new Statistic(10, 600, new HashSet<>(Arrays.asList("Oakland", "Berkeley"))));
        repository.saveStatistic(new Statistic(12, 700, new HashSet<>(Arrays.asList("Alameda"))));
        Statistic statistic = repository.getStatistic();
        assertEquals(new HashSet<>(Arrays.asList("Alameda")), statistic.getCities());
        assertEquals(12, statistic.getMiles(), 0);

        // After deletion, getStatistic still returns a statistic, with an empty city set rather
        // than null.
        repository.deleteStatistic();
        assertTrue(repository.getStatistic().getCities().isEmpty());
    }
}

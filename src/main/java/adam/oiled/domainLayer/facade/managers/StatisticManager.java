/*
 * Reads, updates and deletes the repository's single Statistic record, and starts StatisticService
 * with an action string for statistic jobs.
 */
package adam.oiled.domainLayer.facade.managers;

import adam.oiled.domainLayer.model.Statistic;
import adam.oiled.domainLayer.repository.IRepository;
import adam.oiled.serviceLayer.services.StatisticService;

import android.content.Context;
import android.content.Intent;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.Set;

public class StatisticManager {
    private IRepository repository;
    private Context context;
    private final Logger tracer;

    public StatisticManager(IRepository repository, Context context) {
        this.repository = repository;
        this.context = context;
        tracer = LoggerFactory.getLogger(StatisticManager.class.getSimpleName());
    }

    public void updateStatistic(double distance, long hours, Set<String> set) {
        // Read-modify-write: the stored statistic is loaded, updated with the new distance, hours
        // and set entries, then saved back.
        Statistic statistic = repository.getStatistic();
        tracer.info("new distance = " + distance);
        tracer.info("new time = " + hours);
        for (String st : set) {
            tracer.info("new city = " + st);
        }
        statistic.updateStatistic(distance, hours, set);
        repository.saveStatistic(statistic);
    }

    public Statistic getStatistic() {
        return repository.getStatistic();
    }

    public void clearStatistic() {
        repository.deleteStatistic();
    }

    public void makeStatistic() {
        startService("make_statistic");
    }

    public void sendStatistic() {
        startService("send_statistic");
    }

    private void startService(String action) {
        // An explicit intent targets StatisticService, carrying make_statistic or send_statistic
        // as the action for the service to act on.
        Intent intent = new Intent(context, StatisticService.class);
        intent.setAction(action);
        context.startService(intent);
    }
}

/*
 * Shows the latest recorded session as a dial swept to its average speed, plus its end time,
 * duration, distance and speed. Each resume clears the animation flag and requests the session
 * through Facade. The result callback fills the text views and stores avgMph. animate and
 * onPageSelect run the dial sweep at most once per resume. If the session arrives after the sweep
 * has run, the sweep repeats with the new average. The host activity must implement
 * LastTripLifecycleCallback and is told of every resume.
 */
package adam.oiled.uiLayer.fragment;

import adam.oiled.R;
import adam.oiled.domainLayer.facade.Facade;
import adam.oiled.domainLayer.facade.managers.PreferenceManager;
import adam.oiled.domainLayer.model.Session;
import adam.oiled.domainLayer.repository.ResultCallback;
import adam.oiled.uiLayer.activity.MapActivity;
import adam.oiled.uiLayer.component.HoloCircularProgressBar;
import adam.oiled.uiLayer.component.TypeFaceSpan;
import adam.oiled.utils.FlurryHelper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LastTripFragment extends Fragment {
    public static final String KEY = "lastTrip_fragment";
    HoloCircularProgressBar holoCircularProgressBar;
    private Session lastSession;
    /**
     * Average from setAvgMph. It stays 0 until a session loads, so an early sweep goes to 0.
     */
    private double avgMph;
    private LastTripLifecycleCallback callback;
    private Handler handler;
    /**
     * Cleared in onResume and set by runAnimation. While true, animate() does nothing, so
     * analytics and the preference are written once per resume.
     */
    private boolean isAlreadyAnimated;

    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static LastTripFragment getInstance() {
        LastTripFragment lastTripFragment = new LastTripFragment();
        Bundle bundle = new Bundle();
        lastTripFragment.setArguments(bundle);
        return lastTripFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_last_trip, container, false);
        // Tapping the dial base opens MapActivity with the current_session extra set to true.
        v.findViewById(R.id.imgLastTripDialbase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contentIntent = new Intent(getActivity(), MapActivity.class);
                contentIntent.putExtra("current_session", true);
                startActivity(contentIntent);
            }
        });
        // Kept here because onActivityCreated, which runs after onCreateView, calls
        // setProgressView, which needs this reference.
        holoCircularProgressBar = (HoloCircularProgressBar) v.findViewById(R.id.lastTripOdometer);
        return v;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any host activity that does not implement the interface fails at attach time.
            callback = (LastTripLifecycleCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LastTripLifecycleCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onResume after detach skips the notification instead of calling into a
        // stale activity.
        callback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before any view callback, so onPageSelect and setProgressView always
        // have a handler to post to.
        handler = new Handler();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing false sets the bar up without scheduling the delayed sweep.
        setProgressView(false);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset first so that the next animate() call replays the sweep on this visit.
        isAlreadyAnimated = false;
        // The session comes back through a callback, possibly after a sweep has already run with
        // the old average.
        loadSession();
        if (callback != null) {
            callback.lastTripOnResume();
        }
    }

    public void setActionBarTitle() {
        SpannableString s = new SpannableString(getString(R.string.last_trip));
        s.setSpan(new TypeFaceSpan(getActivity(), "Cabin-Medium.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getActivity().getActionBar().setTitle(s);
    }


    /**
     * Only the first call per resume sweeps, logs the open-screen event and records that the last
     * trip was shown.
     */
    public void animate() {
        if (!isAlreadyAnimated) {
            runAnimation();
            FlurryHelper.postAnalyticsEventPair(FlurryHelper.OPEN_LAST_TRIP_SCREEN, null);
            PreferenceManager.getInstance().putIsLastTripShowed(true);
        }
    }

    public void onPageSelect() {
        // A zero delay still moves the work to a later pass of the handler's message loop instead
        // of running it inside the caller.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animate();
                setActionBarTitle();
            }
        }, 0);
    }

    private void setProgressView(boolean isNeedAnimate) {
        holoCircularProgressBar.setVisibility(View.VISIBLE);
        holoCircularProgressBar.setThousandMode(false);
        holoCircularProgressBar.setTo(100);
        if (isNeedAnimate) {
            // With animation requested, the sweep starts 500 ms after the bar is set up.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runAnimation();
                }
            }, 500);
        }
    }


    private void runAnimation() {
        isAlreadyAnimated = true;
        // The dial tops out at 100. For example, 130 gives 100, and 42.7 is truncated by the int
        // cast to 42.
        if (avgMph > 100) {
            animate(holoCircularProgressBar, null, 100, 2000);
        } else {
            animate(holoCircularProgressBar, null, (int) avgMph, 2000);
        }
    }


    private void loadSession() {
        Facade.getInstance().getLastSession(new ResultCallback<Session>() {
            @Override
            public void onResult(Session session) {
                lastSession = session;
                // A null session leaves the views and avgMph untouched. onFailure below also does
                // nothing.
                if (lastSession != null) {
                    setAvgMph();
                    setDate();
                    setStatistic();
                    // A page that animated before the session arrived runs again to its average.
                    if (isAlreadyAnimated) {
                        runAnimation();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    private void setAvgMph() {
        TextView avg = (TextView) getView().findViewById(R.id.txtAvgMph);
        // Duration in milliseconds becomes hours: 5,400,000 ms is 1.5. Track distance is divided
        // by 1000, so 60000 gives 60, and the average is 60 / 1.5 = 40.
        double time = ((double) lastSession.getDuration() / 1000 / 60 / 60);
        double distance = lastSession.getTrack().getDistance() / 1000;
        // The "#" pattern shows no fraction digits, so 40.6 rounds to "41". The separator is
        // forced to '.' whatever the device locale.
        DecimalFormat decimalFormat = new DecimalFormat("#");
        DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        avg.setText(decimalFormat.format(distance / time));
        avgMph = distance / time;
    }

    private void setDate() {
        TextView date = (TextView) getView().findViewById(R.id.txtDate);
        // English locale keeps the output stable: "h:mma" gives 12-hour time with an AM/PM marker.
        // The second line holds the weekday, the month abbreviation and the day, and setAllCaps
        // uppercases both lines.
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma", Locale.ENGLISH);
        String timeText = timeFormat.format(new Date(lastSession.getLatestTimeStamp()));
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE LLL d", Locale.ENGLISH);
        String dateText = dateFormat.format(new Date(lastSession.getLatestTimeStamp()));
        date.setText(timeText + "\n" + dateText);
        date.setAllCaps(true);
    }

    private void setStatistic() {
        TextView txtTimeTravelled = (TextView) getView().findViewById(R.id.txtTimeTravelled);
        TextView txtMilesTravelled = (TextView) getView().findViewById(R.id.txtMilesTravelled);
        TextView txtAvgSpeed = (TextView) getView().findViewById(R.id.txtAvgSpeed);
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        // The whole-minute count is checked first. When it is zero, the time is shown in seconds
        // instead.
        if (lastSession.getDuration() / 1000 / 60 > 0) {
            txtTimeTravelled.setText(decimalFormat.format(lastSession.getDuration() / 1000 / 60) + " " + getString(R.string.mins));
        } else {
            txtTimeTravelled.setText(decimalFormat.format(lastSession.getDuration() / 1000) + " " + getString(R.string.secs));
        }
        // "#.#" keeps at most one decimal, so 12345 becomes "12.3 mi".
        txtMilesTravelled.setText(decimalFormat.format((lastSession.getTrack().getDistance() / 1000.0)) + " " + getString(R.string.mi));
        // Same average as setAvgMph, but shown here with one decimal and a unit label.
        double time = ((double) lastSession.getDuration() / 1000 / 60 / 60);
        double distance = lastSession.getTrack().getDistance() / 1000;
        txtAvgSpeed.setText(decimalFormat.format(distance / time) + " " + getString(R.string.mph));
    }

    private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener,
                         final float progress, final int duration) {

        // Starts every sweep from an empty bar.
        progressBar.setProgressAnimated(0);
        // Drives the bar's "progress" property toward the target value.
        ObjectAnimator progressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
        progressBarAnimator.setDuration(duration);

        progressBarAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Pins the bar to the exact target once the sweep finishes.
                progressBar.setProgressAnimated(progress);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }

            @Override
            public void onAnimationStart(final Animator animation) {
                // Hands the bar its target before the first frame.
                progressBar.setProgressBeforeAnim(progress);
            }
        });

        if (listener != null) {
            progressBarAnimator.addListener(listener);
        }
        progressBarAnimator.reverse();
        progressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // Each frame pushes the current animated value into the bar.
                progressBar.setProgressAnimated((Float) animation.getAnimatedValue());
            }
        });
        // The marker jumps to the target at once while the arc is still filling.
        progressBar.setMarkerProgress(progress);

        // The sweep moves fast at first and slows as it reaches the target.
        progressBarAnimator.setInterpolator(new DecelerateInterpolator());
        progressBarAnimator.start();
    }


    /**
     * Implemented by the host activity, which is told through lastTripOnResume each time this
     * fragment resumes.
     */
    public interface LastTripLifecycleCallback {
        void lastTripOnResume();
    }
}

/*
 * Shows the car's service summary: the next service target, the current odometer, the distance
 * still left, a circular progress bar running from the last service mileage to the target, and the
 * upcoming checkpoints. All values come from the Facade singleton and PreferenceManager. The
 * instance fields mileage and nextServiceDistance carry results between the steps of setupData.
 * setupData runs once in onActivityCreated and again after the user enters a new mileage in the
 * picker dialog. onResume shows a call button for the saved favorite shop when one exists.
 */
package adam.oiled.uiLayer.fragment;

import adam.oiled.R;
import adam.oiled.domainLayer.facade.Facade;
import adam.oiled.domainLayer.facade.managers.PreferenceManager;
import adam.oiled.domainLayer.model.CheckPoint;
import adam.oiled.uiLayer.activity.ShopsActivity;
import adam.oiled.uiLayer.component.HoloCircularProgressBar;
import adam.oiled.uiLayer.component.TypeFaceSpan;
import adam.oiled.uiLayer.dialog.MileagePickerDialog;
import adam.oiled.utils.FlurryHelper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrlplusz.anytextview.AnyButton;
import com.ctrlplusz.anytextview.AnyTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class SummaryFragment extends Fragment {

    public final static String KEY = "summary_fragment";

    private HoloCircularProgressBar mHoloCircularProgressBar;
    private AnyButton btnContactFavorite;
    private Handler handler;
    /**
     * Lower end of the progress range, read from the stored last service mileage in
     * setProgressView; animate starts its animation from this value.
     */
    int minValue;
    private PreferenceManager preferenceManager;
    /**
     * Current odometer reading, read from Facade in setCurrentOdometer; it is truncated to int
     * before it drives the progress bar.
     */
    private double mileage;
    /**
     * Target distance of the next checkpoint, truncated to int in setNextService; it is the upper
     * end of the progress bar and the argument for the due list.
     */
    private int nextServiceDistance;

    public SummaryFragment() {
    }

    public static SummaryFragment getInstance() {
        // The arguments are an empty Bundle, so nothing is passed in at creation.
        SummaryFragment summaryFragment = new SummaryFragment();
        Bundle bundle = new Bundle();
        summaryFragment.setArguments(bundle);
        return summaryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_summary_frament, container, false);
        mHoloCircularProgressBar = (HoloCircularProgressBar) v.findViewById(R.id.summaryOdometer);
        btnContactFavorite = (AnyButton) v.findViewById(R.id.btnContactFavoriteShop);

        v.findViewById(R.id.btnNearbyShops).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ShopsActivity.class));
            }
        });
        // Tapping this area opens the mileage picker.
        v.findViewById(R.id.relativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MileagePickerDialog mileagePickerDialog =
                        MileagePickerDialog.getInstance(getString(R.string.enter_current_mileage), new MileagePickerDialog.MileagePickerListener() {
                            @Override
                            public void onPick(String number) {
                                // Double.valueOf throws NumberFormatException for text that isn't
                                // a number, so this relies on the dialog returning numeric text.
                                Facade.getInstance().setOdometerDistance(Double.valueOf(number));
                                // After the odometer changes, the last service mileage is reset
                                // from the previous checkpoint and the due notification flag is
                                // cleared so it can show again; setupData then redraws every view
                                // from the new values.
                                preferenceManager.putLastServiceMileage(0, Facade.getInstance().findPreviousCheckPoint());
                                preferenceManager.putIsServiceDueNotificationShowed(false);
                                setupData();
                            }
                        });
                mileagePickerDialog.show(getActivity().getFragmentManager(), null);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // preferenceManager is set here, before setupData and before onResume, which both read it;
        // in the fragment lifecycle onResume runs after onActivityCreated.
        preferenceManager = PreferenceManager.getInstance();
        setActionBarTitle();
        setupData();
    }

    private void startTipAnimation() {
        if (!PreferenceManager.getInstance().isLastTripShowed()) {
        }
    }

    public void stopTipAnimation() {
    }

    public void setActionBarTitle() {
        SpannableString s = new SpannableString(getString(R.string.app_name_oiled_caps));
        // The span covers the whole title, from 0 to its length, so every character gets the
        // Cabin-Medium font.
        s.setSpan(new TypeFaceSpan(getActivity(), "Cabin-Medium.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getActivity().getActionBar().setTitle(s);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryHelper.postAnalyticsEventPair(FlurryHelper.OPEN_MAIN_SCREEN, null);
        // Created here so setProgressView can post its delayed animation; a Handler built with no
        // arguments binds to the looper of the thread that runs onCreate.
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The call button is wired up only when a favorite shop id is stored.
        if (preferenceManager.getFavoriteShopId() != null) {
            btnContactFavorite.setVisibility(View.VISIBLE);
            btnContactFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL places the call at once instead of opening the dialer, which on
                    // Android needs the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + preferenceManager.getFavoriteShopPhone()));
                    getActivity().startActivity(intent);
                    FlurryHelper.postAnalyticsEventPair(FlurryHelper.CLICK_CONTACT_BUTTON, null);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setupData() {
        // These two must stay first: the next four calls read the nextServiceDistance and mileage
        // fields they set.
        setNextService();
        setCurrentOdometer();
        setProgressView();
        setUntilNextService();
        setDueLay();
        startTipAnimation();
    }

    private void setUntilNextService() {
        TextView until = (TextView) getView().findViewById(R.id.txtUntilNextService);
        // Locale.US gives a DecimalFormat with grouping, so 15000 prints as 15,000.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(',');

        formatter.setDecimalFormatSymbols(symbols);

        // The cast truncates toward zero: a target of 5000 and a mileage of 3200.7 give 1799.3,
        // shown as 1,799. Past the target the result is negative, for example -200.
        until.setText(formatter.format((int) (nextServiceDistance - mileage)));
    }

    private void setNextService() {
        TextView nextServiceMileage = (TextView) getView().findViewById(R.id.txtNextService);

        // getNextCheckPoint must return a checkpoint here; a null result makes the
        // getTargetDistance call below throw NullPointerException.
        CheckPoint checkPoint = Facade.getInstance().getNextCheckPoint();

        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(',');

        formatter.setDecimalFormatSymbols(symbols);
        // Stored truncated to int, so 15000.9 becomes 15000 and shows as "15,000 mi".
        nextServiceDistance = (int) checkPoint.getTargetDistance();
        nextServiceMileage.setText(formatter.format(nextServiceDistance) + " mi");
    }

    private void setCurrentOdometer() {
        TextView currentOdometer = (TextView) getView().findViewById(R.id.txtCurrentOdometer);
        mileage = Facade.getInstance().getOdometerDistance();
        // Below 100000 one decimal place is kept: 12360 becomes 12.36 and prints as 12.4k, and
        // 12000 prints as 12k because "#" drops a zero fraction. From 100000 up the int cast
        // truncates, so 123456 shows as 123k.
        if (mileage < 100000.0) {
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
            // new DecimalFormat takes the device locale, so the separator is forced to '.' for
            // locales that would print a comma.
            decimalFormatSymbols.setDecimalSeparator('.');
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            currentOdometer.setText(decimalFormat.format(mileage / 1000.0) + "k");
        } else {
            currentOdometer.setText((int) (mileage / 1000) + "k");
        }
    }

    private void setProgressView() {
        mHoloCircularProgressBar.setVisibility(View.VISIBLE);

        // Thousand mode is switched on only when the target exceeds 1000.
        mHoloCircularProgressBar.setThousandMode(nextServiceDistance > 1000);
        minValue = preferenceManager.getLastServiceMileage(0);
        mHoloCircularProgressBar.setFrom(minValue);
        mHoloCircularProgressBar.setTo(nextServiceDistance);

        //need delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // mileage is read when the runnable runs, not when it is posted, and is truncated
                // to int.
                animate(mHoloCircularProgressBar, null, (int) mileage, 2000);
            }
        }, 500);
    }

    private void setDueLay() {
        // get(0) needs at least one checkpoint, since an empty list throws
        // IndexOutOfBoundsException. The first checkpoint goes in the header and also becomes the
        // first row, because the loop starts at 0.
        List<CheckPoint> checkPoints = getCheckPointsDue();
        AnyTextView firstService = (AnyTextView) getView().findViewById(R.id.txtNextServiceName);
        firstService.setText(checkPoints.get(0).toString());
        LinearLayout dueLay = (LinearLayout) getView().findViewById(R.id.dueLay);
        // Clearing first keeps rows from piling up when setupData runs again after a new mileage.
        dueLay.removeAllViews();
        for (int i = 0; i < checkPoints.size(); i++) {
            TextView textView = (TextView) View.inflate(getActivity(), R.layout.textview_active, null);
            textView.setText(checkPoints.get(i).toString());
            dueLay.addView(textView);
        }
    }

    private List<CheckPoint> getCheckPointsDue() {
        // Reads nextServiceDistance, so setNextService must have run first.
        return Facade.getInstance().getNextFiveCheckPoints(nextServiceDistance);
    }

    private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener, final float progress, final int duration) {
        // Resets the drawn progress to 0 before the animator takes over.
        progressBar.setProgressAnimated(0);
        // ObjectAnimator looks up a setProgress(float) setter by the name "progress" and drives it
        // from minValue to the target; with minValue 10000 and progress 12000 the values climb
        // from 10000 to 12000 over duration ms, slowing near the end under the decelerate
        // interpolator.
        ObjectAnimator progressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", minValue, progress);
        progressBarAnimator.setDuration(duration);

        progressBarAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // On end the final value is set again, so the bar rests exactly at progress.
                progressBar.setProgressAnimated(progress);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }

            @Override
            public void onAnimationStart(final Animator animation) {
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
                // Each frame's value is pushed to the bar as its animated progress.
                progressBar.setProgressAnimated((Float) animation.getAnimatedValue());
            }
        });
        progressBar.setMarkerProgress(progress);
        progressBarAnimator.setInterpolator(new DecelerateInterpolator());
        progressBarAnimator.start();
    }

    public void enableIndicator() {
        getView().findViewById(R.id.indicator).setVisibility(View.VISIBLE);
    }

    public void disableIndicator() {
        // INVISIBLE hides the indicator but keeps its layout space, unlike GONE.
        getView().findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
    }
}

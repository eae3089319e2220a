/*
 * Sends the user to car creation and closes itself when no car model is stored; otherwise builds a
 * two-page pager holding the summary and last trip fragments. Both fragments are added up front
 * and the adapter only hands them out, so paging never creates or destroys them. Each page change
 * tells the selected fragment it is showing and refreshes the summary's unseen-trip indicator from
 * PreferenceManager. LastTripFragment calls back on resume, so the same refresh runs when the
 * activity returns.
 */
package adam.oiled.uiLayer.activity;

import adam.oiled.R;
import adam.oiled.domainLayer.facade.Facade;
import adam.oiled.domainLayer.facade.managers.PreferenceManager;
import adam.oiled.uiLayer.fragment.LastTripFragment;
import adam.oiled.uiLayer.fragment.SummaryFragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * The launcher: the summary and last trip pages of a described car, or car creation before that.
 * The action "key_last_trip" opens the last trip page, any other the summary.
 */
public class MainActivity extends Activity implements LastTripFragment.LastTripLifecycleCallback {

    private ViewPager pager;
    private SummaryFragment summaryFragment;
    private LastTripFragment lastTripFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so no layout is inflated when redirecting; finish keeps
        // this activity off the back stack.
        if (Facade.getInstance().getCarModel() == null) {
            startActivity(new Intent(this, CarCreationActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        summaryFragment = SummaryFragment.getInstance();
        lastTripFragment = LastTripFragment.getInstance();
        getFragmentManager().beginTransaction()
                .add(R.id.pager, summaryFragment, SummaryFragment.KEY)
                .add(R.id.pager, lastTripFragment, LastTripFragment.KEY)
                .commit();
        // The adds run now, so the fragments have their views before the adapter's
        // isViewFromObject compares against them.
        getFragmentManager().executePendingTransactions();

        // Index 0 is the summary and 1 the last trip; showPage, the intent action check and
        // lastTripOnResume all rely on this order.
        final Fragment[] pages = {summaryFragment, lastTripFragment};
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return ((Fragment) object).getView() == view;
            }
        });
        // An intent with action key_last_trip opens on page 1; any other opens on page 0.
        int page = "key_last_trip".equals(getIntent().getAction()) ? 1 : 0;
        pager.setCurrentItem(page, false);
        // The listener is added only afterwards, so this first selection fires no onPageSelected
        // and is announced here by hand.
        showPage(page);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
                updateIndicator();
            }
        });
    }

    private void showPage(int position) {
        if (position == 1) {
            lastTripFragment.onPageSelect();
        } else {
            summaryFragment.setActionBarTitle();
        }
    }

    /**
     * The summary shows an indicator while the last trip is still unseen.
     */
    private void updateIndicator() {
        if (PreferenceManager.getInstance().isLastTripShowed()) {
            summaryFragment.disableIndicator();
        } else {
            summaryFragment.enableIndicator();
        }
    }

    @Override
    public void lastTripOnResume() {
        // pager is null when onCreate left early for car creation.
        if (pager != null && pager.getCurrentItem() == 1) {
            lastTripFragment.onPageSelect();
        }
        updateIndicator();
    }
}

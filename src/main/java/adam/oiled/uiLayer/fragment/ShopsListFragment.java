/*
 * Shows a list of auto-repair shops near the device, either restored from the host activity's
 * intent or fetched fresh through a Yelp search. On creation it checks connectivity, asks the best
 * enabled coarse location provider for one fix, and hands that fix to NearbyShopsLoader, whose
 * background search reports back on the UI thread to fill ShopsAdapter. When onStop has already
 * saved a list into the intent, a worker thread instead waits for the enter-animation flag set in
 * onCreateAnimator and then posts the adapter setup. ShopsAdapter draws each business with a map
 * image and rating and passes row clicks to the host activity, which must implement
 * OnShopsFragmentListener.
 */
package adam.oiled.uiLayer.fragment;

import adam.oiled.R;
import adam.oiled.domainLayer.async.JobExecutor;
import adam.oiled.uiLayer.activity.ShopsActivity;
import adam.oiled.utils.FlurryHelper;
import adam.oiled.utils.Utilities;
import adam.oiled.utils.yelp.Business;
import adam.oiled.utils.yelp.YelpAPI;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopsListFragment extends Fragment {

  public static final String TAG = "shops_list_fragment";

  /**
   * Filled either from the intent extra "items" or by the loader, and written back to that extra
   * in onStop so a recreated screen can skip the network search.
   */
  private List<Business> businesses;
  /**
   * Static so the static NearbyShopsLoader can log through it. It is assigned in onCreate, before
   * any location fix can start a loader.
   */
  private static Logger tracer;
  private ListView listView;
  private ShopsAdapter adapter;
  private OnShopsFragmentListener mListener;
  private NearbyShopsLoader nearbyShopsLoader;
  private LocationManager locationManager;
  /**
   * Written by the animator callbacks on the UI thread and polled by the worker in
   * onActivityCreated; volatile lets the polling thread see each change.
   */
  volatile boolean isAnimationEnd;
  /**
   * Request code for the location settings screen; onActivityResult matches it to try for a fix
   * again.
   */
  private final int GPS = 1;

  private LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      // Stops further fixes before the search starts, so one fix leads to one loader.
      locationManager.removeUpdates(this);
      executeLoader(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
  };

  /**
   * The arguments bundle stays empty; the fragment reads its saved list from the activity's intent
   * instead.
   */
  public static ShopsListFragment newInstance() {
    ShopsListFragment fragment = new ShopsListFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  public ShopsListFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    tracer = LoggerFactory.getLogger(ShopsListFragment.class.getSimpleName());

    // getActivity() is non-null here because onAttach has already run.
    locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    FlurryHelper.postAnalyticsEventPair(FlurryHelper.OPEN_NEARBY_SHOPS_SCREEN, null);

    requestLocation();
  }

  /**
   * Offline, it shows a dialog whose retry calls this method again, so the user can loop until
   * connected. Online, it asks for a single fix from the best provider; without one it offers the
   * location settings screen.
   */
  private void requestLocation() {
    if (!Utilities.isOnline(getActivity())) {
      Utilities.showNoInternetConnectionDialog(getActivity(), true, new Utilities.RetryInterface() {
        @Override
        public void onRetry() {
          requestLocation();
        }
      });
    } else {
      Criteria criteria = new Criteria();
      criteria.setAccuracy(Criteria.ACCURACY_COARSE);
      criteria.setAltitudeRequired(false);
      criteria.setBearingRequired(false);
      criteria.setCostAllowed(false);
      criteria.setPowerRequirement(Criteria.POWER_MEDIUM);

      // The true argument limits the choice to enabled providers, so null means none is on.
      String provider = locationManager.getBestProvider(criteria, true);

      if (provider != null) {
        // A null looper makes the update arrive on the calling thread's looper, here the main
        // thread, so the listener may touch views.
        locationManager.requestSingleUpdate(provider, locationListener, null);
      } else {
        showNoGpsDialog();
      }
    }
  }

  /**
   * The dialog cannot be dismissed by touching outside or pressing back, so the user must either
   * open location settings or leave the screen.
   */
  private void showNoGpsDialog() {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
    builder.title(getString(R.string.gps_is_disabled));
    builder.content(getString(R.string.do_you_want_to_the_settings_screen));
    builder.negativeText(getString(R.string.back));
    builder.positiveText("OK");
    builder.cancelable(false);
    builder.callback(new MaterialDialog.ButtonCallback() {
      @Override
      public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result code is not checked; onActivityResult simply retries, which shows this dialog
        // again if no provider was enabled.
        startActivityForResult(intent, GPS);
      }

      @Override
      public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
        getActivity().onBackPressed();
      }
    });
    builder.show();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_shops_list, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The lookup goes through the activity, which finds the list because the fragment's view is
    // already in its container by this callback.
    listView = (ListView) getActivity().findViewById(R.id.listView4);
    // Image loading is paused during flings (third argument) but not during ordinary scrolling.
    PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
    listView.setOnScrollListener(listener);
    listView.setEmptyView(getActivity().findViewById(android.R.id.empty));

    // Only the restore path runs here; without a saved list nothing happens and the list is filled
    // later by the location fix.
    JobExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        if (getActivity().getIntent() != null && getActivity().getIntent().getSerializableExtra("items") != null) {
          businesses = (ArrayList<Business>) getActivity().getIntent().getSerializableExtra("items");

          // wait for the enter transition to finish before filling the list
          while (!isAnimationEnd) {
            try {
              Thread.sleep(100);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }

          // ListView.setAdapter must run on the UI thread, so the adapter setup is posted back
          // from the worker thread, unless the fragment has been detached meanwhile.
          Activity activity = getActivity();
          if (activity == null) {
            return;
          }
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (getActivity() != null) {
                setupListView();
              }
            }
          });
        }
      }
    });
  }

  /**
   * A new loader is created for each fix; the field keeps the latest so onDestroy can detach its
   * callback.
   */
  private void executeLoader(Location location) {
    nearbyShopsLoader = new NearbyShopsLoader(location, new NearbyShopsLoader.ShopsLoaderCallback() {
      @Override
      public void onShopsLoaded(List<Business> businesses) {
        if (businesses != null) {
          ShopsListFragment.this.businesses = businesses;
          setupListView();
        }
      }

      @Override
      public void onError(String message) {
        Toast.makeText(getActivity(), getString(R.string.nothing_found), Toast.LENGTH_LONG).show();
        getActivity().onBackPressed();
        FlurryHelper.postAnalyticsEventPair(FlurryHelper.NEARBY_SHOPS_NOT_FOUND, null);
      }
    });
    nearbyShopsLoader.execute();
  }

  private void setupListView() {
    // The resource id 0 is never inflated, since getView inflates row_shop itself. The adapter
    // keeps its own copy of mListener, so clearing the field in onDetach does not reach it.
    adapter = new ShopsAdapter(getActivity(), 0, businesses, mListener);
    listView.setAdapter(adapter);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host that does not implement the interface fails here at attach time rather than on the
      // first row click.
      mListener = (OnShopsFragmentListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // If the search has not finished, businesses is still null and the stored extra is null, which
    // onActivityCreated treats as no saved list.
    getActivity().getIntent().putExtra("items", ((ArrayList) businesses));
  }

  /**
   * A fix or a list that comes while the screen is stopped still fills it; both are let go only
   * when the fragment goes.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    // locationManager is set in onCreate, so this check only skips cleanup when the fragment was
    // destroyed before that ran.
    if (locationManager != null) {
      locationManager.removeUpdates(locationListener);
      // Clearing the callback keeps onPostExecute from touching this fragment after it is
      // destroyed. The loader's background work still runs to the end.
      if (nearbyShopsLoader != null)
        nearbyShopsLoader.setCallback(null);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so the custom action bar view is inflated and replaced each time the
    // screen returns.
    setupActionBar();
  }

  private void setupActionBar() {
    ActionBar ab = getActivity().getActionBar();
    if (ab != null) {
      Drawable d = getResources().getDrawable(R.drawable.ab_background);
      ab.setBackgroundDrawable(d);
      ab.setDisplayUseLogoEnabled(false);
      ab.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
      ab.setDisplayShowCustomEnabled(true);
      View customActionBarView = View.inflate(getActivity(), R.layout.ab_custom_with_back_and_title, null);
      ((TextView) customActionBarView.findViewById(R.id.ab_title)).setText(getString(R.string.nearby_shops));
      customActionBarView.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getActivity().onBackPressed();
        }
      });
      ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
          ActionBar.LayoutParams.MATCH_PARENT,
          ActionBar.LayoutParams.MATCH_PARENT
      );
      ab.setCustomView(customActionBarView, lp);
      // This cast requires the host to be ShopsActivity.
      int alpha = ((ShopsActivity) getActivity()).getFadingActionBarHelper().getActionBarAlpha();
      // Example: an alpha of 0 left by a fading screen starts the background at 0 and animates it
      // to 255 over one second, while the title view fades in alongside; at 255 nothing animates.
      if (alpha != 255) {
        d.setAlpha(alpha);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(d, PropertyValuesHolder.ofInt("alpha", 255));
        anim.setTarget(d);
        anim.setDuration(1000);
        anim.start();
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(1000);
        customActionBarView.startAnimation(alphaAnimation);
      }
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  public interface OnShopsFragmentListener {
    void onShopClicked(String id, Drawable cachedImage);
  }

  static class ShopsAdapter extends ArrayAdapter<Business> {
    private OnShopsFragmentListener mListener;

    /**
     * The two %s slots take latitude then longitude, so 37.5 and -122.1 give
     * markers=color:red|37.5,-122.1 centred at zoom 14.
     */
    private final String GOOGLE_STATIC_URL = "http://maps.googleapis.com/maps/api/staticmap?&zoom=14&size=640x640&maptype=roadmap&markers=color:red|%s,%s&scale=2";

    public ShopsAdapter(Context context, int resource, List<Business> objects,
                        OnShopsFragmentListener mListener) {
      super(context, resource, objects);
      this.mListener = mListener;
    }

    /**
     * Each position is its own view type, so the list only hands back a recycled row for the same
     * position. That keeps the click listeners bound at inflation pointing at the business they
     * were created for.
     */
    @Override
    public int getViewTypeCount() {
      return getCount();
    }

    @Override
    public int getItemViewType(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView,
                        final ViewGroup parent) {
      final Business business = getItem(position);
      ViewHolder holder;
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = LayoutInflater.from(getContext()).inflate(
            R.layout.row_shop, null);
        holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
        holder.txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
        holder.txtPhone = (TextView) convertView.findViewById(R.id.txtPhone);
        holder.txtReviewsCount = (TextView) convertView.findViewById(R.id.txtReviewsCount);
        holder.image = (ImageView) convertView.findViewById(R.id.imgImg);
        holder.ratingBar = (ImageView) convertView.findViewById(R.id.ratingBar);
        holder.btnCall = (ImageView) convertView.findViewById(R.id.btnCall);

        // The listener captures the business of the position that inflated this row; ACTION_CALL
        // dials directly rather than opening the dialer.
        holder.btnCall.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + business.getPhone()));
            getContext().startActivity(intent);
            FlurryHelper.postAnalyticsEventPair(FlurryHelper.CLICK_CALL_BUTTON, null);
          }
        });

        final ViewHolder rowHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The business id is passed along with whatever drawable the map view holds at the
            // moment of the click. That drawable may still be the image loader's placeholder.
            mListener.onShopClicked(business.getId(), rowHolder.image.getDrawable());
          }
        });

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      holder.txtName.setText(business.getName());

      // With an empty address list the row's address view is hidden instead of showing blank text.
      if (business.getLocation().getAddress().size() > 0) {
        holder.txtAddress.setText(business.getLocation().getAddress().get(0));
      } else {
        holder.txtAddress.setVisibility(View.GONE);
      }

      holder.txtPhone.setText(Utilities.formatPhoneNumber(business.getPhone()));

      // String.valueOf turns the double coordinates into the text the URL template expects.
      String screenUrl = String.format(GOOGLE_STATIC_URL, String.valueOf(business.getLocation().getLatitude()),
          String.valueOf(business.getLocation().getLongitude()));
      // The image loader fetches asynchronously and may first show its placeholder, which is what
      // a quick row click then passes on.
      ImageLoader.getInstance().displayImage(screenUrl, holder.image);
      ImageLoader.getInstance().displayImage(business.getRatingImageUrl(), holder.ratingBar);
      // Concatenating with "" makes the count text; setText(int) would treat the number as a
      // string resource id.
      holder.txtReviewsCount.setText(business.getReviewCount() + "");

      return convertView;
    }

    static class ViewHolder {
      ImageView image;
      ImageView ratingBar;
      TextView txtName;
      TextView txtAddress;
      TextView txtPhone;
      TextView txtReviewsCount;
      ImageView btnCall;
    }
  }

  /**
   * Runs the Yelp search off the UI thread from a location given to the constructor; the execute
   * parameters are not used. onPostExecute turns a list into onShopsLoaded and a null into
   * onError.
   */
  static class NearbyShopsLoader extends AsyncTask<String, Void, List<Business>> {

    private ShopsLoaderCallback callback;
    private Location trackLocation;

    @Override
    protected void onPostExecute(List<Business> businesses) {
      // A null callback means the fragment was destroyed, so the result is dropped.
      if (callback != null) {
        if (businesses != null) {
          callback.onShopsLoaded(businesses);
        } else {
          callback.onError("Not supported");
        }
      }
    }

    public void setCallback(ShopsLoaderCallback callback) {
      this.callback = callback;
    }

    @Override
    protected void onPreExecute() {

    }

    NearbyShopsLoader(Location location, ShopsLoaderCallback callback) {
      this.callback = callback;
      this.trackLocation = location;
    }

    @Override
    protected List<Business> doInBackground(String... params) {
      try {
        String consumerKey = "YOUR_YELP_CONSUMER_KEY";
        String consumerSecret = "YOUR_YELP_CONSUMER_SECRET";
        String token = "YOUR_YELP_TOKEN";
        String tokenSecret = "YOUR_YELP_TOKEN_SECRET";
        String term = "Auto Repair";

        YelpAPI yelp = new YelpAPI(consumerKey, consumerSecret, token, tokenSecret);

        // The location was captured when the loader was built, so later fixes do not change this
        // search.
        String response = yelp.searchForBusinessesByLocation(term, trackLocation.getLatitude(), trackLocation.getLongitude());

        tracer.info("latitude = " + trackLocation.getLatitude());
        tracer.info("longitude = " + trackLocation.getLongitude());
        tracer.info("YELP response = " + response);

        JSONObject jsonResponse = new JSONObject(response);

        // A total of 0 returns null, which onPostExecute reports as an error and the fragment
        // shows as nothing found.
        if (jsonResponse.getInt("total") == 0) {
          return null;
        }

        JSONArray businesses = jsonResponse.getJSONArray("businesses");

        List<Business> result = new ArrayList<Business>();

        // Businesses are parsed in the response's order, so the list shows them in the order the
        // search returned.
        for (int i = 0; i < businesses.length(); i++) {
          Business business = new Business();
          business.readFromJson(businesses.getJSONObject(i));
          result.add(business);
        }

        return result;
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }

    public interface ShopsLoaderCallback {
      void onShopsLoaded(List<Business> businesses);

      void onError(String message);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result code, including cancel, retries; the retry itself checks whether a provider is
    // now enabled.
    if (requestCode == GPS) {
      requestLocation();
    }
  }

  @Override
  public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
    Animator animator;
    // A nextAnim of 0 means no custom animation. In that case no listener is added and there is
    // no transition to wait for.
    if (nextAnim == 0) {
      isAnimationEnd = true;
      animator = super.onCreateAnimator(transit, enter, nextAnim);
    } else {
      animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          isAnimationEnd = true;
          Log.d("tag", "end");
        }

        @Override
        public void onAnimationStart(Animator animation) {
          super.onAnimationStart(animation);
          // Resetting at the start of an animation makes the worker in onActivityCreated wait
          // until this transition ends.
          isAnimationEnd = false;
        }
      });
    }
    return animator;
  }
}

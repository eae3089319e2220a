/*
 * Shows one shop's details, looked up by its id, under a scrolling map header. onCreate reads the
 * id from the arguments and starts a background load, whose result comes back on the main thread.
 * A worker thread then polls until the enter transition has ended, a flag that onCreateAnimator's
 * listener sets, and only then posts back to fill the review, contact, title and map views and
 * fade them in. Scrolling the header fades in the action bar's background, and the map's first
 * location fix lets the address row open directions. The star buttons store the shop as the
 * favorite in preferences, and onDestroy releases the map and detaches the loader's callback.
 */
package adam.oiled.uiLayer.fragment;

import adam.oiled.R;
import adam.oiled.domainLayer.async.JobExecutor;
import adam.oiled.domainLayer.facade.managers.PreferenceManager;
import adam.oiled.uiLayer.activity.ShopsActivity;
import adam.oiled.uiLayer.component.HeaderFragment;
import adam.oiled.utils.FlurryHelper;
import adam.oiled.utils.Utilities;
import adam.oiled.utils.yelp.BusinessDetails;
import adam.oiled.utils.yelp.Review;
import adam.oiled.utils.yelp.YelpAPI;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Use the {@link ShopDetailsFragment#newInstance} factory method to create an
 * instance of this fragment.
 * 
 */
public class ShopDetailsFragment extends HeaderFragment {
	/**
	 * Argument key under which newInstance stores the shop id and onCreate reads it back.
	 */
	private static final String KEY_ID = "key_id";
	public static final String TAG = "shop_details";
	/**
	 * Views looked up in onActivityCreated and filled or revealed once the details arrive.
	 */
	View progressBar;
	View contentLay;
	View headerTitleLay;
	ImageView starContent;
	ImageView starHeader;
	MapView mapView;
	/**
	 * Written on the main thread by the animator listener and read by the polling loop on a worker
	 * thread; volatile makes each write visible to that loop. It turns false when an enter
	 * animation starts and true when it ends, or true at once when no custom animation is given.
	 */
	volatile boolean isAnimationEnd;
	/**
	 * Kept so onDestroy can clear its callback.
	 */
	private BusinessLoader businessLoader;
	/**
	 * Stays null when the fragment was created without arguments.
	 */
	private String id;
	private PreferenceManager prefManager;

	public ShopDetailsFragment() {
	}

	/**
	 * The id travels in the argument bundle, so a fragment rebuilt through the no-argument
	 * constructor still finds it in onCreate.
	 */
	public static ShopDetailsFragment newInstance(String id) {
		ShopDetailsFragment fragment = new ShopDetailsFragment();
		Bundle args = new Bundle();
		args.putString(KEY_ID, id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			id = getArguments().getString(KEY_ID);
		}
		prefManager = PreferenceManager.getInstance();

		setupActionBar();

		FlurryHelper.postAnalyticsEventPair(FlurryHelper.OPEN_SHOP_DETAILS_SCREEN, null);
		// The load starts here, before any view is looked up; its results reach the views only
		// after the transition flag is set.
		loadDetails();
	}

	private void loadDetails() {
		// When offline, the dialog's retry calls loadDetails again, so connectivity is checked
		// afresh on each retry.
		if (!Utilities.isOnline(getActivity())) {
			Utilities.showNoInternetConnectionDialog(getActivity(), true, new Utilities.RetryInterface() {
				@Override
				public void onRetry() {
					loadDetails();
				}
			});
		} else {
			// onShopsLoaded runs on the main thread because the loader calls it from
			// onPostExecute.
			businessLoader = new BusinessLoader(id, new BusinessLoader.DetailsLoaderListener() {
				@Override
				public void onShopsLoaded(final BusinessDetails businessDetails) {
					// Details that could not be read are told as the shops list tells an empty
					// search, and the screen is left.
					if (businessDetails == null) {
						Toast.makeText(getActivity(), getString(R.string.nothing_found), Toast.LENGTH_LONG).show();
						getActivity().onBackPressed();
						return;
					}
					final Review review = businessDetails.getReview();
					// The wait runs on a JobExecutor thread because sleeping here on the main
					// thread would also stall the transition animation it is waiting for.
					JobExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							// Set before the wait so the favorite check in
							// hideProgressAndShowContent and the favorite dialog read this shop.
							ShopDetailsFragment.this.businessDetails = businessDetails;

							// wait for the fragment transition to finish before filling the views
							while (!isAnimationEnd) {
								try {
									// Polls every 100 ms; an interrupt is only logged and the loop
									// keeps waiting.
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// The fragment may have been detached while the worker waited.
							Activity activity = getActivity();
							if (activity == null) {
								return;
							}
							// View updates must run on the main thread, so the worker hands them
							// back here.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Checked again because the fragment can be detached between
									// posting and running.
									if (getActivity() == null) {
										return;
									}
									setReview(review.getName(), review.getText(), review.getUserImageUrl(), businessDetails.getRatingImageUrl(), businessDetails.getReviewCount());
									// With an address, the header shows its first line and the
									// contact row adds city and state, e.g. "12 Main
									// St\nSpringfield, IL"; with an empty list both get an empty
									// string.
									if (businessDetails.getLocation().getAddress().size() > 0) {
										String address = businessDetails.getLocation().getAddress().get(0) + "\n" + businessDetails.getLocation().getCity() + ", " + businessDetails.getLocation().getStateCode();
										setContactDetails(businessDetails.getPhone(), address);
										setTitle(businessDetails.getName(), businessDetails.getLocation().getAddress().get(0), businessDetails.getRating());
									} else {
										setContactDetails(businessDetails.getPhone(), "");
										setTitle(businessDetails.getName(), "", businessDetails.getRating());
									}
									// setMap also records this point as the directions target.
									setMap(new LatLng(businessDetails.getLocation().getLatitude(), businessDetails.getLocation().getLongitude()));
									// Runs last, so the fade-in reveals views that already hold
									// the data.
									hideProgressAndShowContent();
								}
							});

						}
					});
				}
			});
			businessLoader.execute();
		}
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		// A nextAnim of 0 means no custom animation, so there is no transition to wait for.
		if (nextAnim == 0) {
			isAnimationEnd = true;
			return super.onCreateAnimator(transit, enter, nextAnim);
		}
		// The listener clears the flag when this animation starts and sets it when it ends, which
		// releases the worker's wait.
		Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				isAnimationEnd = true;
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				isAnimationEnd = false;
			}
		});
		return animator;
	}

	private void setupActionBar() {
		// Without an action bar none of the custom header, back button or fading background is set
		// up.
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setDisplayShowCustomEnabled(true);

			View view = View.inflate(getActivity(), R.layout.ab_custom_with_back, null);
			// The custom view fills the whole bar and carries its own back button.
			actionBar.setCustomView(view, layout);

			view.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});

			// The background is handed to the activity's fading helper, then animated from the
			// full 0xFF alpha just set down to 0 over 1000 ms, so the bar starts see-through over
			// the header and the scroll listener raises it again.
			Drawable drawable = getResources().getDrawable(R.drawable.ab_background);
			actionBar.setDisplayHomeAsUpEnabled(false);
			((ShopsActivity) getActivity()).getFadingActionBarHelper().setActionBarBackgroundDrawable(drawable);
			drawable.setAlpha(0xFF);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(drawable, PropertyValuesHolder.ofInt("alpha", 0));
			animator.setTarget(drawable);
			animator.setDuration(1000);
			animator.start();
		}

	}

	private void hideProgressAndShowContent() {
		// One animation from 0 to 1 over 1000 ms is shared by all four views, so they fade in
		// together.
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(1000);

		progressBar.setVisibility(View.GONE);
		contentLay.setVisibility(View.VISIBLE);
		headerTitleLay.setVisibility(View.VISIBLE);
		// A view's findViewById returns the view itself when its own id matches, so these calls
		// act on the views already held in the fields.
		starContent.findViewById(R.id.starConent).setVisibility(View.VISIBLE);
		starHeader.findViewById(R.id.starHeader).setVisibility(View.VISIBLE);

		// If the stored favorite is this shop, its stars show as set and are disabled; a null
		// stored id skips the check.
		if (prefManager.getFavoriteShopId() != null && prefManager.getFavoriteShopId().equals(businessDetails.getId())) {
			changeFavoriteIcon();
		}

		contentLay.findViewById(R.id.contentLay).startAnimation(animation);
		headerTitleLay.findViewById(R.id.headerTitleLay).startAnimation(animation);
		starContent.findViewById(R.id.starConent).startAnimation(animation);
		starHeader.findViewById(R.id.starHeader).startAnimation(animation);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views come from getLayout and the header background, and are looked up here.
		View content = getLayout();

		progressBar = content.findViewById(R.id.progressBar2);
		progressBar.setVisibility(View.VISIBLE);
		contentLay = content.findViewById(R.id.contentLay);
		headerTitleLay = content.findViewById(R.id.headerTitleLay);
		starContent = (ImageView) content.findViewById(R.id.starConent);
		starHeader = (ImageView) content.findViewById(R.id.starHeader);
		starContent.setOnClickListener(starListener);
		starHeader.setOnClickListener(starListener);
		// MapView needs its lifecycle forwarded: onCreate here, then onResume, onPause and
		// onDestroy below.
		mapView = (MapView) getHeaderBackgroundView().findViewById(R.id.fragment);
		mapView.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.header_light, container, false);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_shop_details, container, false);
	}

	@Override
	public View onCreateContentOverlayView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setHeaderBackgroundScrollMode(1);
		setOnHeaderScrollChangedListener(new OnHeaderScrollChangedListener() {
			@Override
			public void onHeaderScrollChanged(float progress, int height, int scroll) {
				// The scroll over the header height, less the action bar, is eased with a cosine
				// curve into an alpha. E.g. height 400 and bar 100 give 300; scroll 150 gives
				// ratio 0.5 and (1 - cos(0.5π)) * 0.5 = 0.5, alpha 127; scroll 300 or more is
				// capped at 1, giving 255; scroll 0 gives 0.
				final int headerHeight = height - getActivity().getActionBar().getHeight();
				float ratio = (float) scroll / headerHeight;
				ratio = (ratio > 1) ? 1 : ratio;
				ratio = (1 - (float) Math.cos(ratio * Math.PI)) * 0.5f;
				((ShopsActivity) getActivity()).getFadingActionBarHelper().setActionBarAlpha(((int) (255 * ratio)));
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared because the listener calls getActivity, which is null once detached.
		setOnHeaderScrollChangedListener(null);
		releaseViews();
	}

	private void setTitle(String title, String address, double rating) {
		// Header text views are found through the activity rather than this fragment's layout.
		TextView txtTitle = (TextView) getActivity().findViewById(R.id.txtTitleHeader);
		TextView txtAddress = (TextView) getActivity().findViewById(R.id.txtAddressHeader);
		txtTitle.setText(title);
		txtAddress.setText(address);
	}

	private void setReview(String name, String desc, String avatarUrl, String ratingUrl, int count) {
		TextView txtYelpName = (TextView) getActivity().findViewById(R.id.txtYelpName);
		TextView txtYelpDesc = (TextView) getActivity().findViewById(R.id.txtYelpDesc);
		ImageView ratingBar = (ImageView) getActivity().findViewById(R.id.ratingBar);
		ImageView imgAvatar = (ImageView) getActivity().findViewById(R.id.imgAvatar);

		txtYelpName.setText(name);
		txtYelpDesc.setText(desc);
		ImageLoader.getInstance().displayImage(avatarUrl, imgAvatar);
		ImageLoader.getInstance().displayImage(ratingUrl, ratingBar);

		TextView ratingCount = (TextView) getActivity().findViewById(R.id.txtReviewsCount);
		// Concatenating with "" turns the count into its decimal text.
		ratingCount.setText(count + "");
	}

	private void setContactDetails(final String phone, String address) {
		TextView txtPhone = (TextView) getActivity().findViewById(R.id.txtPhone);
		TextView txtAddress = (TextView) getActivity().findViewById(R.id.txtAddress);

		// The formatted number is only shown; the dial action below uses the raw phone string.
		txtPhone.setText(Utilities.formatPhoneNumber(phone));
		txtAddress.setText(address);

		setContactListeners(phone);
	}

	/**
	 * Directions endpoints: from is the user's first location fix, to is the shop; both are read
	 * when the address row is tapped.
	 */
	LatLng from;
	LatLng to;

	private void setContactListeners(final String phone) {
		getActivity().findViewById(R.id.layPhone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL starts the call without the dialer's confirmation step and needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				getActivity().startActivity(intent);
			}
		});
		getActivity().findViewById(R.id.layAddress).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing until both the location fix and the shop position are known.
				if (from != null && to != null) {
					// Locale.US keeps '.' as the decimal separator in the URL; %f prints six
					// decimals, e.g. saddr=40.712800,-74.006000.
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", from.latitude, from.longitude, to.latitude, to.longitude)));
					startActivity(intent);
				}
			}
		});
	}

	private void setMap(LatLng location) {
		to = location;

		final GoogleMap map = mapView.getMap();
		// Initializing the maps library makes CameraUpdateFactory usable for the camera move
		// below.
		MapsInitializer.initialize(getActivity());
		map.addMarker(new MarkerOptions().position(location));
		// Centers on the shop at zoom level 12 with a marker on it.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 12));

		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		bounds.include(location);

		// The location layer is turned on to get fixes, while its on-screen button is hidden.
		map.setMyLocationEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				// The listener removes itself on the first fix, so from keeps the first location
				// reported.
				map.setOnMyLocationChangeListener(null);
				from = new LatLng(location.getLatitude(), location.getLongitude());
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mapView != null) {
			// The location layer is turned off before the map is destroyed, and the field is
			// nulled so onResume and onPause skip it.
			mapView.getMap().setMyLocationEnabled(false);
			mapView.onDestroy();
			mapView = null;
		}

		starContent.setOnClickListener(null);
		starHeader.setOnClickListener(null);

		if (businessLoader != null) {
			// Dropping the callback stops a result that arrives after onDestroy from touching this
			// fragment; one that comes while the screen is stopped still fills it. onPostExecute
			// skips delivery while the callback is null.
			businessLoader.setCallback(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	/**
	 * Favorite button click listener
	 */
	private View.OnClickListener starListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showFavoriteDialog();
			// Each tap on either star also posts an analytics event.
			FlurryHelper.postAnalyticsEventPair(FlurryHelper.CLICK_FAVORITE_BUTTON, null);
		}
	};
	/**
	 * Loaded shop, set by the worker thread before the views are filled; read by the favorite
	 * check and dialog.
	 */
	private BusinessDetails businessDetails;

	/**
	 * Show favorite dialog
	 */
	private void showFavoriteDialog() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
		builder.title(getString(R.string.set_shop_as_favorite));
		builder.content(getString(R.string.favorite_tip));
		builder.negativeText(getString(android.R.string.cancel));
		builder.positiveText(getString(R.string.favorite));
		builder.negativeColorRes(android.R.color.darker_gray);
		builder.positiveColorRes(R.color.action_bar);

		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				PreferenceManager preferenceManager = PreferenceManager.getInstance();
				// Confirming stores the shop's phone and id as the single favorite, replacing any
				// earlier one.
				preferenceManager.putFavoriteShopPhone(businessDetails.getPhone());
				preferenceManager.putFavoriteShopId(businessDetails.getId());

				changeFavoriteIcon();
			}
		});

		builder.show();
	}

	private void changeFavoriteIcon() {
		starHeader.setImageDrawable(getResources().getDrawable(R.drawable.icon_fave_on));
		starContent.setImageDrawable(getResources().getDrawable(R.drawable.icon_fave_on));
		// Both stars are disabled once set, so the dialog cannot be reopened from this screen.
		starHeader.setEnabled(false);
		starContent.setEnabled(false);
	}

	/**
	 * Fetches and parses one shop on a background thread and hands the result to the listener on
	 * the main thread; the id comes from the constructor.
	 */
	static class BusinessLoader extends AsyncTask<String, Void, BusinessDetails> {

		private DetailsLoaderListener callback;
		private String id;

		BusinessLoader(String id, DetailsLoaderListener callback) {
			this.callback = callback;
			this.id = id;
		}

		public void setCallback(DetailsLoaderListener callback) {
			this.callback = callback;
		}

		@Override
		protected void onPostExecute(BusinessDetails result) {
			// A callback cleared by onDestroy drops the result.
			if (callback != null) {
				callback.onShopsLoaded(result);
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected BusinessDetails doInBackground(String... params) {
			// Each run builds its own client from the four credential strings.
			YelpAPI yelpAPI = new YelpAPI("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET", "YOUR_TOKEN", "YOUR_TOKEN_SECRET");

			String response = yelpAPI.searchByBusinessId(id);
			BusinessDetails businessDetails = new BusinessDetails();
			try {
				businessDetails.readFromJson(new JSONObject(response));
			} catch (JSONException e) {
				e.printStackTrace();
				// A response that does not parse as JSON yields null, which the listener treats as
				// nothing found.
				businessDetails = null;
			}
			return businessDetails;
		}

		public static interface DetailsLoaderListener {
			/**
			 * Called on the main thread; the argument is null when the response could not be
			 * parsed.
			 */
			public void onShopsLoaded(BusinessDetails businessDetails);
		}
	}
}

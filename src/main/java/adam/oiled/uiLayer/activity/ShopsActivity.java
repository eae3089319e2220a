package adam.oiled.uiLayer.activity;

import adam.oiled.R;
import adam.oiled.uiLayer.component.FadingActionBarHelper;
import adam.oiled.uiLayer.fragment.ShopDetailsFragment;
import adam.oiled.uiLayer.fragment.ShopsListFragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * Nearby repair shops, and the details of the one tapped. Both fragments wait for their enter
 * animation before they fill their views, so every transaction is animated.
 */
public class ShopsActivity extends Activity implements ShopsListFragment.OnShopsFragmentListener {

    private FadingActionBarHelper fadingActionBarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops);
        // The system brings the fragments back itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fade_in, R.animator.fade_out)
                    .add(R.id.container, ShopsListFragment.newInstance(), ShopsListFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onShopClicked(String id, Drawable cachedImage) {
        // The details replace the list and go on the back stack, so Back brings the list back; the
        // second pair of animators plays on that pop, which the list needs before it fills its
        // views again.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fade_in, R.animator.fade_out, R.animator.fade_in,
                        R.animator.fade_out)
                .replace(R.id.container, ShopDetailsFragment.newInstance(id), ShopDetailsFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Made on first use, as fragments that the system brings back ask for it during onCreate.
     */
    public FadingActionBarHelper getFadingActionBarHelper() {
        if (fadingActionBarHelper == null) {
            // getActionBar() is read on the first call, so the helper binds to whatever action bar
            // the window has at that moment.
            fadingActionBarHelper = new FadingActionBarHelper(getActionBar());
        }
        return fadingActionBarHelper;
    }
}

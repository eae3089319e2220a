/*
 * Holds the action bar and the drawable last set as its background, and fades the bar by setting
 * that drawable's alpha. The alpha is remembered, starting fully opaque at 255, so callers can
 * read back the last value.
 */
package adam.oiled.uiLayer.component;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

/**
 * Keeps the action bar's background drawable and the alpha it was last faded to.
 */
public class FadingActionBarHelper {

    private final ActionBar actionBar;
    private Drawable background;
    private int alpha = 255;

    public FadingActionBarHelper(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setActionBarBackgroundDrawable(Drawable drawable) {
        background = drawable;
        actionBar.setBackgroundDrawable(drawable);
    }

    public void setActionBarAlpha(int alpha) {
        this.alpha = alpha;
        // An alpha set before any background drawable is only stored, and setting a drawable later
        // does not apply it.
        if (background != null) {
            background.setAlpha(alpha);
        }
    }

    public int getActionBarAlpha() {
        return alpha;
    }
}

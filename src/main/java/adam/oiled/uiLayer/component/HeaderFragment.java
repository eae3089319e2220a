/*
 * Builds a screen in which a header and the content scroll together as one vertical column inside
 * a scroll view, with an optional overlay stacked above the scroll view in a frame layout.
 * Subclasses supply the three views through the abstract factories, which onCreateView calls in
 * order. On each scroll change, the inner scroll view calls back into the fragment. The fragment
 * clamps the offset to the header's height, optionally shifts the header for a parallax effect,
 * and reports progress to the listener. releaseViews cuts the scroll view's link back to the
 * fragment so that scroll callbacks stop.
 */
package adam.oiled.uiLayer.component;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A screen of a header above scrolling content, with an optional overlay on top. Subclasses give
 * the three views; the header's scroll is reported to the listener as the content scrolls.
 */
public abstract class HeaderFragment extends Fragment {

    private FrameLayout layout;
    private View headerView;
    private HeaderScrollView scrollView;
    /**
     * Defaults to 0, so the header moves with the content unless mode 1 is set.
     */
    private int headerBackgroundScrollMode;
    private OnHeaderScrollChangedListener onHeaderScrollChangedListener;

    public interface OnHeaderScrollChangedListener {
        void onHeaderScrollChanged(float progress, int height, int scroll);
    }

    public abstract View onCreateHeaderView(LayoutInflater inflater, ViewGroup container);

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container);

    public abstract View onCreateContentOverlayView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        layout = new FrameLayout(context);
        scrollView = new HeaderScrollView(context, this);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // The header is the column's first child, so it sits above the content and is the first to
        // scroll out of view.
        headerView = onCreateHeaderView(inflater, column);
        column.addView(headerView);
        column.addView(onCreateContentView(inflater, column));
        scrollView.addView(column);
        layout.addView(scrollView);
        // The overlay is added after the scroll view, so the frame layout draws it on top and it
        // stays in place while the column scrolls. A null overlay is skipped.
        View overlay = onCreateContentOverlayView(inflater, layout);
        if (overlay != null) {
            layout.addView(overlay);
        }
        return layout;
    }

    public View getLayout() {
        return layout;
    }

    public View getHeaderBackgroundView() {
        return headerView;
    }

    /**
     * Mode 1 moves the header at half the speed of the content, any other mode with it.
     */
    public void setHeaderBackgroundScrollMode(int mode) {
        headerBackgroundScrollMode = mode;
    }

    public void setOnHeaderScrollChangedListener(OnHeaderScrollChangedListener listener) {
        onHeaderScrollChangedListener = listener;
    }

    /**
     * Lets go of the views, so that a detached fragment holds none of them.
     */
    public void releaseViews() {
        if (scrollView != null) {
            // Without this, a later scroll would call onContentScrolled after headerView has been
            // set to null.
            scrollView.fragment = null;
        }
        layout = null;
        headerView = null;
        scrollView = null;
    }

    private void onContentScrolled(int scroll) {
        int height = headerView.getHeight();
        // With a header 400 px high, a scroll of 600 gives 400, an overscroll of -30 gives 0, and
        // a scroll of 100 gives 100. That last case reports progress 0.25 and, in mode 1,
        // translates the header down 50 px, so it appears to move at half the content's speed.
        int headerScroll = Math.min(Math.max(scroll, 0), height);
        if (headerBackgroundScrollMode == 1) {
            headerView.setTranslationY(headerScroll / 2f);
        }
        if (onHeaderScrollChangedListener != null) {
            // A header that has not been laid out yet has height 0; progress is then reported as 0
            // rather than dividing by zero.
            onHeaderScrollChangedListener.onHeaderScrollChanged(
                    height == 0 ? 0 : (float) headerScroll / height, height, headerScroll);
        }
    }

    private static class HeaderScrollView extends ScrollView {
        private HeaderFragment fragment;

        HeaderScrollView(Context context, HeaderFragment fragment) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
            // The top argument is the vertical scroll offset of the column, and it is what the
            // header effects and the listener are derived from.
            super.onScrollChanged(left, top, oldLeft, oldTop);
            if (fragment != null) {
                fragment.onContentScrolled(top);
            }
        }
    }
}

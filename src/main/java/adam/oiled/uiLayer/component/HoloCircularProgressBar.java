/*
 * Draws a gauge-style dial: a 290-degree open arc as background, a progress arc of the same radius
 * over it, a dot-shaped thumb at the end of the progress, and ten number labels, all painted
 * around the view's centre. Callers set the scale with setThousandMode, then setFrom, then setTo,
 * because setTo derives the step from the current minimum. setProgressBeforeAnim picks the formula
 * getCurrentRotation uses, and setProgressAnimated stores the value and redraws. onMeasure must
 * run before drawing, since it sets the label radius, thumb position and translation that onDraw
 * uses. Paints are rebuilt when colour or stroke width changes, and progress, marker and colours
 * are saved in a Bundle and restored from it.
 */
package adam.oiled.uiLayer.component;

import adam.oiled.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Circular progress bar drawn as an open arc with a thumb and numbered scale.
 */
public class HoloCircularProgressBar extends View {
    float diameter;
    private static final String TAG = HoloCircularProgressBar.class.getSimpleName();
    /**
     * Bounds of the progress and background arcs: a square centred on the origin of the translated
     * canvas with half-side mProgressRadius, set in onMeasure.
     */
    private final RectF mCircleBounds = new RectF();
    private final RectF mSquareRect = new RectF();
    /**
     * Shift that moves the canvas origin to the centre of the square drawn area, gravity inset
     * included; onDraw applies it first.
     */
    private float mTranslationOffsetX;
    private float mTranslationOffsetY;
    private Paint mBackgroundColorPaint = new Paint();
    private int mCircleStrokeWidth = 10;
    private int mGravity = Gravity.CENTER;
    private int mHorizontalInset = 0;
    /**
     * True only while the constructor runs, so setProgressAnimated does not call invalidate before
     * construction ends.
     */
    private boolean mIsInitializing = true;
    private boolean mIsMarkerEnabled = false;
    private boolean mIsThumbEnabled = true;
    private float mMarkerProgress = 0.0F;
    /**
     * Set when progress goes above maxValue; the progress arc then covers the full sweep and the
     * background arc is skipped.
     */
    private boolean mOverdraw = false;
    private int mProgressBackgroundColor;
    private Paint mProgressColorPaint;
    private Paint mNumbersPaint;
    private float mProgress;
    private int mProgressColor;
    /**
     * Arc radius, read from the progress_radius attribute rather than derived from the measured
     * size.
     */
    private float mProgressRadius;
    private Paint mThumbColorPaint = new Paint();
    private int mThumbRadius = 20;
    private float mNumbersRadius;
    private float mThumbPosX;
    private float mThumbPosY;
    private int mVerticalInset = 0;

    private int minValue;
    private int maxValue;
    /**
     * Value span of one of the ten segments, (maxValue - minValue) / 10, recomputed only in setTo.
     */
    private float oneStep;
    /**
     * Chooses which formula getCurrentRotation uses; true when the value last given to
     * setProgressBeforeAnim lies within half a step of maxValue.
     */
    private boolean isLastSection;
    /**
     * When set, setFrom, setTo and both progress setters divide their input by 1000.
     */
    private boolean isThousandMode;
    private final int SEG_COUNT = 10;
    /**
     * Degrees the canvas turns between labels; getCurrentRotation uses 29 degrees per step (this
     * minus 0.5), so ten steps make the 290-degree sweep.
     */
    private final float SEG_IN_GRAD = 29.5f;
    /**
     * Canvas angles run clockwise from the positive x axis, so the arc runs from 125 to 415 (that
     * is 55) degrees, leaving a 70-degree gap centred at the bottom.
     */
    private final int ANGLE_FROM = 125;
    private final int ANGLE_SWEEP = 290;
    private DecimalFormat decimalFormat;
    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }
    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.circularProgressBarStyle);
    }
    public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HoloCircularProgressBar,
                defStyle, 0);
        if (a != null) {
            try {
                setProgressColor(a.getColor(
                        R.styleable.HoloCircularProgressBar_progress_color,
                        Color.parseColor("#82d5fb")));

                setProgressBackgroundColor(a.getColor(
                        R.styleable.HoloCircularProgressBar_progress_background_color,
                        Color.GREEN));
                setProgressBeforeAnim(a.getFloat(R.styleable.HoloCircularProgressBar_progress, 0.0F));
                setMarkerProgress(a.getFloat(R.styleable.HoloCircularProgressBar_marker_progress, 0.0F));
                setWheelSize((int) a.getDimension(R.styleable.HoloCircularProgressBar_stroke_width, 8.0F));
                setThumbEnabled(a.getBoolean(R.styleable.HoloCircularProgressBar_thumb_visible, true));
                // Runs after setMarkerProgress, which always enables the marker, so the
                // marker_visible attribute decides the final state.
                setMarkerEnabled(a.getBoolean(R.styleable.HoloCircularProgressBar_marker_visible, true));
                mGravity = a.getInt(R.styleable.HoloCircularProgressBar_android_gravity, Gravity.CENTER);
                mProgressRadius = a.getDimension(R.styleable.HoloCircularProgressBar_progress_radius, 8);
            } finally {
                a.recycle();
            }
        }
        // The thumb allowance used by onMeasure is fixed here from the stroke width; a later
        // setWheelSize does not change it.
        mThumbRadius = mCircleStrokeWidth * 2;
        updateBackgroundColor();
        updateNumbersColor();
        updateProgressColor();
        // minValue is still zero here, so the one-decimal format applies until setFrom runs.
        updateNumberFormat();
        mIsInitializing = false;
    }

    /**
     * Turns mProgress into the sweep of the progress arc, at 29 degrees per step. Progress below
     * half a step, or less than oneStep/1.7 above minValue, gives 0. Outside the last section that
     * oneStep/1.7 lead is subtracted first: with range 0 to 100 (step 10) and progress 50, (50 -
     * 5.88) / 10 * 29 is about 127.9 degrees. In the last section nothing is subtracted, so
     * progress 100 gives 100 / 10 * 29 = 290, the full sweep.
     */
    private float getCurrentRotation() {
        return (mProgress < oneStep / 2 || (mProgress - minValue - oneStep / 1.7) < 0)
                ? 0
                : ((mProgress - minValue) / oneStep) > (SEG_IN_GRAD - 0.5f)
                ? maxValue
                : (!isLastSection ?
                        ((mProgress - minValue - (float) (oneStep / 1.7)) / oneStep) * (SEG_IN_GRAD - 0.5f)
                        : ((mProgress - minValue) / oneStep) * (SEG_IN_GRAD - 0.5f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Moving the origin to the dial centre lets every arc and circle be drawn around (0, 0);
        // background goes first so progress, thumb and labels paint over it.
        canvas.translate(mTranslationOffsetX, mTranslationOffsetY);
        drawBackground(canvas);
        drawProgress(canvas);
        drawThumb(canvas);
        drawNumbers(canvas);
    }

    private void drawBackground(Canvas canvas) {
        if (!mOverdraw) {
            canvas.drawArc(mCircleBounds, ANGLE_FROM, ANGLE_SWEEP, false,
                    mBackgroundColorPaint);
        }
    }

    private void drawProgress(Canvas canvas) {

        float drawProgress = getCurrentRotation();
        canvas.drawArc(mCircleBounds, ANGLE_FROM, mOverdraw ? ANGLE_SWEEP : drawProgress, false,
                mProgressColorPaint);

    }

    private void drawThumb(Canvas canvas) {
        float drawProgress = getCurrentRotation();


        if (drawProgress > ANGLE_SWEEP) {
            drawProgress = ANGLE_SWEEP;
        }
        canvas.save();
        // Before rotation the thumb sits at 0 degrees; subtracting 235 puts it at the arc start (0
        // - 235 = -235, that is 125 degrees), and a full 290-degree sweep lands it at 55 degrees,
        // the arc end.
        canvas.rotate(drawProgress - (ANGLE_SWEEP - 55));
        // The dot radius is a fixed 9 pixels, independent of mThumbRadius.
        canvas.drawCircle(mThumbPosX, mThumbPosY, 9, mThumbColorPaint);
        canvas.restore();
    }

    private void drawNumbers(Canvas canvas) {
        // This rotation and the per-label rotations below are not undone by a restore, so they
        // stay in effect on the canvas after the loop.
        canvas.rotate(ANGLE_FROM + 40);
        final float numbersInset = mNumbersRadius / 3;
        Path path = new Path();
        // Labels are laid along this arc, whose box is 100 pixels wider than tall; where each ends
        // up depends on the canvas rotation and on the offset along this path.
        path.addArc(new RectF(0, 0, mNumbersRadius + 100, mNumbersRadius), ANGLE_FROM, ANGLE_SWEEP);


        for (int i = 0; i < SEG_COUNT; i++) {
            // Rotations accumulate outside save/restore, so label i is turned (i + 1) times 29.5
            // degrees past the starting rotation.
            canvas.rotate(SEG_IN_GRAD);
            canvas.save();
            canvas.rotate(90f, mNumbersRadius - numbersInset, 0f);

            String txt;
            float v;
            // The first and last labels are the range ends; the rest are minValue plus (i + 1)
            // steps, so a range of 0 to 100 is labelled 0, 20, 30, … 90, 100.
            if (i == 0) {
                v = minValue;
            } else if (i == SEG_COUNT - 1) {
                v = maxValue;
            } else {
                v = minValue + (oneStep) * (i + 1);
            }

            txt = decimalFormat.format(v);

            // Shorter labels are moved further along the path: 25 pixels for one character, 10 for
            // two, none for longer text.
            float offset = txt.length() == 1 ? mNumbersRadius - numbersInset + 25
                    : txt.length() == 2 ?
                    mNumbersRadius - numbersInset + 10
                    : mNumbersRadius - numbersInset;

            canvas.drawTextOnPath(txt, path, offset, 0f, mNumbersPaint);
            canvas.restore();
        }
    }

    /**
     * Scales by density relative to the 160 dpi baseline: 14 dp on a 480 dpi screen gives 42
     * pixels.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    public void setFrom(int value) {
        if (isThousandMode) {
            // Integer division truncates, so 1500 becomes 1.
            minValue = value / 1000;
        } else {
            minValue = value;
        }
        // The label format depends on the minimum and is rebuilt here, but oneStep is not, so
        // setTo must follow.
        updateNumberFormat();
    }

    public void setTo(int value) {
        if (isThousandMode) {
            maxValue = value / 1000;
        } else {
            this.maxValue = value;
        }
        // From 0 to 100 gives a step of 10; the float cast keeps a fractional step, such as 0.5
        // for 0 to 5.
        oneStep = (maxValue - minValue) / (float) SEG_COUNT;
    }

    public void setThousandMode(boolean thousandMode) {
        isThousandMode = thousandMode;
    }

    public void setProgressBeforeAnim(float value) {
        if (isThousandMode) {
            value = value / 1000f;
        }
        // mProgress is left unchanged; with range 0 to 100 any value above 95 counts as the last
        // section. This reads maxValue and oneStep, so it belongs after setTo.
        isLastSection = (maxValue - value) < (oneStep / 2f);
    }

    public void setProgressAnimated(float value) {
        if (isThousandMode) {
            value = value / 1000f;
        }
        // A value equal to the current progress or to minValue is ignored, so this method cannot
        // set progress to exactly minValue.
        if (value != mProgress && value != minValue) {
            if (value == maxValue) {
                mOverdraw = false;
                mProgress = maxValue;
            } else {
                // Only values strictly above maxValue switch to overdraw, which paints the full
                // arc whatever getCurrentRotation returns.
                if (value >= maxValue) {
                    mOverdraw = true;
                } else {
                    mOverdraw = false;
                }

                this.mProgress = value;
            }
            if (!mIsInitializing) {
                invalidate();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(
                getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        int width = getDefaultSize(
                getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        int min;
        // A spec of 0 is UNSPECIFIED with size 0, so the other dimension alone sets the square
        // side and no spare space is passed to computeInsets.
        if (heightMeasureSpec == 0) {
            min = width;
            computeInsets(0, 0);
        } else if (widthMeasureSpec == 0) {
            min = height;
            computeInsets(0, 0);
        } else {
            min = Math.min(width, height);
            // Width or height left over beyond the square is shared out by gravity.
            computeInsets(width - min, height - min);
        }
        setMeasuredDimension(min, min);
        float drawnWidth;
        float halfWidth = min * 0.5f;
        // Space kept free outside the label radius depends on what is shown: with stroke 8 the
        // thumb radius is 16 and the allowance 13.33, so a 300-pixel square gives a label radius
        // of 150 - 13.33 - 0.5, about 136.2.
        if (isThumbEnabled()) {
            drawnWidth = mThumbRadius * 0.8333333f;
        } else if (isMarkerEnabled()) {
            drawnWidth = mCircleStrokeWidth * 1.4f;
        } else {
            drawnWidth = mCircleStrokeWidth / 2.0f;
        }
        mNumbersRadius = halfWidth - drawnWidth - 0.5f;
        mCircleBounds.set(-mProgressRadius, -mProgressRadius, mProgressRadius, mProgressRadius);
        // An angle of zero makes this (mProgressRadius, 0), the point drawThumb rotates onto the
        // arc.
        mThumbPosX = (float) (mProgressRadius * Math.cos(0.0 * Math.PI / 180.0));
        mThumbPosY = (float) (mProgressRadius * Math.sin(0.0 * Math.PI / 180.0));
        // A 400 by 300 view with centred gravity becomes a 300 square with horizontal inset 50, so
        // the origin moves to (200, 150).
        mTranslationOffsetX = mHorizontalInset + halfWidth;
        mTranslationOffsetY = mVerticalInset + halfWidth;
    }

    /**
     * Bundle keys; save and restore must use the same ones.
     */
    private static final String INSTANCE_STATE_MARKER_PROGRESS = "marker_progress";
    private static final String INSTANCE_STATE_MARKER_VISIBLE = "marker_visible";
    private static final String INSTANCE_STATE_PROGRESS = "progress";
    private static final String INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR = "progress_background_color";
    private static final String INSTANCE_STATE_PROGRESS_COLOR = "progress_color";
    private static final String INSTANCE_STATE_SAVEDSTATE = "saved_state";
    private static final String INSTANCE_STATE_THUMB_VISIBLE = "thumb_visible";

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle from onSaveInstanceState carries this view's fields; any other state goes
        // straight to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The saved progress is already in the shown unit, so isLastSection is worked out from
            // it as setProgressBeforeAnim would from the value before thousand mode divides it.
            mProgress = bundle.getFloat(INSTANCE_STATE_PROGRESS);
            setProgressBeforeAnim(isThousandMode ? mProgress * 1000f : mProgress);
            setMarkerProgress(bundle.getFloat(INSTANCE_STATE_MARKER_PROGRESS));
            int colors = bundle.getInt(INSTANCE_STATE_PROGRESS_COLOR);
            // Paints are rebuilt only when a saved colour differs from the current one.
            if (colors != mProgressColor) {
                mProgressColor = colors;
                updateProgressColor();
            }
            colors = bundle.getInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR);
            if (colors != mProgressBackgroundColor) {
                mProgressBackgroundColor = colors;
                updateBackgroundColor();
            }
            mIsThumbEnabled = bundle.getBoolean(INSTANCE_STATE_THUMB_VISIBLE);
            mIsMarkerEnabled = bundle.getBoolean(INSTANCE_STATE_MARKER_VISIBLE);
            // The superclass gets back its own nested state, not the wrapping Bundle.
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE_SAVEDSTATE));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable(INSTANCE_STATE_SAVEDSTATE, superState);
        state.putFloat(INSTANCE_STATE_PROGRESS, mProgress);
        state.putFloat(INSTANCE_STATE_MARKER_PROGRESS, mMarkerProgress);
        state.putInt(INSTANCE_STATE_PROGRESS_COLOR, mProgressColor);
        state.putInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR, mProgressBackgroundColor);
        state.putBoolean(INSTANCE_STATE_THUMB_VISIBLE, mIsThumbEnabled);
        state.putBoolean(INSTANCE_STATE_MARKER_VISIBLE, mIsMarkerEnabled);
        return state;
    }

    public float getMarkerProgress() {
        return mMarkerProgress;
    }

    public float getProgress() {
        return mProgress;
    }

    public int getProgressColor() {
        return mProgressColor;
    }

    public boolean isMarkerEnabled() {
        return mIsMarkerEnabled;
    }

    public boolean isThumbEnabled() {
        return mIsThumbEnabled;
    }

    public void setMarkerEnabled(boolean enabled) {
        mIsMarkerEnabled = enabled;
    }

    /**
     * Setting a value also turns the marker on, which changes the allowance onMeasure keeps free
     * when the thumb is off.
     */
    public void setMarkerProgress(float progress) {
        mIsMarkerEnabled =  true;
        mMarkerProgress = progress;
    }

    public void setProgressBackgroundColor(int color) {
        mProgressBackgroundColor = color;
        updateBackgroundColor();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        updateProgressColor();
    }

    public void setThumbEnabled(boolean enabled) {
        mIsThumbEnabled = enabled;
    }

    /**
     * Rebuilds both stroke paints so the new width shows on the next draw.
     */
    public void setWheelSize(int dimension) {
        mCircleStrokeWidth = dimension;
        updateBackgroundColor();
        updateProgressColor();
    }

    @SuppressLint("NewApi")
    private void computeInsets(int dx, int dy) {
        int absoluteGravity = mGravity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Resolves START and END to LEFT or RIGHT for the current layout direction; on older
            // releases the raw gravity is used.
            absoluteGravity = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection());
        }
        // With 100 spare pixels, LEFT gives an inset of 0, RIGHT 100, and centre or any other
        // value 50.
        switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                mHorizontalInset = 0;
                break;
            case Gravity.RIGHT:
                mHorizontalInset = dx;
                break;
            case Gravity.CENTER_HORIZONTAL:
            default:
                mHorizontalInset = dx / 2;
                break;
        }
        switch (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                mVerticalInset = 0;
                return;
            case Gravity.BOTTOM:
                mVerticalInset = dy;
                return;
            case Gravity.CENTER_VERTICAL:
            default:
                mVerticalInset = dy / 2;
                return;
        }
    }

    private void updateBackgroundColor() {
        mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundColorPaint.setColor(mProgressBackgroundColor);
        mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
        mBackgroundColorPaint.setStrokeWidth(mCircleStrokeWidth);
        invalidate();
    }

    private void updateProgressColor() {
        mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressColorPaint.setColor(mProgressColor);
        mProgressColorPaint.setStyle(Paint.Style.STROKE);
        mProgressColorPaint.setStrokeWidth(mCircleStrokeWidth);
        // The thumb shares the progress colour but is filled, so the dot is solid.
        mThumbColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbColorPaint.setColor(mProgressColor);
        mThumbColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mThumbColorPaint.setStrokeWidth(mCircleStrokeWidth);
        invalidate();
    }

    private void updateNumbersColor() {
        mNumbersPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNumbersPaint.setTextSize(convertDpToPixel(14, getContext()));
        mNumbersPaint.setColor(Color.WHITE);
        // Loaded from the app's assets, so the file must exist at this path.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
        mNumbersPaint.setTypeface(typeface);
        invalidate();
    }

    private void updateNumberFormat() {
        // Small minimums allow one decimal place, with '.' as separator in every locale, so 2.5
        // prints "2.5" and 3.0 prints "3"; larger minimums print whole numbers.
        if (minValue < 100) {
            decimalFormat = new DecimalFormat("#.#");
            DecimalFormatSymbols otherSymbols = decimalFormat.getDecimalFormatSymbols();
            otherSymbols.setDecimalSeparator('.');
            decimalFormat.setDecimalFormatSymbols(otherSymbols);
        } else {
            decimalFormat = new DecimalFormat("#");
        }
    }
}

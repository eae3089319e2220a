package adam.oiled.uiLayer.component;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text in a font from the app's assets/fonts, as action bar titles do.
 */
public class TypeFaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypeFaceSpan(Context context, String fontFile) {
        // Each new span loads the font from the assets again; fontFile is a name under
        // assets/fonts.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile);
    }

    /**
     * The same font is set for measuring and drawing, so the text is laid out in the font it is
     * drawn with.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}

// Stand-in for AnyTextView (not served by any registry): a TextView whose "typeface" layout
// attribute names a font file under assets/fonts.
package com.ctrlplusz.anytextview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class AnyTextView extends TextView {

    public AnyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(this, attrs);
    }

    static void setTypeface(TextView view, AttributeSet attrs) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("typeface".equals(attrs.getAttributeName(i))) {
                view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(),
                        "fonts/" + attrs.getAttributeValue(i)));
            }
        }
    }
}

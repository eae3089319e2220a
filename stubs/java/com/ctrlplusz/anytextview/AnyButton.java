// Stand-in for AnyTextView (not served by any registry): a Button whose "typeface" layout
// attribute names a font file under assets/fonts.
package com.ctrlplusz.anytextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AnyButton extends Button {

    public AnyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        AnyTextView.setTypeface(this, attrs);
    }
}

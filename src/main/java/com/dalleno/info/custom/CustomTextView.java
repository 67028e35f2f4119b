/*
 * Sets a text view's typeface from an XML attribute when it is inflated from a layout. A font file
 * named in the fontName attribute is loaded from assets/fonts. When the attribute is absent, a
 * typeface from SupportedClass is used instead.
 */
package com.dalleno.info.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dalleno.info.R;
import com.dalleno.info.support.SupportedClass;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTextView(Context context) {
        super(context);
        // With no attribute set, init does nothing and the superclass's typeface stays.
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(
                    attrs,
                    R.styleable.CustomTextView
            );

            // font file name inside assets/fonts
            String fontName = ta.getString(R.styleable.CustomTextView_fontName);
            // getString returns null when the layout omits fontName, which selects the fallback
            // branch.
            if(fontName!=null) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(myTypeface);
            }else{
                setTypeface(SupportedClass.getTypeFace(getContext(), 100));
            }

            // Must follow every read from ta, because recycle hands the array back for reuse.
            ta.recycle();
        }
    }
}

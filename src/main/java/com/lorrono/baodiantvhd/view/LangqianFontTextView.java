/*
 * Applies one typeface to every instance, whichever constructor inflates it. The typeface is
 * created from the asset fonts/langqian.ttf when the first instance is built, then kept in a
 * static field and reused.
 */
package com.lorrono.baodiantvhd.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the app's own title font (assets/fonts/langqian.ttf), loaded once and shared.
 */
public class LangqianFontTextView extends TextView {

    private static Typeface typeface;

    public LangqianFontTextView(Context context) {
        super(context);
        initTypeface(context);
    }

    public LangqianFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(context);
    }

    public LangqianFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTypeface(context);
    }

    private void initTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/langqian.ttf");
        }
        setTypeface(typeface);
    }
}

/*
 * Applies a custom font from the app's assets to a text view, chosen by the fontName and fontType
 * attributes read from the font styleable. Each constructor calls init, which reads both
 * attributes, loads the matching .ttf file and passes it to setFontType, which picks bold, italic
 * or the plain style.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.bravatix.bravatix.R;

public class TextViewFont extends AppCompatTextView {

    private int fontName;
    private int fontType;
    /**
     * Fallback for both attributes when they are unset; 0 matches no font case, so the view keeps
     * the typeface it already has.
     */
    private int defaultDimension = 0;
    private int TYPE_BOLD = 1;
    private int TYPE_ITALIC = 2;

    private final int FONT_ARIAL = 1;
    private final int FONT_OPEN_SANS = 2;
    private final int FONT_BOOKMAN_OLD_STYLE = 3;

    public TextViewFont(Context context) {
        super(context);
        init(null, 0);
    }

    public TextViewFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TextViewFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.font,
                defStyle, 0);
        fontName = a.getInt(R.styleable.font_fontName, defaultDimension);
        fontType = a.getInt(R.styleable.font_fontType, defaultDimension);
        // Both values are copied into fields before the array is recycled, so the array is not
        // read afterwards.
        a.recycle();

        switch (fontName) {
            case FONT_ARIAL:
                setFontType(Typeface.createFromAsset(getContext().getAssets(), "fonts/arial.ttf"));
                break;
            case FONT_OPEN_SANS:
                setFontType(Typeface.createFromAsset(getContext().getAssets(), "fonts/opensans.ttf"));
                break;
            case FONT_BOOKMAN_OLD_STYLE:
                setFontType(Typeface.createFromAsset(getContext().getAssets(), "fonts/bookmanold.ttf"));
                break;
        }
    }

    /**
     * fontType 1 gives bold and 2 gives italic; any other value, including the 0 default, applies
     * the typeface with no style argument.
     */
    private void setFontType(Typeface typeface) {
        if (fontType == TYPE_BOLD) {
            setTypeface(typeface, Typeface.BOLD);
        } else if (fontType == TYPE_ITALIC) {
            setTypeface(typeface, Typeface.ITALIC);
        } else {
            setTypeface(typeface);
        }
    }
}

/*
 * An EditText that chooses a bundled font from two integer attributes of the font styleable. Index
 * 0 selects which asset file to load and index 1 selects bold, italic or normal style. All three
 * constructors route to init, which reads the attributes, loads the typeface and applies it with
 * the requested style.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bravatix.bravatix.R;

public class EditTextFont extends EditText {
	
	/**
	 * Fallback for both attributes. Zero matches no font constant, so an unset font attribute
	 * leaves the system typeface in place.
	 */
	private int defaultDimension = 0;
	private int fontName;
    private int fontType;
    private int TYPE_BOLD = 1;
    private int TYPE_ITALIC = 2;
    private final int FONT_ARIAL = 1;
    private final int FONT_OPEN_SANS = 2;
    private final int FONT_BOOKMAN_OLD_STYLE = 3;

	public EditTextFont(Context context) {
		super(context);

		init(null, 0);
	}

	public EditTextFont(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(attrs, 0);
	}

	public EditTextFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(attrs, defStyle);
	}	

	/**
	 * attrs is null for code-created instances, which have no XML attributes, so both values fall
	 * back to defaultDimension and no font is applied.
	 */
	private void init(AttributeSet attrs, int defStyle) {

        final TypedArray a =
                getContext().obtainStyledAttributes(attrs, R.styleable.font,
                        defStyle, 0);

        fontName = a.getInt(
                R.styleable.font_fontName, defaultDimension);

        fontType = a.getInt(
                R.styleable.font_fontType, defaultDimension);

        // The two ints are already copied into fields, so recycling before the switch is fine.
        a.recycle();
        // Any value other than 1, 2 or 3 falls through without calling setTypeface. Each match
        // loads a new Typeface from assets on every construction.
        switch(fontName){
            case FONT_ARIAL:
                setFontType(Typeface.createFromAsset(getContext().getAssets(),"fonts/arial.ttf"));
                break;
            case FONT_OPEN_SANS:
                setFontType(Typeface.createFromAsset(getContext().getAssets(),"fonts/opensans.ttf"));
                break;
            case FONT_BOOKMAN_OLD_STYLE:
                setFontType(Typeface.createFromAsset(getContext().getAssets(),"fonts/bookmanold.ttf"));
                break;
        }
	}

    /**
     * Uses fontType from init, so it must run after the attributes are read. A type of 0 or any
     * value other than 1 or 2 applies the typeface with no style.
     */
    private void setFontType(Typeface typeface){
        if(fontType == TYPE_BOLD){
            setTypeface(typeface, Typeface.BOLD);
        } else if(fontType == TYPE_ITALIC){
            setTypeface(typeface, Typeface.ITALIC);
        } else {
            setTypeface(typeface);
        }
    }

}

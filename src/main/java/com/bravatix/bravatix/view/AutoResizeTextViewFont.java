/*
 * Sets the text size in sp from the length of the text each time text is set, on top of the
 * TextViewFont base class. Lengths 1 to 27 look up a fixed size in a static table that shrinks
 * from 32 sp for short text to 12 sp at 27 characters. Any other length, including empty text or
 * anything longer than 27 characters, falls back to 10 sp.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AutoResizeTextViewFont extends TextViewFont {

    // Text size in sp by text length
    private static final Map<Integer, Integer> sizeMap;

    static {
        // Keys are text lengths 1 to 27; lengths without an entry use the 10 sp default in
        // adjustTextSize.
        sizeMap = new HashMap<Integer, Integer>() {{
            put(1, 32);
            put(2, 32);
            put(3, 32);
            put(4, 32);
            put(5, 32);
            put(6, 32);
            put(7, 32);
            put(8, 30);
            put(9, 28);
            put(10, 27);
            put(11, 26);
            put(12, 24);
            put(13, 24);
            put(14, 22);
            put(15, 21);
            put(16, 20);
            put(17, 20);
            put(18, 18);
            put(19, 18);
            put(20, 17);
            put(21, 17);
            put(22, 16);
            put(23, 16);
            put(24, 15);
            put(25, 14);
            put(26, 12);
            put(27, 12);
        }};
    }

    public AutoResizeTextViewFont(final Context context) {
        super(context);
    }

    public AutoResizeTextViewFont(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextViewFont(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(final CharSequence text, final TextView.BufferType type) {
        // The base text is set first and the size is applied after, so every text change also
        // updates the size; text must not be null because toString is called on it.
        super.setText(text, type);
        adjustTextSize(text.toString());
    }

    private void adjustTextSize(String text) {
        // Example: a 9-character string finds 28 and uses it; a 40-character string or an empty
        // one has no entry, so get returns null and 10 sp stays.
        Integer sizeOfText = 10;
        Integer sizeFromMap = sizeMap.get(text.length());
        if (sizeFromMap != null) {
            sizeOfText = sizeFromMap;
        }

        super.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeOfText);
    }
}

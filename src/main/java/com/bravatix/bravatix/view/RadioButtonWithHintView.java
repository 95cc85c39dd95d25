/*
 * A radio button with a Bookman typeface and a secondary hint line underneath, built from a title
 * resource and an optional subtitle. The constructors chain to the String-subtitle form. Callers
 * use getRadioButton for grouping, and isSelected and select as shortcuts for the button's checked
 * state.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.HatTypeface;

public class RadioButtonWithHintView extends RelativeLayout{

    private TextView textViewSubTitle;
    private RadioButton radioButton;
    private Context context;

    public RadioButtonWithHintView(Context context, int resIdTitle){
        this(context, resIdTitle, "");
    }

    public RadioButtonWithHintView(Context context, int resIdTitle, int subTitleId){
        // Resolves the subtitle resource before delegating, and an empty string is used when none
        // is given.
        this(context, resIdTitle, context.getResources().getString(subTitleId));
    }

    public RadioButtonWithHintView(Context context, int resIdTitle, String subTitle){
        super(context);
        this.context = context;
        inflate(getContext(), R.layout.item_radio_button_with_hint, this);

        textViewSubTitle = (TextView) findViewById(R.id.textViewSubTitle);
        textViewSubTitle.setText(subTitle);

        radioButton = (RadioButton) findViewById(R.id.radioButton);
        radioButton.setText(resIdTitle);
        // The typeface comes from HatTypeface, so this row always shows the Bookman face
        // regardless of XML styling.
        radioButton.setTypeface(HatTypeface.getBookmanTypeface(context));
    }

    /**
     * Changes only text colours. super.setEnabled is not called and the button itself is
     * untouched, so a "disabled" row can still be checked.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if(enabled){

            textViewSubTitle.setTextColor(ContextCompat.getColor(context, R.color.divider));
            radioButton.setTextColor(ContextCompat.getColor(context, R.color.main_brown));
        } else {
            textViewSubTitle.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
            radioButton.setTextColor(ContextCompat.getColor(context, R.color.light_gray));

        }
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    /**
     * Overrides View selection to mean "radio button checked", so framework code that reads
     * isSelected sees the checked state.
     */
    @Override
    public boolean isSelected() {
        return radioButton.isChecked();
    }

    public void select(){
        radioButton.setChecked(true);
    }
}

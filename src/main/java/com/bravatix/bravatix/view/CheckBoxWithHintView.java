/*
 * A row holding a checkbox with a title, an optional subtitle, and a spinner that stays hidden
 * until values are given. Checking or unchecking the box recolours the title and subtitle through
 * the overridden setEnabled. That override only changes text colours and does not call the base
 * setEnabled. setChecked recolours the same way, so colours match a state set from code.
 * setSpinnerAdapter fills the spinner, preselects a matching value and shows it, after which
 * getSpinnerSelectedValue reads the choice.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.HatTypeface;

public class CheckBoxWithHintView extends RelativeLayout {

    private TextView textViewSubTitle;
    private CheckBox checkBox;

    private Context context;

    private Spinner spinner;

    public CheckBoxWithHintView(Context context, int checkBoxTitle) {
        // Passing an empty subtitle makes the constructor hide the subtitle view.
        this(context, checkBoxTitle, "");
    }

    public CheckBoxWithHintView(Context context, int checkBoxTitle, int subtitle) {
        this(context, checkBoxTitle, context.getResources().getString(subtitle));
    }

    /**
     * The subtitle must not be null since isEmpty is called on it; the layout is inflated into
     * this view before any findViewById.
     */
    public CheckBoxWithHintView(Context context, int checkBoxTitle, String subtitle) {
        super(context);
        this.context = context;
        inflate(getContext(), R.layout.item_checkbox_with_hint, this);

        textViewSubTitle = (TextView) findViewById(R.id.textViewSubTitle);
        textViewSubTitle.setText(subtitle);
        if (subtitle.isEmpty()) {
            textViewSubTitle.setVisibility(View.GONE);
        }

        checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox.setText(checkBoxTitle);
        checkBox.setTypeface(HatTypeface.getBookmanTypeface(context));

        spinner = (Spinner) findViewById(R.id.spinner);
        // INVISIBLE rather than GONE keeps the spinner's space in the layout until
        // setSpinnerAdapter shows it.
        spinner.setVisibility(View.INVISIBLE);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Calls the overridden setEnabled, so user toggles only change colours and the row
                // stays usable.
                setEnabled(isChecked);
            }
        });
    }

    public void setOnCheckBoxClicked(OnClickListener listener) {
        checkBox.setOnClickListener(listener);
    }

    public void setSpinnerAdapter(String[] values, String selectedValue) {
        setSpinnerAdapter(spinner, values, selectedValue);
        spinner.setVisibility(View.VISIBLE);
    }

    public String getSpinnerSelectedValue() {
        // Call only after setSpinnerAdapter with a non-empty array, since getSelectedItem gives
        // null when nothing is selected.
        return spinner.getSelectedItem().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            textViewSubTitle.setTextColor(ContextCompat.getColor(context, R.color.divider));
            checkBox.setTextColor(ContextCompat.getColor(context, R.color.main_brown));
        } else {
            textViewSubTitle.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
            checkBox.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
        }
    }

    public void setCheckboxEnabled(boolean enabled) {
        // Unlike the overridden setEnabled, this turns the checkbox's own input on or off.
        checkBox.setEnabled(enabled);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
        setEnabled(checked);
    }

    private void setSpinnerAdapter(Spinner spinner, String[] values, String valueToDisplay) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                R.layout.view_simple_spinner_item, values);
        adapter.setDropDownViewResource(R.layout.view_simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Selects the first value equal to valueToDisplay; with no match the spinner keeps its
        // default first item. Example: values a, b, c with b selects index 1.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(valueToDisplay)) {
                spinner.setSelection(i);
                break;
            }
        }
    }
}

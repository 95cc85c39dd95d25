/*
 * Spinner adapter that lets several strings be checked at once. The drop-down shows one checkbox
 * per value, and the collapsed spinner sums up the selection. Both views read and change one
 * shared set, seeded from the constructor's varargs.
 */
package com.bravatix.bravatix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravatix.bravatix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class CheckedArrayAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private String[] mValues;
    private HashSet<String> mCheckedValues;

    public CheckedArrayAdapter(Context context, String[] values, String... checkedValues) {
        super(context, R.layout.view_simple_spinner_item, values);
        this.mContext = context;
        this.mValues = values;
        // The HashSet drops duplicate checked values; an empty varargs call starts with nothing
        // checked.
        this.mCheckedValues = new HashSet<>(Arrays.asList(checkedValues));
    }

    /**
     * Returns a new list in the HashSet's iteration order, which need not match the order of
     * mValues.
     */
    public List<String> getCheckedValues() {
        List<String> checkedValues = new ArrayList<>();
        for (String s : mCheckedValues) {
            checkedValues.add(s);
        }
        return checkedValues;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // A fresh view is inflated on every call, so a listener from an earlier binding never sits
        // on a row showing another value.
        view = View.inflate(mContext, R.layout.view_checkbox_spinner_dropdown_item, null);

        final String value = mValues[position];
        ((TextView) view.findViewById(R.id.textView1)).setText(value);

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        checkBox.setChecked(mCheckedValues.contains(value));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckedValues.add(value);
                }
                else {
                    // Unchecking the last checked value is refused: with the set {"A"}, unchecking
                    // A finds size 1, so the box is checked again. That re-check fires this
                    // listener with true, and adding "A" to the set changes nothing.
                    if (mCheckedValues.size() > 1) {
                        mCheckedValues.remove(value);
                    }
                    else {
                        checkBox.setChecked(true);
                    }
                }
                notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.view_simple_spinner_item, null);
        }

        TextView keepResultText = (TextView) view.findViewById(R.id.textView1);
        // Two or more checked values show the shared "few" text; exactly one shows that value;
        // with none, the text is left as the layout had it.
        if (mCheckedValues.size() > 1) {
            keepResultText.setText(mContext.getResources().getString(R.string.game_settings_few));
        }
        else if (mCheckedValues.size() > 0) {
            keepResultText.setText(mCheckedValues.iterator().next());
        }

        return view;
    }
}

/*
 * Hides the action bar's built-in title and shows an inflated custom view instead. Both setTitle
 * overloads write into that view's text.
 */
package com.bravatix.bravatix.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravatix.bravatix.R;

public class HatActionBarActivity extends BaseLocaleActivity {
    private TextView textViewTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        // custom title view
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.view_title_actionbar, null);
        this.textViewTitle = (TextView)v.findViewById(R.id.title);
        // The initial text comes from the activity's own title via getTitle().
        this.textViewTitle.setText(getTitle());
        getActionBar().setCustomView(v);
    }

    /**
     * Works only after onCreate has inflated the title view; before that, textViewTitle is null.
     */
    public void setTitle(String title) {
        this.textViewTitle.setText(title);
    }

    @Override
    public void setTitle(int resId) {
        this.textViewTitle.setText(resId);
    }
}

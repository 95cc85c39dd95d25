/*
 * Installs the activity's toolbar as its support action bar and replaces the standard title with a
 * custom inflated view showing a title from a string resource. The static apply method does all
 * the action-bar wiring. The private constructor only inflates the title view, which apply then
 * hands to the action bar as its custom view.
 */
package com.bravatix.bravatix.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravatix.bravatix.R;

public class DefaultActionBarView {
    /**
     * Root of the inflated title layout, set once by the constructor and read by apply.
     */
    View view;

    /**
     * Returns the same toolbar it found so the caller can keep configuring it. The activity's
     * layout must contain R.id.toolbar, and titleResourceId must name a string resource, since it
     * is passed to TextView.setText.
     */
    public static Toolbar apply(AppCompatActivity activity, Integer titleResourceId){
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // This must come before any getSupportActionBar call below, because that getter reflects
        // the toolbar installed here.
        activity.setSupportActionBar(toolbar);

        Drawable overflowMenu = ContextCompat.getDrawable(activity, R.drawable.dots_vertical );
        // MULTIPLY with a light gray scales each colour channel of the dots icon down slightly,
        // dimming it rather than recolouring it.
        overflowMenu.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.MULTIPLY);
        toolbar.setOverflowIcon(overflowMenu);


        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Turning off the built-in title and turning on custom display is what lets the custom
        // view set below be the only title shown.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        DefaultActionBarView view = new DefaultActionBarView(activity, titleResourceId);
        activity.getSupportActionBar().setCustomView(view.view);

        return toolbar;
    }

    private DefaultActionBarView(AppCompatActivity activity, Integer titleResourceId){
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent, so the root's layout params are not applied until the action
        // bar attaches it through setCustomView.
        view = inflater.inflate(R.layout.view_actionbar_default, null);

        TextView titleTextView = (TextView) this.view.findViewById(R.id.textViewTitle);
        titleTextView.setText(titleResourceId);

    }
}

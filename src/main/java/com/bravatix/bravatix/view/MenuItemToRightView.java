/*
 * A menu row with a title, an optional subtitle and a tinted chevron, where taps on the inner
 * clickable layout go to the supplied listener. The three constructors all chain to the
 * String-subtitle one, and the shorter forms supply an empty subtitle or one loaded from a
 * resource. setEnabled switches the text colours and the inner view's clickability instead of
 * changing the row's own enabled state.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravatix.bravatix.R;

public class MenuItemToRightView extends RelativeLayout{

    private TextView textViewTitle;
    private TextView textViewSubTitle;
    private View clickableView;
    /**
     * Kept so setEnabled can resolve colours later.
     */
    private Context context;

    public MenuItemToRightView(Context context, int resIdTitle, OnClickListener onClickListener){
        this(context, resIdTitle, "", onClickListener);
    }

    public MenuItemToRightView(Context context, int resIdTitle, int subTitleId, OnClickListener onClickListener){
        // The subtitle resource is resolved here, before the chained constructor runs, so a bad id
        // fails before any inflation.
        this(context, resIdTitle, context.getResources().getString(subTitleId), onClickListener);
    }

    public MenuItemToRightView(Context context, int resIdTitle, String subTitle, OnClickListener onClickListener){
        super(context);
        this.context = context;
        inflate(getContext(), R.layout.item_menu_right, this);

        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(resIdTitle);

        ImageView chevron = (ImageView)findViewById(R.id.chevron);
        // Multiplying by light gray dims the chevron icon.
        chevron.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.MULTIPLY);

        clickableView = findViewById(R.id.clickableLayout);
        // The listener is attached to the inner layout, not to this row, so only that region
        // responds to taps.
        clickableView.setOnClickListener(onClickListener);

        textViewSubTitle = (TextView) findViewById(R.id.textViewSubTitle);
        textViewSubTitle.setText(subTitle);
    }

    public void setSubTitle(String subTitle){
        textViewSubTitle.setText(subTitle);
    }

    /**
     * super.setEnabled is not called, so isEnabled() on this row does not reflect this call.
     * Disabling grays both texts and stops the inner layout from accepting clicks.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if(enabled){
            textViewTitle.setTextColor(ContextCompat.getColor(context, R.color.main_brown));
            textViewSubTitle.setTextColor(ContextCompat.getColor(context, R.color.divider));
        } else {
            textViewTitle.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
            textViewSubTitle.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
        }
        clickableView.setClickable(enabled);
    }
}

/*
 * A row for one player in a remote game. It shows the player's name, the name of the device
 * holding the player or a free label, and the team's empty hat. A checkbox is ticked when this
 * device holds the player. Clicking it reports the player and the new checked state to the
 * listener given at construction. The view never changes the player itself, so the owner must call
 * update after the model changes to refresh the row.
 */
package com.bravatix.bravatix.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.helpers.HatImagesHelper;
import com.bravatix.bravatix.models.v2.PlayerDto;

public class CheckPlayerRemoteGameView extends RelativeLayout {

    private PlayerDto player;
    private ImageView hatImageView;
    private CheckBox checkBox;
    private TextView textViewPlayerName;
    private TextView textViewPhoneName;

    /**
     * The listener must not be null; it is only called from checkbox clicks, not from update.
     */
    public CheckPlayerRemoteGameView(Context context, PlayerDto player, final OnCheckedPlayerListener onCheckedPlayerListener) {
        super(context);
        inflate(getContext(), R.layout.item_check_player_for_remote_game, this);
        textViewPlayerName = (TextView) findViewById(R.id.textViewPlayerName);
        textViewPhoneName = (TextView) findViewById(R.id.textViewPhoneName);
        hatImageView = (ImageView) findViewById(R.id.imageViewHat);
        checkBox = (CheckBox) findViewById(R.id.checkBox);

        this.player = player;
        update();
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is read after the click has already toggled the box, so it is the new
                // state.
                onCheckedPlayerListener.onPlayerChecked(player, checkBox.isChecked());
            }
        });
    }

    public void update() {
        // The tick always mirrors whether this device holds the player, overwriting any state the
        // user clicked.
        boolean thisDevice = player.getDeviceDto().isThisDevice();
        checkBox.setChecked(thisDevice);
        // Players already taken by another device can't be checked
        if (thisDevice || player.getDeviceDto().isEmpty()) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        textViewPlayerName.setText(player.getName());

        String deviceName = player.getDeviceDto().getName();
        // Both null and empty device names count as no device and show the free string.
        if (deviceName == null || deviceName.isEmpty()) {
            deviceName = getContext().getResources().getString(R.string.free);
        }
        textViewPhoneName.setText(deviceName);
        hatImageView.setImageDrawable(HatImagesHelper.getTeamEmptyHat(getContext(), player.getTeam().getHatNumber()));
    }

    /**
     * Receives the player of the row and whether its checkbox is now ticked.
     */
    public interface OnCheckedPlayerListener {
        void onPlayerChecked(PlayerDto player, boolean checked);
    }
}

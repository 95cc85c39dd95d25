/*
 * Plays short raw sound resources, creating a new MediaPlayer on each call; the constants name the
 * resource ids that callers pass in.
 */
package com.bravatix.bravatix.helpers;

import android.content.Context;
import android.media.MediaPlayer;

import com.bravatix.bravatix.R;
import com.bravatix.bravatix.service.VolumeService;

public class Sounds {
    public static final int SOUND_WRONG = R.raw.wrong;
    public static final int SOUND_CORRECT = R.raw.correct;
    public static final int SOUND_BEEP = R.raw.beep;
    public static final int SOUND_PAUSED = R.raw.pause_effect;
    public static final int SOUND_TURN_OVER = R.raw.stop_signal;

    public static final int SOUND_FINAL_FINISH = R.raw.start;

    public static void playSound(final Context context, int soundResource) {
        // VolumeService is read on every call, so a mute change applies to the next sound. When
        // muted, the sound still plays, at zero volume on both channels.
        final boolean isVolumeEnabled = new VolumeService(context).isEnabled();
        final MediaPlayer mediaPlayer = MediaPlayer.create(context, soundResource);
        mediaPlayer.setVolume(isVolumeEnabled ? 1.0f : 0.0f, isVolumeEnabled ? 1.0f : 0.0f);
        // Nothing keeps a reference to the player after this method returns, so releasing it on
        // completion frees each one once it finishes.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.release();
            }
        });
        mediaPlayer.start();
    }
}

// Hand-written binding for activity_video_audio_synthesis.xml.
package com.video.etit2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.google.android.exoplayer2.ui.PlayerView;
import com.video.etit2.R;

/**
 * Binds the video-audio synthesis screen: the player, the play icon, the save button, and the
 * audio row with its label text.
 */
public class ActivityVideoAudioSynthesisBinding extends BaseBinding {
    public final PlayerView playerView;
    public final ImageView ivPlay;
    /**
     * save and clAudio are typed as plain View, so any view class in the layout fits them.
     */
    public final View save;
    public final View clAudio;
    public final TextView tvAudio;

    public ActivityVideoAudioSynthesisBinding(View root) {
        super(root);
        // Looks views up with findViewById on the root directly rather than through f; an absent
        // id leaves the field null.
        playerView = root.findViewById(R.id.player_view);
        ivPlay = root.findViewById(R.id.iv_play);
        save = root.findViewById(R.id.save);
        clAudio = root.findViewById(R.id.cl_audio);
        tvAudio = root.findViewById(R.id.tv_audio);
    }

    public static ActivityVideoAudioSynthesisBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityVideoAudioSynthesisBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_video_audio_synthesis, parent, attach);
    }

    public static ActivityVideoAudioSynthesisBinding bind(View view) {
        return new ActivityVideoAudioSynthesisBinding(view);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // Uses the View overload of clicks, so these fields must already be non-null; the one
        // listener has to tell the three views apart by id.
        clicks(l, ivPlay, save, clAudio);
    }
}

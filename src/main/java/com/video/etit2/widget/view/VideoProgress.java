/*
 * A playback control bar for a VideoView. The play and pause icons set a shared isPlaying
 * LiveData, and its observer starts or pauses both the video and an RxJava interval timer. Each
 * timer tick adds 1000 ms to the elapsed-time LiveData, with the tick period shortened by the
 * playback speed, and that observer writes the elapsed text and a 0–100 seek bar position.
 * Releasing the seek bar maps its percentage back to milliseconds and seeks there. The observers
 * do nothing until setVideoView has supplied a view, and the duration is known only after the
 * prepared callback.
 */
package com.video.etit2.widget.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.video.etit2.R;
import com.video.etit2.databinding.VbvVideoProgressBinding;
import com.video.etit2.utils.VTBStringUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class VideoProgress extends RelativeLayout {
    private final Context context;
    private final Activity activity;
    private VbvVideoProgressBinding binding;
    private MediaPlayer mediaPlayer;
    private VideoView videoView;
    private Disposable timer;//计时器
    /**
     * Milliseconds from the VideoView; it stays 0 until onPrepared, and while it is 0 the time
     * observer writes nothing.
     */
    private int duration;

    private MutableLiveData<Boolean> isPlaying = new MutableLiveData<>(false);
    /**
     * Elapsed milliseconds, counted by timer ticks rather than read from the player.
     */
    private MutableLiveData<Integer> timeCount = new MutableLiveData<>(0);

    private float speed = 1f;

    public void setSpeed(float speed) {
        this.speed = speed;
        if (mediaPlayer != null) {
            PlaybackParams playbackParams = new PlaybackParams();
            playbackParams.setSpeed(speed);
            mediaPlayer.setPlaybackParams(playbackParams);
            // A non-zero speed on MediaPlayer resumes playback, so the state is marked playing to
            // keep the icons and the timer in step.
            isPlaying.setValue(true);
        }
        // The period is fixed when the timer starts, so the old timer is disposed and, while the
        // video plays, a new one started to apply the new speed.
        pauseTimer();
        if (isPlaying.getValue()) startTimer();
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                duration = videoView.getDuration();
                String durationStr = VTBStringUtils.getFileDurationStr(duration);
                binding.duration.setText(durationStr);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlaying.setValue(false);
                videoView.seekTo(0);
                // Posted, so it lands after any count a last tick has posted.
                timeCount.postValue(0);
            }
        });
    }

    public void stop() {
        isPlaying.setValue(false);
    }

    public VideoProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The context must be an Activity, and later also a LifecycleOwner, or these casts throw.
        this.activity = (Activity) context;
        initData();
        initView();
        bindEvent();
    }

    private void bindEvent() {
        binding.icPlay.setOnClickListener(v -> {
            isPlaying.setValue(true);
        });

        binding.icPause.setOnClickListener(v -> {
            isPlaying.setValue(false);
        });

        // Every play or pause request goes through this observer, so the video, the timer and the
        // icons change together.
        isPlaying.observe((LifecycleOwner) context, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isPlaying) {
                if (videoView != null) {
                    if (isPlaying) {
                        binding.icPlay.setVisibility(GONE);
                        binding.icPause.setVisibility(VISIBLE);
                        videoView.start();
                        startTimer();
                    } else {
                        binding.icPlay.setVisibility(VISIBLE);
                        binding.icPause.setVisibility(GONE);
                        videoView.pause();
                        pauseTimer();
                    }
                }
            }
        });
        timeCount.observe((LifecycleOwner) context, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (duration > 0) {
                    binding.spend.setText(VTBStringUtils.getFileDurationStr(timeCount.getValue()));
                    // For example, 30000 ms elapsed of a 120000 ms duration gives 25.
                    double v = timeCount.getValue() * 1d / duration * 100d;
                    binding.seekBar.setProgress((int) v);
                }
            }
        });
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a release the user touched seeks, so programmatic progress updates never
                // move the video.
                if (seekBar.isPressed()) {
                    // Inverse of the observer's mapping: progress 25 of a 120000 ms duration gives
                    // 30000 ms, and the count jumps there.
                    int seek = (int) (seekBar.getProgress() * 1d / 100 * duration);
                    videoView.seekTo(seek);
                    timeCount.setValue(seek);
                }
            }
        });
    }

    private void pauseTimer() {
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
    }

    private void startTimer() {
        // The null check keeps a second timer from stacking. The period scales with speed: at 2, a
        // tick every 500 ms adds 1000 ms, which matches video time.
        if (timer == null)
            timer = Observable.interval((long) (1d / speed * 1000d), TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Throwable {
                            // The interval runs off the main thread, so the value is posted rather
                            // than set.
                            timeCount.postValue(timeCount.getValue() + 1000);
                        }
                    });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen is gone: the timer stops ticking into it.
        pauseTimer();
    }

    private void initView() {
        binding.icPause.setVisibility(GONE);
    }

    private void initData() {
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.vbv_video_progress, this, true);
    }

    /**
     * Going through isPlaying pauses the video and the timer before the count returns to zero.
     */
    public void reset() {
        isPlaying.setValue(false);
        timeCount.setValue(0);
    }
}

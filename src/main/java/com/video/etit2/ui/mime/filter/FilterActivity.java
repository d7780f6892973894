/*
 * Applies a colour filter to one video, previewed live and then exported to a new MP4. The preview
 * is a GL view whose surface texture, once ready, receives a looping MediaPlayer. A row of
 * thumbnails is built from a fixed list of filter types. Tapping one animates its label, records
 * the type on the ConfigUtils singleton and hands the view the filter from MagicFilterFactory.
 * Saving builds an Mp4Composer with that factory's filter and stores the result. onDestroy resets
 * the shared filter type to NONE, so the next screen starts unfiltered.
 */
package com.video.etit2.ui.mime.filter;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.videoedit.adapter.TrimVideoAdapter;
import com.example.videoedit.model.FilterModel;
import com.example.videoedit.model.VideoEditInfo;
import com.example.videoedit.utils.ExtractVideoInfoUtil;
import com.example.videoedit.utils.UIUtils;
import com.example.videoedit.utils.VideoTimeUtils;
import com.example.videoedit.videoeffect.FillMode;
import com.example.videoedit.videoeffect.GlVideoView;
import com.example.videoedit.videoeffect.composer.Mp4Composer;
import com.example.videoedit.videoeffect.helper.MagicFilterFactory;
import com.example.videoedit.videoeffect.helper.MagicFilterType;
import com.example.videoedit.videoeffect.utils.ConfigUtils;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityFilterBinding;
import com.video.etit2.utils.VTBStringUtils;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbFileUtil;
import com.viterbi.modulepay.util.VTBUserVipUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *滤镜
 */
public class FilterActivity extends WrapperBaseActivity<ActivityFilterBinding, BasePresenter> {
    /**
     * Side margin of 56 dp, converted to pixels once when the class loads.
     */
    private static final int MARGIN = UIUtils.dp2Px(56);
    private GlVideoView mSurfaceView;
    private RelativeLayout mRlVideo;
    private HorizontalScrollView mHsvEffect;
    private LinearLayout mLlEffectContainer;

    private String mVideoPath;//视频路径
    private Mp4Composer mMp4Composer;//视频生成类


    private MediaPlayer mMediaPlayer;
    private SurfaceTexture mSurfaceTexture;

    /**
     * One entry per filter type, in the same order as mMagicFilterTypes and the container's child
     * views, so one index picks the same filter in all three.
     */
    private List<FilterModel> mVideoEffects = new ArrayList<>();

    /**
     * Filters shown in the picker. The order set in initView is the order of the thumbnails.
     */
    private MagicFilterType[] mMagicFilterTypes;

    //操作布局动画
    private ValueAnimator mEffectAnimator;
    private ExtractVideoInfoUtil mExtractVideoInfoUtil;

    /**
     * When false, a finished seek restarts playback. Only videoPause writes it, and always to
     * false.
     */
    private boolean isSeeking;

    private TrimVideoAdapter videoEditAdapter;
    //视频时长
    private long startTime;
    private long endTime;

    /**
     * Holds the activity only weakly, so queued messages do not keep a destroyed screen alive.
     */
    private final MainHandler mUIHandler = new MainHandler(this);
    private ProgressDialog mProgressDialog;

    /**
     * The path travels under the "videoPath" key, which initView reads back.
     */
    public static void startActivity(Context mContext, String videoPath){
        Intent intent = new Intent(mContext, FilterActivity.class);
        intent.putExtra("videoPath", videoPath);
        mContext.startActivity(intent);
    }

    public FilterActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_filter);
    }

    @Override
    public void initView() {
        initToolBar("视频滤镜");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);

        mSurfaceView = binding.glsurfaceview;
        mRlVideo = binding.layoutSurfaceView;
        mHsvEffect = binding.hsvEffect;
        mLlEffectContainer = binding.llEffectContainer;
        // Read before the player and extractor are built, because both take this path.
        mVideoPath = getIntent().getStringExtra("videoPath");
        mExtractVideoInfoUtil = new ExtractVideoInfoUtil(mVideoPath);
        // The player can only be created once the GL view hands over its SurfaceTexture, so setup
        // happens in this callback rather than here.
        mSurfaceView.init(surfaceTexture -> {
            mSurfaceTexture = surfaceTexture;
            initMediaPlayer(surfaceTexture);
        });

        mMagicFilterTypes = new MagicFilterType[]{
                MagicFilterType.NONE,
                MagicFilterType.INVERT,
                MagicFilterType.SEPIA,
                MagicFilterType.BLACKANDWHITE,
                MagicFilterType.TEMPERATURE,
                MagicFilterType.OVERLAY,
                MagicFilterType.BARRELBLUR,
                MagicFilterType.POSTERIZE,
                MagicFilterType.CONTRAST,
                MagicFilterType.GAMMA,
                MagicFilterType.HUE,
                MagicFilterType.CROSSPROCESS,
                MagicFilterType.GRAYSCALE,
                MagicFilterType.CGACOLORSPACE
        };
        // Builds one model per filter type, named by the factory's string resource, and keeps
        // index i of both collections paired for addEffectView.
        for (int i = 0; i < mMagicFilterTypes.length; i++) {
            FilterModel effect = new FilterModel();
            effect.setName( UIUtils.getString(MagicFilterFactory.filterType2Name(mMagicFilterTypes[i])));
            mVideoEffects.add(effect);
        }
        addEffectView();
    }

    @Override
    public void bindEvent() {
        binding.setOnClickListener(this::onClickCallback);
    }

    @Override
    public void onClickCallback(View v) {
        switch (v.getId()){
            case R.id.save:
                // When the VIP check applies, export runs only if useFunctionWithFirstFree allows
                // it. Otherwise export waits until the common event callback finishes.
                if(VTBUserVipUtil.needShowVip()){
                    if(VTBUserVipUtil.useFunctionWithFirstFree(this)) {
                        startMediaCodec();
                    }
                }else{
                    VTBEventMgr.getInstance().statEventCommon(this, new VTBEventMgr.EventCallback() {
                        @Override
                        public void eventFinish() {
                            startMediaCodec();
                        }
                    });
                }
                break;
            case R.id.iv_play:
                playPause();
                break;
        }
    }

    /**
     * Does nothing until initMediaPlayer has succeeded, because mMediaPlayer is null until then.
     */
    private void playPause(){
        if(mMediaPlayer!=null){
            if(mMediaPlayer.isPlaying()){
                videoPause();
            }else{
                videoStart();
            }
        }
    }

    /**
     * 生成效果
     */
    private void addEffectView() {
        // Clears the row first, so a repeat call does not duplicate thumbnails.
        mLlEffectContainer.removeAllViews();
        for (int i = 0; i < mVideoEffects.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.ve_item_video_effect, mLlEffectContainer, false);
            TextView tv = view.findViewById(R.id.tv);
            ImageView iv = view.findViewById(R.id.iv);
            FilterModel effect = mVideoEffects.get(i);
            int resId = MagicFilterFactory.filterType2Thumb(mMagicFilterTypes[i]);
            Glide.with(mContext).load(resId).into(iv);
            tv.setText(effect.getName());
            // The loop index is copied to a final local so each click listener remembers which
            // thumbnail it belongs to.
            final int index = i;
            view.setOnClickListener((v) -> {
                // Walks every thumbnail. The tapped one grows unless it is already checked, and
                // any other checked one shrinks, so at most one label stays expanded.
                for (int j = 0; j < mLlEffectContainer.getChildCount(); j++) {
                    View childAt = mLlEffectContainer.getChildAt(j);
                    TextView textView = childAt.findViewById(R.id.tv);
                    FilterModel child = mVideoEffects.get(j);
                    if (j == index) {
                        if (!child.isChecked()) {
                            openEffectAnimation(textView, child, true);
                        }
                        // Stored before getFilter() is called, and the no-argument factory call in
                        // startMediaCodec reads from the same factory when exporting.
                        ConfigUtils.getInstance().setMagicFilterType(mMagicFilterTypes[j]);
                        mSurfaceView.setFilter(MagicFilterFactory.getFilter());
                    } else {
                        if (child.isChecked()) {
                            openEffectAnimation(textView, child, false);
                        }
                    }
                }
            });
            mLlEffectContainer.addView(view);
        }
    }

    /**
     * 效果动画
     */
    private void openEffectAnimation(final TextView tv, FilterModel effect, boolean checked) {
        // The flag is updated at once, before the animation runs, so a fast second tap already
        // sees the new state.
        effect.setChecked(checked);
        // Grows the label from 30 dp to 100 dp when checked and shrinks it back when unchecked.
        // Each run lasts 300 ms.
        int from = UIUtils.dp2Px(30);
        int to = UIUtils.dp2Px(100);
        if (!checked) {
            from = UIUtils.dp2Px(100);
            to = UIUtils.dp2Px(30);
        }
        mEffectAnimator = ValueAnimator.ofInt(from, to);
        mEffectAnimator.setDuration(300);
        mEffectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int layoutSize = (int) animation.getAnimatedValue();
                // New bottom-gravity params on every frame set the label's height to the animated
                // value while keeping it pinned to the thumbnail's bottom edge.
                FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, layoutSize, Gravity.BOTTOM);
                tv.setLayoutParams(lp1);
                tv.requestLayout();
            }
        });
        mEffectAnimator.start();
    }

    /**
     * 初始化
     */
    private void initMediaPlayer(SurfaceTexture surfaceTexture) {
        // Playback loops and is started as soon as the synchronous prepare() returns. An
        // exception from setup is printed and the half-built player released, so mMediaPlayer
        // stays null.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(mVideoPath);
            Surface surface = new Surface(surfaceTexture);
            mMediaPlayer.setSurface(surface);
            surface.release();
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Fits the video inside mRlVideo while keeping its aspect ratio. For a
                    // 1920x1080 video (1.78) in a 1080x1500 box (0.72), the video is wider, so the
                    // view becomes 1080 wide and 1080/1.78 ≈ 607 high.
                    ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
                    int videoWidth = mp.getVideoWidth();
                    int videoHeight = mp.getVideoHeight();
                    float videoProportion = (float) videoWidth / (float) videoHeight;
                    int rlWidth = mRlVideo.getWidth();
                    int rlHeight = mRlVideo.getHeight();
                    float screenProportion = (float) rlWidth / (float) rlHeight;
                    if (videoProportion > screenProportion) {
                        layoutParams.width = rlWidth;
                        layoutParams.height = (int) ((float) rlWidth / videoProportion);
                    } else {
                        layoutParams.width = (int) (videoProportion * (float) rlHeight);
                        layoutParams.height = rlHeight;
                    }
                    mSurfaceView.setLayoutParams(layoutParams);

                    Log.e("videoView", "videoWidth:" + videoWidth + ", videoHeight:" + videoHeight);
                    // After any seek, playback resumes unless isSeeking is true.
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            if (!isSeeking) {
                                videoStart();
                            }
                        }
                    });
                }
            });
            mMediaPlayer.prepare();
            videoStart();
        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    //视频生成
    private void startMediaCodec() {
        // Output goes to the app's "videoEd" folder, named with the title text plus a timestamp,
        // e.g. ".../videoEd/视频滤镜<time>.mp4".
        String path = VtbFileUtil.getBaseFilePath(mContext, "videoEd");
        String name = path + File.separator
                + "视频滤镜"
                + VideoTimeUtils.currentDateParserLong()
                + ".mp4";
        // Keeps the source's aspect ratio inside the output frame and keeps the audio, without
        // mirroring.
        mMp4Composer = new Mp4Composer(mVideoPath, name)
                .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                .filter(MagicFilterFactory.getFilter())
                .mute(false)
                .flipHorizontal(false)
                .flipVertical(false)
                .listener(new Mp4Composer.Listener() {
                    @Override
                    public void onFailed(Exception e) {
                        WaitDialog.dismiss();
                        ToastUtils.showShort(getString(R.string.vbv_toast_09));
                    }

                    @Override
                    public void onProgress(double progress) {
                        // Progress is reported off the UI thread, so the wait dialog is updated
                        // through runOnUiThread.
                        runOnUiThread(() -> {
                            WaitDialog.show("正在加载...", (float) progress);
                        });
                    }

                    @Override
                    public void onCompleted() {
                        WaitDialog.dismiss();
                        runOnUiThread(() -> {
                            // The screen closes only when the save helper reports success.
                            // Otherwise the user stays here.
                            if(VTBStringUtils.save(mContext, name)){
                                finish();
                            }
                        });
                    }
                    @Override
                    public void onCanceled() {
                        WaitDialog.dismiss();
                    }
                }).start();
    }

    /**
     * Requires a non-null player. Every caller reaches it only after prepare() succeeded or after
     * a null check.
     */
    private void videoStart() {
        mMediaPlayer.start();
        // Removing before posting keeps at most one copy of the repeating runnable queued.
        handler.removeCallbacks(run);
        handler.post(run);
    }

    private void videoPause() {
        isSeeking = false;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            handler.removeCallbacks(run);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground, and it does not resume by
        // itself.
        videoPause();
    }

    @Override
    protected void onDestroy() {
        // Puts the shared filter type back to NONE, then stops the animation, player, export and
        // extractor before clearing both handlers' queues.
        ConfigUtils.getInstance().setMagicFilterType(MagicFilterType.NONE);
        if (mEffectAnimator != null) {
            mEffectAnimator.cancel();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        if (mMp4Composer != null) {
            mMp4Composer.cancel();
        }
        if(mExtractVideoInfoUtil != null){
            mExtractVideoInfoUtil.release();
        }
        mUIHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms while playing. videoStart and videoPause add and remove it.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(run,1000);
        }
    };

    private static class MainHandler extends Handler {

        private final WeakReference<FilterActivity> mActivity;

        MainHandler(FilterActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FilterActivity activity = mActivity.get();
            if (activity != null) {
                // Message 0 carries a VideoEditInfo that is added to the adapter, if one exists.
                if (msg.what == 0) {
                    if (activity.videoEditAdapter != null) {
                        activity.videoEditAdapter.addItemVideoInfo((VideoEditInfo) msg.obj);
                    }
                }
            }
        }
    }
}

/*
 * Pictures to video: shows the picked pictures in order and saves a video that shows each one for
 * three seconds, all fitted into one 720x1280 frame, with FFmpeg on an io thread.
 */
package com.video.etit2.ui.mime.bitmap2Video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.frank.ffmpeg.dialog.FFmepgProgressDialog;
import com.video.etit2.R;
import com.video.etit2.databinding.ActivityBitmap2VideoBinding;
import com.video.etit2.utils.FFmpegSaveTask;
import com.video.etit2.utils.VTBTimeUtils;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.WrapperBaseActivity;
import com.viterbi.common.utils.VtbFileUtil;
import com.viterbi.modulepay.util.VTBUserVipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


/**
 * <p>描述：图片转视频</p>
 */
public class Bitmap2VideoActivity extends WrapperBaseActivity<ActivityBitmap2VideoBinding, BasePresenter> {

    /**
     * Passes paths as the "paths" extra. initView iterates it, so it must not be null, and its
     * order becomes the order of the pictures in the video.
     */
    public static void startActivity(Context context, ArrayList<String> paths, String key) {
        Intent intent = new Intent(context, Bitmap2VideoActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        context.startActivity(intent);
    }

    private ArrayList<String> paths;
    private FFmepgProgressDialog.Builder builder;
    private FFmepgProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_bitmap2_video);
    }

    @Override
    public void initView() {
        initToolBar("图片转视频");
        setToolBarBg(null);
        getTopicTitle().setTextColor(Color.WHITE);
        getImageViewLeft().setImageResource(R.mipmap.icon_back2);
        paths = getIntent().getStringArrayListExtra("paths");
        builder = new FFmepgProgressDialog.Builder(mContext);
        dialog = builder.create();
        for (String path : paths) {
            ImageView imageView = new ImageView(this);
            // Width 0, height match-parent (-1) and weight 1 give every picture an equal share of
            // llImage's width; with four pictures each takes a quarter.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1));
            Glide.with(this).load(path).into(imageView);
            binding.llImage.addView(imageView);
        }
        if (!VTBUserVipUtil.isVip()) {
            VTBEventMgr.getInstance().statEventActivity(this);
        }
    }

    @Override
    public void bindEvent() {
        binding.setOnClickListener(this::onClickCallback);
    }

    @Override
    public void onClickCallback(View v) {
        if (v.getId() == R.id.save) {
            // When needShowVip is true, the video is made only if useFunctionWithFirstFree allows
            // it; otherwise toVideo runs once the event manager calls eventFinish.
            if (VTBUserVipUtil.needShowVip()) {
                if (VTBUserVipUtil.useFunctionWithFirstFree(this)) {
                    toVideo();
                }
            } else {
                VTBEventMgr.getInstance().statEventCommon(this, new VTBEventMgr.EventCallback() {
                    @Override
                    public void eventFinish() {
                        toVideo();
                    }
                });
            }
        }
    }

    private void toVideo() {
        // The file is named by the current date string under the app's "videoEd" folder, and -y in
        // the command overwrites a file of the same name.
        String outPath = VtbFileUtil.getBaseFilePath(mContext, "videoEd") + File.separator + "图片转视频" + VTBTimeUtils.getNowDate() + ".mp4";
        // Each picture is a 3 s input, fitted and padded into 720x1280, then all are concatenated.
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-y");
        StringBuilder filter = new StringBuilder();
        StringBuilder concat = new StringBuilder();
        for (int i = 0; i < paths.size(); i++) {
            // -loop 1 repeats the single picture as a stream and -t 3 stops it at three seconds,
            // so n pictures give 3n seconds.
            cmd.add("-loop");
            cmd.add("1");
            cmd.add("-t");
            cmd.add("3");
            cmd.add("-i");
            cmd.add(paths.get(i));
            // Input index i matches the i-th -i. Each segment is fitted inside 720x1280 keeping
            // its aspect ratio, centred on padding, and set to square pixels and 25 fps, so concat
            // gets segments of one size and rate. A 1080x1080 picture becomes 720x720 with 280
            // rows of padding above and below.
            filter.append("[").append(i).append(":v]scale=720:1280:force_original_aspect_ratio=decrease,pad=720:1280:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=25[v").append(i).append("];");
            concat.append("[v").append(i).append("]");
        }
        // For two pictures the graph ends [v0][v1]concat=n=2:v=1:a=0, joining video only into [v].
        filter.append(concat).append("concat=n=").append(paths.size()).append(":v=1:a=0,format=yuv420p[v]");
        // Only the concatenated [v] is mapped, so the output file has no audio track.
        String[] tail = {"-filter_complex", filter.toString(), "-map", "[v]", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-r", "25", outPath};
        for (String s : tail) {
            cmd.add(s);
        }
        String[] cmds = cmd.toArray(new String[0]);
        FFmpegSaveTask.run(this, builder, dialog, "正在生成视频", cmds, outPath, null);
    }
}

// Stand-in for the maker's edit module (com.example.videoedit): a plain trim screen; "保存" cuts [start, end] with ffmpeg and returns RESULT_OK + "videoPath".
package com.example.videoedit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.frank.ffmpeg.handler.FFmpegHandler;

import java.io.File;

public class VideoEditActivity extends Activity {
    /** Start and end of the cut in whole seconds; the button saves. */
    public SeekBar startBar, endBar;
    public Button saveButton;
    private VideoView videoView;
    private TextView label;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra("videoPath");
        int seconds = (int) Math.max(1, (getIntent().getLongExtra("duration", 0) + 999) / 1000);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        videoView = new VideoView(this);
        root.addView(videoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        label = new TextView(this);
        root.addView(label);
        startBar = bar(root, seconds, 0);
        endBar = bar(root, seconds, seconds);
        saveButton = new Button(this);
        saveButton.setText("保存");
        saveButton.setOnClickListener(v -> save());
        root.addView(saveButton);
        setContentView(root);
        showRange();
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    private SeekBar bar(LinearLayout root, int max, int progress) {
        SeekBar bar = new SeekBar(this);
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                showRange();
                if (fromUser) videoView.seekTo(p * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        root.addView(bar);
        return bar;
    }

    private void showRange() {
        if (label != null && endBar != null)
            label.setText("开始 " + startBar.getProgress() + " 秒  结束 " + endBar.getProgress() + " 秒");
    }

    private void save() {
        int start = startBar.getProgress(), len = endBar.getProgress() - start;
        if (len <= 0) {
            Toast.makeText(this, "结束时间需晚于开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(getExternalFilesDir(null), "videoEd");
        dir.mkdirs();
        String out = new File(dir, "edit_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        saveButton.setEnabled(false);
        new Thread(() -> {
            boolean done = new FFmpegHandler(null).executeSync(new String[]{"ffmpeg", "-ss", String.valueOf(start), "-i", videoPath,
                    "-t", String.valueOf(len), "-c:v", "libx264", "-c:a", "aac", out}, null) == 0 && new File(out).length() > 0;
            runOnUiThread(() -> {
                if (done) {
                    setResult(RESULT_OK, new Intent().putExtra("videoPath", out));
                    finish();
                } else {
                    saveButton.setEnabled(true);
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
        }, "VideoEditTrim").start();
    }
}

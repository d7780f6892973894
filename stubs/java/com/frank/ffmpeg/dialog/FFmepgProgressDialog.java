// Stand-in for the FFmpeg module's progress dialog: a title, a progress bar and a percent label.
package com.frank.ffmpeg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class FFmepgProgressDialog extends Dialog {
    private final TextView title, percent;
    private final ProgressBar bar;

    FFmepgProgressDialog(Context context) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        percent = new TextView(context);
        root.addView(title);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(percent);
        setContentView(root);
        setCancelable(false);
        update("", 0);
    }

    void update(String t, int p) {
        title.setText(t);
        bar.setProgress(p);
        percent.setText(p + "%");
    }

    /** The builder keeps the dialog it created, so later setTitle/setProgress calls update it. */
    public static class Builder {
        private final Context context;
        private String title = "";
        private int progress;
        private FFmepgProgressDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            if (dialog != null) dialog.update(title, progress);
            return this;
        }

        public Builder setProgress(int progress) {
            this.progress = progress;
            if (dialog != null) dialog.update(title, progress);
            return this;
        }

        public FFmepgProgressDialog create() {
            dialog = new FFmepgProgressDialog(context);
            dialog.update(title, progress);
            return dialog;
        }
    }
}

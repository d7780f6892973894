// Stand-in for the maker's base library (com.viterbi.common): privacy consent dialog.
package com.viterbi.common.widget.dialog;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class PermissionsDialog extends AlertDialog {
    public PermissionsDialog(Activity activity, Callback callback) {
        super(activity);
        setTitle("用户协议和隐私政策");
        SpannableStringBuilder text = new SpannableStringBuilder("欢迎使用本应用！我们非常重视您的个人信息和隐私保护。请您在使用前仔细阅读");
        link(text, "《隐私政策》", callback::onYinsi);
        text.append("和");
        link(text, "《用户协议》", callback::onXieyi);
        text.append("。如您同意，请点击“同意”开始使用。");
        TextView tv = new TextView(activity);
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad / 2, pad, 0);
        tv.setText(text);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        setView(tv);
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "同意", (d, w) -> {
            dismiss();
            callback.onYes();
        });
        setButton(BUTTON_NEGATIVE, "不同意", (d, w) -> {
            dismiss();
            callback.onNo();
        });
    }

    private static void link(SpannableStringBuilder text, String label, Runnable action) {
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                action.run();
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public interface Callback {
        void onYes();

        void onNo();

        void onYinsi();

        void onXieyi();
    }
}

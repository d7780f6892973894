// Stand-in for the maker's base library (com.viterbi.common): runtime permissions after a confirm prompt.
package com.viterbi.common.utils;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XXPermissionManager {
    private static int seq;

    public static void requestPersmissionsOnConfirmPopupPrompt(Fragment host, boolean a, boolean b, String title, String msg, boolean c,
                                                               Map<String, String> prompts, PermissionListener listener, String... permissions) {
        requestPersmissionsOnConfirmPopupPrompt(host.requireActivity(), a, b, title, msg, c, prompts, listener, permissions);
    }

    public static void requestPersmissionsOnConfirmPopupPrompt(FragmentActivity host, boolean a, boolean b, String title, String msg, boolean c,
                                                               Map<String, String> prompts, PermissionListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        StringBuilder text = new StringBuilder(msg);
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(host, p) == PackageManager.PERMISSION_GRANTED) continue;
            missing.add(p);
            if (prompts != null && prompts.containsKey(p)) text.append("\n\n").append(prompts.get(p));
        }
        if (missing.isEmpty()) {
            listener.requestResult(true);
            return;
        }
        new AlertDialog.Builder(host).setTitle(title).setMessage(text).setCancelable(false)
                .setNegativeButton("取消", (d, w) -> listener.requestResult(false))
                .setPositiveButton("确定", (d, w) -> {
                    List<ActivityResultLauncher<String[]>> one = new ArrayList<>();
                    one.add(host.getActivityResultRegistry().register("vtb_permissions_" + seq++,
                            new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                                one.get(0).unregister();
                                listener.requestResult(!result.isEmpty() && !result.containsValue(false));
                            }));
                    one.get(0).launch(missing.toArray(new String[0]));
                }).show();
    }

    public interface PermissionListener {
        void requestResult(boolean granted);
    }
}

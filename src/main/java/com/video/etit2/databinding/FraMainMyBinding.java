/*
 * Binds the fra_main_my layout to eleven views, each found by id once when the object is built. It
 * offers no setOnClickListener, so whatever owns the binding attaches listeners to these fields
 * itself. inflate goes through DataBindingUtil, and bind wraps an existing root.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout fra_main_my (no data-binding compiler in this build).
public class FraMainMyBinding extends BaseBinding {
    public final TextView tvCache;
    public final TextView tvNickName;
    public final Switch stGxh;
    public final TextView llVip;
    /**
     * Field types follow the layout, not the prefixes: clLogin and llMineClear are LinearLayouts
     * while the other ll fields are TextViews. The layout must use these classes or the
     * constructor throws ClassCastException.
     */
    public final LinearLayout clLogin;
    public final LinearLayout llMineClear;
    public final TextView llMineMessage;
    public final TextView llMineAboutUs;
    public final TextView llMineYinsi;
    public final TextView llMineTiaokuan;
    public final TextView wdzp;

    public FraMainMyBinding(View root) {
        super(root);
        tvCache = f(R.id.tv_cache);
        tvNickName = f(R.id.tv_nick_name);
        stGxh = f(R.id.st_gxh);
        llVip = f(R.id.ll_vip);
        clLogin = f(R.id.clLogin);
        llMineClear = f(R.id.ll_mine_clear);
        llMineMessage = f(R.id.ll_mine_message);
        llMineAboutUs = f(R.id.ll_mine_about_us);
        llMineYinsi = f(R.id.ll_mine_yinsi);
        llMineTiaokuan = f(R.id.ll_mine_tiaokuan);
        wdzp = f(R.id.wdzp);
    }

    public static FraMainMyBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static FraMainMyBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        return DataBindingUtil.inflate(i, R.layout.fra_main_my, p, attach);
    }

    public static FraMainMyBinding bind(View v) {
        return new FraMainMyBinding(v);
    }
}

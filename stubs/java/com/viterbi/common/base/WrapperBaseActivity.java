// Stand-in for the maker's base library (com.viterbi.common): activity base with a toolbar above the content.
package com.viterbi.common.base;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.viterbi.common.R;

public abstract class WrapperBaseActivity<B extends ViewDataBinding, P extends BasePresenter> extends BaseActivity<B, P> {
    private RelativeLayout toolbar;
    private ImageView ivLeft, ivRight;
    private TextView tvTitle, tvRightTitle;

    @Override
    protected void setDataBindingLayout(int layoutId) {
        int h = (int) (48 * getResources().getDisplayMetrics().density);
        toolbar = new RelativeLayout(this);
        ivLeft = new ImageView(this);
        ivLeft.setScaleType(ImageView.ScaleType.CENTER);
        ivLeft.setOnClickListener(v -> finish());
        toolbar.addView(ivLeft, rule(h, RelativeLayout.ALIGN_PARENT_START));
        tvTitle = new TextView(this);
        tvTitle.setTextSize(18);
        tvTitle.setGravity(Gravity.CENTER);
        toolbar.addView(tvTitle, rule(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.CENTER_IN_PARENT));
        ivRight = new ImageView(this);
        ivRight.setId(R.id.iv_title_right);
        ivRight.setScaleType(ImageView.ScaleType.CENTER);
        ivRight.setVisibility(View.GONE);
        toolbar.addView(ivRight, rule(h, RelativeLayout.ALIGN_PARENT_END));
        tvRightTitle = new TextView(this);
        tvRightTitle.setGravity(Gravity.CENTER);
        tvRightTitle.setVisibility(View.GONE);
        toolbar.addView(tvRightTitle, rule(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_END));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, h);
        binding = DataBindingUtil.inflate(getLayoutInflater(), layoutId, root, false);
        root.addView(binding.getRoot(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        initView();
        bindEvent();
    }

    private static RelativeLayout.LayoutParams rule(int width, int verb) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(verb);
        return lp;
    }

    protected void initToolBar(String title) {
        tvTitle.setText(title);
    }

    protected void setToolBarBg(Integer color) {
        if (color != null) toolbar.setBackgroundColor(color);
    }

    public TextView getTopicTitle() {
        return tvTitle;
    }

    public ImageView getImageViewLeft() {
        return ivLeft;
    }

    public ImageView getRightImageRight() {
        return ivRight;
    }

    protected void showRightImage() {
        ivRight.setVisibility(View.VISIBLE);
    }

    protected void setRightImageOnClickListener() {
        ivRight.setOnClickListener(this);
    }

    protected void setRightTitleOnClickListener() {
        tvRightTitle.setOnClickListener(this);
    }
}

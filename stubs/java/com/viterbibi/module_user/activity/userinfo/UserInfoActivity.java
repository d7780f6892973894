// Stand-in for the maker's user module (com.viterbibi.module_user): shows the stored user.
package com.viterbibi.module_user.activity.userinfo;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.viterbibi.module_user.entity.UserInfoEntity;
import com.viterbibi.module_user.utils.UserInfoUtils;

public class UserInfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("个人信息");
        UserInfoEntity user = UserInfoUtils.getInstance().getUserInfoEntity();
        TextView tv = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setText("个人信息\n\n昵称：" + (user == null || user.getUserInfo() == null ? "未登录" : user.getUserInfo().getNickname()));
        setContentView(tv);
    }
}

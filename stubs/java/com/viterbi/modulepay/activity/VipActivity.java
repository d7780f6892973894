// Stand-in for the maker's billing module (com.viterbi.modulepay): membership screen; nothing can be bought.
package com.viterbi.modulepay.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class VipActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("会员");
        TextView tv = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setText("会员\n\n此版本不提供会员购买。");
        setContentView(tv);
    }
}

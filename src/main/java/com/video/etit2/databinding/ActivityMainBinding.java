/*
 * Binds layout activity_main to a ViewPager2 and three radio buttons, rb_one, rb_my and rb_two,
 * each taken once from the root view in the constructor. It offers no click wiring, so page and
 * button changes are handled on the fields directly.
 */
package com.video.etit2.databinding;

import android.view.*;
import android.widget.*;
import androidx.databinding.DataBindingUtil;
import com.video.etit2.R;

// Hand-written binding of layout activity_main (no data-binding compiler in this build).
public class ActivityMainBinding extends BaseBinding {
    public final androidx.viewpager2.widget.ViewPager2 mainPage;
    public final RadioButton rbOne;
    public final RadioButton rbMy;
    public final RadioButton rbTwo;

    public ActivityMainBinding(View root) {
        super(root);
        mainPage = f(R.id.main_page);
        rbOne = f(R.id.rb_one);
        rbMy = f(R.id.rb_my);
        rbTwo = f(R.id.rb_two);
    }

    public static ActivityMainBinding inflate(LayoutInflater i) {
        return inflate(i, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater i, ViewGroup p, boolean attach) {
        // Reaches the constructor through the activity_main case of the mapper.
        return DataBindingUtil.inflate(i, R.layout.activity_main, p, attach);
    }

    public static ActivityMainBinding bind(View v) {
        return new ActivityMainBinding(v);
    }
}

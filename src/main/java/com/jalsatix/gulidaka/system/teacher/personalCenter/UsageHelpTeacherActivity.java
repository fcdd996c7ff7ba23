/*
 * Shows the teacher usage-help layout as a static screen; tapping the back icon finishes the
 * activity, and nothing is loaded or returned.
 */
package com.jalsatix.gulidaka.system.teacher.personalCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;

/**
 * 老师使用说明
 */
public class UsageHelpTeacherActivity extends BaseActivity {

    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before findViewById, or the lookup returns null and setting the
        // listener throws.
        setContentView(R.layout.activity_usage_help_teacher);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

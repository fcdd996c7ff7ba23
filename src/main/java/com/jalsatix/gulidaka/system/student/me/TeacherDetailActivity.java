/*
 * Shows one teacher's name, gender icon and avatar, all taken from intent extras, and lets the
 * student go back, open the full-size avatar, or continue to an application screen for this
 * teacher. onCreate copies the extras into fields before inflating the layout. init then binds the
 * views to those fields and registers this activity as the single click listener, and onClick
 * branches on the clicked view's id. The teacher id is handed on to the application screen, and
 * this screen closes once that screen starts.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.teacher.taskPad.ImageViewActivity;
import com.jalsatix.gulidaka.system.utils.LogUtils;

public class TeacherDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TeacherDetailActivity";
    /**
     * Relative image path as sent by the caller; it is joined to BASE_URL for loading, and it is
     * also rewritten to the original-image path for the viewer. When null, taps on the avatar do
     * nothing.
     */
    private String teacherHeadUrl;
    private String teacherId;
    private String teacherName;
    private String teacherGender;
    private String teacherSignature;

    private ImageView iv_back;
    private ImageView iv_teacher_head;
    private TextView tv_teacher_name;
    private ImageView iv_teacher_sex;
    private Button bt_add_teacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fields must be filled before init() runs, because init copies them straight into the
        // views.
        Bundle bundle = this.getIntent().getExtras();
        teacherId = bundle.getString("teacher_id");
        teacherName = bundle.getString("teacher_name");
        teacherGender = bundle.getString("teacher_gender");
        teacherSignature = bundle.getString("teacher_sign");
        teacherHeadUrl = bundle.getString("teacher_head_url");

        setContentView(R.layout.student_activity_teacher_detail);
        init();
    }

    private void init() {
        bt_add_teacher = (Button) findViewById(R.id.bt_add_teacher);
        bt_add_teacher.setOnClickListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_teacher_head = (ImageView) findViewById(R.id.iv_teacher_head);
        tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
        iv_teacher_sex = (ImageView) findViewById(R.id.iv_teacher_sex);

        tv_teacher_name.setText(teacherName);
        // Maps the gender string to a drawable. Any value the mapping does not recognise shows the
        // male icon.
        iv_teacher_sex.setImageResource(getGenderPicId(teacherGender));

        // The head path is relative, so BASE_URL is prepended. asBitmap makes Glide decode it as a
        // still image.
        Glide.with(this)
                .load(Constant.URL.BASE_URL + teacherHeadUrl)
                .asBitmap()
                .into(iv_teacher_head);
        LogUtils.d(TAG, "成功！");

        iv_back.setOnClickListener(this);
        iv_teacher_head.setOnClickListener(this);
    }

    /**
     * Returns sex_man for "男" or "1" and sex_woman for "女" or "2". Any other value, including
     * null, keeps the sex_man default. Calling equals on the literal means a null gender cannot
     * throw here.
     */
    private int getGenderPicId(String gender){
        int picId = R.mipmap.sex_man;
        if("男".equals(gender)){
            picId = R.mipmap.sex_man;
        }else if("1".equals(gender)){
            picId = R.mipmap.sex_man;
        }else if("女".equals(gender)){
            picId = R.mipmap.sex_woman;
        }else if("2".equals(gender)){
            picId = R.mipmap.sex_woman;
        }
        return picId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_teacher_head:
                if (teacherHeadUrl != null) {
                    Bundle bundle = new Bundle();
                    // String.replace swaps every occurrence of the thumbnail folder segment for
                    // the original folder, so the viewer receives the full-size image path instead
                    // of the thumbnail.
                    String photoUrl = teacherHeadUrl.replace(Constant.CODE.FOLDER_THUMBNAIL, Constant.CODE.FOLDER_ORIGINAL);
                    bundle.putString("photo_url", photoUrl);
                    Intent intent = new Intent(this, ImageViewActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.bt_add_teacher:
                Intent intent = new Intent(TeacherDetailActivity.this, SendApplicationMessActivity.class);
                intent.putExtra("teacher_id", teacherId);
                LogUtils.d("123", "传递的老师Id为：" + teacherId);
                startActivity(intent);
                // Finishing after the start means that pressing back on the application screen
                // skips this detail page.
                finish();
                break;
        }
    }

}

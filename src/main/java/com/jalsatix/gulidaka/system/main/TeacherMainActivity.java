/*
 * Hosts the teacher's four-tab screen in the same way: four bottom rows choose among homepage,
 * student management, task pad and personal fragments held in one container. Each fragment is
 * added once under its index as tag and after that only hidden or shown. onCreate either adds the
 * homepage on a first start or, after recreation, rebuilds the list from the tags and shows the
 * saved tab through restoreFragment. showFragment, restoreFragment and initOtherViews all read
 * currentIndex and share currentFragment. Selecting the student or task pad tab posts an event on
 * the default EventBus, and RedPointEvent messages toggle a red dot.
 */
package com.jalsatix.gulidaka.system.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.event.RedPointEvent;
import com.jalsatix.gulidaka.system.event.StudentManagmentEvent;
import com.jalsatix.gulidaka.system.event.TaskPadEvent;
import com.jalsatix.gulidaka.system.teacher.homepage.HomepageFragment;
import com.jalsatix.gulidaka.system.teacher.personalCenter.PersonalFragment;
import com.jalsatix.gulidaka.system.teacher.student.StudentManagementFragment;
import com.jalsatix.gulidaka.system.teacher.taskPad.TaskPadFragment;
import com.jalsatix.gulidaka.system.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TeacherMainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TeacherMainActivity.class.getSimpleName();
    /**
     * Key for currentIndex in the saved-state Bundle.
     */
    private static final String CURRENT_INDEX = "current_index";
    private HomepageFragment mHomepageFragment;
    private PersonalFragment mPersonalFragment;
    private StudentManagementFragment mStudentManagementFragment;
    private TaskPadFragment mTaskPadFragment;
    private FragmentManager fragmentManager;
    /**
     * The four tab fragments in bar order: 0 homepage, 1 student management, 2 task pad, 3
     * personal.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Placeholder that is never added, so the first showFragment can pass it to hide; afterwards
     * it holds the last shown tab.
     */
    private Fragment currentFragment = new Fragment();
    private RelativeLayout homepage_rl;
    private RelativeLayout me_rl;
    private RelativeLayout student_management_rl;
    private RelativeLayout task_pad_rl;
    private ImageView homepage_iv;
    private ImageView student_iv;
    private ImageView task_pad_iv;
    private ImageView me_iv;
    private TextView homepage_tv;
    private TextView student_tv;
    private TextView task_pad_tv;
    private TextView me_tv;
    /**
     * Selected tab, 0 to 3; onClick sets it from the row ids, not from the order the rows are
     * bound in init.
     */
    private int currentIndex = 0;
    private ImageView iv_red_point;
    /**
     * Time of the last back press that showed the toast; at 0 the first press always shows it.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity);
        // Registered before init and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        init();
        fragmentManager = getFragmentManager();
        // Made on every start, which also points the fragments' context at this activity.
        mHomepageFragment = HomepageFragment.newInstance(TeacherMainActivity.this);
        mStudentManagementFragment = StudentManagementFragment.newInstance(TeacherMainActivity.this);
        mTaskPadFragment = TaskPadFragment.newInstance(TeacherMainActivity.this);
        mPersonalFragment = PersonalFragment.newInstance(TeacherMainActivity.this);
        // Fragments restored by the manager are found by the tags "0"–"3" set when they were first
        // added. A tab never opened before recreation has no fragment, so its slot keeps the new one.
        if (savedInstanceState != null) {
            // A missing key falls back to the homepage tab.
            currentIndex = savedInstanceState.getInt(CURRENT_INDEX, 0);
            // Empties the list so the four lookups below fill slots 0 to 3 in tag order.
            fragmentList.removeAll(fragmentList);
            fragmentList.add(fragmentManager.findFragmentByTag("0") != null ? fragmentManager.findFragmentByTag("0") : mHomepageFragment);
            fragmentList.add(fragmentManager.findFragmentByTag("1") != null ? fragmentManager.findFragmentByTag("1") : mStudentManagementFragment);
            fragmentList.add(fragmentManager.findFragmentByTag("2") != null ? fragmentManager.findFragmentByTag("2") : mTaskPadFragment);
            fragmentList.add(fragmentManager.findFragmentByTag("3") != null ? fragmentManager.findFragmentByTag("3") : mPersonalFragment);
            restoreFragment();
        } else {
            fragmentList.add(mHomepageFragment);
            fragmentList.add(mStudentManagementFragment);
            fragmentList.add(mTaskPadFragment);
            fragmentList.add(mPersonalFragment);
            // On a first start currentIndex is 0, so this adds the homepage fragment under tag
            // "0".
            showFragment();
        }
    }

    /**
     * Hides the last shown fragment, then adds fragmentList[currentIndex] under the tag
     * String.valueOf(currentIndex) the first time, or only shows it later. Example: homepage shown
     * and the student row tapped; index 1 is not added yet, so the transaction is
     * hide(homepage).add(studentFragment, "1"), and a StudentManagmentEvent(3) follows.
     */
    private void showFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!fragmentList.get(currentIndex).isAdded()) {
            transaction.hide(currentFragment).add(R.id.fragment_container, fragmentList.get(currentIndex), "" + currentIndex);
        } else {
            transaction.hide(currentFragment).show(fragmentList.get(currentIndex));
        }
        // Updated before commit so that the next switch hides this fragment.
        currentFragment = fragmentList.get(currentIndex);
        initOtherViews();
        transaction.commit();
        // Each selection of tab 1 or 2, a repeat tap included, posts its event after commit;
        // commit only schedules the transaction, so the fragment may not be attached yet when the
        // event goes out.
        if (currentIndex == 1) {
            EventBus.getDefault().post(new StudentManagmentEvent(3));
            LogUtils.i(TAG, "sss");
        }
        if (currentIndex == 2)
            EventBus.getDefault().post(new TaskPadEvent("", 3));

    }

    /**
     * 改变其他view的状态
     */
    private void initOtherViews() {
        // Paints the selected tab with its green icon and colorLogin text and the other three with
        // gray icons and colorBarText; an index outside 0 to 3 changes nothing. The unselected
        // homepage icon is gray_guli.
        switch (currentIndex) {
            case 0:
                homepage_iv.setImageDrawable(getResources().getDrawable(R.mipmap.green_home_page));
                homepage_tv.setTextColor(getResources().getColor(R.color.colorLogin));
                student_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_student));
                student_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                task_pad_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_task_pad));
                task_pad_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                me_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_me));
                me_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                break;
            case 1:
                homepage_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_guli));
                homepage_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                student_iv.setImageDrawable(getResources().getDrawable(R.mipmap.green_student));
                student_tv.setTextColor(getResources().getColor(R.color.colorLogin));
                task_pad_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_task_pad));
                task_pad_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                me_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_me));
                me_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                break;
            case 2:
                homepage_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_guli));
                homepage_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                student_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_student));
                student_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                task_pad_iv.setImageDrawable(getResources().getDrawable(R.mipmap.green_pad2));
                task_pad_tv.setTextColor(getResources().getColor(R.color.colorLogin));
                me_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_me));
                me_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                break;
            case 3:
                homepage_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_guli));
                homepage_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                student_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_student));
                student_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                task_pad_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_task_pad));
                task_pad_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                me_iv.setImageDrawable(getResources().getDrawable(R.mipmap.green_me));
                me_tv.setTextColor(getResources().getColor(R.color.colorLogin));
                break;
        }
    }


    /**
     * After recreation the manager has re-added the restored fragments, so this only shows the
     * saved tab and hides the other added ones, skipping fragments that were never added. It posts
     * neither tab event.
     */
    private void restoreFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            if (currentIndex == i) {
                transaction.show(fragmentList.get(i));
            } else if (fragmentList.get(i).isAdded()) {
                transaction.hide(fragmentList.get(i));
            }
        }
        transaction.commit();
        initOtherViews();
        // Lets the next showFragment hide the restored visible fragment.
        currentFragment = fragmentList.get(currentIndex);
    }

    /**
     * Binds the four rows and their icon and text views, sends clicks on all four rows to onClick,
     * and highlights the homepage as the default tab.
     */
    private void init() {
        iv_red_point = (ImageView) findViewById(R.id.iv_red_point);
        homepage_rl = (RelativeLayout) findViewById(R.id.rl_homepage);
        me_rl = (RelativeLayout) findViewById(R.id.rl_me);
        student_management_rl = (RelativeLayout) findViewById(R.id.rl_student);
        task_pad_rl = (RelativeLayout) findViewById(R.id.rl_task_pad);


        homepage_iv = (ImageView) findViewById(R.id.iv_home_page);
        student_iv = (ImageView) findViewById(R.id.iv_student);
        task_pad_iv = (ImageView) findViewById(R.id.iv_task_pad);
        me_iv = (ImageView) findViewById(R.id.iv_me);

        homepage_tv = (TextView) findViewById(R.id.tv_homepage);
        student_tv = (TextView) findViewById(R.id.tv_student);
        task_pad_tv = (TextView) findViewById(R.id.tv_task_pad);
        me_tv = (TextView) findViewById(R.id.tv_me);
        homepage_rl.setOnClickListener(this);
        me_rl.setOnClickListener(this);
        student_management_rl.setOnClickListener(this);
        task_pad_rl.setOnClickListener(this);

        homepage_iv.setImageDrawable(getResources().getDrawable(R.mipmap.green_home_page));
        homepage_tv.setTextColor(getResources().getColor(R.color.colorLogin));
    }

    @Override
    public void onClick(View view) {
        // Row ids map to indexes: 0 homepage, 1 student, 2 task pad, 3 me; the cases are not
        // written in that order. An unmatched id keeps currentIndex and re-shows the current tab.
        switch (view.getId()) {
            case R.id.rl_homepage:
                currentIndex = 0;
                break;
            case R.id.rl_task_pad:
                currentIndex = 2;
                break;
            case R.id.rl_me:
                currentIndex = 3;
                break;
            case R.id.rl_student:
                currentIndex = 1;
                break;
        }
        showFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so that onCreate can reselect the tab after recreation.
        outState.putInt(CURRENT_INDEX, currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The back key's down action is consumed; other keys are passed to the superclass and its
        // result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exit();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    /**
     * Two back presses within 2000 ms exit. Example: exitTime is 0 and a press comes at 5000 ms;
     * 5000 > 2000, so the toast shows and exitTime becomes 5000. A press at 6200 gives 1200, which
     * is not > 2000, so finish() runs and System.exit(0) ends the process. A press 3000 ms later
     * instead shows the toast again and starts a new window.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    public void onEventMainThread(RedPointEvent redPointEvent) {
        // "0" hides the dot and "1" shows it; any other message leaves its visibility unchanged.
        if (redPointEvent.getMsg().equals("0")) {
            iv_red_point.setVisibility(View.GONE);
        } else if (redPointEvent.getMsg().equals("1")) {
            iv_red_point.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no further events reach this activity.
        EventBus.getDefault().unregister(this);
    }
}

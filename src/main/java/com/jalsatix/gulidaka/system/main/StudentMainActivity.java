/*
 * Hosts the student's three-tab screen: three bottom rows choose which fragment is visible in one
 * container, and each fragment is added once and after that only hidden or shown. onCreate builds
 * the fragment list, then either adds the first tab or, after recreation, rebuilds the list from
 * the fragments the manager restored by tag and shows the saved tab. showFragment, restoreFragment
 * and initOtherViews all read currentIndex and share currentFragment, so the index must be set
 * before any of them runs. The activity also takes red-point messages from the default EventBus
 * and turns back-key presses into a two-press exit.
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
import com.jalsatix.gulidaka.system.event.TaskPadEvent;
import com.jalsatix.gulidaka.system.student.homepage.StudentHomepageFragment;
import com.jalsatix.gulidaka.system.student.me.MeFragment;
import com.jalsatix.gulidaka.system.teacher.taskPad.TaskPadFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StudentMainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = StudentMainActivity.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores currentIndex and onCreate reads it back.
     */
    private static final String CURRENT_INDEX = "current_index";
    private StudentHomepageFragment mStudentHomepageFragment;
    private MeFragment mMeFragment;
    private TaskPadFragment mTaskPadFragment;
    private FragmentManager fragmentManager;
    private ImageView iv_red_point;
    /**
     * Tab fragments in bar order: 0 homepage, 1 task pad, 2 me; each index is also the tag the
     * fragment gets when added.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Selected tab, 0 to 2; read by showFragment, restoreFragment and initOtherViews, and kept
     * across recreation.
     */
    private int currentIndex = 0;
    /**
     * Placeholder that is never added, so the first showFragment has a fragment to pass to hide;
     * after that it holds the last shown tab.
     */
    private Fragment currentFragment = new Fragment();
    private RelativeLayout homepage_rl;
    private RelativeLayout me_rl;
    private RelativeLayout task_pad_rl;
    private ImageView homepage_iv;
    private ImageView task_pad_iv;
    private ImageView me_iv;
    private TextView homepage_tv;
    private TextView task_pad_tv;
    private TextView me_tv;
    /**
     * Time of the last back press that showed the toast; at 0 the next press always shows it.
     */
    private long exitTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so RedPointEvent posts reach this
        // activity for its whole life.
        EventBus.getDefault().register(this);
        setContentView(R.layout.student_activity_main_activity);
        init();

        fragmentManager = getFragmentManager();
        // Made on every start, which also points the fragments' context at this activity.
        mStudentHomepageFragment = StudentHomepageFragment.newInstance(StudentMainActivity.this);
        mTaskPadFragment = TaskPadFragment.newInstance(StudentMainActivity.this);
        mMeFragment = MeFragment.newInstance(StudentMainActivity.this);
        if (savedInstanceState != null) {
            // Falls back to the homepage tab if the key is missing.
            currentIndex = savedInstanceState.getInt(CURRENT_INDEX, 0);
            // Any fragment never opened before recreation was never added, so its lookup returns
            // null and that slot keeps the new fragment.
            fragmentList.removeAll(fragmentList);
            fragmentList.add(fragmentManager.findFragmentByTag("0") != null ? fragmentManager.findFragmentByTag("0") : mStudentHomepageFragment);
            fragmentList.add(fragmentManager.findFragmentByTag("1") != null ? fragmentManager.findFragmentByTag("1") : mTaskPadFragment);
            fragmentList.add(fragmentManager.findFragmentByTag("2") != null ? fragmentManager.findFragmentByTag("2") : mMeFragment);
            restoreFragment();
        } else {
            fragmentList.add(mStudentHomepageFragment);
            fragmentList.add(mTaskPadFragment);
            fragmentList.add(mMeFragment);
            // On a first start currentIndex is 0, so this adds the homepage fragment under tag
            // "0".
            showFragment();
        }
    }


    /**
     * Makes fragmentList[currentIndex] the visible fragment: hides the one shown before, then adds
     * the target under the tag String.valueOf(currentIndex) the first time, or only shows it
     * later. Example: homepage shown and task pad tapped; index 1 is not added yet, so the
     * transaction is hide(homepage).add(taskPad, "1").
     */
    private void showFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!fragmentList.get(currentIndex).isAdded()) {
            transaction.hide(currentFragment).add(R.id.fragment_container, fragmentList.get(currentIndex), "" + currentIndex);
        } else {
            transaction.hide(currentFragment).show(fragmentList.get(currentIndex));
        }
        // Every selection of the task pad tab, a repeat tap included, posts a TaskPadEvent before
        // the transaction is committed.
        if (currentIndex == 1) {
            EventBus.getDefault().post(new TaskPadEvent("", 3));

        }
        // Recorded so that the next call hides this fragment.
        currentFragment = fragmentList.get(currentIndex);
        initOtherViews();
        transaction.commit();
    }


    /**
     * 改变其他view的状态
     */
    private void initOtherViews() {
        // Gives the selected tab its green icon and colorLogin text and resets the other two to
        // gray icons and colorBarText; an index outside 0 to 2 changes nothing. The unselected
        // homepage icon is gray_guli.
        switch (currentIndex) {
            case 0:
                homepage_iv.setImageDrawable(getResources().getDrawable(R.mipmap.green_home_page));
                homepage_tv.setTextColor(getResources().getColor(R.color.colorLogin));
                task_pad_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_task_pad));
                task_pad_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                me_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_me));
                me_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                break;
            case 1:
                homepage_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_guli));
                homepage_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                task_pad_iv.setImageDrawable(getResources().getDrawable(R.mipmap.green_pad2));
                task_pad_tv.setTextColor(getResources().getColor(R.color.colorLogin));
                me_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_me));
                me_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                break;
            case 2:
                homepage_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_guli));
                homepage_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                task_pad_iv.setImageDrawable(getResources().getDrawable(R.mipmap.gray_task_pad));
                task_pad_tv.setTextColor(getResources().getColor(R.color.colorBarText));
                me_iv.setImageDrawable(getResources().getDrawable(R.mipmap.green_me));
                me_tv.setTextColor(getResources().getColor(R.color.colorLogin));
                break;
        }
    }


    /**
     * Used after recreation: the manager has already re-added the restored fragments, so this only
     * shows the saved tab and hides the other added ones, skipping fragments that were never
     * added. Unlike showFragment it posts no TaskPadEvent.
     */
    private void restoreFragment() {
        FragmentTransaction mTransaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            if (i == currentIndex) {
                mTransaction.show(fragmentList.get(i));
            } else if (fragmentList.get(i).isAdded()) {
                mTransaction.hide(fragmentList.get(i));
            }
        }
        mTransaction.commit();
        initOtherViews();
        // Set so that the next tab switch hides the restored visible fragment.
        currentFragment = fragmentList.get(currentIndex);
    }

    /**
     * Finds the bar's views, sends clicks on the three rows to onClick, and highlights the
     * homepage tab as the default before any fragment is shown.
     */
    private void init() {
        iv_red_point = (ImageView) findViewById(R.id.iv_red_point);
        homepage_rl = (RelativeLayout) findViewById(R.id.rl_homepage);
        me_rl = (RelativeLayout) findViewById(R.id.rl_me);
        task_pad_rl = (RelativeLayout) findViewById(R.id.rl_task_pad);


        homepage_iv = (ImageView) findViewById(R.id.iv_home_page);

        task_pad_iv = (ImageView) findViewById(R.id.iv_task_pad);
        me_iv = (ImageView) findViewById(R.id.iv_me);

        homepage_tv = (TextView) findViewById(R.id.tv_homepage);

        task_pad_tv = (TextView) findViewById(R.id.tv_task_pad);
        me_tv = (TextView) findViewById(R.id.tv_me);

        homepage_rl.setOnClickListener(this);
        me_rl.setOnClickListener(this);
        task_pad_rl.setOnClickListener(this);


        homepage_iv.setImageDrawable(getResources().getDrawable(R.mipmap.green_home_page));
        homepage_tv.setTextColor(getResources().getColor(R.color.colorLogin));
    }

    @Override
    public void onClick(View view) {
        // Maps each row to its fragmentList index. Any other id leaves currentIndex as it is, and
        // showFragment then hides and re-shows the same fragment.
        switch (view.getId()) {
            case R.id.rl_homepage:
                currentIndex = 0;
                break;
            case R.id.rl_task_pad:
                currentIndex = 1;
                break;
            case R.id.rl_me:
                currentIndex = 2;
                break;
        }
        showFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the back key's down action is consumed; every other key returns false without
        // reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exit();
            flag = true;
        }
        return flag;
    }

    /**
     * Two back presses within 2000 ms exit. Example: exitTime is 0 and a press comes at 10000 ms;
     * 10000 > 2000, so the toast shows and exitTime becomes 10000. A press at 11500 gives 1500,
     * which is not > 2000, so the activity finishes and the process ends. A gap of exactly 2000 ms
     * also exits.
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


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so that onCreate can pick the same tab on recreation.
        outState.putInt(CURRENT_INDEX, currentIndex);
        super.onSaveInstanceState(outState);
    }

    public void onEventMainThread(RedPointEvent redPointEvent) {
        // "0" hides the dot; any other message shows it.
        if (redPointEvent.getMsg().equals("0")) {
            iv_red_point.setVisibility(View.GONE);
        } else {
            iv_red_point.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

}

/*
 * Shows a fixed set of icons in a four-column grid and lets the user pick one. The activity builds
 * the item list and hands the same list object to SelectLogoAdapter, which flips the items'
 * selected flags on taps. When confirm is pressed, the activity reads those flags back. If exactly
 * one item is selected, its name and drawable id are posted on the default EventBus as an
 * EditTaskEvent and the screen closes; cancel closes it without posting.
 */
package com.jalsatix.gulidaka.system.teacher.student;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.event.EditTaskEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SelectLogoActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = SelectLogoActivity.class.getSimpleName();

    /**
     * Shared with the adapter: the adapter writes selection flags into these items, and
     * validateSelection reads them.
     */
    private ArrayList<LogoItem> mLogoItemList = new ArrayList<>();

    private RecyclerView rv_logo;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private SelectLogoAdapter mSelectLogoAdapter;
    /**
     * Index of the last selected item found by validateSelection; it is only used when the
     * selected count is exactly one.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actitivy_select_logo);
        init();
    }

    /**
     * 初始化控件和加载数据
     */
    private void init() {
        rv_logo = (RecyclerView)findViewById(R.id.rv_logo);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        // With four columns, the 39 items fill nine full rows plus a tenth row of three.
        rv_logo.setLayoutManager(new GridLayoutManager(this, 4));
        mSelectLogoAdapter = new SelectLogoAdapter(this, mLogoItemList);
        rv_logo.setAdapter(mSelectLogoAdapter);
        // The list is filled after setAdapter. This still shows every item because the adapter
        // holds this same list object and the grid is first laid out after onCreate returns.
        initData();

        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // Each item is a drawable id, a name and a description, and starts unselected; list order
        // is grid order.
        mLogoItemList.add(new LogoItem(R.mipmap.logo_basketball, "basketball", "篮球", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_billiard, "billiard", "台球", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_book, "book", "书", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_camera, "camera", "摄影", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_cartoon, "cartoon", "漫画", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_cat, "cat", "猫", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_clothes, "clothes", "衣服", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_code, "code", "代码", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_eat1, "eat1", "吃(1)", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_eat2, "eat2", "吃(2)", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_eye, "eye", "月读", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_flower, "flower", "鲜花", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_job1, "job1", "作业1", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_job2, "job2", "作业2", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_lightning, "lightning", "闪电", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_maintain, "maintain", "维修", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_money, "money", "资产", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_mountain, "mountain", "山", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_movie, "movie", "看电影", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_paint, "paint", "绘画", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_piano, "piano", "钢琴", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_plane, "plane", "旅游", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_point, "point", "关注", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_reading1, "reading1", "阅读(1)", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_reading2, "reading2", "阅读(2)", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_reading3, "reading3", "阅读(3)", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_running, "running", "跑步", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_select, "select", "选中", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_sing, "sing", "唱歌", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_sleep, "sleep", "睡觉", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_song, "song", "歌", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_sport, "sport", "运动", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_star, "star", "推荐", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_task, "task", "任务", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_temple, "temple", "房子", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_totoro, "Totoro", "龙猫", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_tower, "tower", "铁塔", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_umbrella, "umbrella", "雨伞", false));
        mLogoItemList.add(new LogoItem(R.mipmap.logo_wang, "wang", "王", false));
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in init are routed here; any other id falls through with
        // no effect.
        switch (v.getId()){
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                validateSelection();
                break;
        }
    }

    /**
     * 验证是否选择了唯一元素
     *
     */
    private void validateSelection(){
        // Counts the selected items and remembers the index of the last one. The adapter clears
        // all other items on each new selection, so the count is normally 0 or 1.
        int selectedItems = 0;
        for(int i = 0; i < mLogoItemList.size(); i ++){
            if(mLogoItemList.get(i).isSelected()){
                selectedIndex = i;
                selectedItems ++;
            }
        }
        // With no selection, confirm does nothing and the screen stays open. The first argument is
        // the literal "3"; the others are the chosen item's name and drawable id.
        if(selectedItems == 1){
            EventBus.getDefault().post(new EditTaskEvent("3", mLogoItemList.get(selectedIndex).getLogo_name(), mLogoItemList.get(selectedIndex).getLogo_id()));
            finish();
        }
    }

}

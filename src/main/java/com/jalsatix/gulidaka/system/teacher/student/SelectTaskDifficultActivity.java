/*
 * Lets the teacher set a task's difficulty to easy ("1") or hard ("2"), starting from the
 * "hard_level" extra and showing a check icon on the current choice. Tapping a row updates the
 * level and the icons. Confirm posts the level as EditTaskEvent tag "0" and closes, unless the
 * level is "0".
 */
package com.jalsatix.gulidaka.system.teacher.student;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.event.EditTaskEvent;

import de.greenrobot.event.EventBus;

/**
 * 选择难度
 */
public class SelectTaskDifficultActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = "SelectTaskDifficultActivity";
	private TextView tv_cancel, tv_confirm;
	private ImageView iv_level_easy, iv_level_hard;
	private RelativeLayout rl_level_easy, rl_level_hard;
	private static final String SELF_LEVEL_EASY = "1";
	private static final String SELF_LEVEL_HARD = "2";
	/**
	 * "0" means no difficulty chosen yet, and confirm refuses it.
	 */
	private static final String SELF_LEVEL_NONE = "0";
	private String level = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_task_difficulty);
		Bundle bundle = getIntent().getExtras();
		// The "hard_level" extra sets which icon shows at start.
		level = bundle.getString("hard_level");
		setupView();
		notifyUI();
		setListeners();
	}

	/**
	 * 初始化TextView，ImageView，RelativeLayout
	 */
	private void setupView() {
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		rl_level_hard = (RelativeLayout) findViewById(R.id.rl_level_hard);
		rl_level_easy = (RelativeLayout) findViewById(R.id.rl_level_easy);
		iv_level_hard = (ImageView) findViewById(R.id.iv_level_hard);
		iv_level_easy = (ImageView) findViewById(R.id.iv_level_easy);
	}

	/**
	 * 设置监听事件
	 */
	private void setListeners() {
		rl_level_hard.setOnClickListener(this);
		rl_level_easy.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
	}

	/**
	 * Any level other than "1" or "2" leaves both icons as the layout sets them.
	 */
	private void notifyUI() {
		if (SELF_LEVEL_EASY.equals(level)) {
			iv_level_easy.setVisibility(View.VISIBLE);
			iv_level_hard.setVisibility(View.GONE);
		} else if (SELF_LEVEL_HARD.equals(level)){
			iv_level_easy.setVisibility(View.GONE);
			iv_level_hard.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_level_hard:
			level = SELF_LEVEL_HARD;
			notifyUI();
			break;
		case R.id.rl_level_easy:
			level = SELF_LEVEL_EASY;
			notifyUI();
			break;
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_confirm:
			// A level of "0" only shows a toast, and the screen stays open.
			if (level.equals(SELF_LEVEL_NONE)) {
				Toast.makeText(this, "请选择任务难度", Toast.LENGTH_SHORT).show();
			} else {
				EventBus.getDefault()
						.post(new EditTaskEvent("0", level));
				finish();
			}
			break;
		}
	}
}

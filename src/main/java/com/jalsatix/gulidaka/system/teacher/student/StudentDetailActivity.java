/*
 * Shows one student's profile, fetched from the server by the student id passed in the launch
 * extras, and gives the teacher actions on that student. onCreate binds the views, reads
 * student_id, group_id and parent_index from the extras, then calls getData, whose reply fills the
 * text and image views and stores head_url and student_name for later clicks. Clicks open the
 * release-task screen, the task list, the full-size head image, or a bottom popup. The popup
 * either removes the student from the group or deletes the student. Either deletion, on success,
 * posts StudentManagmentEvent(1) on the default EventBus and closes the screen.
 */
package com.jalsatix.gulidaka.system.teacher.student;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.StudentManagmentEvent;
import com.jalsatix.gulidaka.system.teacher.taskPad.ImageViewActivity;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "StudentDetailActivity";

	private ImageView iv_back, iv_more, iv_background, iv_head, iv_sex;
	private TextView tv_name, tv_signature, tv_phone_number, tv_birthday, tv_info;
	private Button bt_release_task, bt_view_task;
	private RelativeLayout rl_more;
	/**
	 * student_id, group_id and parent_index are overwritten from the launch extras in onCreate.
	 * student_name stays empty until getData's reply arrives, so a release-task click made before
	 * then passes an empty name.
	 */
	private String student_id = "", group_id = "", parent_index = "", student_name = "";
	/**
	 * Relative image path from the server: BASE_URL is prepended when loading, and the raw value
	 * is handed to ImageViewActivity.
	 */
	private String head_url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_detail_info);
		init();
		// The launching intent must carry extras under the keys student_id, group_id and
		// parent_index, since getExtras is used without a check.
		Bundle bundle = getIntent().getExtras();
		student_id = bundle.getString("student_id");
		group_id = bundle.getString("group_id");
		parent_index = bundle.getString("parent_index");
		LogUtils.i("123456789", student_id);
		// Runs after init, so every view field is bound before the asynchronous reply touches it.
		getData();
	}

	/**
	 * Posts s_id to the student-info endpoint and expects JSON with msg "0" on success and the
	 * profile under stuInfo. A network failure is only logged and the views keep their layout
	 * defaults.
	 */
	private void getData() {
		OkHttpUtils
				.post()
				.url(Constant.URL.CHECK_STUDENT_INFO)
				.addParams("s_id", student_id)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						LogUtils.i("CheckStudentInfo", e.toString());
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String msg = jsonObject.getString("msg");
							// Any msg other than "0" shows a generic error toast. A missing key
							// throws JSONException, which is handled by the catch below.
							if (msg.equals("0")) {
								JSONObject student = jsonObject.getJSONObject("stuInfo");
								head_url = student.getString("head_logo");
								String backgrond_url = student.getString("home_pic");
								Glide.with(StudentDetailActivity.this).load(Constant.URL.BASE_URL + head_url).asBitmap().into(iv_head);
								Glide.with(StudentDetailActivity.this).load(Constant.URL.BASE_URL + backgrond_url).asBitmap().into(iv_background);

								student_name = student.getString("s_name");
								tv_name.setText(student.getString("s_name"));
								// Gender "1" selects the male icon and "2" the female icon. Any
								// other value hides the icon altogether.
								if (student.getString("gender").equals("1")) {
									iv_sex.setImageDrawable(getResources().getDrawable(R.mipmap.sex_man));
								} else if (student.getString("gender").equals("2")) {
									iv_sex.setImageDrawable(getResources().getDrawable(R.mipmap.sex_woman));
								} else {
									iv_sex.setVisibility(View.GONE);
								}
								String birthday = student.getString("birthday");
								// Keeps only characters 0 to 9 of longer values; for example, a
								// 19-character timestamp shows its first 10 characters. Shorter
								// values leave the layout's text in place.
								if (birthday.length() >= 10) {
									tv_birthday.setText(birthday.substring(0, 10));
								}
								// org.json's getString turns a JSON null into the string "null".
								// That string is only 4 characters, so the truncation above never
								// fires for it, and this check replaces it with placeholder text.
								if (birthday.equals("null")) {
									tv_birthday.setText("未设置");
								}
								if (student.getString("signature").equals("null")) {
									tv_signature.setText("未设置");
								} else {
									tv_signature.setText(student.getString("signature"));
								}
								if (student.getString("info").equals("null")) {
									tv_info.setText("未设置");
								} else {
									tv_info.setText(student.getString("info"));
								}
								tv_phone_number.setText(student.getString("phone"));
							} else {
								Toast.makeText(StudentDetailActivity.this, "系统出现错误", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException je) {
							je.printStackTrace();
							Toast.makeText(StudentDetailActivity.this, "获取学生信息失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Binds views and routes clicks to onClick. It must run before getData and before any click
	 * can arrive. The background image uses the layout id imageView.
	 */
	private void init() {
		rl_more = (RelativeLayout) findViewById(R.id.rl_more);
		bt_release_task = (Button) findViewById(R.id.bt_release_task);
		bt_view_task = (Button) findViewById(R.id.bt_view_task);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_background = (ImageView) findViewById(R.id.imageView);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_signature = (TextView) findViewById(R.id.tv_signature);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_info = (TextView) findViewById(R.id.tv_info);

		iv_back.setOnClickListener(this);
		rl_more.setOnClickListener(this);
		bt_release_task.setOnClickListener(this);
		bt_view_task.setOnClickListener(this);
		iv_head.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the id of the clicked view; ids with no case are ignored.
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.bt_release_task:
				Bundle bundle = new Bundle();
				// ReleaseTaskActivity receives the student id under "id", not "student_id".
				bundle.putString("id", student_id);
				bundle.putString("student_name", student_name);
				bundle.putString("is_clickable", "0");
				Intent releaseIntent = new Intent(StudentDetailActivity.this, ReleaseTaskActivity.class);
				releaseIntent.putExtras(bundle);
				startActivity(releaseIntent);
				break;
			case R.id.rl_more:
				showPopUpWindow();
				break;
			case R.id.iv_head:
				if (head_url != null) {
					Bundle photoBundle = new Bundle();
					// show the full-size image instead of the thumbnail
					photoBundle.putString("photo_url", head_url.replace(Constant.CODE.FOLDER_THUMBNAIL, Constant.CODE.FOLDER_ORIGINAL));
					// The viewer receives the relative path with the thumbnail folder segment
					// swapped for the original one.
					Intent imageIntent = new Intent(StudentDetailActivity.this, ImageViewActivity.class);
					imageIntent.putExtras(photoBundle);
					startActivity(imageIntent);
				}
				break;
			case R.id.bt_view_task:
				Intent viewIntent = new Intent(StudentDetailActivity.this, ViewStudentTaskActivity.class);
				// Passed as a single extra under "student_id", not inside a bundle.
				viewIntent.putExtra("student_id", student_id);
				startActivity(viewIntent);
				break;
		}
	}

	/**
	 * Builds a full-width popup anchored at the bottom, dims the activity while it shows, and
	 * wires its three buttons.
	 */
	private void showPopUpWindow() {
		View contentView = LayoutInflater.from(StudentDetailActivity.this).inflate(R.layout.popupwindow_delete_student, null);
		final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(contentView);
		mPopWindow.setFocusable(true);
		// A background drawable lets the focusable popup close on an outside touch or the back
		// key, which also runs the dismiss listener.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity to 60% opacity. The dismiss listener restores it to 1, so every
		// dismissal path undims the screen.
		lp.alpha = 0.6f;
		getWindow().setAttributes(lp);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		Button bt_delete_from_group = (Button) contentView.findViewById(R.id.bt_delete_from_group);
		Button bt_cancel = (Button) contentView.findViewById(R.id.bt_cancel);
		Button bt_delete_student = (Button) contentView.findViewById(R.id.bt_delete_student);

		bt_delete_from_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Needs both ids. If either is empty, the click does nothing and the popup stays
				// open.
				if (!student_id.equals("") && !group_id.equals("")) {
					// Uses the same parent_index "0" rule that hides this button further down,
					// sending the request to the full delete instead.
					if (parent_index.equals("0")) {
						deleteStu();
					} else {
						deleteGroupStu();
					}
					mPopWindow.dismiss();
				}
			}
		});

		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPopWindow.dismiss();
			}
		});

		bt_delete_student.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The full delete sits behind a confirmation dialog; both dialog buttons close the
				// popup.
				if (!student_id.equals("")) {
					new AlertDialog.Builder(StudentDetailActivity.this).setMessage("您确定要删除该学生？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							LogUtils.d(TAG, "D 确定");
							deleteStu();
							mPopWindow.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							LogUtils.d(TAG, "D 取消");
							mPopWindow.dismiss();
						}
					}).show();
				}
			}
		});

		// With parent_index "0" only delete and cancel remain, and the delete button gets a
		// different background to suit the shorter layout.
		if (parent_index.equals("0")) {
			bt_delete_from_group.setVisibility(View.GONE);
			bt_delete_student.setBackground(getResources().getDrawable(R.drawable.bg_white_button2));
		}
		View rootview = LayoutInflater.from(StudentDetailActivity.this).inflate(R.layout.activity_student_detail_info, null);
		// Shows the popup at the bottom edge with zero x and y offsets.
		mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Posts g_id and s_id to drop the student from the group. On msg "0" it notifies subscribers
	 * and closes this screen. Any other msg shows a failure toast, and a JSON error is only
	 * printed.
	 */
	private void deleteGroupStu() {
		OkHttpUtils
				.post()
				.url(Constant.URL.DELETE_GROUP_STUDENT)
				.addParams("g_id", group_id)
				.addParams("s_id", student_id)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						LogUtils.i("Delete_Group_Student", e.toString());
						Toast.makeText(StudentDetailActivity.this, "操作失败，请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("msg").equals("0")) {
								// Event code 1 lets screens listening on EventBus refresh their
								// student lists before this one finishes.
								EventBus.getDefault().post(new StudentManagmentEvent(1));
								Toast.makeText(StudentDetailActivity.this, "成功将该学生从分组中移除", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(StudentDetailActivity.this, "由于系统原因，操作失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException je) {
							je.printStackTrace();
						}
					}
				});
	}

	/**
	 * Deletes the student for the signed-in teacher, whose id is read from preferences under
	 * "user_id". It handles the reply the same way deleteGroupStu does.
	 */
	private void deleteStu() {
		OkHttpUtils
				.post()
				.url(Constant.URL.DELETE_STUDENT)
				.addParams("t_id", PreferenceUtil.getString(StudentDetailActivity.this, "user_id"))
				.addParams("s_id", student_id)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						LogUtils.i("Delete_student", e.toString());
						Toast.makeText(StudentDetailActivity.this, "删除失败，请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("msg").equals("0")) {
								// Posts the same code 1 as group removal, so subscribers cannot
								// tell the two operations apart.
								EventBus.getDefault().post(new StudentManagmentEvent(1));
								Toast.makeText(StudentDetailActivity.this, "成功删除该学生", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(StudentDetailActivity.this, "由于系统原因，删除失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException je) {
							je.printStackTrace();
						}
					}
				});
	}
}

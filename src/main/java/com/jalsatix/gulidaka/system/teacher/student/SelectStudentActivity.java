/*
 * Lets a teacher tick students from the whole roster for one of three modes, read from the "type"
 * extra: "0" edits a group's members, "1" picks students for a new task and "2" changes a task's
 * students. Startup chains two requests: the group's member ids come first, then the full roster,
 * fetched with the group id stored under "all_student_group_id". Each roster entry is marked
 * selected by mode, given pinyin sort data, sorted and bound to the adapter. The side bar scrolls
 * the list and the search box filters it. Finish either saves group members on the server or posts
 * the chosen ids and names as EditTaskEvents.
 */
package com.jalsatix.gulidaka.system.teacher.student;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.EditGroupNameEvent;
import com.jalsatix.gulidaka.system.event.EditTaskEvent;
import com.jalsatix.gulidaka.system.event.StudentManagmentEvent;
import com.jalsatix.gulidaka.system.teacher.homepage.TaskTchDetailItem;
import com.jalsatix.gulidaka.system.ui.CharacterParser;
import com.jalsatix.gulidaka.system.ui.PinyinComparator;
import com.jalsatix.gulidaka.system.ui.SideBar;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectStudentActivity extends BaseActivity implements
		View.OnClickListener, SideBar.OnTouchingLetterChangedListener, TextWatcher {
	private static final String TAG = "SelectStudentActivity";
	private TextView tv_cancel, tv_finish;
	private EditText et_search;
	private ListView mListView;
	private CharacterParser characterParser;
	private SchoolFriendMemberListAdapter mAdapter;
	private PinyinComparator pinyinComparator;
	private SideBar mSideBar;
	private TextView mDialog;
	/**
	 * type is "0", "1" or "2" as above; is_first_start_activity "0" reseeds the static selection
	 * lists from the extras and resets is_click_finish, while "1" keeps what earlier launches
	 * left.
	 */
	private String group_id = "", type = "", is_first_start_activity = "",
			all_group_id = "";
	/**
	 * Ids each followed by ";", for example "12;15;", sent as the payload of EditTaskEvent "1".
	 */
	private StringBuffer s_id_url = new StringBuffer("");
	/**
	 * Static so it outlives this screen; "1" once finish was pressed in mode 1 or 2, which stops
	 * cancel or back from overwriting the release list on a reopened screen.
	 */
	private static String is_click_finish = "0";
	private ReleaseTaskStuIdList mReleaseTaskStuId;
	private TaskTchDetailItem mTaskTchDetailItem;
	/**
	 * Names of the chosen students joined with ",", sent as EditTaskEvent "2".
	 */
	private String select_student_name = "";
	private List<PersonDto> sortDataList = new ArrayList<PersonDto>();
	/**
	 * Static so a task's selection carries over when the screen is opened again with
	 * is_first_start_activity "1".
	 */
	public static List<String> release_task_select_student_id_list = new ArrayList<String>();
	public static List<String> change_task_select_student_id_list = new ArrayList<String>();
	/**
	 * Ids of the group's current members, filled by the first request and used for mode 0 ticks
	 * and for cancel.
	 */
	private List<String> group_student_id_list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_student);
		// The extras must exist and hold "type" and "is_first_start_activity", since both strings
		// are compared with equals before any null check.
		Bundle bundle = getIntent().getExtras();
		group_id = bundle.getString("group_id");
		// type 0-修改分组学生 1-发布任务选择学生 2-修改任务学生
		type = bundle.getString("type");
		is_first_start_activity = bundle.getString("is_first_start_activity");
		all_group_id = PreferenceUtil.getString(this, "all_student_group_id");
		if (type.equals("1")) {
			mReleaseTaskStuId = (ReleaseTaskStuIdList) bundle
					.getSerializable("releaseTaskStuIdList");
		} else if (type.equals("2")) {
			mTaskTchDetailItem = (TaskTchDetailItem) bundle
					.getSerializable("task_detail_item");
		}
		if (is_first_start_activity.equals("0") && type.equals("1")) {
			release_task_select_student_id_list.clear();
			// The static field now points at the list carried in the extras rather than the one
			// just cleared.
			release_task_select_student_id_list = mReleaseTaskStuId
					.getStudentIdList();
		}
		if (is_first_start_activity.equals("0") && type.equals("2")) {
			change_task_select_student_id_list.clear();
			change_task_select_student_id_list = mTaskTchDetailItem
					.getStudentIdList();
		}
		// A first launch starts with finish not yet pressed, so cancel will reset the release
		// list.
		if (is_first_start_activity.equals("0")) {
			is_click_finish = "0";
		}
		// init must run first: the network callbacks started by initData use the parser,
		// comparator and list view that init sets.
		init();
		initData();
	}

	private void init() {
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		mListView = (ListView) findViewById(R.id.school_friend_member);
		mSideBar = (SideBar) findViewById(R.id.school_friend_sidrbar);
		mDialog = (TextView) findViewById(R.id.school_friend_dialog);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		et_search = (EditText) findViewById(R.id.et_search_student);

		mSideBar.setTextView(mDialog);
		mSideBar.setOnTouchingLetterChangedListener(this);
		tv_cancel.setOnClickListener(this);
		tv_finish.setOnClickListener(this);
		et_search.addTextChangedListener(this);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Before the roster loads the position stays 0 and the list jumps to the top; the adapter
		// returns -1 when no row starts with the touched letter, and then the list does not move.
		int position = 0;
		if (mAdapter != null) {
			position = mAdapter.getPositionForSection(s.charAt(0));
		}
		if (position != -1) {
			mListView.setSelection(position);
		}

	}

	private void initData() {
		getGroupStudentId(group_id);

	}

	private void getGroupStudentId(String group_id) {
		// With an empty group id no request is made, so the roster never loads and mAdapter stays
		// null; search and finish then do nothing.
		if (!group_id.equals("")) {
			OkHttpUtils.post()
					.url(Constant.URL.CHECK_GROUP_STUDENT)
					.addParams("g_id", group_id).build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							LogUtils.i("getGroupStudentId", e.toString());
						}

						@Override
						public void onResponse(String response, int id) {

							try {
								JSONObject jsonObject = new JSONObject(response);
								JSONArray jsonArray = jsonObject.getJSONArray("stuInfo");
								String student_id = null;
								LogUtils.i("123456789", response);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject currentStudent = (JSONObject) jsonArray
											.get(i);
									// 获取“学生详细”数组里对应位置的“s_id”对应值
									student_id = currentStudent.getString(
											"s_id");
									group_student_id_list.add(student_id);
								}
								// The roster is fetched only after the member ids are in, so the
								// mode 0 membership checks see the complete list.
								setStudentCheckBox();
							} catch (JSONException je) {
								je.printStackTrace();
								Toast.makeText(SelectStudentActivity.this, "获取学生列表失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	public void setStudentCheckBox() {
		OkHttpUtils.post()
				.url(Constant.URL.CHECK_GROUP_STUDENT)
				.addParams("g_id", all_group_id).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						LogUtils.i("getAllStudent", e.toString());
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// 获取“stuInfo”数组
							JSONArray jsonArray = jsonObject.getJSONArray("stuInfo");

							LogUtils.i(TAG, "ALL students: response: " + response);
							for (int i = 0; i < jsonArray.length(); i++) {
								// 获取“stuInfo”数组中的JSONOject
								JSONObject currentStudent = (JSONObject) jsonArray
										.get(i);
								PersonDto student = new PersonDto();
								student.setHead_url(currentStudent
										.getString("head_logo"));
								student.setStudentId(currentStudent.getString(
										"s_id"));
								// The selected flag comes from group membership in mode 0, the
								// release list in mode 1 and the change list in mode 2; on a
								// reopened screen mode 0 has no branch and the flag is left as
								// PersonDto sets it.
								if (is_first_start_activity.equals("0")) {
									if (type.equals("0")) {
										if (group_student_id_list
												.contains(currentStudent.getString(
														"s_id"))) {
											student.setSelect(true);
										} else {
											student.setSelect(false);
										}
									} else if (type.equals("2")) {
										if (change_task_select_student_id_list
												.contains(currentStudent.getString(
														"s_id"))) {
											student.setSelect(true);
										} else {
											student.setSelect(false);
										}
									} else if (type.equals("1")) {
										if (release_task_select_student_id_list
												.contains(currentStudent.getString(
														"s_id"))) {
											student.setSelect(true);
										} else {
											student.setSelect(false);
										}
									}
								} else if (is_first_start_activity.equals("1")) {
									if (type.equals("1")) {
										if (release_task_select_student_id_list
												.contains(currentStudent.getString(
														"s_id"))) {
											student.setSelect(true);
										} else {
											student.setSelect(false);
										}
									} else if (type.equals("2")) {
										if (change_task_select_student_id_list
												.contains(currentStudent.getString(
														"s_id"))) {
											student.setSelect(true);
										} else {
											student.setSelect(false);
										}
									}
								}
								student.setName(currentStudent.getString(
										"s_name"));
								sortDataList.add(student);
							}
							// fillData has to run here: it sets the sort letters and the
							// abbreviation that filterData searches.
							fillData(sortDataList);
							Collections.sort(sortDataList,
									pinyinComparator);
							// Built once per load; a non-null adapter is what tells filterData and
							// the finish button that the roster is ready.
							mAdapter = new SchoolFriendMemberListAdapter(
									SelectStudentActivity.this,
									sortDataList);
							mListView.setAdapter(mAdapter);

						} catch (JSONException je) {
							je.printStackTrace();
							Toast.makeText(SelectStudentActivity.this, "获取学生列表失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		filterData(s.toString(), sortDataList);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void filterData(String filterStr, List<PersonDto> list) {
		// 学生列表尚未加载完成
		if (mAdapter == null) {
			return;
		}
		List<PersonDto> filterDateList = new ArrayList<PersonDto>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty query shows the whole list again, re-sorted in place.
			filterDateList = list;
		} else {
			filterDateList.clear();
			for (PersonDto sortModel : list) {
				String name = sortModel.getName();
				String suoxie = sortModel.getSuoxie();

				// A row matches when the query is inside the name, inside the abbreviation, or
				// begins the full pinyin spelling; for example "zh" matches any name whose
				// spelling starts with "zh".
				if (name.indexOf(filterStr.toString()) != -1
						|| suoxie.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
						filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		Collections.sort(filterDateList, pinyinComparator);
		mAdapter.updateListView(filterDateList);
	}

	/**
	 * 设置拼音缩写和排序字母
	 */
	private void fillData(List<PersonDto> list) {
		for (PersonDto cUserInfoDto : list) {
			// Null entries and entries without a name are skipped and keep no sort letter.
			if (cUserInfoDto != null && cUserInfoDto.getName() != null) {
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(cUserInfoDto.getName());
				String suoxie = CharacterParser.getFirstSpell(cUserInfoDto.getName());
				cUserInfoDto.setSuoxie(suoxie);
				// The first pinyin character, upper-cased; an empty spelling would make substring
				// throw.
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 如果是老师，先找到老师，然后设置排序为☆
				if ("1".equals(cUserInfoDto.getUtype())) {// 找到老师
					cUserInfoDto.setSortLetters("☆");
				} else if (sortString.matches("[A-Z]")) {
					cUserInfoDto.setSortLetters(sortString);
				} else {
					cUserInfoDto.setSortLetters("#");
				}
			}
		}
	}

	private void selectStudent() {
		String url = Constant.URL.EDIT_GROUP_STUDENT;
		// The selection is read from the adapter's list, so ticks made while a filter was active
		// are included.
		List<PersonDto> studentList = mAdapter.getSendList();
		int selectStudent = 0;
		String s_id = "";
		for (int i = 0; i < studentList.size(); i++) {
			if (studentList.get(i).isSelect()) {
				selectStudent++;
				s_id = s_id + studentList.get(i).getStudentId() + ";";
			}
		}
		// With nothing ticked only a toast is shown and no request is sent.
		if (selectStudent == 0) {
			Toast.makeText(this, "请至少选择一位学生", Toast.LENGTH_SHORT).show();
		} else {
			OkHttpUtils.post().url(url).addParams("g_id", group_id).addParams("s_ids", s_id).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					LogUtils.i("editGroupStudent", e.toString());
				}

				@Override
				public void onResponse(String response, int id) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String message = jsonObject.getString("msg");

						// A msg of "0" counts as success: other screens are told to refresh
						// through the two events and this one closes; any other value keeps the
						// screen open.
						if (message.equals("0")) {
							EventBus.getDefault().post(
									new StudentManagmentEvent(1));
							EventBus.getDefault().post(
									new EditGroupNameEvent());

							Toast.makeText(SelectStudentActivity.this, "修改分组学生成功",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(SelectStudentActivity.this, "由于系统原因，操作失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void releaseTaskSelectStudent() {
		List<PersonDto> studentList = mAdapter.getSendList();
		int selectStudent = 0;
		// The static list is rebuilt from the current ticks so that reopening the screen shows
		// exactly these students.
		release_task_select_student_id_list.clear();
		for (int i = 0; i < studentList.size(); i++) {
			if (studentList.get(i).isSelect()) {
				selectStudent++;
				LogUtils.d(TAG, "get selected stu id is : " + studentList.get(i).getStudentId());
				s_id_url.append(studentList.get(i).getStudentId() + ";");
				LogUtils.d(TAG, "get selected stu id is after append : " + s_id_url.toString());
				release_task_select_student_id_list.add(studentList.get(i)
						.getStudentId());
				select_student_name = select_student_name
						+ studentList.get(i).getName() + "" + ",";
			}
		}
		if (selectStudent == 0) {
			Toast.makeText(this, "请至少选择一位学生", Toast.LENGTH_SHORT).show();
		} else {
			// Drops the trailing comma, so "A,B," becomes "A,B".
			select_student_name = select_student_name.substring(0,
					select_student_name.length() - 1);
			// EditTaskEvent tag "1" carries the ids and tag "2" the names;
			// SelectTaskDifficultActivity uses tag "0" for the difficulty.
			EventBus.getDefault()
					.post(new EditTaskEvent("1", s_id_url.toString()));
			EventBus.getDefault().post(
					new EditTaskEvent("2", select_student_name));
			finish();
		}
	}

	private void chagneTaskSelectStudent() {
		List<PersonDto> studentList = mAdapter.getSendList();
		int selectStudent = 0;
		// The same flow as releaseTaskSelectStudent, but it refills the change-task list instead.
		change_task_select_student_id_list.clear();
		for (int i = 0; i < studentList.size(); i++) {
			if (studentList.get(i).isSelect()) {
				selectStudent++;
				LogUtils.d(TAG, "get selected stu id is : " + studentList.get(i).getStudentId());
				LogUtils.d(TAG, "get selected stu id is before append : " + s_id_url.toString());
				s_id_url.append(studentList.get(i).getStudentId() + ";");
				LogUtils.d(TAG, "get selected stu id is after append : " + s_id_url.toString());
				change_task_select_student_id_list.add(studentList.get(i)
						.getStudentId());
				select_student_name = select_student_name
						+ studentList.get(i).getName() + "" + ",";
			}
		}
		if (selectStudent == 0) {
			Toast.makeText(this, "请至少选择一位学生", Toast.LENGTH_SHORT).show();
		} else {
			select_student_name = select_student_name.substring(0,
					select_student_name.length() - 1);
			EventBus.getDefault()
					.post(new EditTaskEvent("1", s_id_url.toString()));
			EventBus.getDefault().post(
					new EditTaskEvent("2", select_student_name));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel:
				// 返回
				if (is_first_start_activity.equals("0")) {
					release_task_select_student_id_list.clear();
					release_task_select_student_id_list = group_student_id_list;
				} else if (is_first_start_activity.equals("1")
						&& is_click_finish.equals("0")) {
					release_task_select_student_id_list.clear();
					release_task_select_student_id_list = group_student_id_list;
				}
				finish();
				break;
			case R.id.tv_finish:
				// 完成
				// 学生列表尚未加载完成
				if (mAdapter == null) {
					break;
				}
				if (type.equals("0")) {
					selectStudent();
				} else if (type.equals("1")) {
					// 选择学生按完成键
					is_click_finish = "1";
					releaseTaskSelectStudent();
				} else if (type.equals("2")) {
					// 修改任务学生
					is_click_finish = "1";
					chagneTaskSelectStudent();
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// 监听键盘事件,若点返回键，返回上一页
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (is_first_start_activity.equals("0")) {
				release_task_select_student_id_list.clear();
				release_task_select_student_id_list = group_student_id_list;
			} else if (is_first_start_activity.equals("1")
					&& is_click_finish.equals("0")) {
				release_task_select_student_id_list.clear();
				release_task_select_student_id_list = group_student_id_list;
			}
			finish();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}

/*
 * Shows one student's results for one task on a month calendar and exports them as an .xls report.
 * onCreate reads task_id and student_id from the intent, binds the views, then posts both ids to
 * the server. The response callback fills the name fields and derives the report name, parses each
 * result into resultsMap keyed by date, and groups it per month through fillMap into
 * finalResultMap for MonthDateView. It also sums the totals shown as hours, minutes, average and
 * score. The export button writes exportData through ExcelUtils after a storage permission check,
 * and the open button launches the file path that export, or an earlier existing report, recorded.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.BaseActivity;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.ui.MonthDateView;
import com.jalsatix.gulidaka.system.utils.DateUtils;
import com.jalsatix.gulidaka.system.utils.ExcelUtils;
import com.jalsatix.gulidaka.system.utils.IntentUtils;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kr.co.namee.permissiongen.PermissionGen;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exported, export_excel_path and the two button states move together: updateUI reads Exported,
 * and showExcel treats an empty path as nothing to open.
 */
public class CalendarTaskAchievementActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "CalendarTaskAchievement";
    private ImageView iv_back;
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_title;
    private TextView tv_date;
    private TextView tv_today;
    private MonthDateView monthDateView;
    private Button bt_export;
    private Button bt_open_excel;
    /**
     * Set true after a write or when setExcelName finds the report already on disk; no code here
     * sets it back to false.
     */
    private boolean Exported = false;

    private String export_excel_name = "";
    private String export_excel_path = "";
    private String task_id;
    private String student_id;

    /**
     * These three totals are only ever added to in onResponse, one step per resultInf entry;
     * totalTime and totaldays are counted in minutes and days.
     */
    private int totaldays = 0;
    private int totalTime = 0;
    private int totalScore = 0;

    private TextView tv_hour;
    private TextView tv_minute;
    private TextView tv_average;
    private TextView tv_score;
    private TextView tv_student_name;

    /**
     * TreeMap keyed by the parsed finish date, so fillMap walks results in date order; two entries
     * with the same date leave only the later one here, while exportData keeps both.
     */
    private Map<Date, CalendarTaskResultItem> resultsMap = new TreeMap<>();
    /**
     * Every entry in server order; this list, not resultsMap, is what goes into the spreadsheet.
     */
    private List<CalendarTaskResultItem> exportData = new ArrayList<>();
    /**
     * One Date per month between s_date and e_date, from DateUtils.getMonthSpace; fillMap uses
     * these as the keys of finalResultMap.
     */
    private List<Date> monthSpaceList = new ArrayList<>();
    private Map<Date, List<CalendarTaskResultItem>> finalResultMap = new TreeMap<>();
    /**
     * Index 0 holds the start date and index 1 the end date, added in that order before being
     * passed to the calendar.
     */
    private List<Date> startEndDates = new ArrayList<>();

    private String student_name;
    private String teacher_name;
    private String student_phone;
    private String task_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before initData, which posts them as task_id and s_id.
        task_id = getIntent().getStringExtra("task_id");
        student_id = getIntent().getStringExtra("student_id");
        setContentView(R.layout.student_activity_task_achievement);
        // initView must run before initData because the response callback writes to the bound
        // views.
        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        monthDateView = (MonthDateView) findViewById(R.id.monthDateView);
        tv_date = (TextView) findViewById(R.id.date_text);
        tv_today = (TextView) findViewById(R.id.tv_today);
        monthDateView.setTextView(tv_date);

        tv_hour = (TextView) findViewById(R.id.tv_hour);
        tv_minute = (TextView) findViewById(R.id.tv_minute);
        tv_average = (TextView) findViewById(R.id.tv_average);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_student_name = (TextView) findViewById(R.id.tv_student_name);
        bt_export = (Button) findViewById(R.id.bt_export);
        bt_open_excel = (Button) findViewById(R.id.bt_open_excel);
        setListeners();
    }

    private void setListeners() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDateView.onLeftClick();
            }
        });
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDateView.onRightClick();
            }
        });
        tv_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDateView.setTodayToView();
            }
        });

        bt_export.setOnClickListener(this);
        bt_open_excel.setOnClickListener(this);
    }

    /**
     * Only msg "0" is processed; "1" shows a failure toast and any other value is ignored. A
     * missing key throws JSONException, which is caught and printed, so processing stops there and
     * leaves later fields and views unset.
     */
    private void initData() {
        OkHttpUtils
                .post()
                .url(Constant.URL.GET_TEACHER_STUDENT_TASK_ACHIEVEMENT)
                .addParams("task_id", task_id)
                .addParams("s_id", student_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG, "failed to get data: " + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.d(TAG, "response:" + response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            if ("0".equals(msg)) {
                                String start_date = jsonObject.getString("s_date");
                                String end_date = jsonObject.getString("e_date");

                                student_name = jsonObject.getString("s_name");
                                teacher_name = jsonObject.getString("t_name");
                                student_phone = jsonObject.getString("s_phone");
                                task_title = jsonObject.getString("task_name");
                                // setExcelName reads the four names just assigned, so it must come
                                // after them.
                                setExcelName();
                                tv_title.setText(task_title);
                                tv_student_name.setText(student_name);

                                monthSpaceList = DateUtils.getMonthSpace(start_date, end_date);
                                startEndDates.add(DateUtils.getFormatDate(start_date));
                                startEndDates.add(DateUtils.getFormatDate(end_date));
                                monthDateView.setStartEndDates(startEndDates);
                                LogUtils.d(TAG, "monthList: " + monthSpaceList.toString());

                                JSONArray results = jsonObject.getJSONArray("resultInf");
                                int size = results.length();
                                // With no entries resultsMap stays empty, fillMap adds nothing,
                                // and the calendar receives an empty finalResultMap.
                                if (size == 0) {
                                    tv_hour.setText("0");
                                    tv_minute.setText("0");
                                    tv_average.setText("0");
                                    tv_score.setText("0");
                                    fillMap();
                                    monthDateView.setFinalResultMap(finalResultMap);
                                    monthDateView.invalidate();
                                } else {
                                    // Parses each entry's "date" into the Date key of resultsMap.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                    for (int i = 0; i < size; i++) {
                                        CalendarTaskResultItem temp = new CalendarTaskResultItem();
                                        JSONObject currentRes = results.getJSONObject(i);
                                        temp.setTask_res_id(currentRes.getString("task_res_id"));
                                        temp.setFinish_date(currentRes.getString("date"));
                                        temp.setSelf_score(currentRes.getInt("score"));
                                        temp.setTotal_minutes(currentRes.getInt("time"));
                                        temp.setTeacher_score(currentRes.getInt("tch_score"));
                                        temp.setTeacher_comment(currentRes.getString("tch_comment"));
                                        temp.setStudent_comments(currentRes.getString("comments"));
                                        temp.setRank(currentRes.getInt("clock_rank"));
                                        // A day counts when it has minutes or a non-negative self
                                        // score; for example time 0 with score -1 is not counted,
                                        // yet that -1 is still added to totalScore below.
                                        if (temp.getTotal_minutes() > 0 || temp.getSelf_score() >= 0) {
                                            totaldays++;
                                        }
                                        totalTime += temp.getTotal_minutes();
                                        totalScore += temp.getSelf_score();

                                        Date keyDate = DateUtils.getFormatDate(temp.getFinish_date(), format);
                                        exportData.add(temp);
                                        resultsMap.put(keyDate, temp);
                                    }
                                    fillMap();
                                    monthDateView.setFinalResultMap(finalResultMap);
                                    monthDateView.invalidate();
                                    // Example: totalTime 135 gives 135 / 60 = 2 hours and 135 % 60
                                    // = 15 minutes.
                                    tv_hour.setText("" + totalTime / 60);
                                    tv_minute.setText("" + totalTime % 60);
                                    if (totaldays != 0) {
                                        // Integer division: 135 minutes over 2 days shows 67.
                                        tv_average.setText("" + (totalTime / totaldays));
                                        // The self score is halved and then averaged: totalScore
                                        // 17 over 2 days gives 17 * 0.5 / 2 = 4.25, shown as
                                        // "4.25".
                                        tv_score.setText(String.format("%.2f", totalScore * 0.5 / totaldays));
                                    } else {
                                        tv_average.setText("0");
                                        tv_score.setText("0");
                                    }

                                }

                            } else if ("1".equals(msg)) {
                                Toast.makeText(CalendarTaskAchievementActivity.this, "获取任务完成情况失败", Toast.LENGTH_SHORT).show();
                                LogUtils.d(TAG, "获取任务完成情况失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * For each month in monthSpaceList, collects the results dated in that month; a month without
     * results still gets an empty list, so every month has a key. Results outside those months are
     * left out, and nothing happens at all when resultsMap is empty.
     */
    private void fillMap() {
        if (!resultsMap.isEmpty()) {
            Set<Date> keyDateSet = resultsMap.keySet();
            Date currentDate = new Date();
            //store objects of each month
            List<CalendarTaskResultItem> containerList = new ArrayList<>();
            boolean put = false;
            int size = monthSpaceList.size();
            for (int i = 0; i < size; i++) {
                containerList = new ArrayList<>();
                currentDate = monthSpaceList.get(i);
                for (Date date : keyDateSet) {
                    if (DateUtils.inSameMonth(date, currentDate)) {
                        containerList.add(resultsMap.get(date));
                    }
                }
                if (containerList.size() > 0) {
                    put = true;
                }
                // put is cleared after each month so one month with results does not mark the
                // next.
                if (put) {
                    finalResultMap.put(currentDate, containerList);
                    put = false;
                } else {
                    ArrayList<CalendarTaskResultItem> noneList = new ArrayList<>();
                    finalResultMap.put(currentDate, noneList);
                }
            }
            LogUtils.d(TAG, "fenzu::" + finalResultMap.toString());
        }
    }

    /**
     * Writes all results to the report file, asking first when a file of that name already exists.
     * Without storage permission it only asks for it; onRequestPermissionsResult exports once granted.
     */
    private void doExport() {
        // Request code 100 matches the check in onRequestPermissionsResult, which calls this
        // method again once access is granted.
        PermissionGen.needPermission(this, 100, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE});
        // Without write access the export stops here and resumes from the permission callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        String[] colNames = {"日期", "完成时间/min", "个人评分/分", "老师评分/分", "老师评语", "个人留言", "打卡排名"};
        LogUtils.d(TAG, "export data: " + exportData.toString());
        //judge if excel exists
        if (fileExist(export_excel_name)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("该文件已存在,是否覆盖?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The file is initialised with the column headers before the rows are
                            // written.
                            ExcelUtils.initExcel(getFilePath(export_excel_name), colNames);
                            ExcelUtils.writeDataToExcel(CalendarTaskAchievementActivity.this, getFilePath(export_excel_name), exportData);
                            // The path is recorded only after writing, so showExcel stays blocked
                            // until a write happens or setExcelName finds an existing file.
                            export_excel_path = getFilePath(export_excel_name);
                            Exported = true;
                            updateUI();
                            Toast.makeText(CalendarTaskAchievementActivity.this, "保存成功!\n保存路径为：" + export_excel_path, Toast.LENGTH_LONG).show();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).show();
        } else {
            ExcelUtils.initExcel(getFilePath(export_excel_name), colNames);
            ExcelUtils.writeDataToExcel(CalendarTaskAchievementActivity.this, getFilePath(export_excel_name), exportData);
            export_excel_path = getFilePath(export_excel_name);
            Exported = true;
            updateUI();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            doExport();
        }
    }

    /**
     * An empty path means no report has been written or found yet.
     */
    private void showExcel() {
        if (export_excel_path == "") {
            Toast.makeText(this, "您还没导出文件!", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = IntentUtils.getExcelFileIntent(this, export_excel_path);
            startActivity(intent);
        }
    }

    /**
     * Returns false for a null or empty name; otherwise it checks external storage + REPORT_FOLDER
     * + "/" + name + ".xls" and creates the folder first if needed.
     */
    private boolean fileExist(String fileName) {
        boolean result = false;
        if (fileName == null || fileName.length() == 0) {
            result = false;
        } else {
            File appDir = new File(Environment.getExternalStorageDirectory() + Constant.FOLDER.REPORT_FOLDER);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            String file_name = appDir.getPath() + "/" + fileName + ".xls";
            File file = new File(file_name);
            if (file.exists()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Joins REPORT_FOLDER and the name with no separator, so the folder constant's own ending
     * decides how they meet.
     */
    private String getFilePath(String fileName) {
        return Environment.getExternalStorageDirectory() + Constant.FOLDER.REPORT_FOLDER + fileName + ".xls";
    }

    /**
     * Builds student-title-teacher-phone, keeping the first six characters of the title and the
     * last four of the phone, with slashes and backslashes replaced by underscores so the name
     * stays one path segment. A phone shorter than four characters makes substring throw
     * StringIndexOutOfBoundsException, which the JSONException catch does not handle.
     */
    private void setExcelName() {
        String tempTaskName;
        if (task_title.length() <= 6) {
            tempTaskName = task_title;
        } else {
            tempTaskName = task_title.substring(0, 6);
        }
        export_excel_name = (student_name + "-" + tempTaskName + "-" + teacher_name + "-" + student_phone.substring(student_phone.length() - 4, student_phone.length()))
                .replace('/', '_').replace('\\', '_');
        LogUtils.d(TAG, "export_excel_name:+" + export_excel_name);

        // A report left from an earlier run switches the buttons to the exported state, and open
        // then uses that file.
        if (fileExist(export_excel_name)) {
            Exported = true;
            export_excel_path = getFilePath(export_excel_name);
            updateUI();
            LogUtils.d(TAG, "update success");
        }
    }

    /**
     * Switches the export label between first export and re-export, and sets whether the open
     * button is clickable.
     */
    private void updateUI() {
        if (Exported) {
            bt_export.setText("重新导出");
            bt_open_excel.setClickable(true);
        } else {
            bt_export.setText("导出");
            bt_open_excel.setClickable(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_export:
                doExport();
                break;
            case R.id.bt_open_excel:
                showExcel();
            default:
                break;
        }
    }
}

/*
 * Shows a student's teacher records in a RecyclerView and lets the user delete one through a long
 * press. onBindViewHolder fills each row from the shared list and attaches a long-click that opens
 * a bottom popup. The popup's delete button asks for confirmation in an AlertDialog, and
 * confirming sends a POST with the teacher id and the stored user id. The item is removed from the
 * list and the adapter refreshed only when the server answers with msg "0". While the popup is up
 * the host Activity's window is dimmed, and the popup's dismiss listener restores it.
 */
package com.jalsatix.gulidaka.system.student.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.callback.ResultStringCallBack;
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.ui.MLRoundedImageView;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTeacherRecAdapter extends RecyclerView.Adapter<NewTeacherRecAdapter.MyViewHolder> {

    private static final String TAG = "NewTeacherAdapter";
    /**
     * Replaced in the constructor by the caller's own list reference, so a removal after a
     * successful delete also changes the list the caller holds.
     */
    private ArrayList<NewTeacherListItem> mNewTeacherList = new ArrayList<>();
    /**
     * Must be an Activity, because the popup code casts it to Activity to dim the window; any
     * other Context fails there with ClassCastException.
     */
    private Context mContext;

    public NewTeacherRecAdapter(Context context, ArrayList<NewTeacherListItem> newTeacherList) {
        mContext = context;
        mNewTeacherList = newTeacherList;
    }

    @Override
    public int getItemCount() {
        return mNewTeacherList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The item is captured rather than the position, so the long-click deletes the teacher
        // shown when this row was bound even if the list later shifts.
        final NewTeacherListItem st = mNewTeacherList.get(position);
        holder.bindData(st);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopUpWindow(st);
                return false;
            }
        });
    }

    private void showPopUpWindow(final NewTeacherListItem teacher) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_delete_record, null);
        // The last argument makes the popup focusable from the start, so it takes key and touch
        // input away from the list while open.
        final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setFocusable(true);   //设置可以获得焦点
        // A non-null background lets a focusable PopupWindow close on an outside touch or the back
        // key, and those closes still run the dismiss listener below.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置popupwindow背景半透明
        // 设置popupwindow屏幕透明度
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        // Alpha 0.6 dims the whole Activity window behind the popup; it stays dimmed until the
        // dismiss listener sets it back to 1.
        lp.alpha = 0.6f;
        ((Activity) mContext).getWindow().setAttributes(lp);
        // 监听popupwindow取消
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                lp.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(lp);
            }
        });
        Button bt_delete_record = (Button) contentView.findViewById(R.id.bt_delete_record);
        Button bt_cancel = (Button) contentView.findViewById(R.id.bt_cancel);
        bt_delete_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext).setTitle("警告")
                        .setMessage("删除该记录？")
                        .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtils.d(TAG, "D 确定");
                                // This only starts the request; the list changes later in its
                                // callback, while the popup is dismissed right away whatever the
                                // outcome.
                                removeTeacher(teacher);
                                mPopWindow.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.d(TAG, "D 取消");
                        mPopWindow.dismiss();
                    }
                }).show();

            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        // 设置好参数之后再show
        View rootview = LayoutInflater.from(mContext).inflate(R.layout.activity_new_student, null);
        // Gravity.BOTTOM with zero offsets places the full-width popup flush with the bottom edge.
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    private void removeTeacher(final NewTeacherListItem teacher) {
        // The student id is read from preferences under "user_id" and sent as s_id, with the
        // teacher's id sent as t_id.
        String studentId = PreferenceUtil.getString(mContext, "user_id");
        String teacherId = teacher.getId();
        OkHttpUtils
                .post()
                .url(Constant.URL.DEL_APPLIED_TEACHER_RECORD)
                .addParams("t_id", teacherId)
                .addParams("s_id", studentId)
                .build()
                .execute(new ResultStringCallBack(){

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network and HTTP failures land here and leave the list untouched.
                        LogUtils.e("DELETE TEACHER ", "delete teacher list failed for: " + e.toString() );
                        Toast.makeText(mContext, "删除记录失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            String msg = resultObj.getString("msg");
                            // Only msg "0" counts as success; "1" shows a failure toast, and any
                            // other value does nothing, leaving the list as it was.
                            if ("0".equals(msg)) {
                                Toast.makeText(mContext, "删除记录成功", Toast.LENGTH_SHORT).show();
                                // ArrayList.remove(Object) drops the first element equal to the
                                // captured item; notifyDataSetChanged then rebinds every row
                                // instead of animating the single removal.
                                mNewTeacherList.remove(teacher);
                                notifyDataSetChanged();
                            } else if ("1".equals(msg)) {
                                Toast.makeText(mContext, "删除记录失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                            Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to RecyclerView.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                mContext).inflate(R.layout.new_teacher_item,
                parent, false));
        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private MLRoundedImageView teacher_head;
        private TextView teacher_name;
        private TextView teacher_info;
        private TextView tv_status;

        public MyViewHolder(View itemView) {
            super(itemView);
            teacher_head = (MLRoundedImageView) itemView
                    .findViewById(R.id.iv_student_head);
            teacher_name = (TextView) itemView
                    .findViewById(R.id.tv_student_name);
            teacher_info = (TextView) itemView
                    .findViewById(R.id.tv_student_signature);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
        }

        private void bindData(NewTeacherListItem newTeacher) {
            // The item's head_url is appended to BASE_URL as is; for example, a head_url of
            // "upload/a.jpg" loads BASE_URL followed by "upload/a.jpg".
            String picUrl = Constant.URL.BASE_URL + newTeacher.getHead_url();
            Glide.with(mContext)
                    .load(picUrl)
                    .asBitmap()
                    .into(teacher_head);
            teacher_name.setText(newTeacher.getName());
            teacher_info.setText(newTeacher.getInfo());
            setStatus(newTeacher.getStatus());
        }

        /**
         * Maps the status code to a label: 0 is applying, 1 is added, 2 is deleted and 3 is not
         * yet agreed. For any other value the text is not set, so a recycled holder keeps the
         * label of the item it showed before.
         */
        private void setStatus(int status) {
            switch (status) {
                case 0:
                    tv_status.setText("正在申请");
                    break;
                case 1:
                    tv_status.setText("已添加");
                    break;
                case 2:
                    tv_status.setText("已删除");
                    break;
                case 3:
                    tv_status.setText("还未同意");
                default:
                    break;
            }
        }
    }
}

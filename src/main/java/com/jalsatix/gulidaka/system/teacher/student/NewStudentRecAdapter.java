/*
 * Shows student applications in a RecyclerView and lets the user accept or delete each one through
 * the server. Each row shows an avatar loaded with Glide, a name, a signature and, chosen by the
 * item's status string, either a receive button or a label. Tapping receive posts to the
 * handle-apply URL and, on success, switches the row to the added label and marks the item "1". A
 * long press opens a bottom popup whose delete button posts to the delete-apply URL and removes
 * the item on success; because the list is the caller's own, that removal also changes the
 * activity's list.
 */
package com.jalsatix.gulidaka.system.teacher.student;

import android.app.Activity;
import android.content.Context;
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
import com.jalsatix.gulidaka.system.constant.Constant;
import com.jalsatix.gulidaka.system.event.StudentManagmentEvent;
import com.jalsatix.gulidaka.system.ui.MLRoundedImageView;
import com.jalsatix.gulidaka.system.utils.LogUtils;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NewStudentRecAdapter extends RecyclerView.Adapter<NewStudentRecAdapter.MyViewHolder> {
    private ArrayList<ChildGroupItem> mNewStudentList = new ArrayList<ChildGroupItem>();
    /**
     * showPopUpWindow casts this to Activity to dim its window, so the adapter must be built with
     * an Activity context.
     */
    private Context mContext;

    public NewStudentRecAdapter(Context context, ArrayList<ChildGroupItem> newStudentList){
        mContext = context;
        mNewStudentList = newStudentList;
    }


    @Override
    public int getItemCount() {
        return mNewStudentList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        ChildGroupItem st = mNewStudentList.get(position);
        holder.bindData(st);
        // Rebinds the receive listener on every bind so a reused holder acts on the item at its
        // current position.
        holder.isClickReceive(position);

        /**
         * 功能：在长按监听回调中，弹出删除学生申请提示
         */
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                //弹出popupwindow，提示是否删除申请记录
                showPopUpWindow(position);
                // Returning false leaves the long press unconsumed, so the view's default
                // long-press handling can still run.
                return false;
            }
        });
    }

    private void showPopUpWindow(final int position){
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_delete_record, null);
        // The last argument makes the popup focusable, so touches and the back key go to the popup
        // while it is shown.
        final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        //设置焦点
        mPopWindow.setFocusable(true);
        //点击除 pop 弹窗以外的地方关闭弹窗
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置屏幕透明度
        WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
        // Dims the activity window to 60% while the popup is open; the dismiss listener below sets
        // it back, and it fires however the popup closes, including through the delete and cancel
        // buttons.
        lp.alpha = 0.6f;
        ((Activity)mContext).getWindow().setAttributes(lp);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reads the window attributes again instead of reusing the outer lp, then restores
                // full opacity with 1.0.
                WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
                lp.alpha = 1.0f;
                ((Activity)mContext).getWindow().setAttributes(lp);
            }
        });

        //绑定视图功能
        Button bt_delete_record = (Button)contentView.findViewById(R.id.bt_delete_record);
        Button bt_cancel = (Button)contentView.findViewById(R.id.bt_cancel);
        bt_delete_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * 功能：点击删除申请记录，实现删除 student 申请
                 */
                final ChildGroupItem item = mNewStudentList.get(position);
                OkHttpUtils.post()
                        .url(Constant.URL.DELETE_STUDENT_APPLY)
                        .addParams("t_id", PreferenceUtil.getString(mContext, "user_id"))
                        .addParams("s_id", item.getStudent_id())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.i("DeleteStudentApply", e.toString());
                                // By the time this runs the popup is already closed, and the list
                                // is left untouched.
                                Toast.makeText(mContext, "删除失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try{
                                    JSONObject jsonObject = new JSONObject(response);
                                    String msg = jsonObject.getString("msg");
                                    // Only "0" removes the row; notifyDataSetChanged then rebinds
                                    // every remaining row, which also refreshes the positions
                                    // their listeners captured.
                                    if (msg.equals("0")){
                                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                                        mNewStudentList.remove(item);
                                        notifyDataSetChanged();
                                    }else{
                                        Toast.makeText(mContext, "由于系统原因，删除失败", Toast.LENGTH_SHORT).show();
                                    }
                                }catch (JSONException je){
                                    // A malformed reply is only logged, with no toast, and the row
                                    // stays.
                                    je.printStackTrace();
                                }
                            }
                        });
                // Dismiss runs right after the request is queued, not when the reply arrives, so
                // the window is undimmed before any result toast appears.
                mPopWindow.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindow.dismiss();
            }
        });
        // The popup is placed against the bottom edge with no offset, using a newly inflated copy
        // of the activity layout as the anchor view.
        View rootview = LayoutInflater.from(mContext).inflate(R.layout.activity_new_student, null);
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.new_student_item, parent, false));
        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        /**
         * Rounded image view that receives the Glide-loaded avatar bitmap.
         */
        private MLRoundedImageView student_head;
        private TextView student_name,
                student_signature,
                receive,    //接收学生添加的申请
                add;    //学生被接收已添加到班级

        public MyViewHolder(View itemView) {
            super(itemView);
            student_head = (MLRoundedImageView)itemView.findViewById(R.id.iv_student_head);
            student_name = (TextView)itemView.findViewById(R.id.tv_student_name);
            student_signature = (TextView)itemView.findViewById(R.id.tv_student_signature);
            receive = (TextView)itemView.findViewById(R.id.tv_receive);
            add = (TextView)itemView.findViewById(R.id.tv_add);
        }

        private void bindData(ChildGroupItem newStudent){
            // The URL is plain string concatenation of BASE_URL and the stored path, with no
            // separator added between them.
            Glide.with(mContext).load(Constant.URL.BASE_URL + newStudent.getStudent_head_url()).asBitmap().into(student_head);
            student_name.setText(newStudent.getName());
            student_signature.setText(newStudent.getSignature());
            // getStatus must not be null here, since equals is called on it. "1" and "2" both hide
            // receive and reuse the add label with different text, while "0" shows only receive;
            // any other value changes neither view, so a recycled row keeps whatever visibility
            // and text it had before.
            if (newStudent.getStatus().equals("1")){
                receive.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);
                add.setText("已添加");
            }else if (newStudent.getStatus().equals("0")){
                receive.setVisibility(View.VISIBLE);
                add.setVisibility(View.GONE);
            }else if (newStudent.getStatus().equals("2")){
                receive.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);
                add.setText("已删除");
            }
        }

        /**
         * 功能：实现点击后台学生的添加请求，有后台返回
         * @param position
         */
        private void isClickReceive(final int position){
            receive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击添加请求
                    final ChildGroupItem item = mNewStudentList.get(position);
                    OkHttpUtils.post()
                            .url(Constant.URL.HANDLE_STUDENT_APPLY)
                            .addParams("t_id", PreferenceUtil.getString(mContext, "user_id"))
                            .addParams("s_id", item.getStudent_id())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // Failure is only logged; the row keeps its receive button so
                                    // it can be tapped again.
                                    LogUtils.i("HandleStudentApply", e.toString());
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    try{
                                        JSONObject jsonObject = new JSONObject(response);
                                        String msg = jsonObject.getString("msg");
                                        if (msg.equals("0")){
                                            //由后台返回、接收后返回已添加
                                            receive.setVisibility(View.GONE);
                                            add.setVisibility(View.VISIBLE);
                                            add.setText("已添加");
                                            item.setStatus("1");
                                            // Posts code 1, the same code NewGroupActivity posts
                                            // after creating a group, so subscribers to
                                            // StudentManagmentEvent get the same signal.
                                            EventBus.getDefault().post(new StudentManagmentEvent(1));
                                            Toast.makeText(mContext, "成功添加学生", Toast.LENGTH_SHORT).show();
                                        }else{
                                            // Any msg other than "0" leaves the row and its status
                                            // unchanged, so the user can tap receive again.
                                            Toast.makeText(mContext, "由于系统原因，添加学生失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }catch (JSONException je){
                                        je.printStackTrace();
                                    }
                                }
                            });
                }
            });

        }

    }
}

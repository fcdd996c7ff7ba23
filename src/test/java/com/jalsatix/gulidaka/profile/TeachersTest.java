package com.jalsatix.gulidaka.profile;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.event.NewTeacherEvent;
import com.jalsatix.gulidaka.system.student.me.TeacherInfoActivity;

import org.junit.Test;

import java.time.LocalDate;

import de.greenrobot.event.EventBus;
import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TeachersTest extends ProfileBase {

    static Activity management(Activity host) {
        host.findViewById(R.id.rl_teacher_management).performClick();
        return next(host);
    }

    /** From the management screen: new teachers, then search by phone; returns the search screen. */
    static Activity searchFrom(Activity management, String phone) {
        management.findViewById(R.id.rl_new_teacher).performClick();
        Activity applications = next(management);
        applications.findViewById(R.id.rl_search).performClick();
        Activity search = next(applications);
        search(search, phone);
        return search;
    }

    static void search(Activity search, String phone) {
        EditText et = view(search, R.id.et_search_teacher);
        et.setText(phone);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static View row(Activity a, int list, int i) {
        return ((RecyclerView) view(a, list)).getChildAt(i);
    }

    static int rows(Activity a, int list) {
        return ((RecyclerView) view(a, list)).getAdapter().getItemCount();
    }

    /** In the teacher's profile: opens the popup and removes the teacher. */
    static void removeTeacher(Activity info) {
        until("teacher shown", () -> !text(info, R.id.tv_teacher_phone_number).isEmpty());
        info.findViewById(R.id.rl_more).performClick();
        popup(R.id.bt_delete_teacher).performClick();
        confirm();
        untilToast("删除老师成功！");
    }

    @Test
    public void studentFindsAppliesAndRemovesTeachers() throws Exception {
        String s = Grain.user("2", Grain.phone(), "小明");
        String a = Grain.user("1", Grain.phone(), "王老师");
        String phoneB = Grain.phone();
        String b = Grain.user("1", phoneB, "李老师");
        Grain.link(a, s);
        Grain.task(a, "练琴", "1", LocalDate.now(grain.Store.clock).plusDays(3).toString(), s);
        Activity host = profile("2", s);
        Activity management = management(host);
        until("linked teacher", () -> shows(root(management), "王老师"));

        management.findViewById(R.id.rl_new_teacher).performClick();
        Activity applications = next(management);
        applications.findViewById(R.id.rl_search).performClick();
        Activity search = next(applications);
        search(search, "13999999999");
        until("unknown phone", () -> search.findViewById(R.id.tv_teacher_not_found).isShown());
        assertEquals("该老师不存在！", text(search, R.id.tv_teacher_not_found));
        search(search, phoneB);
        until("found", () -> shows(root(search), "李老师") && !search.findViewById(R.id.tv_teacher_not_found).isShown());
        row(search, R.id.rv_search_teacher, 0).performClick();
        Activity detail = next(search);
        assertEquals("李老师", text(detail, R.id.tv_teacher_name));
        detail.findViewById(R.id.bt_add_teacher).performClick();
        Activity send = next(detail);
        ((EditText) view(send, R.id.et_application_info)).setText("我是三班的小明");
        send.findViewById(R.id.bt_send_application).performClick();
        untilToast("发送申请成功");
        assertTrue(send.isFinishing());
        until("applying", () -> shows(root(applications), "正在申请") && shows(root(applications), "我是三班的小明"));

        Grain.call("handleApply", "t_id", b, "s_id", s);
        management.finish();
        Activity again = management(host);
        until("both teachers", () -> shows(root(again), "王老师") && shows(root(again), "李老师"));
        row(again, R.id.rv_teacher_management, 0).performClick();
        Activity info = next(again);
        until("teacher profile", () -> "王老师".equals(text(info, R.id.tv_teacher_name)));
        info.findViewById(R.id.bt_view_task).performClick();
        Activity tasks = next(info);
        until("teacher's tasks", () -> shows(root(tasks), "练琴"));
        removeTeacher(info);
        until("row removed", () -> !shows(root(again), "王老师"));
        assertEquals(1, rows(again, R.id.rv_teacher_management));
        assertEquals(b, Grain.call("checkTchList", "s_id", s).getJSONArray("tchInfo").getJSONObject(0).getString("t_id"));
    }

    /** S14: removing the last teacher shows the empty text, by reload (found by search: -1) or by row. */
    @Test
    public void lastTeacherRemovedShowsEmptyText() throws Exception {
        String s = Grain.user("2", Grain.phone(), "小明");
        String phone = Grain.phone();
        String t = Grain.user("1", phone, "王老师");
        Grain.link(t, s);
        Activity host = profile("2", s);
        Activity management = management(host);
        until("one teacher", () -> shows(root(management), "王老师"));
        Activity search = searchFrom(management, phone);
        until("already linked", () -> shows(root(search), "王老师"));
        row(search, R.id.rv_search_teacher, 0).performClick();
        Activity info = next(search);
        assertEquals(TeacherInfoActivity.class, info.getClass());
        removeTeacher(info);
        until("reloaded empty", () -> management.findViewById(R.id.tv_no_teacher).isShown());
        assertEquals(0, rows(management, R.id.rv_teacher_management));

        Grain.link(t, s);
        management.finish();
        Activity again = management(host);
        until("teacher back", () -> shows(root(again), "王老师"));
        assertFalse(again.findViewById(R.id.tv_no_teacher).isShown());
        row(again, R.id.rv_teacher_management, 0).performClick();
        removeTeacher(next(again));
        until("empty text", () -> again.findViewById(R.id.tv_no_teacher).isShown());
        assertEquals(0, rows(again, R.id.rv_teacher_management));
    }

    /** A message is required; grain's "already your teacher" closes the screen without a new application. */
    @Test
    public void applicationRefusals() throws Exception {
        String s = Grain.user("2", Grain.phone(), "小明");
        String phone = Grain.phone();
        String t = Grain.user("1", phone, "王老师");
        Activity search = searchFrom(management(profile("2", s)), phone);
        until("found", () -> shows(root(search), "王老师"));
        row(search, R.id.rv_search_teacher, 0).performClick();
        Activity detail = next(search);
        detail.findViewById(R.id.bt_add_teacher).performClick();
        Activity send = next(detail);
        send.findViewById(R.id.bt_send_application).performClick();
        untilToast("对不起，请完善您的申请信息！");
        Grain.link(t, s);
        ((EditText) view(send, R.id.et_application_info)).setText("老师好");
        send.findViewById(R.id.bt_send_application).performClick();
        untilToast("您已经是该老师的学生了！");
        assertTrue(send.isFinishing());
        assertEquals("老师好", Grain.call("checkTchApplyList", "s_id", s).getJSONArray("applyInfo").getJSONObject(0).getString("info"));
    }

    /** delTchApply removes the row; S15: a reload clears the list with a notice, so scrolling meanwhile cannot crash. */
    @Test
    public void applicationRecordDeletedAndListReloaded() throws Exception {
        String s = Grain.user("2", Grain.phone(), "小明");
        for (int i = 0; i < 10; i++) {
            Grain.call("applyTch", "s_id", s, "t_id", Grain.user("1", Grain.phone(), "老师" + i), "info", "申请" + i);
        }
        Activity management = management(profile("2", s));
        management.findViewById(R.id.rl_new_teacher).performClick();
        Activity applications = next(management);
        until("applications", () -> shows(root(applications), "老师9"));
        row(applications, R.id.rv_new_teacher, 0).performLongClick();
        popup(R.id.bt_delete_record).performClick();
        confirm();
        untilToast("删除记录成功");
        idle();
        assertFalse(shows(root(applications), "老师9"));
        assertEquals(9, Grain.call("checkTchApplyList", "s_id", s).getJSONArray("applyInfo").length());

        EventBus.getDefault().post(new NewTeacherEvent());
        ((RecyclerView) view(applications, R.id.rv_new_teacher)).scrollBy(0, 600);
        until("reloaded", () -> rows(applications, R.id.rv_new_teacher) == 9);
    }
}

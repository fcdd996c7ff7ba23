/*
 * Walks through the student's teacher screens: the linked list, the applications list, search by
 * phone, sending an application, a teacher's info and tasks, and removing teachers. Grain sets up
 * and changes the server between steps. Each helper clicks a row and takes the started activity
 * through next, so screens stack as host, teacher list, applications, then search. List contents
 * are read from the adapter's item count or from the first laid-out child.
 */
package com.jalsatix.gulidaka.profile;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.event.NewTeacherEvent;
import com.jalsatix.gulidaka.system.student.me.TeacherInfoActivity;

import org.junit.Test;

import java.time.LocalDate;

import de.greenrobot.event.EventBus;
import grain.Grain;
import grain.Store;

import static org.junit.Assert.assertEquals;

public class TeachersTest extends ProfileBase {

    static Activity open(Activity from, int row) {
        from.findViewById(row).performClick();
        return next(from);
    }

    static RecyclerView list(Activity a, int id) {
        return view(a, id);
    }

    static int rows(Activity a, int id) {
        return list(a, id).getAdapter().getItemCount();
    }

    /**
     * The search runs through the edit text's IME search action, not through a button.
     */
    static void search(Activity search, String phone) {
        EditText et = view(search, R.id.et_search_teacher);
        et.setText(phone);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** In the search screen: searches the phone and opens the teacher found. */
    static Activity found(Activity search, String phone, String name) {
        search(search, phone);
        until("found", () -> shows(root(search), name));
        list(search, R.id.rv_search_teacher).getChildAt(0).performClick();
        return next(search);
    }

    /**
     * Waits for the phone number to load before opening the more menu, so the delete acts on a
     * loaded teacher.
     */
    static void remove(Activity info) {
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
        // The task is due three days after the store clock's current date, so it is listed under
        // the teacher's tasks.
        Grain.task(a, "练琴", "1", LocalDate.now(Store.clock).plusDays(3).toString(), s);
        Activity host = profile("2", s);
        Activity teachers = open(host, R.id.rl_teacher_management);
        until("linked teacher", () -> shows(root(teachers), "王老师"));
        Activity applications = open(teachers, R.id.rl_new_teacher);
        Activity search = open(applications, R.id.rl_search);
        // A phone number with no teacher behind it shows the not-found text in the search screen.
        search(search, "13999999999");
        until("unknown phone", () -> shows(root(search), "该老师不存在！"));
        Activity send = open(found(search, phoneB, "李老师"), R.id.bt_add_teacher);
        ((EditText) view(send, R.id.et_application_info)).setText("我是三班的小明");
        send.findViewById(R.id.bt_send_application).performClick();
        untilToast("发送申请成功");
        until("applying", () -> shows(root(applications), "正在申请") && shows(root(applications), "我是三班的小明"));

        // The teacher accepts the application on the server, and the list is finished and opened
        // again so it loads fresh.
        Grain.call("handleApply", "t_id", b, "s_id", s);
        teachers.finish();
        Activity again = open(host, R.id.rl_teacher_management);
        until("both teachers", () -> shows(root(again), "王老师") && shows(root(again), "李老师"));
        // Row 0 is the linked teacher, whose removal is checked below.
        list(again, R.id.rv_teacher_management).getChildAt(0).performClick();
        Activity info = next(again);
        Activity tasks = open(info, R.id.bt_view_task);
        until("teacher's tasks", () -> shows(root(tasks), "练琴"));
        remove(info);
        until("row removed", () -> !shows(root(again), "王老师"));
        // Only the accepted teacher remains.
        assertEquals(1, rows(again, R.id.rv_teacher_management));
    }

    /** Removing the last teacher shows the empty text, by reload (found by search: index -1) or by row. */
    @Test
    public void lastTeacherRemovedShowsEmptyText() throws Exception {
        String s = Grain.user("2", Grain.phone(), "小明");
        String phone = Grain.phone();
        String t = Grain.user("1", phone, "王老师");
        Grain.link(t, s);
        Activity host = profile("2", s);
        Activity teachers = open(host, R.id.rl_teacher_management);
        until("one teacher", () -> shows(root(teachers), "王老师"));
        // Reaches the info screen through search rather than through the list, so the list has no
        // clicked row and must reload to see the removal.
        Activity info = found(open(open(teachers, R.id.rl_new_teacher), R.id.rl_search), phone, "王老师");
        assertEquals(TeacherInfoActivity.class, info.getClass());
        remove(info);
        until("reloaded empty", () -> teachers.findViewById(R.id.tv_no_teacher).isShown());
        assertEquals(0, rows(teachers, R.id.rv_teacher_management));

        // Linking again and opening a fresh list covers the other path: removal starting from a
        // row of the list.
        Grain.link(t, s);
        teachers.finish();
        Activity again = open(host, R.id.rl_teacher_management);
        until("teacher back", () -> shows(root(again), "王老师") && !again.findViewById(R.id.tv_no_teacher).isShown());
        list(again, R.id.rv_teacher_management).getChildAt(0).performClick();
        remove(next(again));
        until("empty text", () -> again.findViewById(R.id.tv_no_teacher).isShown());
        assertEquals(0, rows(again, R.id.rv_teacher_management));
    }

    /** delTchApply removes the row; a reload keeps the list until its answer replaces it, so a scroll meanwhile cannot crash. */
    @Test
    public void applicationRecordDeletedAndListReloaded() throws Exception {
        String s = Grain.user("2", Grain.phone(), "小明");
        // Ten applications, each to a new teacher, so the list has enough rows to scroll.
        for (int i = 0; i < 10; i++) {
            Grain.call("applyTch", "s_id", s, "t_id", Grain.user("1", Grain.phone(), "老师" + i), "info", "申请" + i);
        }
        Activity applications = open(open(profile("2", s), R.id.rl_teacher_management), R.id.rl_new_teacher);
        until("applications", () -> shows(root(applications), "老师9"));
        // The first row shows the newest application (teacher 9); a long press on it opens the
        // delete popup.
        list(applications, R.id.rv_new_teacher).getChildAt(0).performLongClick();
        popup(R.id.bt_delete_record).performClick();
        confirm();
        untilToast("删除记录成功");
        until("row gone", () -> !shows(root(applications), "老师9"));
        // The server keeps 9 of the 10 records.
        assertEquals(9, Grain.call("checkTchApplyList", "s_id", s).getJSONArray("applyInfo").length());

        // The event starts a reload; scrolling 600 px right away acts on the list during the
        // reload, which must settle at 9 rows.
        EventBus.getDefault().post(new NewTeacherEvent());
        list(applications, R.id.rv_new_teacher).scrollBy(0, 600);
        until("reloaded", () -> rows(applications, R.id.rv_new_teacher) == 9);
    }
}

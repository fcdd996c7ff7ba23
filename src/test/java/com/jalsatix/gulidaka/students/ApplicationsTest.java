package com.jalsatix.gulidaka.students;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import com.jalsatix.gulidaka.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ApplicationsTest extends StudentsBase {

    static void accept(RecyclerView rv, String name) {
        rowOf(rv, name).findViewById(R.id.tv_receive).performClick();
        untilToast("成功添加学生");
    }

    @Test
    public void twoApplicationsAcceptedAndOneRecordDeleted() throws Exception {
        String[] s = seed();
        Activity main = startAs("1", s[0]);
        View tab = studentsTab(main);
        ExpandableListView elv = tab.findViewById(R.id.elv_student);
        until("red dot", () -> tab.findViewById(R.id.iv_red_point).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.rl_new_student).performClick();
        Activity apps = next(main);
        RecyclerView rv = view(apps, R.id.rv_new_student);
        until("applications", () -> rv.getChildCount() == 3 && shows(rowOf(rv, "张三"), "我是张三"));
        accept(rv, "张三");
        until("tab reloaded", () -> groups(elv).equals("全部学生 1"));
        accept(rv, "李四");
        rowOf(rv, "王五").performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bt_delete_record).performClick();
        untilToast("删除成功");
        until("deleted", () -> rv.getChildCount() == 2);
        for (String name : new String[]{"张三", "李四"}) {
            assertEquals(View.GONE, rowOf(rv, name).findViewById(R.id.tv_receive).getVisibility());
            assertEquals(true, shows(rowOf(rv, name), "已添加"));
        }
        until("all students", () -> groups(elv).equals("全部学生 2"));
        apps.findViewById(R.id.iv_back).performClick();
        until("red dot gone", () -> tab.findViewById(R.id.iv_red_point).getVisibility() == View.GONE);
    }
}

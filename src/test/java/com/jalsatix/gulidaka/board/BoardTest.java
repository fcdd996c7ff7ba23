/*
 * Walks the teacher's board through first page, paging back on scroll, the photo viewer and pull
 * to refresh. Seeding gives thirteen results: six days from each student, the second one two hours
 * later, plus a last one with photo, teacher score and comment. The first page of ten therefore
 * leaves three results for the scroll to load.
 */
package com.jalsatix.gulidaka.board;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.teacher.taskPad.ImageViewActivity;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

import grain.Grain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BoardTest extends BoardBase {

    @Test
    public void teacherBoardShowsNewestFirstPagesBackRefreshesAndOpensPhoto() throws Exception {
        seed();
        for (int day = 1; day <= 6; day++) {
            publish(DAY.plusDays(day), task, ming, 30, 7, "小明第" + day + "天");
            // The second student's result comes two hours later each day, so it sits above the
            // first student's in newest-first order.
            publish(DAY.plusDays(day).plusHours(2), task, hong, 40, 8, "小红第" + day + "天");
        }
        String photo = upload("uploadResultPic", Files.readAllBytes(Paths.get("stubs/grain/pic/head/original/default.jpg")));
        String last = at(DAY.plusDays(7), () -> Grain.result(task, hong, 25, 9, null));
        // The result is created without a comment, then published with comment and photo at the
        // same pinned time.
        at(DAY.plusDays(7), () -> Grain.call("pubTaskResult", "task_result_id", last, "comments", "有照片", "finish_photo", photo));
        Grain.call("editResultTchScore", "id", last, "t_id", teacher, "score", "9");
        Grain.call("editResultTchComment", "id", last, "t_id", teacher, "comment", "节奏很稳");

        Activity main = start("1", teacher);
        // Ten rows plus the header: the first page ends with the second student's second day.
        RecyclerView list = pad(main, 10);
        View header = row(list, 0);
        assertEquals("王老师", text(header, R.id.tv_name));
        until("head and cover", () -> ((ImageView) header.findViewById(R.id.iv_task_pad_head)).getDrawable() != null
                && ((ImageView) header.findViewById(R.id.iv_task_pad_background)).getDrawable() != null);

        View top = row(list, 1);
        // A past day shows its full date with DAY's time of day; the teacher score 9 is shown as
        // 4.5, half the score.
        assertEquals("2020年3月9日 09:05", text(top, R.id.tv_date));
        assertEquals("当天完成:25分钟", text(top, R.id.tv_today_finish));
        assertEquals("有照片", text(top, R.id.tv_task_content));
        assertEquals("4.5", text(top, R.id.tv_star_count));
        assertEquals("节奏很稳", text(top, R.id.tv_teacher_comment));
        assertEquals("小红第6天", text(row(list, 2), R.id.tv_task_content));
        assertEquals("小红第2天", text(row(list, 10), R.id.tv_task_content));

        row(list, 0);
        // From the top, a scroll far past the end loads the older page: the header and all
        // thirteen results make fourteen items.
        list.scrollBy(0, 100000);
        until("older rows", () -> list.getAdapter().getItemCount() == 14);
        assertEquals("小红第1天", text(row(list, 12), R.id.tv_task_content));
        assertEquals("小明第1天", text(row(list, 13), R.id.tv_task_content));

        row(list, 1).findViewById(R.id.iv_task_picture).performClick();
        Activity viewer = next(main);
        assertEquals(ImageViewActivity.class, viewer.getClass());
        // The viewer gets the original-size path, made from the thumbnail path by swapping that
        // word.
        assertEquals(photo.replace("thumbnail", "original"), viewer.getIntent().getExtras().getString("photo_url"));
        until("original shown", () -> ((ImageView) viewer.findViewById(R.id.iv_photo)).getDrawable() != null);
        viewer.findViewById(R.id.iv_photo).performClick();
        assertTrue(viewer.isFinishing());

        publish(DAY.plusDays(8), task, ming, 50, 10, "新的一天");
        // The board goes back to the top so the pull starts at its start; the refresh reloads the
        // first page, eleven items with the new result first.
        row(list, 0);
        pull(main);
        until("refreshed", () -> list.getAdapter().getItemCount() == 11 && "新的一天".equals(text(row(list, 1), R.id.tv_task_content)));
    }
}

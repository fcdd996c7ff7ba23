/*
 * Edits profile fields in the editor opened from the profile tab. Each change is checked on the
 * editor, the profile page and the task-board header, and then the saved record is read back with
 * Grain.call so every field is compared at once. Text rows share type(); sex uses a list dialog,
 * birthday a date picker fragment, and the head and cover go through picture().
 */
package com.jalsatix.gulidaka.profile;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.jalsatix.gulidaka.R;
import com.jalsatix.gulidaka.system.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import grain.Grain;

import static org.junit.Assert.assertEquals;

public class EditProfileTest extends ProfileBase {

    /** Opens a text row's dialog, replaces the value and confirms. */
    static void type(Activity edit, int row, String value) {
        edit.findViewById(row).performClick();
        ((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0)).setText(value);
        confirm();
    }

    /**
     * Returns the editor only once its name field equals name, so later edits start from loaded
     * values.
     */
    static Activity editor(Activity host, String name) {
        host.findViewById(R.id.rl_edit_data).performClick();
        Activity edit = next(host);
        until("editor loaded", () -> name.equals(text(edit, R.id.tv_edit_name)));
        return edit;
    }

    @Test
    public void studentEditsEveryField() throws Exception {
        String s = Grain.user("2", Grain.phone(), "小明");
        Activity host = profile("2", s);
        // A new student has no gender, so the gender icon starts hidden; the sex step later
        // expects it to be shown.
        until("profile", () -> !host.findViewById(R.id.iv_user_gender).isShown());
        Activity edit = editor(host, "小明");
        type(edit, R.id.rl_edit_name, "小红");
        // The name must change on the profile page and on the board header, which profile() built
        // by opening the task-pad tab first.
        until("name", () -> "小红".equals(text(host, R.id.tv_user_name)) && "小红".equals(boardName(host)));
        edit.findViewById(R.id.rl_edit_sex).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // List position 1 is the choice checked here on the editor, and it is stored as gender "2"
        // in the final comparison.
        until("sex", () -> "女".equals(text(edit, R.id.tv_edit_sex)) && host.findViewById(R.id.iv_user_gender).isShown());
        assertEquals(R.mipmap.sex_woman, icon(host, R.id.iv_user_gender));
        edit.findViewById(R.id.rl_edit_birthday).performClick();
        // Runs the main looper so the dialog fragment has been added before it is looked up by its
        // "date" tag.
        idle();
        Dialog picker = ((DialogFragment) ((FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag("date")).getDialog();
        ((DatePicker) picker.findViewById(R.id.dp_birthday)).updateDate(2008, 4, 6);
        // DatePicker months start at zero, so updateDate(2008, 4, 6) appears as 2008-05-06.
        picker.findViewById(R.id.bt_date_accept).performClick();
        until("birthday", () -> "2008-05-06".equals(text(edit, R.id.tv_edit_birthday)));
        type(edit, R.id.rl_edit_signature, "加油");
        until("signature", () -> "加油".equals(text(host, R.id.tv_user_signature)));
        type(edit, R.id.rl_edit_info, "三年级");
        until("info", () -> "三年级".equals(text(edit, R.id.tv_edit_info)));
        // Camera path with a real JPEG; the head URL must contain a thumbnail path and match the
        // board header's head.
        picture(edit, R.id.rl_edit_head, true, jpeg());
        until("head", () -> glided(host.findViewById(R.id.iv_user_head)).contains("/thumbnail/1")
                && glided(host.findViewById(R.id.iv_user_head)).equals(glided(boardHeader(host).findViewById(R.id.iv_task_pad_head))));

        // The six saved fields are joined into one string, so a failure shows all of them
        // together; head_logo must equal the page's URL with BASE_URL removed.
        JSONObject saved = Grain.call("checkStuInf", "s_id", s).getJSONObject("stuInfo");
        String head = glided(host.findViewById(R.id.iv_user_head));
        assertEquals("小红|2|2008-05-06|加油|三年级|" + head, saved.getString("s_name") + "|" + saved.getString("gender") + "|"
                + saved.getString("birthday") + "|" + saved.getString("signature") + "|" + saved.getString("info") + "|" + saved.getString("head_logo"));
    }

    /** PersonalFragment hides unset fields and takes a shot cover; the editor by role; grain refuses an empty name. */
    @Test
    public void teacherPageAndEditor() throws Exception {
        String t = Grain.user("1", Grain.phone(), "王老师");
        // The birthday is set on the server before launch and the signature is left unset, so the
        // editor shows the date and the unset placeholder.
        Grain.call("editTchBirthday", "t_id", t, "birthday", "1985-03-02");
        Activity host = profile("1", t);
        until("profile", () -> "王老师".equals(text(host, R.id.tv_user_name)) && !host.findViewById(R.id.iv_user_gender).isShown());
        assertEquals("", text(host, R.id.tv_user_signature));
        // The teacher's cover is changed from the profile page by camera; its URL must match the
        // server record, the teacher_bg_url preference and the board background.
        picture(host, R.id.iv_user_background, true, jpeg());
        until("cover", () -> ProfilePageTest.cover("1", t).contains("/thumbnail/1")
                && ProfilePageTest.cover("1", t).equals(PreferenceUtil.getString(host, "teacher_bg_url"))
                && ProfilePageTest.cover("1", t).equals(glided(boardHeader(host).findViewById(R.id.iv_task_pad_background))));

        Activity edit = editor(host, "王老师");
        assertEquals("1985-03-02|未设置", text(edit, R.id.tv_edit_birthday) + "|" + text(edit, R.id.tv_edit_signature));
        // A name of one space must be refused: a failure toast appears and the editor keeps the
        // old name.
        type(edit, R.id.rl_edit_name, " ");
        untilToast("修改失败");
        assertEquals("王老师", text(edit, R.id.tv_edit_name));
        type(edit, R.id.rl_edit_name, "王芳");
        until("name", () -> "王芳".equals(text(host, R.id.tv_user_name)) && "王芳".equals(boardName(host)));
        type(edit, R.id.rl_edit_signature, "认真");
        until("signature", () -> "认真".equals(text(host, R.id.tv_user_signature)));
        // Gallery path this time, covering the other branch of picture().
        picture(edit, R.id.rl_edit_head, false, jpeg());
        until("head", () -> glided(host.findViewById(R.id.iv_user_head)).contains("/thumbnail/1")
                && glided(host.findViewById(R.id.iv_user_head)).equals(glided(boardHeader(host).findViewById(R.id.iv_task_pad_head))));

        JSONObject saved = Grain.call("checkTchInf", "t_id", t).getJSONObject("tchInfo");
        assertEquals("王芳|认真|" + glided(host.findViewById(R.id.iv_user_head)),
                saved.getString("t_name") + "|" + saved.getString("signature") + "|" + saved.getString("head_logo"));
    }
}

/*
 * Groups app-wide constants into nested static classes, each holding one kind of value: server
 * endpoint strings, small int codes and path fragments, local folder paths, and lookup keys with
 * int indices. Every endpoint in URL is built once, at class initialisation, by appending a fixed
 * action name to BASE_URL. The FOLDER paths are all derived from APP_BASE_FOLDER. Nothing here
 * holds mutable state; callers only read these fields.
 */
package com.jalsatix.gulidaka.system.constant;

public class Constant {

    public static class URL {

        /**
         * Read from the "grain.url" system property once, when URL is first initialised, and falls
         * back to the built-in default when the property is absent; setting the property later has
         * no effect on this or any endpoint below. Because it is not a compile-time constant, it
         * must stay above every field that uses it, or the forward reference will not compile.
         */
        public static final String BASE_URL = System.getProperty("grain.url", "https://203.0.113.10:8090/grain/");
        /**
         * Each endpoint is plain concatenation with no separator added, so BASE_URL must end in
         * "/"; a base ending in "/grain" would give "/grainlogin.action" here.
         */
        public static final String GET_SMS_CODE = BASE_URL + "getSmsCode.action";
        public static final String GET_PCODE = BASE_URL + "getVerifyCode.action";
        public static final String LOGIN_URL = BASE_URL + "login.action";
        public static final String REGISTER_URL = BASE_URL + "register.action";
        public static final String FORGET_PASSWORD = BASE_URL + "forgetPwd.action";
        public static final String CHANGE_PASSWORD = BASE_URL + "changePwd.action";
        /**
         * Endpoint fields are independent strings, so renaming an action here changes only the
         * callers of that one field.
         */
        public static final String SEARCH_TEACHER = BASE_URL + "checkTch.action";
        public static final String APPLY_TEACHER = BASE_URL + "applyTch.action";
        /**
         * Resolves to the same address as CHECK_TEACHER_INFO below, since both append
         * "checkTchInf.action".
         */
        public static final String GET_TEACHER_INFO = BASE_URL + "checkTchInf.action";
        public static final String GET_STUDENT_TASK_DETAIL = BASE_URL + "checkTaskStuInf.action";
        public static final String UPLOAD_HEAD_PIC = BASE_URL + "uploadHeadPic.action";
        public static final String UPLOAD_TASK_PIC = BASE_URL + "uploadResultPic.action";
        public static final String EDIT_STUDENT_LOGO = BASE_URL + "editStuLogo.action";
        public static final String EDIT_TEACHER_LOGO = BASE_URL + "editTchLogo.action";
        public static final String EDIT_STUDENT_SEX = BASE_URL + "editStuGender.action";
        public static final String EDIT_TEACHER_SEX = BASE_URL + "editTchGender.action";
        public static final String EDIT_STUDENT_NAME = BASE_URL + "editStuName.action";
        public static final String EDIT_TEACHER_NAME = BASE_URL + "editTchName.action";
        public static final String EDIT_STUDENT_BIRTHDAY = BASE_URL + "editStuBirthday.action";
        public static final String EDIT_TEACHER_BIRTHDAY = BASE_URL + "editTchBirthday.action";
        public static final String EDIT_STUDENT_SIGNATURE = BASE_URL + "editStuSign.action";
        public static final String EDIT_TEACHER_SIGNATURE = BASE_URL + "editTchSign.action";
        public static final String EDIT_STUDENT_RESUME = BASE_URL + "editStuInf.action";
        public static final String EDIT_TEACHER_RESUME = BASE_URL + "editTchInf.action";
        public static final String DELETE_STUDENT_APPLY = BASE_URL + "delStuApply.action";
        public static final String DELETE_STUDENT = BASE_URL + "delStu.action";
        public static final String HANDLE_STUDENT_APPLY = BASE_URL + "handleApply.action";
        public static final String CHECK_STUDENT_APPLY = BASE_URL + "checkWhetherStuApply.action";
        public static final String CHECK_NEW_STUDENT = BASE_URL + "checkStuApplyList.action";
        public static final String STUDENT_DELETE_TEACHER = BASE_URL + "delTch.action";
        public static final String SET_STUDENT_ACCESS = BASE_URL + "setAccess.action";
        public static final String GET_STUDENT_ACCESS = BASE_URL + "checkAccess.action";
        public static final String SET_STUDENT_TASK_RESULT = BASE_URL + "saveTaskResult.action";
        public static final String SET_STUDENT_TASK_SELF_LEVEL = BASE_URL + "editTaskLevel.action";
        public static final String SET_RESULT_TEACHER_SCORE = BASE_URL + "editResultTchScore.action";
        public static final String SEND_RESULT_TEACHER_COMMENT = BASE_URL + "editResultTchComment.action";
        public static final String DEL_RESULT_TEACHER_COMMENT = BASE_URL + "deleteResultTchComment.action";
        public static final String GET_TEACHER_TASK_DETAIL = BASE_URL + "checkTaskTchInf.action";
        public static final String GET_TEACHER_TASK_LIST = BASE_URL + "checkTchTodayTask.action";
        public static final String GET_TEACHER_TASK_CENTER = BASE_URL + "checkTchTaskCenter.action";
        public static final String GET_STUDENT_TASK_RESULT = BASE_URL + "checkTaskResultInf.action";
        public static final String GET_STUDENT_TASK_LIST = BASE_URL + "checkStuTodayTask.action";
        public static final String GET_STUDENT_TASK_CENTER = BASE_URL + "checkStuTaskCenter.action";
        public static final String EDIT_TEA_HOME_PIC = BASE_URL + "editTchHomePic.action";
        public static final String EDIT_STU_HOME_PIC = BASE_URL + "editStuHomePic.action";
        public static final String CHECK_STUDENT_INFO = BASE_URL + "checkStuInf.action";
        public static final String CHECK_GROUP = BASE_URL + "checkGrp.action";
        public static final String CREATE_GROUP = BASE_URL + "creGrp.action";
        public static final String DELETE_GROUP = BASE_URL + "delGrp.action";
        public static final String EDIT_GROUP_NAME = BASE_URL + "editGrpName.action";
        public static final String EDIT_GROUP_STUDENT = BASE_URL + "editGrpStu.action";
        public static final String DELETE_GROUP_STUDENT = BASE_URL + "delGrpStu.action";
        public static final String CHECK_GROUP_STUDENT = BASE_URL + "checkGrpStu.action";
        public static final String SEARCH_STUDENT_TASK_CENTER = BASE_URL + "searchStuTaskCenter.action";
        public static final String SEARCH_TEACHER_TASK_CENTER = BASE_URL + "searchTchTaskCenter.action";
        public static final String SEARCH_STUDENT_TODAY_TASK_LIST = BASE_URL + "searchStuTodayTask.action";
        public static final String CHECK_STUDENT_TASK_PAD = BASE_URL + "checkStuBoard.action";
        public static final String SEARCH_TEACHER_TODAY_TASK_LIST = BASE_URL + "searchTchTodayTask.action";
        public static final String UPLOAD_TASK_LOGO = BASE_URL + "uploadTaskPic.action";
        public static final String UPLOAD_HOMEPAGE_BACKGROUND = BASE_URL + "uploadHomePic.action";
        public static final String PUBLISH_TASK_STATUS = BASE_URL + "pubTaskResult.action";
        public static final String RELEASE_TASK = BASE_URL + "pubTask.action";
        public static final String DEL_TEACHER_TASK = BASE_URL + "delTask.action";
        public static final String EDIT_TASK = BASE_URL + "editTask.action";
        public static final String STUDENT_GET_TEACHER_TASK = BASE_URL + "checkTchTaskByStu.action";
        public static final String TEACHER_GET_STUDENT_TASK = BASE_URL + "checkStuTaskByTch.action";
        public static final String PRAISE = BASE_URL + "givePraise.action";
        /**
         * Identical in value to GET_TEACHER_INFO; editing one leaves the other pointing at the old
         * action.
         */
        public static final String CHECK_TEACHER_INFO = BASE_URL + "checkTchInf.action";
        public static final String GET_TEACHER_LIST = BASE_URL + "checkTchList.action";
        public static final String GET_APPLIED_TEACHER_LIST = BASE_URL + "checkTchApplyList.action";
        public static final String DEL_APPLIED_TEACHER_RECORD = BASE_URL + "delTchApply.action";
        public static final String CHECK_TEACHER_TASK_PAD = BASE_URL + "checkTchBoard.action";
        public static final String STUDENT_CHECK_NEW_RESULT = BASE_URL + "checkStuNewResult.action";
        public static final String TEACHER_CHECK_NEW_RESULT = BASE_URL + "checkTchNewResult.action";
        public static final String GET_TEACHER_TASK_TODAY_COMPLETE = BASE_URL + "checkTaskTodayResult.action";
        /**
         * Last endpoint; new ones must also be declared after BASE_URL to keep initialisation
         * order valid.
         */
        public static final String GET_TEACHER_STUDENT_TASK_ACHIEVEMENT = BASE_URL + "checkResultByDate.action";
    }

    /**
     * Mixes three int codes with string fragments used to build folder paths and file names.
     */
    public static class CODE {

        /**
         * The three codes are distinct consecutive values 0, 1 and 2, so a comparison against any
         * one of them can tell the three cases apart; keep them unique if more are added.
         */
        public static final int PICK_FROM_CAMERA = 0;
        public static final int PICK_FROM_FILE = 1;
        public static final int ACTION_CROP = 2;
        /**
         * Relative path with no leading slash and a trailing slash, so a file name can be appended
         * directly.
         */
        public static final String FOLDER_DEFAULT_LOGO = "pic/task/default/";
        /**
         * Bare folder names without slashes, so callers must add a separator when joining them to
         * a path.
         */
        public static final String FOLDER_ORIGINAL = "original";
        public static final String FOLDER_THUMBNAIL = "thumbnail";
        /**
         * Includes the leading dot, so it is appended straight onto a base file name.
         */
        public static final String DEFAULT_LOGO_IMAGE_TYPE = ".jpg";
    }

    /**
     * All values here are compile-time constants, so the compiler copies them into the classes
     * that use them; changing one requires recompiling those callers.
     */
    public static class FOLDER {

        /**
         * Starts with a slash and has no trailing slash, so each derived path below adds its own
         * leading slash.
         */
        public static final String APP_BASE_FOLDER = "/guli";
        /**
         * Every derived folder both starts and ends with a slash, so a file name can be appended
         * with no extra separator.
         */
        public static final String PICTURES_FOLDER = APP_BASE_FOLDER + "/Photos/";
        public static final String REPORT_FOLDER = APP_BASE_FOLDER + "/TaskReport/";
        public static final String TASK_PAD_PICTURES = APP_BASE_FOLDER + "/TaskPad/Pictures/";
    }

    /**
     * Holds three string keys and six int values.
     */
    public static class KEY {

        /**
         * String keys are plain literals; a reader and a writer must use the same field so the
         * spellings match.
         */
        public static final String PARENT_INDEX = "parent_index";
        public static final String GROUP_ID = "group_id";
        public static final String STUDENT_ID = "student_id";

        /**
         * NAME through HEAD are the consecutive values 0 to 5 with no gaps or repeats.
         */
        public static final int NAME = 0;
        public static final int SEX = 1;
        public static final int BIRTHDAY = 2;
        public static final int SIGNATURE = 3;
        public static final int INFO = 4;
        public static final int HEAD = 5;
    }

}

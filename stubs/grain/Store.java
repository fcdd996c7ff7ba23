// Stand-in for the app's backend "grain": the in-memory data model and the logic of every endpoint
// the app calls. GrainServer does the HTTP side.
package grain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {
    /** Server local time; every "now" and "today" is read from it. */
    public static volatile Clock clock = Clock.systemDefaultZone();

    static final String DEFAULT_HEAD = "pic/head/thumbnail/default.jpg";
    static final String DEFAULT_HOME = "pic/home/thumbnail/default.jpg";
    static final String ALL_GROUP = "全部学生";
    static final List<String> LOGOS = Arrays.asList(("basketball billiard book camera cartoon cat clothes code eat1 eat2"
            + " eye flower job1 job2 lightning maintain money mountain movie paint piano plane point reading1 reading2"
            + " reading3 running select sing sleep song sport star task temple Totoro tower umbrella wang").split(" "));
    static final DateTimeFormatter PUBLISH = DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss");
    static final Pattern LAST_TIME = Pattern.compile("^(\\d{4}-\\d{2}-\\d{2}) (\\d{1,2})-(\\d{1,2})-(\\d{1,2})$");

    /** Register session, one per cookie. */
    static class Session {
        String captcha, smsPhone, smsCode, smsRole;
    }

    static class User {
        String id, role, phone, pwd, name, gender = "0", birthday, signature, info;
        String head = DEFAULT_HEAD, home = DEFAULT_HOME, access = "1";
    }

    static class Apply {
        String sid, tid, info;
        int status;
        long time, linkTime;
        boolean hiddenForStudent, hiddenForTeacher;
    }

    static class Group {
        String id, tid, name;
        boolean all;
        List<String> members = new ArrayList<>();
    }

    static class Task {
        String id, tid, name, info, logo, level;
        LocalDate start, end;
        List<String> assigned = new ArrayList<>();
        Map<String, String> selfLevel = new HashMap<>();
    }

    static class Result {
        String id, taskId, sid, status = "0", comments = "", photo = "", tchComment;
        LocalDate date;
        int time, score, tchScore;
        LocalDateTime published;
        Set<String> praisers = new HashSet<>();
    }

    private final Path dir;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Apply> applies = new ArrayList<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private final Map<String, Result> results = new LinkedHashMap<>();
    private final Map<String, byte[]> pics = new HashMap<>();
    private final Map<String, List<Long>> smsLog = new HashMap<>();
    private final Random random = new SecureRandom();
    private int lastId;
    private long lastStamp;

    Store(Path dir) {
        this.dir = dir.toAbsolutePath().normalize();
    }

    /** Answers one action; null when there is no such endpoint. q holds the form fields (for uploads: "file" = part file name). */
    synchronized JSONObject call(String action, Map<String, String> q, Session session, byte[] file) {
        switch (action) {
            case "getSmsCode": return smsCode(q, session);
            case "register": return register(q, session);
            case "login": return login(q);
            case "checkStuInf": return profile(q.get("s_id"), "2", "stuInfo", "s_name");
            case "checkTchInf": return profile(q.get("t_id"), "1", "tchInfo", "t_name");
            case "uploadHomePic": return upload("home", q.get("file"), file);
            case "uploadHeadPic": return upload("head", q.get("file"), file);
            case "uploadTaskPic": return upload("task", q.get("file"), file);
            case "uploadResultPic": return upload("result", q.get("file"), file);
            case "editStuHomePic": return edit(q, "2", "home_pic");
            case "editTchHomePic": return edit(q, "1", "home_pic");
            case "editStuName": return edit(q, "2", "s_name");
            case "editTchName": return edit(q, "1", "t_name");
            case "editStuGender": return edit(q, "2", "gender");
            case "editTchGender": return edit(q, "1", "gender");
            case "editStuBirthday": return edit(q, "2", "birthday");
            case "editTchBirthday": return edit(q, "1", "birthday");
            case "editStuSign": return edit(q, "2", "signature");
            case "editTchSign": return edit(q, "1", "signature");
            case "editStuInf": return edit(q, "2", "info");
            case "editTchInf": return edit(q, "1", "info");
            case "editStuLogo": return edit(q, "2", "head_logo");
            case "editTchLogo": return edit(q, "1", "head_logo");
            case "checkAccess": return checkAccess(q);
            case "setAccess": return setAccess(q);
            case "checkTch": return checkTch(q);
            case "applyTch": return applyTch(q);
            case "checkTchApplyList": return applyList(q.get("s_id"), "2");
            case "checkStuApplyList": return applyList(q.get("t_id"), "1");
            case "delTchApply": return hideApply(q, true);
            case "delStuApply": return hideApply(q, false);
            case "checkTchList": return checkTchList(q);
            case "delTch":
            case "delStu": return unlink(q);
            case "checkWhetherStuApply": return checkWhetherStuApply(q);
            case "handleApply": return handleApply(q);
            case "checkGrp": return checkGrp(q);
            case "creGrp": return creGrp(q);
            case "editGrpName": return editGrpName(q);
            case "delGrp": return delGrp(q);
            case "checkGrpStu": return checkGrpStu(q);
            case "editGrpStu": return editGrpStu(q);
            case "delGrpStu": return delGrpStu(q);
            case "pubTask": return saveTask(q, null, q.get("teacher_id"));
            case "editTask": return editTask(q);
            case "checkTaskTchInf": return checkTaskTchInf(q);
            case "checkTchTodayTask": return tchTodayTasks(q, "");
            case "searchTchTodayTask": return tchTodayTasks(q, q.get("key"));
            case "checkTchTaskCenter": return tchTaskCenter(q, "");
            case "searchTchTaskCenter": return tchTaskCenter(q, q.get("key"));
            case "checkStuTaskByTch": return checkStuTaskByTch(q);
            case "checkStuTodayTask": return stuTodayTasks(q, "");
            case "searchStuTodayTask": return stuTodayTasks(q, q.get("key"));
            case "checkStuTaskCenter": return stuTaskCenter(q, "");
            case "searchStuTaskCenter": return stuTaskCenter(q, q.get("key"));
            case "checkTchTaskByStu": return checkTchTaskByStu(q);
            case "checkTaskStuInf": return checkTaskStuInf(q);
            case "editTaskLevel": return editTaskLevel(q);
            case "checkTaskResultInf": return checkTaskResultInf(q);
            case "saveTaskResult": return saveTaskResult(q);
            case "pubTaskResult": return pubTaskResult(q);
            case "checkTaskTodayResult": return checkTaskTodayResult(q);
            case "checkResultByDate": return checkResultByDate(q);
            case "checkTchBoard": return board(q.get("t_id"), "1", q.get("last_time"));
            case "checkStuBoard": return board(q.get("s_id"), "2", q.get("last_time"));
            case "checkTchNewResult": return newResult(q.get("t_id"), "1", q.get("last_time"));
            case "checkStuNewResult": return newResult(q.get("s_id"), "2", q.get("last_time"));
            case "givePraise": return givePraise(q);
            case "editResultTchComment": return grade(q, "comment");
            case "editResultTchScore": return grade(q, "score");
            case "deleteResultTchComment": return grade(q, "delete");
            default: return null;
        }
    }

    /** A stored picture: an upload, or a shipped file under <dir>/pic/; null if none. */
    synchronized byte[] file(String rel) throws IOException {
        byte[] bytes = pics.get(rel);
        if (bytes != null) {
            return bytes;
        }
        Path p = dir.resolve(rel).normalize();
        return p.startsWith(dir.resolve("pic")) && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
    }

    // ---- account

    private JSONObject smsCode(Map<String, String> q, Session s) {
        String role = q.get("method"), code = q.get("code"), phone = q.get("phone");
        if (s.captcha == null || code == null || !s.captcha.equalsIgnoreCase(code)) {
            return msg("1");
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            return msg("2");
        }
        if (byPhone(phone, role) != null) {
            return msg("3");
        }
        if (!isRole(role)) {
            return msg("4");
        }
        long now = clock.millis();
        long dayStart = today().atStartOfDay(clock.getZone()).toInstant().toEpochMilli();
        List<Long> log = smsLog.computeIfAbsent(phone, k -> new ArrayList<>());
        if (log.stream().filter(t -> t >= dayStart).count() >= 10) {
            return msg("17");
        }
        if (log.stream().filter(t -> t > now - 3600_000L).count() >= 3) {
            return msg("22");
        }
        if (!log.isEmpty() && now - log.get(log.size() - 1) < 30_000L) {
            return msg("33");
        }
        log.add(now);
        s.smsPhone = phone;
        s.smsRole = role;
        s.smsCode = String.format("%06d", random.nextInt(1000000));
        System.out.println("SMS to " + phone + ": " + s.smsCode);
        return msg("0");
    }

    private JSONObject register(Map<String, String> q, Session s) {
        String role = q.get("identity"), phone = q.get("phone"), pwd = q.get("pwd");
        String picCode = q.get("pic_code"), smsCode = q.get("sms_code");
        if (!isRole(role) || phone == null || pwd == null || pwd.length() < 6 || picCode == null || smsCode == null) {
            return msg("3");
        }
        if (s.captcha == null || !s.captcha.equalsIgnoreCase(picCode)) {
            return msg("1");
        }
        if (byPhone(phone, role) != null) {
            return msg("2");
        }
        if (s.smsCode == null) {
            return msg("6");
        }
        if (!s.smsCode.equals(smsCode) || !phone.equals(s.smsPhone) || !role.equals(s.smsRole)) {
            return msg("5");
        }
        User u = new User();
        u.id = nextId();
        u.role = role;
        u.phone = phone;
        u.pwd = pwd;
        u.name = phone;
        users.put(u.id, u);
        if (role.equals("1")) {
            newGroup(u.id, ALL_GROUP).all = true;
        }
        s.smsCode = null;
        s.smsPhone = null;
        s.smsRole = null;
        return msg("0");
    }

    private JSONObject login(Map<String, String> q) {
        String role = q.get("identity"), phone = q.get("phone"), pwd = q.get("pwd");
        if (!isRole(role) || phone == null || pwd == null) {
            return obj("msg", "3", "user_id", "");
        }
        User u = byPhone(phone, role);
        if (u == null) {
            return obj("msg", "1", "user_id", "");
        }
        return u.pwd.equals(pwd) ? obj("msg", "0", "user_id", u.id) : obj("msg", "2", "user_id", "");
    }

    // ---- profiles

    private JSONObject profile(String id, String role, String key, String nameKey) {
        User u = user(id, role);
        if (u == null) {
            return obj("msg", "1", key, new JSONObject());
        }
        return obj("msg", "0", key, obj(nameKey, u.name, "head_logo", u.head, "home_pic", u.home, "gender", u.gender,
                "birthday", u.birthday, "signature", u.signature, "info", u.info, "phone", u.phone));
    }

    private JSONObject upload(String kind, String fileName, byte[] file) {
        if (file == null || file.length == 0) {
            return obj("msg", "1", "url", "");
        }
        String ext = fileName == null ? "" : fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String name = stamp() + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "jpg");
        pics.put("pic/" + kind + "/original/" + name, file);
        pics.put("pic/" + kind + "/thumbnail/" + name, file);
        return obj("msg", "0", "url", "pic/" + kind + "/thumbnail/" + name);
    }

    private JSONObject edit(Map<String, String> q, String role, String field) {
        User u = user(q.get(role.equals("1") ? "t_id" : "s_id"), role);
        String v = q.get(field);
        if (u == null || v == null) {
            return msg("1");
        }
        switch (field) {
            case "s_name":
            case "t_name":
                if (v.trim().isEmpty()) {
                    return msg("1");
                }
                u.name = v.trim();
                break;
            case "gender":
                if (!v.matches("[012]")) {
                    return msg("1");
                }
                u.gender = v;
                break;
            case "birthday":
                if (!v.isEmpty() && date(v) == null) {
                    return msg("1");
                }
                u.birthday = v.isEmpty() ? null : v;
                break;
            case "signature":
                u.signature = v.isEmpty() ? null : v;
                break;
            case "info":
                u.info = v.isEmpty() ? null : v;
                break;
            case "head_logo":
                if (!uploaded(v, "head")) {
                    return msg("1");
                }
                u.head = v;
                break;
            default:
                if (!uploaded(v, "home")) {
                    return msg("1");
                }
                u.home = v;
        }
        return msg("0");
    }

    private JSONObject checkAccess(Map<String, String> q) {
        User u = user(q.get("s_id"), "2");
        return msg(u == null ? "-1" : u.access);
    }

    private JSONObject setAccess(Map<String, String> q) {
        User u = user(q.get("s_id"), "2");
        String access = q.get("access");
        if (u == null || !"0".equals(access) && !"1".equals(access)) {
            return msg("1");
        }
        u.access = access;
        return msg("0");
    }

    // ---- relations

    private JSONObject checkTch(Map<String, String> q) {
        User s = user(q.get("s_id"), "2");
        String phone = q.get("phone");
        User t = s == null || phone == null ? null : byPhone(phone, "1");
        if (t == null) {
            return msg("1");
        }
        return obj("msg", linked(s.id, t.id) ? "2" : "0", "info",
                obj("id", t.id, "name", t.name, "head_logo", t.head, "gender", t.gender, "sign", sign(t)));
    }

    private JSONObject applyTch(Map<String, String> q) {
        User s = user(q.get("s_id"), "2");
        if (s == null) {
            return msg("3");
        }
        User t = user(q.get("t_id"), "1");
        if (t == null) {
            return msg("2");
        }
        if (linked(s.id, t.id)) {
            return msg("1");
        }
        String info = q.get("info");
        if (info == null || info.trim().isEmpty()) {
            return msg("3");
        }
        Apply a = apply(s.id, t.id);
        if (a == null) {
            a = new Apply();
            a.sid = s.id;
            a.tid = t.id;
            applies.add(a);
        }
        a.status = 0;
        a.info = info;
        a.time = stamp();
        a.hiddenForStudent = false;
        a.hiddenForTeacher = false;
        return msg("0");
    }

    /** checkTchApplyList (role "2": the student's applications) and checkStuApplyList (role "1": to the teacher). */
    private JSONObject applyList(String id, String role) {
        JSONArray arr = new JSONArray();
        if (user(id, role) != null) {
            List<Apply> list = new ArrayList<>(applies);
            list.sort(Comparator.comparingLong((Apply a) -> a.time).reversed());
            for (Apply a : list) {
                boolean student = role.equals("2");
                if (student ? a.sid.equals(id) && !a.hiddenForStudent : a.tid.equals(id) && !a.hiddenForTeacher) {
                    User other = users.get(student ? a.tid : a.sid);
                    arr.put(obj("id", other.id, "name", other.name, "head_logo", other.head, "info", a.info,
                            "status", student ? (Object) a.status : String.valueOf(a.status)));
                }
            }
        }
        return obj("applyInfo", arr);
    }

    private JSONObject hideApply(Map<String, String> q, boolean byStudent) {
        Apply a = apply(q.get("s_id"), q.get("t_id"));
        if (a == null || (byStudent ? a.hiddenForStudent : a.hiddenForTeacher)) {
            return msg("1");
        }
        if (byStudent) {
            a.hiddenForStudent = true;
        } else {
            a.hiddenForTeacher = true;
        }
        if (a.status == 0) {
            a.status = 2;
        }
        return msg("0");
    }

    private JSONObject checkTchList(Map<String, String> q) {
        JSONArray arr = new JSONArray();
        User s = user(q.get("s_id"), "2");
        if (s != null) {
            for (Apply a : links(s.id)) {
                User t = users.get(a.tid);
                arr.put(obj("t_id", t.id, "t_name", t.name, "head_logo", t.head, "sign", sign(t)));
            }
        }
        return obj("tchInfo", arr);
    }

    /** delTch and delStu: ends the link, drops the student from the teacher's groups and tasks. */
    private JSONObject unlink(Map<String, String> q) {
        Apply a = apply(q.get("s_id"), q.get("t_id"));
        if (a == null || a.status != 1) {
            return msg("1");
        }
        a.status = 2;
        for (Group g : groups.values()) {
            if (g.tid.equals(a.tid)) {
                g.members.remove(a.sid);
            }
        }
        for (Task t : tasks.values()) {
            if (t.tid.equals(a.tid)) {
                t.assigned.remove(a.sid);
                t.selfLevel.remove(a.sid);
            }
        }
        return msg("0");
    }

    private JSONObject checkWhetherStuApply(Map<String, String> q) {
        String tid = q.get("t_id");
        for (Apply a : applies) {
            if (a.tid.equals(tid) && a.status == 0 && !a.hiddenForTeacher) {
                return msg("1");
            }
        }
        return msg("0");
    }

    private JSONObject handleApply(Map<String, String> q) {
        Apply a = apply(q.get("s_id"), q.get("t_id"));
        if (a == null || a.status != 0) {
            return msg("1");
        }
        a.status = 1;
        a.linkTime = stamp();
        allGroup(a.tid).members.add(a.sid);
        return msg("0");
    }

    // ---- groups

    private JSONObject checkGrp(Map<String, String> q) {
        JSONArray arr = new JSONArray();
        String tid = q.get("t_id");
        if (user(tid, "1") != null) {
            List<Group> list = new ArrayList<>();
            list.add(allGroup(tid));
            for (Group g : groups.values()) {
                if (g.tid.equals(tid) && !g.all) {
                    list.add(g);
                }
            }
            for (Group g : list) {
                arr.put(obj("g_id", g.id, "g_name", g.name, "count", String.valueOf(g.members.size())));
            }
        }
        return obj("grpInfo", arr);
    }

    private JSONObject creGrp(Map<String, String> q) {
        String tid = q.get("t_id"), name = q.get("grp_name");
        if (user(tid, "1") == null || empty(name)) {
            return msg("2");
        }
        if (groupNamed(tid, name.trim()) != null) {
            return msg("1");
        }
        newGroup(tid, name.trim());
        return msg("0");
    }

    private JSONObject editGrpName(Map<String, String> q) {
        Group g = groups.get(q.get("g_id"));
        String name = q.get("g_name");
        if (g == null || g.all || !g.tid.equals(q.get("t_id")) || empty(name)) {
            return msg("2");
        }
        Group same = groupNamed(g.tid, name.trim());
        if (same != null && same != g) {
            return msg("1");
        }
        g.name = name.trim();
        return msg("0");
    }

    private JSONObject delGrp(Map<String, String> q) {
        Group g = groups.get(q.get("g_id"));
        if (g == null || g.all) {
            return msg("1");
        }
        groups.remove(g.id);
        return msg("0");
    }

    private JSONObject checkGrpStu(Map<String, String> q) {
        JSONArray arr = new JSONArray();
        Group g = groups.get(q.get("g_id"));
        if (g != null) {
            for (String id : g.members) {
                User s = users.get(id);
                arr.put(obj("s_id", s.id, "s_name", s.name, "head_logo", s.head, "sign", sign(s)));
            }
        }
        return obj("stuInfo", arr);
    }

    private JSONObject editGrpStu(Map<String, String> q) {
        Group g = groups.get(q.get("g_id"));
        if (g == null || g.all) {
            return msg("1");
        }
        List<String> members = linkedOnly(q.get("s_ids"), g.tid);
        if (members.isEmpty()) {
            return msg("1");
        }
        g.members = members;
        return msg("0");
    }

    private JSONObject delGrpStu(Map<String, String> q) {
        Group g = groups.get(q.get("g_id"));
        if (g == null || g.all || !g.members.remove(q.get("s_id"))) {
            return msg("1");
        }
        return msg("0");
    }

    // ---- tasks

    /** pubTask (task null) and editTask. */
    private JSONObject saveTask(Map<String, String> q, Task task, String tid) {
        String logo = q.get("task_logo"), name = q.get("task_name"), level = q.get("difficulty_level"), info = q.get("task_info");
        LocalDate start = date(q.get("start_date")), end = date(q.get("end_date"));
        List<String> assigned = linkedOnly(q.get("s_ids"), tid);
        if (user(tid, "1") == null || empty(name) || empty(info) || !isLogo(logo) || !isLevel(level)
                || start == null || end == null || start.isAfter(end) || task == null && start.isBefore(today())
                || assigned.isEmpty()) {
            return msg("1");
        }
        if (task == null) {
            task = new Task();
            task.id = nextId();
            task.tid = tid;
            tasks.put(task.id, task);
        }
        task.logo = logo;
        task.name = name;
        task.level = level;
        task.info = info;
        task.start = start;
        task.end = end;
        task.assigned = assigned;
        task.selfLevel.keySet().retainAll(assigned);
        return msg("0");
    }

    private JSONObject editTask(Map<String, String> q) {
        Task t = tasks.get(q.get("task_id"));
        return t == null ? msg("1") : saveTask(q, t, t.tid);
    }

    private JSONObject checkTaskTchInf(Map<String, String> q) {
        Task t = tasks.get(q.get("task_id"));
        if (t == null) {
            return msg("1");
        }
        JSONArray ids = new JSONArray(), names = new JSONArray();
        for (String id : t.assigned) {
            ids.put(id);
            names.put(users.get(id).name);
        }
        return obj("msg", "0", "taskInfo", obj("s_id", ids, "s_name", names, "task_logo", t.logo, "task_name", t.name,
                "info", t.info, "level", t.level, "status", status(t), "s_date", t.start.toString(), "e_date", t.end.toString()));
    }

    private JSONObject tchTodayTasks(Map<String, String> q, String key) {
        JSONArray arr = new JSONArray();
        String tid = q.get("t_id");
        if (user(tid, "1") != null && key != null) {
            for (Task t : newest(t -> t.tid.equals(tid) && status(t).equals("1") && matches(t, key, false))) {
                int finished = 0;
                for (String sid : t.assigned) {
                    Result r = todayResult(t.id, sid);
                    if (r != null && r.time > 0) {
                        finished++;
                    }
                }
                arr.put(obj("task_logo", t.logo, "task_id", t.id, "task_name", t.name, "info", t.info,
                        "total_num", t.assigned.size(), "finish_num", finished, "level", t.level));
            }
        }
        return obj("taskInf", arr);
    }

    private JSONObject tchTaskCenter(Map<String, String> q, String key) {
        String tid = q.get("t_id");
        if (user(tid, "1") == null || key == null) {
            return obj("taskInf", new JSONArray());
        }
        return tchItems(newest(t -> t.tid.equals(tid) && matches(t, key, false)));
    }

    private JSONObject checkStuTaskByTch(Map<String, String> q) {
        String tid = q.get("t_id"), sid = q.get("s_id");
        return tchItems(newest(t -> t.tid.equals(tid) && t.assigned.contains(sid)));
    }

    private JSONObject stuTodayTasks(Map<String, String> q, String key) {
        JSONArray arr = new JSONArray();
        String sid = q.get("s_id");
        if (user(sid, "2") != null && key != null) {
            for (Task t : newest(t -> t.assigned.contains(sid) && status(t).equals("1") && matches(t, key, true))) {
                Result r = todayResult(t.id, sid);
                arr.put(obj("t_id", t.tid, "t_name", users.get(t.tid).name, "task_logo", t.logo, "task_id", t.id,
                        "task_name", t.name, "info", t.info, "level", t.level,
                        "practice_time", r == null ? "0" : String.valueOf(r.time), "status", r == null ? "0" : r.status));
            }
        }
        return obj("taskInf", arr);
    }

    private JSONObject stuTaskCenter(Map<String, String> q, String key) {
        String sid = q.get("s_id");
        if (user(sid, "2") == null || key == null) {
            return obj("taskInf", new JSONArray());
        }
        return stuItems(newest(t -> t.assigned.contains(sid) && matches(t, key, true)));
    }

    private JSONObject checkTchTaskByStu(Map<String, String> q) {
        String tid = q.get("t_id"), sid = q.get("s_id");
        return stuItems(newest(t -> t.tid.equals(tid) && t.assigned.contains(sid)));
    }

    private JSONObject checkTaskStuInf(Map<String, String> q) {
        Task t = tasks.get(q.get("task_id"));
        String sid = q.get("s_id");
        if (t == null || !t.assigned.contains(sid)) {
            return msg("1");
        }
        return obj("msg", "0", "taskInfo", obj("t_id", t.tid, "t_name", users.get(t.tid).name, "task_logo", t.logo,
                "task_name", t.name, "level", t.level, "s_date", t.start.toString(), "e_date", t.end.toString(),
                "info", t.info, "self_level", selfLevel(t, sid), "status", status(t)));
    }

    private JSONObject editTaskLevel(Map<String, String> q) {
        Task t = tasks.get(q.get("task_id"));
        String sid = q.get("s_id"), level = q.get("level");
        if (t == null || !t.assigned.contains(sid) || !isLevel(level)) {
            return msg("1");
        }
        t.selfLevel.put(sid, level);
        return msg("0");
    }

    // ---- results and task pad

    private JSONObject checkTaskResultInf(Map<String, String> q) {
        Task t = tasks.get(q.get("task_id"));
        String sid = q.get("s_id");
        if (t == null || !t.assigned.contains(sid)) {
            return msg("1");
        }
        Result r = todayResult(t.id, sid);
        if (r == null) {
            r = new Result();
            r.id = nextId();
            r.taskId = t.id;
            r.sid = sid;
            r.date = today();
            results.put(r.id, r);
        }
        return obj("msg", "0", "resultInf", obj("task_res_id", r.id, "task_name", t.name, "t_name", users.get(t.tid).name,
                "s_date", t.start.toString(), "e_date", t.end.toString(), "score", r.score, "time", r.time, "status", r.status));
    }

    private JSONObject saveTaskResult(Map<String, String> q) {
        Result r = results.get(q.get("task_result_id"));
        Integer time = number(q.get("practice_time")), score = number(q.get("self_score"));
        if (r == null || time == null || time < 1 || time > 1439 || score == null || score > 10 || r.status.equals("1")) {
            return msg("1");
        }
        r.time = time;
        r.score = score;
        return msg("0");
    }

    private JSONObject pubTaskResult(Map<String, String> q) {
        Result r = results.get(q.get("task_result_id"));
        String comments = q.get("comments"), photo = q.get("finish_photo");
        if (r == null || comments == null || photo == null || r.time == 0 || r.status.equals("1")
                || !photo.isEmpty() && !uploaded(photo, "result")) {
            return msg("1");
        }
        LocalDateTime at = LocalDateTime.now(clock).truncatedTo(ChronoUnit.SECONDS);
        while (publishedAt(at)) {
            at = at.plusSeconds(1);
        }
        r.status = "1";
        r.published = at;
        r.comments = comments;
        r.photo = photo;
        return msg("0");
    }

    private JSONObject checkTaskTodayResult(Map<String, String> q) {
        JSONArray arr = new JSONArray();
        Task t = tasks.get(q.get("task_id"));
        if (t != null) {
            List<String> ids = new ArrayList<>(t.assigned);
            ids.sort(Comparator.comparingInt((String id) -> {
                int rank = rank(todayResult(t.id, id));
                return rank == 0 ? Integer.MAX_VALUE : rank;
            }).thenComparing(id -> users.get(id).name));
            for (String id : ids) {
                User s = users.get(id);
                Result today = todayResult(t.id, id);
                int total = 0, days = 0;
                Set<LocalDate> done = new HashSet<>();
                for (Result r : results.values()) {
                    if (r.taskId.equals(t.id) && r.sid.equals(id) && r.time > 0) {
                        total += r.time;
                        days++;
                        done.add(r.date);
                    }
                }
                LocalDate day = done.contains(today()) ? today() : today().minusDays(1);
                int run = 0;
                while (done.contains(day)) {
                    run++;
                    day = day.minusDays(1);
                }
                arr.put(obj("student_id", s.id, "student_name", s.name, "head_logo", s.head,
                        "difficulty_level", selfLevel(t, id), "total_time", String.valueOf(total),
                        "today_time", today == null ? "0" : String.valueOf(today.time),
                        "self_score", today == null ? "0" : String.valueOf(today.score),
                        "duration_day", run, "total_day", days, "clock_rank", rank(today)));
            }
        }
        return obj("resultInf", arr);
    }

    private JSONObject checkResultByDate(Map<String, String> q) {
        Task t = tasks.get(q.get("task_id"));
        User s = user(q.get("s_id"), "2");
        if (t == null || s == null) {
            return msg("1");
        }
        List<Result> list = new ArrayList<>();
        for (Result r : results.values()) {
            if (r.taskId.equals(t.id) && r.sid.equals(s.id) && r.time > 0) {
                list.add(r);
            }
        }
        list.sort(Comparator.comparing((Result r) -> r.date));
        JSONArray arr = new JSONArray();
        for (Result r : list) {
            arr.put(obj("task_res_id", r.id, "date", r.date.toString(), "score", r.score, "time", r.time,
                    "tch_score", r.tchScore, "tch_comment", r.tchComment == null ? "" : r.tchComment,
                    "comments", r.comments, "clock_rank", rank(r)));
        }
        return obj("msg", "0", "s_date", t.start.toString(), "e_date", t.end.toString(), "s_name", s.name,
                "t_name", users.get(t.tid).name, "s_phone", s.phone, "task_name", t.name, "resultInf", arr);
    }

    private JSONObject board(String id, String role, String last) {
        JSONArray arr = new JSONArray();
        LocalDateTime before = lastTime(last);
        if (user(id, role) != null && before != null) {
            List<Result> list = new ArrayList<>();
            for (Result r : results.values()) {
                if (r.published != null && r.published.isBefore(before) && visible(r, id, role)) {
                    list.add(r);
                }
            }
            list.sort(Comparator.comparing((Result r) -> r.published).reversed());
            for (Result r : list.subList(0, Math.min(10, list.size()))) {
                User s = users.get(r.sid);
                Task t = tasks.get(r.taskId);
                arr.put(obj("task_result_id", r.id, "student_id", s.id, "student_name", s.name, "head_logo", s.head,
                        "task_id", t.id, "task_name", t.name, "task_logo", t.logo,
                        "practice_time", String.valueOf(r.time), "self_score", r.score, "finish_photo", r.photo,
                        "comments", r.comments, "publish_time", PUBLISH.format(r.published),
                        "praise_count", String.valueOf(r.praisers.size()), "praise_status", r.praisers.contains(id) ? "1" : "0",
                        "tch_score", r.tchScore, "tch_comment", r.tchComment));
            }
        }
        return obj("resInf", arr);
    }

    private JSONObject newResult(String id, String role, String last) {
        LocalDateTime after = lastTime(last);
        if (user(id, role) != null && after != null) {
            for (Result r : results.values()) {
                if (r.published != null && r.published.isAfter(after) && visible(r, id, role)
                        && !(role.equals("2") && r.sid.equals(id))) {
                    return msg("1");
                }
            }
        }
        return msg("0");
    }

    private JSONObject givePraise(Map<String, String> q) {
        Result r = results.get(q.get("task_result_id"));
        String person = q.get("person_id"), state = q.get("praise_status");
        if (r == null || !users.containsKey(person) || !"0".equals(state) && !"1".equals(state)) {
            return msg("1");
        }
        if (state.equals("1")) {
            r.praisers.add(person);
        } else {
            r.praisers.remove(person);
        }
        return msg("0");
    }

    /** editResultTchComment, editResultTchScore and deleteResultTchComment. */
    private JSONObject grade(Map<String, String> q, String what) {
        Result r = results.get(q.get("id"));
        if (r == null) {
            return msg("2");
        }
        if (!tasks.get(r.taskId).tid.equals(q.get("t_id"))) {
            return msg("1");
        }
        if (what.equals("comment")) {
            String comment = q.get("comment");
            if (empty(comment)) {
                return msg("2");
            }
            r.tchComment = comment.trim();
        } else if (what.equals("score")) {
            Integer score = number(q.get("score"));
            if (score == null || score > 10) {
                return msg("2");
            }
            r.tchScore = score;
        } else {
            r.tchComment = null;
        }
        return msg("0");
    }

    // ---- derived values and helpers

    private static LocalDate today() {
        return LocalDate.now(clock);
    }

    /** Task status: "0" not started, "1" running, "2" ended. */
    private static String status(Task t) {
        return today().isBefore(t.start) ? "0" : today().isAfter(t.end) ? "2" : "1";
    }

    private static String selfLevel(Task t, String sid) {
        String level = t.selfLevel.get(sid);
        return level == null ? "0" : level;
    }

    private Result todayResult(String taskId, String sid) {
        for (Result r : results.values()) {
            if (r.taskId.equals(taskId) && r.sid.equals(sid) && r.date.equals(today())) {
                return r;
            }
        }
        return null;
    }

    /** clock_rank: 1 + results of the same task and date published earlier; 0 if unpublished (or none). */
    private int rank(Result r) {
        if (r == null || r.published == null) {
            return 0;
        }
        int rank = 1;
        for (Result o : results.values()) {
            if (o.published != null && o.taskId.equals(r.taskId) && o.date.equals(r.date) && o.published.isBefore(r.published)) {
                rank++;
            }
        }
        return rank;
    }

    private boolean publishedAt(LocalDateTime at) {
        for (Result r : results.values()) {
            if (at.equals(r.published)) {
                return true;
            }
        }
        return false;
    }

    /** Board visibility of a result for a viewer of the given role. */
    private boolean visible(Result r, String id, String role) {
        if (role.equals("1")) {
            return tasks.get(r.taskId).tid.equals(id);
        }
        if (r.sid.equals(id)) {
            return true;
        }
        if (!users.get(r.sid).access.equals("1")) {
            return false;
        }
        for (Apply a : links(r.sid)) {
            if (linked(id, a.tid)) {
                return true;
            }
        }
        return false;
    }

    private static LocalDateTime lastTime(String s) {
        Matcher m = LAST_TIME.matcher(s == null ? "" : s);
        LocalDate day = m.matches() ? date(m.group(1)) : null;
        if (day == null) {
            return null;
        }
        int h = Integer.parseInt(m.group(2)), min = Integer.parseInt(m.group(3)), sec = Integer.parseInt(m.group(4));
        if (h > 24 || min > 59 || sec > 59) {
            return null;
        }
        return day.atTime(h % 24, min, sec);
    }

    private List<Task> newest(Predicate<Task> filter) {
        List<Task> list = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (filter.test(t)) {
                list.add(0, t);
            }
        }
        return list;
    }

    private boolean matches(Task t, String key, boolean byTeacher) {
        String k = key.toLowerCase(Locale.ROOT);
        return t.name.toLowerCase(Locale.ROOT).contains(k) || t.info.toLowerCase(Locale.ROOT).contains(k)
                || byTeacher && users.get(t.tid).name.toLowerCase(Locale.ROOT).contains(k);
    }

    private JSONObject tchItems(List<Task> list) {
        JSONArray arr = new JSONArray();
        for (Task t : list) {
            arr.put(obj("task_id", t.id, "task_logo", t.logo, "task_name", t.name, "info", t.info, "level", t.level,
                    "total_num", String.valueOf(t.assigned.size()), "status", status(t)));
        }
        return obj("taskInf", arr);
    }

    private JSONObject stuItems(List<Task> list) {
        JSONArray arr = new JSONArray();
        for (Task t : list) {
            arr.put(obj("task_id", t.id, "task_logo", t.logo, "task_name", t.name, "info", t.info,
                    "t_name", users.get(t.tid).name, "level", t.level, "status", status(t)));
        }
        return obj("taskInf", arr);
    }

    private User user(String id, String role) {
        User u = users.get(id);
        return u != null && u.role.equals(role) ? u : null;
    }

    private User byPhone(String phone, String role) {
        for (User u : users.values()) {
            if (u.phone.equals(phone) && u.role.equals(role)) {
                return u;
            }
        }
        return null;
    }

    private Apply apply(String sid, String tid) {
        for (Apply a : applies) {
            if (a.sid.equals(sid) && a.tid.equals(tid)) {
                return a;
            }
        }
        return null;
    }

    private boolean linked(String sid, String tid) {
        Apply a = apply(sid, tid);
        return a != null && a.status == 1;
    }

    /** The student's links, in link order. */
    private List<Apply> links(String sid) {
        List<Apply> list = new ArrayList<>();
        for (Apply a : applies) {
            if (a.sid.equals(sid) && a.status == 1) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong((Apply a) -> a.linkTime));
        return list;
    }

    /** The ids of "a;b;" that are linked to the teacher, without duplicates. */
    private List<String> linkedOnly(String ids, String tid) {
        List<String> list = new ArrayList<>();
        if (ids != null) {
            for (String id : new LinkedHashSet<>(Arrays.asList(ids.split(";")))) {
                if (!id.isEmpty() && linked(id, tid)) {
                    list.add(id);
                }
            }
        }
        return list;
    }

    private Group newGroup(String tid, String name) {
        Group g = new Group();
        g.id = nextId();
        g.tid = tid;
        g.name = name;
        groups.put(g.id, g);
        return g;
    }

    private Group allGroup(String tid) {
        for (Group g : groups.values()) {
            if (g.tid.equals(tid) && g.all) {
                return g;
            }
        }
        return null;
    }

    private Group groupNamed(String tid, String name) {
        for (Group g : groups.values()) {
            if (g.tid.equals(tid) && g.name.equals(name)) {
                return g;
            }
        }
        return null;
    }

    private boolean uploaded(String path, String kind) {
        return path != null && path.startsWith("pic/" + kind + "/thumbnail/") && pics.containsKey(path);
    }

    private boolean isLogo(String logo) {
        return uploaded(logo, "task") || logo != null && logo.matches("pic/task/default/\\w+\\.jpg")
                && LOGOS.contains(logo.substring(17, logo.length() - 4));
    }

    private static boolean isRole(String role) {
        return "1".equals(role) || "2".equals(role);
    }

    private static boolean isLevel(String level) {
        return "1".equals(level) || "2".equals(level);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String sign(User u) {
        return u.signature == null ? "" : u.signature;
    }

    private static Integer number(String s) {
        return s != null && s.matches("\\d{1,4}") ? Integer.valueOf(s) : null;
    }

    private static LocalDate date(String s) {
        try {
            return s != null && s.matches("\\d{4}-\\d{2}-\\d{2}") ? LocalDate.parse(s) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    /** Now in milliseconds, never the same twice: orders applications and links, names uploads. */
    private long stamp() {
        lastStamp = Math.max(clock.millis(), lastStamp + 1);
        return lastStamp;
    }

    private static JSONObject msg(String msg) {
        return obj("msg", msg);
    }

    /** A JSON object from key/value pairs, in order; a null value becomes JSON null. */
    private static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}

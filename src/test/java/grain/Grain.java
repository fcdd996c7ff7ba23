package grain;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** Tests' hold on the grain stand-in: one server a JVM, seeded through its own endpoints. */
public final class Grain {
    /**
     * Null until start(); every other method needs it set.
     */
    private static Store store;
    private static int phones;

    /** Starts the stand-in once and points the app's grain.url setting at it (before any app class reads it). */
    public static synchronized void start() {
        // Synchronized and idempotent, so every test class may call it and all of them share one
        // server and store.
        if (store != null) {
            return;
        }
        store = new Store(Paths.get("stubs/grain"));
        try {
            // Port 0 lets the OS pick a free port, which is read back on the next line.
            HttpServer server = GrainServer.start(0, store);
            System.setProperty("grain.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/grain/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject call(String action, String... keysAndValues) {
        Map<String, String> q = new HashMap<>();
        // Arguments are key, value pairs. An odd count throws on the last key, and a repeated key
        // keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            q.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each call gets a fresh session, so nothing such as a captcha carries from one call to
        // the next.
        return store.call(action, q, new Store.Session(), null);
    }

    /** A new phone number, unique in this JVM. */
    public static synchronized String phone() {
        // The counter is incremented first, so the first number is 13800000001.
        return String.valueOf(13800000000L + ++phones);
    }

    /** Registers (password 123456) and names a user of role "1" teacher or "2" student; returns its id. */
    public static String user(String role, String phone, String name) throws JSONException {
        Store.Session session = new Store.Session();
        // One session runs getSmsCode and then register. Register gets the SMS code that
        // getSmsCode left in session.smsCode, and this captcha matches the code and pic_code that
        // are sent.
        session.captcha = "AB12";
        Map<String, String> q = new HashMap<>();
        q.put("method", role);
        q.put("code", "AB12");
        q.put("phone", phone);
        store.call("getSmsCode", q, session, null);
        q.put("identity", role);
        q.put("pwd", "123456");
        q.put("pic_code", "AB12");
        q.put("sms_code", session.smsCode);
        store.call("register", q, session, null);
        String id = call("login", "identity", role, "phone", phone, "pwd", "123456").getString("user_id");
        call(role.equals("1") ? "editTchName" : "editStuName", role.equals("1") ? "t_id" : "s_id", id,
                role.equals("1") ? "t_name" : "s_name", name);
        return id;
    }

    /** The student applies and the teacher accepts. */
    public static void link(String teacherId, String studentId) {
        call("applyTch", "s_id", studentId, "t_id", teacherId, "info", "老师好");
        call("handleApply", "t_id", teacherId, "s_id", studentId);
    }

    /** Publishes a task running from today to end (yyyy-MM-dd) to the students; returns its id. */
    public static String task(String teacherId, String name, String level, String end, String... studentIds) throws JSONException {
        StringBuilder ids = new StringBuilder();
        for (String id : studentIds) {
            // Each id ends with ';', as in "7;9;", and no students gives an empty string.
            ids.append(id).append(';');
        }
        // Taken from Store.clock rather than the system date, so a task starts on the store's
        // today.
        String today = java.time.LocalDate.now(Store.clock).toString();
        call("pubTask", "teacher_id", teacherId, "task_logo", "pic/task/default/book.jpg", "task_name", name,
                "difficulty_level", level, "start_date", today, "end_date", end, "task_info", name + "的内容", "s_ids", ids.toString());
        JSONArray tasks = call("checkTchTaskCenter", "t_id", teacherId).getJSONArray("taskInf");
        for (int i = 0; i < tasks.length(); i++) {
            // The first task with this name wins, so a teacher's task names must be unique within
            // a test.
            if (tasks.getJSONObject(i).getString("task_name").equals(name)) {
                return tasks.getJSONObject(i).getString("task_id");
            }
        }
        throw new IllegalStateException("task not published: " + name);
    }

    /** Saves today's time and self score of the student's task, and publishes it with the comment when given. */
    public static String result(String taskId, String studentId, int minutes, int score, String comment) throws JSONException {
        String id = call("checkTaskResultInf", "task_id", taskId, "s_id", studentId).getJSONObject("resultInf").getString("task_res_id");
        call("saveTaskResult", "task_result_id", id, "practice_time", String.valueOf(minutes), "self_score", String.valueOf(score));
        if (comment != null) {
            call("pubTaskResult", "task_result_id", id, "comments", comment, "finish_photo", "");
        }
        return id;
    }
}

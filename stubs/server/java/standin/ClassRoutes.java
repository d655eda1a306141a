// Stand-in for the app's server (stubs/server): finding a teacher's classes and joining one.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.StandInServer.ok;

/**
 * The teachers and classes are those of data/school.json. Joining sets the class of the account
 * that the token names, so what the teacher gives that class reaches the student.
 */
public class ClassRoutes implements Routes {
    /** The code of a request refused for what it holds (an unknown teacher, a locked class). */
    public static final String CODE_REFUSED = "20001";

    @Override
    public void register(final StandInServer server) {
        // ClassFindRequest: a teacher's classes by the teacher's phone or number, or one class by
        // its number ("C" and the number).
        server.route("m/class/list", body -> {
            JsonObject school = server.state().school;
            server.state().account(body);
            JsonObject teacher = null;
            JsonArray classes = new JsonArray();
            String classNumber = text(body, "class_number");
            if (classNumber.length() > 1) {
                JsonObject found = find(school, "classes", "number", classNumber.substring(1));
                if (found != null) {
                    teacher = find(school, "teachers", "id", text(found, "teacher_id"));
                    classes.add(classItem(found));
                }
            } else {
                String phone = text(body, "teacher_phone");
                teacher = phone.isEmpty() ? find(school, "teachers", "number", text(body, "teacher_number"))
                        : find(school, "teachers", "phone", phone);
                for (JsonElement c : teacher == null ? new JsonArray() : school.getAsJsonArray("classes")) {
                    if (text(c.getAsJsonObject(), "teacher_id").equals(text(teacher, "id"))) {
                        classes.add(classItem(c.getAsJsonObject()));
                    }
                }
            }
            if (teacher == null) {
                throw refused("没有找到该老师，请确认老师账号");
            }
            JsonObject teacherJson = new JsonObject();
            teacherJson.addProperty("name", text(teacher, "name"));
            teacherJson.addProperty("cover", text(teacher, "cover"));
            teacherJson.addProperty("school", text(school.getAsJsonObject("school"), "name"));
            JsonObject data = new JsonObject();
            data.add("teacher", teacherJson);
            data.add("class", classes);
            return ok(data);
        });
        // ClassAddRequest: the student, under the name given, joins an open class; change_user_name 1
        // makes that name the account's.
        server.route("m/class/add", body -> {
            JsonObject school = server.state().school;
            Account account = server.state().account(body);
            JsonObject found = find(school, "classes", "id", text(body, "class_id"));
            if (found == null) {
                throw refused("班级不存在");
            }
            if (found.get("locked").getAsInt() != 0) {
                throw refused("班级已被老师设为无法加入");
            }
            String name = text(body, "name").trim();
            if (name.isEmpty()) {
                throw refused("学生姓名不能为空");
            }
            account.class_id = text(found, "id");
            if ("1".equals(text(body, "change_user_name"))) {
                account.name = name;
            }
            JsonObject teacher = find(school, "teachers", "id", text(found, "teacher_id"));
            JsonObject schoolInfo = school.getAsJsonObject("school");
            JsonObject data = new JsonObject();
            data.addProperty("account_id", text(body, "account_id"));
            data.addProperty("given_name", text(teacher, "name"));
            data.addProperty("first_name", text(teacher, "name"));
            data.addProperty("cover", text(teacher, "cover"));
            data.addProperty("student_no", text(body, "number"));
            data.addProperty("student_name", name);
            data.addProperty("student_cover", account.cover);
            data.addProperty("family_phone", account.phone);
            data.addProperty("class_id", text(found, "id"));
            data.addProperty("class_name", text(found, "name"));
            data.addProperty("teacher_number", 1);
            data.addProperty("school_province", text(schoolInfo, "province"));
            data.addProperty("school_city", text(schoolInfo, "city"));
            data.addProperty("school_area", text(schoolInfo, "area"));
            data.addProperty("school_name", text(schoolInfo, "name"));
            data.addProperty("can_change_student_name", 1);
            data.addProperty("class_number", "C" + text(found, "number"));
            data.addProperty("class_grade", text(found, "grade"));
            return ok(data);
        });
    }

    private static JsonObject classItem(JsonObject c) {
        JsonObject item = new JsonObject();
        item.addProperty("id", text(c, "id"));
        item.addProperty("name", text(c, "name"));
        item.addProperty("locked", c.get("locked").getAsInt());
        return item;
    }

    /** The entry of school.json's list whose key holds the value, ignoring case; null if none. */
    private static JsonObject find(JsonObject school, String list, String key, String value) {
        for (JsonElement entry : school.getAsJsonArray(list)) {
            if (!value.isEmpty() && text(entry.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    private static StandInServer.Failure refused(String msg) {
        return new StandInServer.Failure(CODE_REFUSED, msg);
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body == null ? null : body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}

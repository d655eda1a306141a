// Stand-in for the app's server (stubs/server): the homework of the student's class (the task tab),
// its detail, info, structure and use time, its submit, and the class ranking of a homework.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.StandInServer.ok;

/**
 * The homework of data/task.json belongs to a class of data/school.json; a student sees the
 * homework of the class that his account is in. Begin and end are hours from the time the state is
 * seeded. Each student's try of a homework (points, completion, use time, synced answers) is kept
 * here, with the try he last handed in: a hand-in makes the homework finished for him, with the
 * score of that try, and puts him in its ranking, and a new try begins; else a homework past its
 * end is expired. A seeded result that is "submitted" was handed in as it stands. The try of a
 * homework of a set is the answers synced for it (EngineRoutes), handed in once they complete the
 * set. The task state is seeded again whenever the server's state is (start or reset).
 */
public class TaskRoutes implements Routes {
    /** The code the app has for a student in no class (ErrorUtils.EC_80004). */
    public static final String CODE_NO_CLASS = "80004";
    /** The code of a homework that can't be done any more (one of EtsUtils.isWorkNotPractice's). */
    public static final String CODE_NOT_PRACTICE = "91002";
    /** The lists of the list reply, by the seed's "list" of a homework. */
    private static final String[] LISTS = {"data", "composition", "read_write", "read_write_composition"};
    /** The seed's own keys, left out of a homework as the app gets it. */
    private static final Set<String> SEED_KEYS = new HashSet<>(Arrays.asList(
            "class_id", "list", "begin_hours", "end_hours", "struct"));
    /** Book sync, sync practice, phonogram and book repeat rank by the average point, as the app. */
    private static final Set<String> AVG_RANKED = new HashSet<>(Arrays.asList("4", "5", "6", "9"));

    /** A student's try of one homework. */
    static class Result {
        float point;
        float avg_point;
        int complete;
        int use_time;
        /** The answers synced, as HomeworkInfoRwRes's "score" rows. */
        JsonArray score = new JsonArray();
        /** The try last handed in, and when (seconds); null before the first hand-in. */
        Result last;
        long submit_time;

        Result handedIn(long time) {
            Result copy = new Result();
            copy.point = point;
            copy.avg_point = avg_point;
            copy.complete = complete;
            copy.use_time = use_time;
            copy.score = score.deepCopy();
            copy.submit_time = time;
            return copy;
        }
    }

    private ServerState seededFor;
    private final Map<String, JsonObject> homework = new LinkedHashMap<>();
    /** By homework id, then by student id. */
    private final Map<String, Map<String, Result>> results = new HashMap<>();
    /** The classmates of data/task.json that have no account here, by id. */
    private final Map<String, JsonObject> students = new HashMap<>();

    @Override
    public void register(final StandInServer server) {
        // HomeworkListV2Request: the homework of one status (1 to do, 2 finished, 3 expired), with
        // end and id bounds for the next page, sorted as the app pages (to do by end upwards, the
        // others downwards), with the count of homework to do and the student's class.
        server.route("m/homework/list-v2", body -> {
            Account account = state(server).account(body);
            if (account.class_id == null || account.class_id.isEmpty()) {
                throw new StandInServer.Failure(CODE_NO_CLASS, "还没有加入班级");
            }
            int status = intOf(body, "status");
            Long minEnd = time(body, "min_end_time");
            Long maxEnd = time(body, "max_end_time");
            String minId = text(body, "min_homework_id");
            String maxId = text(body, "max_homework_id");
            long now = System.currentTimeMillis() / 1000;
            int toDo = 0;
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject hw : homework.values()) {
                if (!account.class_id.equals(hw.get("class_id").getAsString())) {
                    continue;
                }
                JsonObject item = item(server, hw, account, now);
                long end = item.get("end").getAsLong();
                long id = Long.parseLong(item.get("id").getAsString());
                int itemStatus = item.get("status").getAsInt();
                if (itemStatus == 0) {
                    toDo++;
                }
                if (itemStatus + 1 != status || (minEnd != null && end < minEnd)
                        || (maxEnd != null && end > maxEnd)
                        || (!minId.isEmpty() && id <= Long.parseLong(minId))
                        || (!maxId.isEmpty() && id >= Long.parseLong(maxId))) {
                    continue;
                }
                items.add(item);
            }
            Comparator<JsonObject> order = Comparator.<JsonObject>comparingLong(i -> i.get("end").getAsLong())
                    .thenComparingLong(i -> Long.parseLong(i.get("id").getAsString()));
            items.sort(status == 1 ? order : order.reversed());
            int limit = intOf(body, "limit");
            if (limit > 0 && items.size() > limit) {
                items = items.subList(0, limit);
            }
            JsonObject data = listReply(server, items);
            data.addProperty("to_do_count", toDo);
            data.addProperty("current_class_id", Integer.parseInt(account.class_id));
            return ok(data);
        });
        // HomeworkDetailRequest (sent without a token): one homework of the student's class, in the
        // list reply's form.
        server.route("m/homework/detail", body -> {
            Account account = signedIn(state(server), body);
            JsonObject hw = homeworkOf(account, text(body, "homework_id"));
            List<JsonObject> items = new ArrayList<>();
            items.add(item(server, hw, account, System.currentTimeMillis() / 1000));
            return ok(listReply(server, items));
        });
        // HomeworkInfoRequest and HomeworkInfoRwRequest: the student's try, with the try last
        // handed in (last_complete, empty before the first hand-in) and the drafts of its compositions.
        server.route("m/homework/info", body -> {
            Account account = state(server).account(body);
            JsonObject hw = homeworkOf(account, text(body, "homework_id"));
            Result result = result(hw, account);
            JsonObject data = info(hw, result);
            JsonObject last = new JsonObject();
            if (result.last != null) {
                last = info(hw, result.last);
                last.addProperty("submit_time", StandInServer.time(result.last.submit_time * 1000));
            }
            data.add("last_complete", last);
            data.add("composition_draft", server.area(CompositionRoutes.class).drafts(server.state(), account,
                    text(body, "resource_id"), "0", text(body, "homework_id")));
            return ok(data);
        });
        // HomeworkStructRequest: the structure of a read-write homework.
        server.route("m/homework/struct", body -> {
            Account account = state(server).account(body);
            JsonObject hw = homeworkOf(account, text(body, "id"));
            return ok(hw.has("struct") ? hw.get("struct").deepCopy() : new JsonObject());
        });
        // SetUseTimeRequest (sent without a token): the time spent on the homework so far.
        server.route("m/homework/set-use-time", body -> {
            Account account = signedIn(state(server), body);
            Result result = result(homeworkOf(account, text(body, "homework_id")), account.id);
            result.use_time = intOf(body, "use_time");
            return ok();
        });
        // HomeworkSubmitRequest: hands the try in with the points its answers got so far; the
        // homework is finished from then on and a new try begins. A homework past its end can't
        // be handed in.
        server.route("m/homework/submit", body -> {
            Account account = state(server).account(body);
            JsonObject hw = homeworkOf(account, text(body, "id"));
            if (hw.get("end").getAsLong() < System.currentTimeMillis() / 1000) {
                throw new StandInServer.Failure(CODE_NOT_PRACTICE, "练习已截止");
            }
            Result result = result(hw, account);
            result.complete = 100;
            result.use_time = intOf(body, "use_time");
            Result last = result.handedIn(System.currentTimeMillis() / 1000);
            Result next = new Result();
            next.last = last;
            results.get(hw.get("id").getAsString()).put(account.id, next);
            JsonObject data = new JsonObject();
            data.addProperty("point", String.valueOf(last.point));
            data.addProperty("avg_point", String.valueOf(last.avg_point));
            data.addProperty("total_point", hw.get("total_point").getAsString());
            data.addProperty("complete", String.valueOf(last.complete));
            return ok(data);
        });
        // The ranking service (a form post): the rank that a point takes among the classmates who
        // handed the homework in.
        server.route("point-service/homework/rank", body -> {
            Account account = state(server).account(body);
            JsonObject hw = homeworkOf(account, text(body, "homework_id"));
            result(hw, account);
            float point = Float.parseFloat(text(body, "point"));
            int rank = 1;
            for (Map.Entry<String, Result> entry : results.get(hw.get("id").getAsString()).entrySet()) {
                if (entry.getValue().last != null && !entry.getKey().equals(account.id)
                        && rankScore(hw, entry.getValue().last) > point) {
                    rank++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("rank", String.valueOf(rank));
            return ok(data);
        });
        // The ranking service's list (a form post): the first "size" (10 unless sent) students who
        // handed the homework in, by score; equal scores share a rank.
        server.route("point-service/homework/rank/list", body -> {
            ServerState state = state(server);
            Account account = state.account(body);
            JsonObject hw = homeworkOf(account, text(body, "homework_id"));
            result(hw, account);
            int size = text(body, "size").isEmpty() ? 10 : intOf(body, "size");
            List<Map.Entry<String, Result>> handedIn = new ArrayList<>();
            for (Map.Entry<String, Result> entry : results.get(hw.get("id").getAsString()).entrySet()) {
                if (entry.getValue().last != null) {
                    handedIn.add(new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue().last));
                }
            }
            handedIn.sort((a, b) -> Float.compare(rankScore(hw, b.getValue()), rankScore(hw, a.getValue())));
            JsonArray list = new JsonArray();
            for (int i = 0; i < handedIn.size() && i < size; i++) {
                float score = rankScore(hw, handedIn.get(i).getValue());
                int rank = i + 1;
                if (i > 0 && score == rankScore(hw, handedIn.get(i - 1).getValue())) {
                    rank = list.get(i - 1).getAsJsonObject().get("rank").getAsInt();
                }
                JsonObject student = student(state, handedIn.get(i).getKey());
                JsonObject row = new JsonObject();
                row.addProperty("rank", rank);
                row.addProperty("name", student.get("name").getAsString());
                row.addProperty("score", score);
                row.addProperty("portrait_cache", student.get("cover").getAsString());
                list.add(row);
            }
            return ok(list);
        });
    }

    /** The server's state, the task state seeded afresh when that is new. */
    private ServerState state(StandInServer server) {
        ServerState state = server.state();
        if (state != seededFor) {
            seed();
            seededFor = state;
        }
        return state;
    }

    private void seed() {
        homework.clear();
        results.clear();
        students.clear();
        JsonObject data;
        File file = new File(StandInServer.DATA_DIR, "task.json");
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data not read: " + file, e);
        }
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement element : data.getAsJsonArray("homework")) {
            JsonObject hw = element.getAsJsonObject();
            hw.addProperty("begin", now + hw.get("begin_hours").getAsLong() * 3600);
            hw.addProperty("end", now + hw.get("end_hours").getAsLong() * 3600);
            homework.put(hw.get("id").getAsString(), hw);
            results.put(hw.get("id").getAsString(), new LinkedHashMap<>());
        }
        for (JsonElement element : data.getAsJsonArray("students")) {
            students.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
        }
        for (JsonElement element : data.getAsJsonArray("results")) {
            JsonObject seeded = element.getAsJsonObject();
            Result result = new Result();
            result.point = seeded.get("point").getAsFloat();
            result.avg_point = seeded.get("avg_point").getAsFloat();
            result.complete = seeded.get("complete").getAsInt();
            result.use_time = seeded.get("use_time").getAsInt();
            if (seeded.has("score")) {
                result.score = seeded.getAsJsonArray("score");
            }
            if (seeded.get("submitted").getAsBoolean()) {
                result.last = result.handedIn(now);
            }
            results.get(seeded.get("homework_id").getAsString()).put(seeded.get("student_id").getAsString(), result);
        }
    }

    /** The homework of the student's class with this id. */
    private JsonObject homeworkOf(Account account, String id) {
        JsonObject hw = homework.get(id);
        if (hw == null || !hw.get("class_id").getAsString().equals(account.class_id)) {
            throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "没有该作业: " + id);
        }
        return hw;
    }

    private Result result(JsonObject hw, String studentId) {
        return results.get(hw.get("id").getAsString()).computeIfAbsent(studentId, id -> new Result());
    }

    /**
     * The student's try of a homework, brought up to date. For a homework of a set whose answers
     * he synced (or reset) for it, the try is those answers: their completion, points (on the
     * homework's total_point) and average as EngineRoutes.result counts them for the set, and their rows; and once they complete the
     * set they are held as handed in (the app hands such a homework in by its answers alone,
     * without a submit), unless these very answers were handed in already.
     */
    private Result result(JsonObject hw, Account account) {
        Result result = result(hw, account.id);
        String setId = hw.has("set_id") ? hw.get("set_id").getAsString() : null;
        Collection<JsonObject> answers = setId == null ? null
                : EngineRoutes.synced(seededFor, account, setId, hw.get("id").getAsString());
        if (answers != null) {
            JsonObject figures = EngineRoutes.result(setId, answers);
            double total = figures.get("total_point").getAsDouble();
            result.point = total > 0 ? (float) (figures.get("point").getAsDouble() * hw.get("total_point").getAsDouble() / total) : 0;
            result.avg_point = figures.get("avg_point").getAsFloat();
            result.complete = figures.get("complete").getAsInt();
            result.score = EngineRoutes.rows(answers);
            if (result.complete >= 100 && (result.last == null || !result.last.score.equals(result.score))) {
                result.last = result.handedIn(System.currentTimeMillis() / 1000);
            }
        }
        return result;
    }

    /** The homework as the student sees it in a list: his result and its status. */
    private JsonObject item(StandInServer server, JsonObject hw, Account account, long now) {
        JsonObject item = new JsonObject();
        for (Map.Entry<String, JsonElement> field : hw.entrySet()) {
            if (!SEED_KEYS.contains(field.getKey())) {
                item.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        if (hw.has("zip_url")) {
            // A package "files/x.zip" is the folder data/files/x, zipped as the server serves it.
            String zip = hw.get("zip_url").getAsString();
            item.addProperty("zip_url", server.url(zip));
            try {
                item.addProperty("size", StandInServer.zip(new File(StandInServer.DATA_DIR,
                        zip.replaceFirst("\\.zip$", ""))).length);
            } catch (IOException e) {
                throw new IllegalStateException("package not zipped: " + zip, e);
            }
        }
        Result result = result(hw, account);
        boolean expired = hw.get("end").getAsLong() < now;
        // A finished homework shows the score of the try handed in, and the progress of the new one.
        Result scored = result.last != null ? result.last : result;
        item.addProperty("status", result.last != null ? 1 : expired ? 2 : 0);
        item.addProperty("expire", expired ? 1 : 0);
        item.addProperty("complete", result.complete);
        item.addProperty("point", scored.point);
        item.addProperty("avg_point", scored.avg_point);
        item.addProperty("use_time", result.use_time);
        return item;
    }

    /** A try as m/homework/info tells of it. */
    private static JsonObject info(JsonObject hw, Result result) {
        JsonObject data = new JsonObject();
        data.addProperty("point", result.point);
        data.addProperty("avg_point", result.avg_point);
        data.addProperty("total_point", hw.get("total_point").getAsFloat());
        data.addProperty("complete", result.complete);
        data.addProperty("use_time", result.use_time);
        data.add("score", result.score.deepCopy());
        data.add("data", new JsonArray());
        return data;
    }

    /** The list reply: each homework in the list that its seed names. */
    private JsonObject listReply(StandInServer server, List<JsonObject> items) {
        JsonObject data = new JsonObject();
        for (String list : LISTS) {
            data.add(list, new JsonArray());
        }
        for (JsonObject item : items) {
            data.getAsJsonArray(homework.get(item.get("id").getAsString()).get("list").getAsString()).add(item);
        }
        data.addProperty("base_url", server.url("files/"));
        return data;
    }

    private static float rankScore(JsonObject hw, Result result) {
        return AVG_RANKED.contains(hw.get("first_column_id").getAsString()) ? result.avg_point : result.point;
    }

    /** The name and avatar of a student: his account's, else the seed's. */
    private JsonObject student(ServerState state, String id) {
        for (Account account : state.accounts.values()) {
            if (id.equals(account.id)) {
                JsonObject student = new JsonObject();
                student.addProperty("name", account.name);
                student.addProperty("cover", account.cover == null ? "" : account.cover);
                return student;
            }
        }
        return students.get(id);
    }

    /**
     * The account of a request that the app sends without a token: the one account signed in
     * here, else (none or several) it fails as for an invalid account.
     */
    private static Account signedIn(ServerState state, JsonObject body) {
        Set<String> phones = new HashSet<>(state.tokens.values());
        if (!body.has("token") && phones.size() == 1) {
            return state.accounts.get(phones.iterator().next());
        }
        return state.account(body);
    }

    /** A "yyyy-MM-dd HH:mm:ss" bound of the app's paging, in seconds; null when not sent. */
    private static Long time(JsonObject body, String key) {
        String value = text(body, key);
        if (value.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value).getTime() / 1000;
        } catch (ParseException e) {
            throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "not a time: " + value);
        }
    }

    private static int intOf(JsonObject body, String key) {
        String value = text(body, key);
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}

// Stand-in for the app's server (stubs/server): the read-write papers (mock and sync sets, and the
// papers of read-write homework): their structure, the sync of answers (the objective ones marked
// against the paper's keys), the submit and the score detail with the last handed-in try.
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static standin.StandInServer.ok;

/**
 * The papers of data/readwrite.json, by exam id, and the paper of each read-write homework (its
 * structure in data/task.json, whose homework routes hand it in). Each account's answers of a
 * paper (or homework) are kept by combination, question and order; an answer scores the point of
 * its blank when its words equal the blank's key (case and outer spaces aside), else 0; an empty
 * one counts as not answered. A submit hands in what was synced, a combination alone when one is
 * named: those answers become the last handed-in try of their combinations (the score detail's
 * last_complete) and the try goes on with them, as the app sends again only the answers it
 * changes. avg_point is the points in percent of the total, as the set lists' cards read it; the
 * set lists carry each paper's result (score). Drafts of a paper's compositions, and the marks of
 * its essays (counted in its points and total), are those that CompositionRoutes keeps. The state
 * is seeded again whenever the server's state is.
 */
public class ReadWriteRoutes implements Routes {

    /** One account's try of one paper. */
    static class Try {
        final Map<String, JsonObject> answers = new LinkedHashMap<>();
        /** The answers last handed in, each with its submit time. */
        final Map<String, JsonObject> last = new LinkedHashMap<>();
        boolean submitted;
        String submitTime = "";
        int useTime;
    }

    private ServerState seededFor;
    private CompositionRoutes compositions;
    private final Map<String, JsonObject> exams = new HashMap<>();
    /** The paper of each read-write homework (its structure in data/task.json), by homework id. */
    private final Map<String, JsonObject> homeworkPapers = new HashMap<>();
    /** By exam id, then by account phone. */
    private final Map<String, Map<String, Try>> tries = new HashMap<>();

    @Override
    public void register(final StandInServer server) {
        compositions = server.area(CompositionRoutes.class);
        // RwStructRequest: the structure of the paper.
        server.route("m/exam/struct", body -> {
            state(server).account(body);
            return ok(exam(body).get("struct").deepCopy());
        });
        // ReadWriteSyncAnswerRequest: keeps each answer of "detail" (one with delete 1 is dropped)
        // marked against its key, and answers the try's points so far.
        server.route("m/exam/sync", body -> {
            Account account = state(server).account(body);
            JsonObject exam = exam(body);
            Try t = tryOf(exam, account);
            Map<String, JsonObject> blanks = blanks(exam, null);
            JsonArray detail = body.has("detail") ? body.getAsJsonArray("detail") : new JsonArray();
            for (JsonElement element : detail) {
                JsonObject row = element.getAsJsonObject();
                String key = text(row, "combination_id") + "|" + text(row, "question_id") + "|" + text(row, "order");
                JsonObject blank = blanks.get(key);
                if (blank == null) {
                    throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "没有该题: " + key);
                }
                if ("1".equals(text(row, "delete"))) {
                    t.answers.remove(key);
                    continue;
                }
                String answer = text(row, "answer");
                JsonObject kept = new JsonObject();
                kept.addProperty("combination_id", text(row, "combination_id"));
                kept.addProperty("question_id", text(row, "question_id"));
                kept.addProperty("order", text(row, "order"));
                kept.addProperty("answer", answer);
                String words = given(kept);
                kept.addProperty("real_score", !words.isEmpty() && words.equalsIgnoreCase(text(blank, "answer").trim())
                        ? blank.get("point").getAsFloat() : 0f);
                kept.addProperty("client_time", seconds(text(row, "client_time")));
                kept.addProperty("timestamp", System.currentTimeMillis() / 1000);
                t.answers.put(key, kept);
            }
            t.useTime = intOf(body, "use_time");
            JsonObject data = new JsonObject();
            data.addProperty("point", point(t, null));
            data.addProperty("avg_point", avg(point(t, null), total(blanks)));
            data.addProperty("total_point", total(blanks));
            data.addProperty("complete", complete(t, blanks));
            return ok(data);
        });
        // RwSubmitRequest: hands in the paper (or one combination of it) with its points.
        server.route("m/exam/submit", body -> {
            Account account = state(server).account(body);
            JsonObject exam = exam(body);
            Try t = tryOf(exam, account);
            // The app sends combination "0" when it hands in the whole paper.
            String combination = text(body, "combination_id");
            combination = "0".equals(combination) ? "" : combination;
            Map<String, JsonObject> blanks = blanks(exam, combination.isEmpty() ? null : combination);
            t.submitted = true;
            t.submitTime = StandInServer.time(System.currentTimeMillis());
            float point = point(t, combination.isEmpty() ? null : combination)
                    + (combination.isEmpty() ? point(essays(state(server), account, exam)) : 0);
            float total = total(blanks) + (combination.isEmpty() ? essayTotal(exam) : 0);
            t.last.keySet().removeIf(blanks::containsKey);
            for (String key : blanks.keySet()) {
                JsonObject answer = t.answers.get(key);
                if (answer != null) {
                    answer = answer.deepCopy();
                    answer.addProperty("submit_time", t.submitTime);
                    t.last.put(key, answer);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("point", String.valueOf(point));
            data.addProperty("avg_point", String.valueOf(avg(point, total)));
            data.addProperty("total_point", String.valueOf(total));
            data.addProperty("complete", "100");
            return ok(data);
        });
        // RwScoreDetailRequest: the try's answers with their scores, and once handed in the last
        // handed-in answers (last_complete).
        server.route("m/exam/get-score-detail", body -> {
            Account account = state(server).account(body);
            JsonObject exam = exam(body);
            Try t = tryOf(exam, account);
            Map<String, JsonObject> blanks = blanks(exam, null);
            JsonArray essays = essays(state(server), account, exam);
            JsonObject data = detail(t.answers, blanks, complete(t, blanks), t, exam, essays);
            if (t.submitted) {
                data.add("last_complete", detail(t.last, blanks, 100, t, exam, essays));
            }
            data.add("composition_draft", compositions.drafts(state(server), account,
                    text(body, "resource_id"), text(body, "exam_id"), "0"));
            return ok(data);
        });
    }

    /**
     * The account's result of a paper as the set lists' rw_score tells it: the try so far, and once
     * handed in the try last handed in (last_complete); null before its first answer.
     */
    JsonObject score(ServerState state, Account account, String examId) {
        seed(state);
        JsonObject exam = exams.get(examId);
        Try t = exam == null ? null : tries.getOrDefault(examId, new HashMap<>()).get(account.phone);
        if (t == null || t.answers.isEmpty() && !t.submitted) {
            return null;
        }
        Map<String, JsonObject> blanks = blanks(exam, null);
        JsonArray essays = essays(state, account, exam);
        JsonObject score = detail(t.answers, blanks, complete(t, blanks), t, exam, essays);
        score.remove("score");
        score.addProperty("exam_id", examId);
        if (t.submitted) {
            JsonObject last = detail(t.last, blanks, 100, t, exam, essays);
            last.remove("score");
            last.addProperty("update", t.submitTime);
            score.add("last_complete", last);
        }
        return score;
    }

    /** A try's answers and the marks of the paper's essays as the score detail tells them. */
    private static JsonObject detail(Map<String, JsonObject> answers, Map<String, JsonObject> blanks, int complete, Try t,
                                     JsonObject exam, JsonArray essays) {
        JsonArray score = new JsonArray();
        float point = 0;
        for (JsonObject answer : answers.values()) {
            score.add(answer.deepCopy());
            point += answer.get("real_score").getAsFloat();
        }
        point += point(essays);
        float total = total(blanks) + essayTotal(exam);
        JsonObject data = new JsonObject();
        data.addProperty("point", String.valueOf(point));
        data.addProperty("avg_point", String.valueOf(avg(point, total)));
        data.addProperty("total_point", String.valueOf(total));
        data.addProperty("complete", String.valueOf(complete));
        data.addProperty("submit_time", t.submitTime);
        data.addProperty("use_time", t.useTime);
        data.add("score", score);
        data.add("composition", essays.deepCopy());
        data.add("composition_score", essays.deepCopy());
        return data;
    }

    /** The essay parts of the paper (its struct's composition), none when it has no such part. */
    private static JsonArray essayParts(JsonObject exam) {
        JsonObject struct = exam.getAsJsonObject("struct");
        return struct.has("composition") ? struct.getAsJsonArray("composition") : new JsonArray();
    }

    /** The points of the essays' marks. */
    private static float point(JsonArray essays) {
        float point = 0;
        for (JsonElement essay : essays) {
            point += essay.getAsJsonObject().get("point").getAsFloat();
        }
        return point;
    }

    private static float essayTotal(JsonObject exam) {
        float total = 0;
        for (JsonElement part : essayParts(exam)) {
            total += part.getAsJsonObject().get("total_point").getAsFloat();
        }
        return total;
    }

    /**
     * The marks of the paper's essay parts that CompositionRoutes keeps under the sequence id the
     * app last sent with each (composition_score and composition alike): the mark's share of the
     * part's total_point as its point, the mark itself in percent as avg.
     */
    private JsonArray essays(ServerState state, Account account, JsonObject exam) {
        JsonArray essays = new JsonArray();
        for (JsonElement part : essayParts(exam)) {
            String id = text(part.getAsJsonObject(), "id");
            CompositionRoutes.Mark mark = compositions.sent(state, account, text(exam, "resource_id"), text(exam, "id"), id);
            if (mark != null) {
                float total = part.getAsJsonObject().get("total_point").getAsFloat();
                JsonObject essay = new JsonObject();
                essay.addProperty("composition_id", id);
                essay.addProperty("seq_id", mark.seqId);
                essay.addProperty("point", mark.point * total / CompositionRoutes.TOTAL);
                essay.addProperty("avg", mark.point);
                essay.addProperty("avg_point", mark.point);
                essay.addProperty("complete", 100);
                essay.addProperty("total_point", total);
                essays.add(essay);
            }
        }
        return essays;
    }

    private ServerState state(StandInServer server) {
        return seed(server.state());
    }

    private ServerState seed(ServerState state) {
        if (state != seededFor) {
            exams.clear();
            homeworkPapers.clear();
            tries.clear();
            for (JsonElement element : read("readwrite.json").getAsJsonArray("exams")) {
                exams.put(text(element.getAsJsonObject(), "id"), element.getAsJsonObject());
            }
            for (JsonElement element : read("task.json").getAsJsonArray("homework")) {
                JsonObject hw = element.getAsJsonObject();
                if (hw.has("struct")) {
                    JsonObject paper = new JsonObject();
                    paper.addProperty("id", "homework " + text(hw, "id"));
                    paper.addProperty("resource_id", text(hw, "resource_id"));
                    paper.add("struct", hw.get("struct"));
                    homeworkPapers.put(text(hw, "id"), paper);
                }
            }
            seededFor = state;
        }
        return state;
    }

    /** The paper asked for: by exam_id, or the paper of the homework_id that the sync sends instead. */
    private JsonObject exam(JsonObject body) {
        String homework = text(body, "homework_id");
        JsonObject exam = homework.isEmpty() ? exams.get(text(body, "exam_id")) : homeworkPapers.get(homework);
        if (exam == null || !text(exam, "resource_id").equals(text(body, "resource_id"))) {
            throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "没有该试卷: "
                    + (homework.isEmpty() ? text(body, "exam_id") : "homework " + homework));
        }
        return exam;
    }

    private Try tryOf(JsonObject exam, Account account) {
        return tries.computeIfAbsent(text(exam, "id"), id -> new HashMap<>())
                .computeIfAbsent(account.phone, phone -> new Try());
    }

    private static JsonObject read(String name) {
        File file = new File(StandInServer.DATA_DIR, name);
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data not read: " + file, e);
        }
    }

    /** The answerable blanks of the paper (of one combination when named), by their answer key. */
    private static Map<String, JsonObject> blanks(JsonObject exam, String combinationId) {
        Map<String, JsonObject> blanks = new LinkedHashMap<>();
        for (JsonElement c : exam.getAsJsonObject("struct").getAsJsonArray("combination")) {
            String cid = text(c.getAsJsonObject(), "id");
            if (combinationId != null && !combinationId.equals(cid)) {
                continue;
            }
            for (JsonElement q : c.getAsJsonObject().getAsJsonArray("question")) {
                String qid = text(q.getAsJsonObject(), "id");
                for (JsonElement info : q.getAsJsonObject().getAsJsonArray("info")) {
                    JsonObject blank = info.getAsJsonObject();
                    if (blank.has("sub_question_info") && blank.getAsJsonArray("sub_question_info").size() > 0) {
                        for (JsonElement sub : blank.getAsJsonArray("sub_question_info")) {
                            blanks.put(cid + "|" + qid + "|" + text(sub.getAsJsonObject(), "order"), sub.getAsJsonObject());
                        }
                    } else {
                        blanks.put(cid + "|" + qid + "|" + text(blank, "order"), blank);
                    }
                }
            }
        }
        return blanks;
    }

    private static float point(Try t, String combinationId) {
        float point = 0;
        for (JsonObject answer : t.answers.values()) {
            if (combinationId == null || combinationId.equals(text(answer, "combination_id"))) {
                point += answer.get("real_score").getAsFloat();
            }
        }
        return point;
    }

    private static float total(Map<String, JsonObject> blanks) {
        float total = 0;
        for (JsonObject blank : blanks.values()) {
            total += blank.get("point").getAsFloat();
        }
        return total;
    }

    /** Points in percent of the total, rounded. */
    private static int avg(float point, float total) {
        return total > 0 ? Math.round(point * 100 / total) : 0;
    }

    /** The share of blanks answered, in percent. */
    private static int complete(Try t, Map<String, JsonObject> blanks) {
        int answered = 0;
        for (JsonObject answer : t.answers.values()) {
            answered += given(answer).isEmpty() ? 0 : 1;
        }
        return blanks.isEmpty() ? 100 : answered * 100 / blanks.size();
    }

    /** The words of a kept answer (the app sends [{"value": ...}, ...]), joined by spaces. */
    private static String given(JsonObject kept) {
        StringBuilder words = new StringBuilder();
        for (JsonElement value : JsonParser.parseString(text(kept, "answer")).getAsJsonArray()) {
            String word = text(value.getAsJsonObject(), "value").trim();
            words.append(words.length() > 0 && !word.isEmpty() ? " " : "").append(word);
        }
        return words.toString();
    }

    /** The app's answer time ("yyyy-MM-dd HH:mm:ss" local time) in seconds, as the app reads it back. */
    static long seconds(String time) {
        try {
            return time.isEmpty() ? 0L : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
        } catch (ParseException e) {
            throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "client_time: " + time);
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

// Stand-in for the app's server (stubs/server): the read-write papers (mock and sync sets): their
// structure, the sync of answers (the objective ones marked against the paper's keys), the submit
// and the score detail.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static standin.StandInServer.ok;

/**
 * The papers of data/readwrite.json, by exam id. Each account's answers of a paper are kept by
 * combination, question and order; an answer scores the point of its blank when it equals the
 * blank's key (case and outer spaces aside), else 0. A submit hands in what was synced, a
 * combination alone when one is named. The state is seeded again whenever the server's state is.
 */
public class ReadWriteRoutes implements Routes {

    /** One account's try of one paper. */
    static class Try {
        final Map<String, JsonObject> answers = new LinkedHashMap<>();
        boolean submitted;
        long submitTime;
        int useTime;
    }

    private ServerState seededFor;
    private final Map<String, JsonObject> exams = new HashMap<>();
    /** By exam id, then by account phone. */
    private final Map<String, Map<String, Try>> tries = new HashMap<>();

    @Override
    public void register(final StandInServer server) {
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
                kept.addProperty("real_score", answer.trim().equalsIgnoreCase(text(blank, "answer").trim())
                        ? blank.get("point").getAsFloat() : 0f);
                kept.addProperty("client_time", row.has("client_time") ? row.get("client_time").getAsLong() : 0L);
                kept.addProperty("timestamp", System.currentTimeMillis() / 1000);
                t.answers.put(key, kept);
            }
            t.useTime = intOf(body, "use_time");
            JsonObject data = new JsonObject();
            data.addProperty("point", point(t, null));
            data.addProperty("avg_point", Math.round(point(t, null)));
            data.addProperty("total_point", total(blanks));
            data.addProperty("complete", complete(t, blanks));
            return ok(data);
        });
        // RwSubmitRequest: hands in the paper (or one combination of it) with its points.
        server.route("m/exam/submit", body -> {
            Account account = state(server).account(body);
            JsonObject exam = exam(body);
            Try t = tryOf(exam, account);
            String combination = text(body, "combination_id");
            Map<String, JsonObject> blanks = blanks(exam, combination.isEmpty() ? null : combination);
            t.submitted = true;
            t.submitTime = System.currentTimeMillis() / 1000;
            JsonObject data = new JsonObject();
            data.addProperty("point", String.valueOf(point(t, combination.isEmpty() ? null : combination)));
            data.addProperty("avg_point", String.valueOf(point(t, combination.isEmpty() ? null : combination)));
            data.addProperty("total_point", String.valueOf(total(blanks)));
            data.addProperty("complete", "100");
            return ok(data);
        });
        // RwScoreDetailRequest: the try's answers with their scores.
        server.route("m/exam/get-score-detail", body -> {
            Account account = state(server).account(body);
            JsonObject exam = exam(body);
            Try t = tryOf(exam, account);
            Map<String, JsonObject> blanks = blanks(exam, null);
            JsonArray score = new JsonArray();
            for (JsonObject answer : t.answers.values()) {
                score.add(answer.deepCopy());
            }
            JsonObject data = new JsonObject();
            data.addProperty("point", String.valueOf(point(t, null)));
            data.addProperty("avg_point", String.valueOf(point(t, null)));
            data.addProperty("total_point", String.valueOf(total(blanks)));
            data.addProperty("complete", String.valueOf(t.submitted ? 100 : complete(t, blanks)));
            data.addProperty("submit_time", String.valueOf(t.submitTime));
            data.addProperty("use_time", t.useTime);
            data.add("score", score);
            data.add("composition", new JsonArray());
            data.add("composition_draft", new JsonArray());
            data.add("composition_score", new JsonArray());
            return ok(data);
        });
    }

    private ServerState state(StandInServer server) {
        ServerState state = server.state();
        if (state != seededFor) {
            exams.clear();
            tries.clear();
            File file = new File(StandInServer.DATA_DIR, "readwrite.json");
            try {
                JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement element : data.getAsJsonArray("exams")) {
                    exams.put(text(element.getAsJsonObject(), "id"), element.getAsJsonObject());
                }
            } catch (IOException e) {
                throw new IllegalStateException("stand-in data not read: " + file, e);
            }
            seededFor = state;
        }
        return state;
    }

    private JsonObject exam(JsonObject body) {
        JsonObject exam = exams.get(text(body, "exam_id"));
        if (exam == null || !text(exam, "resource_id").equals(text(body, "resource_id"))) {
            throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "没有该试卷: " + text(body, "exam_id"));
        }
        return exam;
    }

    private Try tryOf(JsonObject exam, Account account) {
        return tries.computeIfAbsent(text(exam, "id"), id -> new HashMap<>())
                .computeIfAbsent(account.phone, phone -> new Try());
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

    /** The share of blanks answered, in percent. */
    private static int complete(Try t, Map<String, JsonObject> blanks) {
        return blanks.isEmpty() ? 100 : t.answers.size() * 100 / blanks.size();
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

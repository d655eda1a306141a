// Stand-in for the app's server (stubs/server): compositions. Marking is a plain rule computed from
// the text received (words, sentences and word variety), not an essay assessment; recognition hands
// the photo on to tesseract (Debian's tesseract-ocr) and returns what it read.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInServer.ok;

/**
 * The compositions of data/composition.json, by id. A recognition gives a sequence id; the mark of
 * a text is kept under the sequence id that the app sends with it, and listed in the account's
 * history of that composition; the last one is the composition's result in the set lists (score).
 * A paper's essay has the mark kept under the sequence id last sent with it (sent).
 * The drafts of a paper's (or homework's) compositions are kept by composition and given back with
 * the paper's score detail or the homework's info (drafts). The state is seeded again whenever the server's state is.
 */
public class CompositionRoutes implements Routes {

    static final int TOTAL = 100;
    private static final Pattern WORD = Pattern.compile("[A-Za-z]+(?:'[A-Za-z]+)?");
    private static final Pattern SENTENCE_END = Pattern.compile("[.!?]+");

    /** One marked text. */
    static class Mark {
        String seqId;
        String compositionId;
        String text;
        int words;
        int sentences;
        int distinct;
        int point;
        String create;
    }

    private ServerState seededFor;
    private final Map<String, String> descriptions = new HashMap<>();
    /** Recognised text by sequence id. */
    private final Map<String, String> recognised = new HashMap<>();
    private final Map<String, Mark> marks = new LinkedHashMap<>();
    /** The sequence id last sent to be marked, by account, resource, exam, homework and composition id. */
    private final Map<String, String> sent = new HashMap<>();
    /** By account phone, then composition id. */
    private final Map<String, Map<String, List<Mark>>> history = new HashMap<>();
    /** By account, resource, exam and homework, then composition id. */
    private final Map<String, Map<String, JsonObject>> drafts = new HashMap<>();
    private int nextSeq = 1;

    @Override
    public void register(final StandInServer server) {
        // CompositionInfoRequest: the task's description.
        server.route("m/composition/info", body -> {
            state(server).account(body);
            String description = descriptions.get(text(body, "composition_id"));
            if (description == null) {
                throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "没有该作文: " + text(body, "composition_id"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("description", description);
            return ok(data);
        });
        // CompositionRecognizeRequest: starts the recognition of an uploaded photo.
        server.route("m/composition/recognize", body -> {
            state(server).account(body);
            String seqId = "c" + (nextSeq++);
            // "-2": an essay typed in a read-write paper, with no photo to read.
            if ("-2".equals(text(body, "upload_file_id"))) {
                recognised.put(seqId, "");
            } else {
                ServerState.Upload upload = server.state().uploads.get(text(body, "upload_file_id"));
                if (upload == null || upload.bytes == null) {
                    throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "没有该图片: " + text(body, "upload_file_id"));
                }
                recognised.put(seqId, ocr(upload.bytes));
            }
            JsonObject data = new JsonObject();
            data.addProperty("seq_id", seqId);
            return ok(data);
        });
        // GET composition-service/recognize?seq_id=: the text read from the photo.
        server.route("composition-service/recognize", body -> {
            state(server);
            String text = recognised.get(text(body, "seq_id"));
            if (text == null) {
                throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "没有该识别: " + text(body, "seq_id"));
            }
            return ok(new JsonPrimitive(text));
        });
        // CompositionMarkRequest: marks the text under the sequence id sent with it.
        server.route("m/composition/mark", body -> {
            Account account = state(server).account(body);
            String compositionId = text(body, "composition_id");
            if (!descriptions.containsKey(compositionId)) {
                throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "没有该作文: " + compositionId);
            }
            String seqId = text(body, "sequence_id");
            if (seqId.isEmpty() || "null".equals(seqId)) {
                throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "没有序列号");
            }
            sent.put(paperKey(account, text(body, "resource_id"), text(body, "exam_id"), text(body, "homework_id"))
                    + "|" + compositionId, seqId);
            Mark mark = mark(text(body, "text"));
            // A paper's essay left blank is sent too when the paper is handed in; it gets no mark.
            if (mark.text.isEmpty()) {
                return ok();
            }
            if (mark.words == 0) {
                throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "作文内容为空");
            }
            mark.seqId = seqId;
            mark.compositionId = compositionId;
            mark.create = StandInServer.time(System.currentTimeMillis());
            marks.put(seqId, mark);
            history.computeIfAbsent(account.phone, phone -> new HashMap<>())
                    .computeIfAbsent(compositionId, id -> new ArrayList<>()).add(mark);
            return ok();
        });
        // GET composition-service/score?seq_id=: the sequence id once its text is marked.
        server.route("composition-service/score", body -> {
            state(server);
            if (!marks.containsKey(text(body, "seq_id"))) {
                throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "没有该批改: " + text(body, "seq_id"));
            }
            return ok(new JsonPrimitive(text(body, "seq_id")));
        });
        // GET composition-service/result.html?seq_id=: the page of a mark.
        server.route("composition-service/result.html", body -> {
            state(server);
            Mark mark = marks.get(text(body, "seq_id"));
            String content = mark == null ? "<p>没有该批改</p>"
                    : "<h2>得分 " + mark.point + "/" + TOTAL + "</h2>"
                    + "<p>词数 " + mark.words + "，句数 " + mark.sentences + "，不同的词 " + mark.distinct + "</p>"
                    + "<p>" + escape(mark.text) + "</p>";
            return new JsonPrimitive("<html><head><meta charset=\"utf-8\"></head><body>" + content
                    + "<script>window.webInteract && window.webInteract.finishLoader(" + (mark != null) + ");</script>"
                    + "</body></html>");
        });
        // CompositionHistoryRequest: the account's marks of the composition, newest first.
        server.route("m/composition/history", body -> {
            Account account = state(server).account(body);
            List<Mark> list = history.getOrDefault(account.phone, new HashMap<>())
                    .getOrDefault(text(body, "composition_id"), new ArrayList<>());
            JsonArray detail = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject item = result(list.get(i));
                item.addProperty("create", list.get(i).create);
                detail.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("detail", detail);
            return ok(data);
        });
        // CompositionSaveDraftRequest: keeps the drafts of a paper's compositions; a draft is not marked.
        server.route("m/composition/save-draft", body -> {
            Account account = state(server).account(body);
            JsonArray detail = body.has("detail") && body.get("detail").isJsonArray()
                    ? body.getAsJsonArray("detail") : new JsonArray();
            Map<String, JsonObject> kept = drafts.computeIfAbsent(paperKey(account, text(body, "resource_id"),
                    text(body, "exam_id"), text(body, "homework_id")), key -> new LinkedHashMap<>());
            for (JsonElement element : detail) {
                JsonObject row = element.getAsJsonObject();
                JsonObject draft = new JsonObject();
                draft.addProperty("composition_id", text(row, "composition_id"));
                draft.addProperty("text", text(row, "text"));
                draft.addProperty("seq_id", text(row, "seq_id"));
                draft.addProperty("update_time", ReadWriteRoutes.seconds(text(row, "client_time")));
                kept.put(text(row, "composition_id"), draft);
            }
            JsonObject data = new JsonObject();
            data.addProperty("point", 0);
            data.addProperty("avg_point", 0);
            data.addProperty("total_point", 0);
            data.addProperty("complete", 0);
            return ok(data);
        });
    }

    /** The drafts kept for a paper (exam id) or a homework, the other id "0", as composition_draft. */
    JsonArray drafts(ServerState state, Account account, String resourceId, String examId, String homeworkId) {
        seed(state);
        JsonArray list = new JsonArray();
        for (JsonObject draft : drafts.getOrDefault(paperKey(account, resourceId, examId, homeworkId),
                new HashMap<>()).values()) {
            list.add(draft.deepCopy());
        }
        return list;
    }

    /**
     * The mark of a paper's composition under the sequence id that the app last sent with it; null
     * when that was sent blank, or none was sent.
     */
    Mark sent(ServerState state, Account account, String resourceId, String examId, String compositionId) {
        seed(state);
        return marks.get(sent.get(paperKey(account, resourceId, examId, "") + "|" + compositionId));
    }

    /** The key of an account's paper (exam id) or homework, by which its drafts and essays are kept. */
    private static String paperKey(Account account, String resourceId, String examId, String homeworkId) {
        return account.phone + "|" + resourceId + "|" + examId + "|" + homeworkId;
    }

    /** The account's last mark of the composition as the set lists' composition_score; null before one. */
    JsonObject score(ServerState state, Account account, String compositionId) {
        seed(state);
        List<Mark> list = history.getOrDefault(account.phone, new HashMap<>()).get(compositionId);
        if (list == null || list.isEmpty()) {
            return null;
        }
        JsonObject score = result(list.get(list.size() - 1));
        score.addProperty("composition_id", compositionId);
        score.addProperty("complete", 100);
        score.addProperty("update", list.get(list.size() - 1).create);
        return score;
    }

    private static JsonObject result(Mark mark) {
        JsonObject item = new JsonObject();
        item.addProperty("seq_id", mark.seqId);
        item.addProperty("point", String.valueOf(mark.point));
        item.addProperty("avg_point", String.valueOf(mark.point));
        item.addProperty("total_point", String.valueOf(TOTAL));
        return item;
    }

    /**
     * The text arrives as paragraphs ("<P>...</P>"); the tags are no words. The rule: up to 50 points for length (full at 120 words), up to 30 for the share of distinct
     * words, up to 20 for sentences (full at 6).
     */
    static Mark mark(String text) {
        Mark mark = new Mark();
        mark.text = text.replaceAll("<[^>]*>", " ").trim();
        text = mark.text;
        Set<String> distinct = new HashSet<>();
        Matcher words = WORD.matcher(text);
        while (words.find()) {
            mark.words++;
            distinct.add(words.group().toLowerCase(Locale.ROOT));
        }
        mark.distinct = distinct.size();
        Matcher ends = SENTENCE_END.matcher(text);
        while (ends.find()) {
            mark.sentences++;
        }
        if (mark.words > 0) {
            double point = 50.0 * Math.min(mark.words, 120) / 120
                    + 30.0 * mark.distinct / mark.words
                    + 20.0 * Math.min(mark.sentences, 6) / 6;
            mark.point = (int) Math.round(point);
        }
        return mark;
    }

    /** The text that tesseract (Debian's tesseract-ocr) reads from the photo, "" when none. */
    private static String ocr(byte[] photo) {
        File image = null;
        try {
            image = File.createTempFile("recognize", ".jpg");
            Files.write(image.toPath(), photo);
            Process process = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", "eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            return text.trim();
        } catch (IOException e) {
            throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "识别失败: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        } finally {
            if (image != null) {
                image.delete();
            }
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private ServerState state(StandInServer server) {
        return seed(server.state());
    }

    private ServerState seed(ServerState state) {
        if (state != seededFor) {
            descriptions.clear();
            recognised.clear();
            marks.clear();
            sent.clear();
            history.clear();
            drafts.clear();
            File file = new File(StandInServer.DATA_DIR, "composition.json");
            try {
                JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement element : data.getAsJsonArray("compositions")) {
                    descriptions.put(text(element.getAsJsonObject(), "id"), text(element.getAsJsonObject(), "description"));
                }
            } catch (IOException e) {
                throw new IllegalStateException("stand-in data not read: " + file, e);
            }
            seededFor = state;
        }
        return state;
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}

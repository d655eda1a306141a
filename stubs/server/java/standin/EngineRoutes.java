// Stand-in for the app's server (stubs/server): the practice engine's paths (marking an uploaded
// recording and polling its result, the sync, reset and read-back of scores) and the long link
// (LonglinkServer) that scores streamed audio. A score is AudioScore's plain rule on the audio
// received, not a speech assessment.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import static standin.StandInServer.ok;

/**
 * The engine's state belongs to the ServerState it was made for, so a reset of the server drops
 * it too: the marking jobs by seq_id, and the synced answers of each account by set (and
 * homework), by "entity_order". A set synced or reset since then has the result of its answers
 * (practiceResult) in place of the seed's.
 */
public class EngineRoutes implements Routes {
    /** The app's code for a recording the engine can't read: it sends the WAV file instead. */
    static final String CODE_UNREADABLE_AUDIO = "10008";

    private static final Map<ServerState, Engine> engines = new WeakHashMap<>();
    private LonglinkServer longlink;

    private static final class Engine {
        final Map<String, JsonObject> jobs = new LinkedHashMap<>();
        final Map<String, Map<String, JsonObject>> answers = new LinkedHashMap<>();
        final Set<String> changed = new HashSet<>();
    }

    @Override
    public void register(final StandInServer server) {
        // AudioMarkRequest: scores the upload named by upload_file_id against txt (or, with none,
        // the text of the question it names), out of AudioScore.FULL_SCORE for every engine. The
        // reply is the job's seq_id.
        server.route("audio/mark", body -> {
            ServerState state = server.state();
            String uploadId = text(body, "upload_file_id");
            ServerState.Upload upload = uploadId == null ? null : state.uploads.get(uploadId);
            if (upload == null) {
                throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "no upload " + uploadId);
            }
            AudioScore score;
            try {
                score = new AudioScore(AudioScore.samples(upload.bytes), MistakeRoutes.questionText(text(body, "set_id"),
                        text(body, "entity_id") + "_" + text(body, "order"), text(body, "txt")));
            } catch (AudioScore.UnreadableAudio e) {
                throw new StandInServer.Failure(CODE_UNREADABLE_AUDIO, e.getMessage());
            }
            Engine engine = engine(state);
            String seqId = "seq" + (engine.jobs.size() + 1);
            String xmlId = keep(state, seqId + ".xml", score.xml(text(body, "type")).getBytes(StandardCharsets.UTF_8));
            JsonObject result = new JsonObject();
            result.addProperty("score", String.valueOf(score.total));
            result.addProperty("xml", server.url("uploads/" + xmlId));
            result.addProperty("expand", 1);
            engine.jobs.put(seqId, result);
            JsonObject data = new JsonObject();
            data.addProperty("seq_id", seqId);
            return ok(data);
        });
        // PointHelper's poll of a job (a GET with seq_id): code "0" with the result as JSON text in
        // data; an unknown job answers "-1", which makes the app mark the recording again.
        server.route("point-service/point/result", body -> {
            JsonObject result = engine(server.state()).jobs.get(text(body, "seq_id"));
            if (result == null) {
                return StandInServer.fail("-1", "no such job");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", "0");
            reply.addProperty("msg", "");
            reply.addProperty("data", result.toString());
            return reply;
        });
        // AudioSyncMobileRequest: keeps one answer; the reply sums up the set.
        server.route("m/audio/sync-v2", body -> {
            Map<String, JsonObject> set = change(server, body);
            set.put(text(body, "entity_id") + "_" + text(body, "order"), points(body));
            return ok(summary(text(body, "set_id"), set, body));
        });
        // AudioBatchSyncMobileRequest: keeps each answer of info, then sums up the set.
        server.route("m/audio/batch-sync-v2", body -> {
            Map<String, JsonObject> set = change(server, body);
            JsonElement info = body.get("info");
            JsonArray list = info != null && info.isJsonArray() ? info.getAsJsonArray()
                    : JsonParser.parseString(info == null ? "[]" : info.getAsString()).getAsJsonArray();
            JsonObject last = new JsonObject();
            for (JsonElement answer : list) {
                last = answer.getAsJsonObject();
                set.put(text(last, "entity_id") + "_" + text(last, "order"), last);
            }
            return ok(summary(text(body, "set_id"), set, last));
        });
        // SetResetScoreRequet: forgets the answers of the set (of the homework, when one is named).
        server.route("m/set/reset-score-v2", body -> {
            change(server, body).clear();
            return ok();
        });
        // SetGetScoreDetailRequest: the answers synced outside homework for the set.
        server.route("m/set/get-score-detail", body -> {
            Map<String, JsonObject> set = answers(server, body);
            JsonObject data = summary(text(body, "set_id"), set, new JsonObject());
            data.add("score", rows(set.values()));
            return ok(data);
        });
        Properties setting = hostSetting();
        longlink = new LonglinkServer(server, setting.getProperty("host"),
                Integer.parseInt(setting.getProperty("longlink_port")));
    }

    @Override
    public void stop() {
        longlink.stop();
    }

    private static synchronized Engine engine(ServerState state) {
        return engines.computeIfAbsent(state, key -> new Engine());
    }

    /** The answers kept for the account of the token, the set and the homework (if any) of a request. */
    private Map<String, JsonObject> answers(StandInServer server, JsonObject body) {
        return answers(server.state(), body);
    }

    /** As answers(server, body), for the areas that judge the answers kept (the mistakes book). */
    static Map<String, JsonObject> answers(ServerState state, JsonObject body) {
        return engine(state).answers.computeIfAbsent(key(state, body), k -> new LinkedHashMap<>());
    }

    /** As answers(server, body), for a sync or reset: the set's result is its answers' from now on. */
    private Map<String, JsonObject> change(StandInServer server, JsonObject body) {
        engine(server.state()).changed.add(key(server.state(), body));
        return answers(server, body);
    }

    private static String key(ServerState state, JsonObject body) {
        return key(state.account(body), text(body, "set_id"), text(body, "homework_id"));
    }

    private static String key(Account account, String setId, String homeworkId) {
        return account.phone + "/" + setId + "/" + (homeworkId == null ? "" : homeworkId);
    }

    /**
     * The answers kept for the account's practice of a set in a homework (outside homework when
     * homeworkId is null): null when they were neither synced nor reset (the seed's result stands).
     */
    static Collection<JsonObject> synced(ServerState state, Account account, String setId, String homeworkId) {
        String key = key(account, setId, homeworkId);
        Engine engine = engine(state);
        if (!engine.changed.contains(key)) {
            return null;
        }
        Map<String, JsonObject> set = engine.answers.get(key);
        return set == null ? new ArrayList<>() : set.values();
    }

    /**
     * The account's result of a set practised outside homework, summed up from its answers as a
     * sync reply is: null when the set was neither synced nor reset (the seed's result stands),
     * empty when no answer is kept.
     */
    static JsonObject practiceResult(ServerState state, Account account, String setId) {
        Collection<JsonObject> answers = synced(state, account, setId, null);
        return answers == null ? null : answers.isEmpty() ? new JsonObject() : result(setId, answers);
    }

    /** The answers as the app reads them back (SetGetScoreDetailItemRes, HomeworkInfoScoreItem). */
    static JsonArray rows(Collection<JsonObject> answers) {
        JsonArray list = new JsonArray();
        for (JsonObject answer : answers) {
            JsonObject item = new JsonObject();
            item.addProperty("entity_id", text(answer, "entity_id"));
            item.addProperty("order", text(answer, "order"));
            item.addProperty("real_score", realScore(answer));
            item.addProperty("standard_score", text(answer, "score"));
            item.addProperty("detail", text(answer, "score_detail"));
            item.addProperty("audio", text(answer, "upload_file_url"));
            item.addProperty("detail_file", text(answer, "detail_file_url"));
            list.add(item);
        }
        return list;
    }

    /**
     * The figures of a set's answers that the app reads as its result: the points they got (each
     * answer's share of its item's full marks, in the package's marks) out of total_point, the
     * package's full marks; avg_point, the mean of those shares in percent; and complete, how
     * much of the set is answered in percent. Only answers to an item of the package count.
     */
    static JsonObject result(String setId, Collection<JsonObject> answers) {
        Paper paper = Paper.of(setId);
        double point = 0;
        double shares = 0;
        int counted = 0;
        for (JsonObject answer : answers) {
            Paper.Item item = paper.item(text(answer, "entity_id"), text(answer, "order"));
            if (item != null) {
                double share = item.share(answer);
                point += share * item.marks;
                shares += share;
                counted++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("point", Math.round(point * 100) / 100.0);
        data.addProperty("total_point", Math.round(paper.total));
        data.addProperty("avg_point", counted == 0 ? 0 : Math.round(100 * shares / counted));
        data.addProperty("complete", paper.count == 0 ? 0 : Math.min(100, Math.round(100 * counted / paper.count)));
        return data;
    }

    /**
     * The reply of a sync: the set's result, the real score of the answer just kept, and the mean
     * of each dimension of the answers' score details.
     */
    private static JsonObject summary(String setId, Map<String, JsonObject> set, JsonObject answer) {
        String[] names = {"stress_pronunciation_score", "accuracy_score", "integrity_score", "fluency_score", "standard_score"};
        double[] dimensions = new double[names.length];
        for (JsonObject kept : set.values()) {
            JsonObject detail = detail(kept);
            for (int i = 0; i < names.length; i++) {
                dimensions[i] += parse(text(detail, names[i]));
            }
        }
        int count = Math.max(1, set.size());
        JsonObject dimension = new JsonObject();
        for (int i = 0; i < names.length; i++) {
            dimension.addProperty(names[i], dimensions[i] / count);
        }
        JsonObject data = result(setId, set.values());
        data.addProperty("real_score", parse(realScore(answer)));
        data.add("dimension_score", dimension);
        return data;
    }

    /**
     * The items of a set's package (data/files/learn/set_{id}/paper.res, as the app's PaperUtils
     * reads it); none for a set without a package.
     */
    private static final class Paper {
        /** The categories whose answers the engine scores: their score is out of AudioScore.FULL_SCORE. */
        private static final Set<String> SPOKEN = new HashSet<>(Arrays.asList("read_word", "read_sentence",
                "read_chapter", "simple_expression", "simple_expression_ufi", "simple_expression_ufk",
                "simple_expression_ufj", "free_expression", "read_choice", "topic"));

        /**
         * An item: its id ("entity_order"), whether it is spoken, and the full marks of each of
         * its answers (its MaxScore shared by its itemcount, one answer when it names none).
         */
        static final class Item {
            String id;
            boolean spoken;
            int answers;
            double marks;

            /**
             * The share of its full marks that an answer got, 0 to 1: a spoken answer's score is
             * the engine's, any other's real score is marks.
             */
            double share(JsonObject answer) {
                double got = spoken ? parse(text(answer, "score")) / AudioScore.FULL_SCORE
                        : marks > 0 ? parse(realScore(answer)) / marks : 0;
                return Math.max(0, Math.min(1, got));
            }
        }

        final List<Item> items = new ArrayList<>();
        /** How many answers the items take, and their full marks. */
        double count;
        double total;

        static Paper of(String setId) {
            Paper paper = new Paper();
            File file = new File(StandInServer.DATA_DIR, "files/learn/set_" + setId + "/paper.res");
            if (!file.isFile()) {
                return paper;
            }
            try {
                NodeList sections = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                        .getElementsByTagName("section");
                for (int i = 0; i < sections.getLength(); i++) {
                    Element section = (Element) sections.item(i);
                    NodeList items = section.getElementsByTagName("item");
                    for (int j = 0; j < items.getLength(); j++) {
                        Element element = (Element) items.item(j);
                        Item item = new Item();
                        item.id = element.getElementsByTagName("id").item(0).getTextContent().trim();
                        item.spoken = SPOKEN.contains(section.getAttribute("category").toLowerCase(Locale.ROOT));
                        item.answers = (int) Math.max(1, parse(element.getAttribute("itemcount")));
                        double full = parse(element.getAttribute("MaxScore"));
                        item.marks = full / item.answers;
                        paper.items.add(item);
                        paper.count += item.answers;
                        paper.total += full;
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("package not read: " + file, e);
            }
            return paper;
        }

        /**
         * The item of an answer, matched as the app's PointUtils matches one: by its id, or, for
         * an item of several answers, by its entity.
         */
        Item item(String entity, String order) {
            for (Item item : items) {
                if (item.id.equals(entity + "_" + order)
                        || item.answers > 1 && item.id.startsWith(entity + "_")) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Keeps, for an answer that an exam screen synced with the engine's score and a graduation but
     * no real_score, to an item of the set's package, its points as the app reckons them
     * (FlowWorkManager.pointResDataSave): the score's share of the item's full marks, raised to the
     * next step of the graduation, at most the full marks, to two decimals. An answer synced with no
     * graduation keeps its score: the sync practice, book sync and phonogram screens (PointUtils)
     * take the engine's score as the real one, and a choice's score is its points.
     */
    private static JsonObject points(JsonObject answer) {
        String real = text(answer, "real_score");
        float step = (float) parse(text(answer, "graduation"));
        if (step <= 0 || real != null && !real.isEmpty()) {
            return answer;
        }
        Paper.Item item = Paper.of(text(answer, "set_id")).item(text(answer, "entity_id"), text(answer, "order"));
        if (item == null) {
            return answer;
        }
        float points = (float) parse(text(answer, "score")) * (float) item.marks / (float) AudioScore.FULL_SCORE;
        if (points % step != 0) {
            points = ((int) (points / step) + 1) * step;
        }
        answer.addProperty("real_score", String.valueOf(new BigDecimal(Math.min(points, (float) item.marks))
                .setScale(2, RoundingMode.HALF_UP).floatValue()));
        return answer;
    }

    private static String realScore(JsonObject answer) {
        String real = text(answer, "real_score");
        return real == null || real.isEmpty() ? text(answer, "score") : real;
    }

    private static JsonObject detail(JsonObject answer) {
        try {
            JsonElement detail = JsonParser.parseString(String.valueOf(text(answer, "score_detail")));
            return detail.isJsonObject() ? detail.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static double parse(String number) {
        try {
            return number == null ? 0 : Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Keeps a file the stand-in made among the uploads, as StandInServer keeps one posted to it. */
    static String keep(ServerState state, String fileName, byte[] bytes) {
        ServerState.Upload upload = new ServerState.Upload();
        upload.id = String.valueOf(state.uploads.size() + 1);
        upload.fileName = fileName;
        upload.bytes = bytes;
        state.uploads.put(upload.id, upload);
        return upload.id;
    }

    static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static Properties hostSetting() {
        Properties setting = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/host.properties")) {
            setting.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("host setting not read", e);
        }
        return setting;
    }
}

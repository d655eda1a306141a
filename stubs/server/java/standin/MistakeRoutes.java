// Stand-in for the app's server (stubs/server): the notifications of the message center and the
// mistakes book (its counts, its lists, the check of a paper's questions, the update after a
// practice, and the preview page of a mistake's question).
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.ok;

/**
 * Seeded from data/msgmistake.json whenever the server's state is (start or reset): each account's
 * notifications and mistakes, and the papers whose questions can become mistakes. Each entity of
 * a paper has its content package and a template package of its own, as a mistake opens alone,
 * under data/files and served zipped; its questions and their scores are those of the template's
 * res.json.
 * <p>
 * A mistake is an entity of a paper that the student got wrong, judged as the app judges it: an
 * entity of min_unit 2 by each question (one unanswered or under 60% of its score), any other by
 * the average over its questions (under 60%, an unanswered one counting 0). After a practice the
 * update judges the entities by the answers that the engine keeps for the set: each wrong one
 * becomes, or stays, a mistake to correct with the new scores, and a mistake whose entity is now
 * right is corrected. The update of one mistake (sync 1) judges its entity alone, the mistake's own
 * scores standing for the questions not answered again. Answers are judged by their points against
 * each question's score, as the app judges them.
 */
public class MistakeRoutes implements Routes {
    /** Listening and speaking, the one kind of mistake that the app asks for. */
    static final int TYPE_AUDIO = 1;
    static final int TO_CORRECT = 0;
    static final int CORRECTED = 1;

    private ServerState seededFor;
    /** By account id, newest first. */
    private final Map<String, List<JsonObject>> notices = new HashMap<>();
    /** By set id. */
    private final Map<String, Paper> papers = new LinkedHashMap<>();
    private final List<Mistake> mistakes = new ArrayList<>();
    private int lastId;

    static class Entity {
        String codeId;
        String realId;
        String packagePath;
        String template;
        int minUnit;
        String questionType;
        /** Question order to its score. */
        final Map<String, Float> questions = new LinkedHashMap<>();
    }

    static class Paper {
        String setId;
        String firstColumnId;
        final List<Entity> entities = new ArrayList<>();
    }

    static class Mistake {
        String id;
        String accountId;
        Paper paper;
        Entity entity;
        int status;
        String updateTime;
        /** Question order to the score it got. */
        final Map<String, Float> scores = new LinkedHashMap<>();
    }

    @Override
    public void register(final StandInServer server) {
        // NotifyListRequest: a page of the account's notifications, newest first, and how many
        // of them are unread.
        server.route("m/notify/list", body -> {
            List<JsonObject> list = noticesOf(state(server).account(body));
            int size = intOf(body, "page_size");
            int from = Math.min(list.size(), intOf(body, "page_index") * size);
            JsonArray page = new JsonArray();
            for (JsonObject notice : list.subList(from, size > 0 ? Math.min(list.size(), from + size) : list.size())) {
                JsonObject item = notice.deepCopy();
                item.remove("account_id");
                page.add(item);
            }
            int unread = 0;
            for (JsonObject notice : list) {
                unread += notice.get("status").getAsInt() == 0 ? 1 : 0;
            }
            JsonObject data = new JsonObject();
            data.add("list", page);
            data.addProperty("new_count", unread);
            return ok(data);
        });
        // NotifyReadRequest: marks one notification read, or all of them for id "0".
        server.route("m/notify/read", body -> {
            String id = text(body, "id");
            boolean found = false;
            for (JsonObject notice : noticesOf(state(server).account(body))) {
                if ("0".equals(id) || id.equals(notice.get("id").getAsString())) {
                    notice.addProperty("status", 1);
                    found = true;
                }
            }
            if (!found && !"0".equals(id)) {
                throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "没有该消息: " + id);
            }
            return ok();
        });
        // MistakeSummaryRequest: how many mistakes are to correct and corrected, in all and by kind.
        server.route("m/mistake/summary", body -> {
            Account account = state(server).account(body);
            int toCorrect = mistakesOf(account, TO_CORRECT).size();
            int corrected = mistakesOf(account, CORRECTED).size();
            JsonObject data = new JsonObject();
            data.addProperty("to_correct_num", toCorrect);
            data.addProperty("correct_num", corrected);
            data.add("to_correct_count", count(toCorrect));
            data.add("corrected_count", count(corrected));
            return ok(data);
        });
        // MistakeListRequest: the newest mistakes of a status (random 1: a random pick of them),
        // after the page whose last mistake had max_update_time and max_id, at most limit.
        server.route("m/mistake/list", body -> {
            Account account = state(server).account(body);
            List<Mistake> list = intOf(body, "type") == TYPE_AUDIO
                    ? mistakesOf(account, intOf(body, "status")) : new ArrayList<>();
            String maxTime = text(body, "max_update_time");
            String maxId = text(body, "max_id");
            if (intOf(body, "random") == 1) {
                Collections.shuffle(list);
            } else if (!maxTime.isEmpty()) {
                list.removeIf(m -> m.updateTime.compareTo(maxTime) > 0
                        || (m.updateTime.equals(maxTime) && Integer.parseInt(m.id) >= Integer.parseInt(maxId)));
            }
            int limit = intOf(body, "limit");
            JsonArray page = new JsonArray();
            for (Mistake mistake : list.subList(0, limit > 0 ? Math.min(limit, list.size()) : list.size())) {
                page.add(json(server, mistake));
            }
            JsonObject data = new JsonObject();
            data.add("mistake", page);
            data.addProperty("base_url", server.url("files/"));
            return ok(data);
        });
        // MistakeCheckRequest: which of the entities are mistakes still to correct.
        server.route("m/mistake/check", body -> {
            Account account = state(server).account(body);
            JsonElement entity = body.get("entity");
            JsonArray ids = entity != null && entity.isJsonArray() ? entity.getAsJsonArray()
                    : JsonParser.parseString(entity == null ? "[]" : entity.getAsString()).getAsJsonArray();
            JsonArray checked = new JsonArray();
            for (JsonElement id : ids) {
                boolean isMistake = false;
                for (Mistake mistake : mistakesOf(account, TO_CORRECT)) {
                    isMistake |= mistake.entity.realId.equals(id.getAsString());
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", id.getAsString());
                item.addProperty("mistake", isMistake ? 1 : 0);
                checked.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("entity", checked);
            return ok(data);
        });
        // MistakeUpdateRequest: judges the practised paper (sync 0) or the practised mistake
        // (sync 1) by the answers kept for the set; the reply counts the mistakes corrected.
        server.route("m/mistake/update", body -> {
            ServerState state = state(server);
            Account account = state.account(body);
            Map<String, JsonObject> answers = EngineRoutes.answers(state, body);
            int corrected = 0;
            if (intOf(body, "sync") == 1) {
                Mistake mistake = mistakeOf(account, text(body, "mistake_id"));
                Map<String, Float> scores = new LinkedHashMap<>(mistake.scores);
                scores.putAll(scores(mistake.entity, answers));
                corrected += judge(account, mistake.paper, mistake.entity, scores);
            } else {
                Paper paper = papers.get(text(body, "set_id"));
                for (Entity entity : paper == null ? new ArrayList<Entity>() : paper.entities) {
                    corrected += judge(account, paper, entity, scores(entity, answers));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("correct_count", corrected);
            return ok(data);
        });
        // The preview page of a mistake's question (a GET with entity_id): its kind and the texts
        // of its content package.
        server.route("mistake/preview.html", body -> {
            Entity entity = null;
            for (Paper paper : papers.values()) {
                for (Entity each : paper.entities) {
                    entity = each.realId.equals(text(body, "entity_id")) ? each : entity;
                }
            }
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
            if (entity != null) {
                page.append("<h4>").append(entity.questionType).append("</h4>");
                for (JsonElement info : read(new File(StandInServer.DATA_DIR, "files/" + entity.packagePath + "/info.json"))
                        .getAsJsonArray()) {
                    page.append("<p>").append(info.getAsJsonObject().get("code_value").getAsString()).append("</p>");
                }
            }
            return new JsonPrimitive(page.append("</body></html>").toString());
        });
    }

    /**
     * The entity's mistake after these scores: a wrong entity is a mistake to correct (a new one,
     * or the account's mistake of it with the new scores); a right one corrects the mistake to
     * correct of it. Returns 1 when a mistake was corrected.
     */
    private int judge(Account account, Paper paper, Entity entity, Map<String, Float> scores) {
        Mistake mistake = null;
        for (Mistake each : mistakes) {
            if (each.accountId.equals(account.id) && each.entity == entity) {
                mistake = each;
            }
        }
        if (isWrong(entity, scores)) {
            if (mistake == null) {
                mistake = new Mistake();
                mistake.id = String.valueOf(++lastId);
                mistake.accountId = account.id;
                mistake.paper = paper;
                mistake.entity = entity;
                mistakes.add(mistake);
            }
            mistake.status = TO_CORRECT;
        } else if (mistake == null || mistake.status == CORRECTED) {
            return 0;
        } else {
            mistake.status = CORRECTED;
        }
        mistake.scores.clear();
        mistake.scores.putAll(scores);
        mistake.updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return mistake.status == CORRECTED ? 1 : 0;
    }

    static boolean isWrong(Entity entity, Map<String, Float> scores) {
        float rates = 0;
        for (Map.Entry<String, Float> question : entity.questions.entrySet()) {
            Float score = scores.get(question.getKey());
            float rate = score == null || question.getValue() <= 0 ? 0 : score / question.getValue();
            if (entity.minUnit == 2 && rate < 0.6f) {
                return true;
            }
            rates += rate;
        }
        return entity.minUnit != 2 && rates / Math.max(1, entity.questions.size()) < 0.6f;
    }

    /**
     * The points of the entity's questions among the answers kept (by "entity_order"): an
     * answer's real_score, or, where the app synced the engine's score alone, that score's share
     * of the question's score, as the app reckons it.
     */
    private static Map<String, Float> scores(Entity entity, Map<String, JsonObject> answers) {
        Map<String, Float> scores = new LinkedHashMap<>();
        for (Map.Entry<String, Float> question : entity.questions.entrySet()) {
            JsonObject answer = answers.get(entity.realId + "_" + question.getKey());
            if (answer == null) {
                continue;
            }
            String real = text(answer, "real_score");
            String score = text(answer, "score");
            if (!real.isEmpty()) {
                scores.put(question.getKey(), Float.parseFloat(real));
            } else if (!score.isEmpty()) {
                scores.put(question.getKey(), (float) (Float.parseFloat(score) * question.getValue() / AudioScore.FULL_SCORE));
            }
        }
        return scores;
    }

    /**
     * The text that the engine scores a recording against: the one the app sent, or, when it sent
     * none for a question of the new structure (set "0", the question named by "entity_order"),
     * that question's own text in its content package (the info whose code is "q" and its order).
     */
    static String questionText(String setId, String entityOrder, String sent) {
        int cut = entityOrder == null ? -1 : entityOrder.lastIndexOf('_');
        if (!(sent == null || sent.isEmpty() || "null".equals(sent)) || !"0".equals(setId) || cut < 0) {
            return sent;
        }
        for (JsonElement paper : read(new File(StandInServer.DATA_DIR, "msgmistake.json")).getAsJsonObject().getAsJsonArray("papers")) {
            for (JsonElement content : paper.getAsJsonObject().getAsJsonArray("contents")) {
                if (!text(content.getAsJsonObject(), "real_id").equals(entityOrder.substring(0, cut))) {
                    continue;
                }
                File info = new File(StandInServer.DATA_DIR, "files/" + text(content.getAsJsonObject(), "package") + "/info.json");
                for (JsonElement code : read(info).getAsJsonArray()) {
                    if (("q" + entityOrder.substring(cut + 1)).equals(text(code.getAsJsonObject(), "code_id"))) {
                        return text(code.getAsJsonObject(), "code_value");
                    }
                }
            }
        }
        return sent;
    }

    /** A mistake as the list replies it. */
    private JsonObject json(StandInServer server, Mistake mistake) {
        JsonObject item = new JsonObject();
        item.addProperty("id", mistake.id);
        item.addProperty("set_id", mistake.paper.setId);
        item.addProperty("first_column_id", mistake.paper.firstColumnId);
        item.addProperty("question_type", mistake.entity.questionType);
        item.addProperty("update_time", mistake.updateTime);
        JsonArray detail = new JsonArray();
        for (Map.Entry<String, Float> score : mistake.scores.entrySet()) {
            float standard = mistake.entity.questions.get(score.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("entity_id", mistake.entity.realId);
            row.addProperty("order", score.getKey());
            row.addProperty("real_score", String.valueOf(score.getValue()));
            row.addProperty("standard_score", String.valueOf(standard));
            row.addProperty("score_rate", standard > 0 ? score.getValue() * 100 / standard : 0);
            detail.add(row);
        }
        item.add("score_detail", detail);
        JsonObject content = packageItem(mistake.entity.packagePath);
        content.addProperty("code_id", mistake.entity.codeId);
        content.addProperty("real_id", mistake.entity.realId);
        content.addProperty("min_unit", mistake.entity.minUnit);
        JsonArray contents = new JsonArray();
        contents.add(content);
        JsonObject struct = new JsonObject();
        struct.addProperty("set_id", mistake.paper.setId);
        struct.add("template", packageItem(mistake.entity.template));
        struct.add("contents", contents);
        item.add("struct", struct);
        return item;
    }

    /** A package of a struct: its address under the list's base url and the size of its zip. */
    private static JsonObject packageItem(String path) {
        JsonObject item = new JsonObject();
        item.addProperty("url", path + ".zip");
        try {
            item.addProperty("size", StandInServer.zip(new File(StandInServer.DATA_DIR, "files/" + path)).length);
        } catch (IOException e) {
            throw new IllegalStateException("package not zipped: " + path, e);
        }
        return item;
    }

    private static JsonObject count(int audio) {
        JsonObject count = new JsonObject();
        count.addProperty("audio", audio);
        return count;
    }

    private List<JsonObject> noticesOf(Account account) {
        return notices.computeIfAbsent(account.id, id -> new ArrayList<>());
    }

    /** The account's mistakes of a status, newest first. */
    private List<Mistake> mistakesOf(Account account, int status) {
        List<Mistake> list = new ArrayList<>();
        for (Mistake mistake : mistakes) {
            if (mistake.accountId.equals(account.id) && mistake.status == status) {
                list.add(mistake);
            }
        }
        list.sort(Comparator.comparing((Mistake m) -> m.updateTime)
                .thenComparing(m -> Integer.parseInt(m.id)).reversed());
        return list;
    }

    private Mistake mistakeOf(Account account, String id) {
        for (Mistake mistake : mistakes) {
            if (mistake.accountId.equals(account.id) && mistake.id.equals(id)) {
                return mistake;
            }
        }
        throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "没有该错题: " + id);
    }

    /** The server's state, the notifications and mistakes seeded afresh when that is new. */
    private ServerState state(StandInServer server) {
        ServerState state = server.state();
        if (state != seededFor) {
            seed();
            seededFor = state;
        }
        return state;
    }

    private void seed() {
        notices.clear();
        papers.clear();
        mistakes.clear();
        lastId = 0;
        JsonObject data = read(new File(StandInServer.DATA_DIR, "msgmistake.json")).getAsJsonObject();
        for (JsonElement element : data.getAsJsonArray("notify")) {
            JsonObject notice = element.getAsJsonObject().deepCopy();
            notices.computeIfAbsent(text(notice, "account_id"), id -> new ArrayList<>()).add(notice);
        }
        for (List<JsonObject> list : notices.values()) {
            list.sort(Comparator.comparing((JsonObject n) -> text(n, "create"))
                    .thenComparing(n -> Integer.parseInt(text(n, "id"))).reversed());
        }
        for (JsonElement element : data.getAsJsonArray("papers")) {
            JsonObject seeded = element.getAsJsonObject();
            Paper paper = new Paper();
            paper.setId = text(seeded, "set_id");
            paper.firstColumnId = text(seeded, "first_column_id");
            for (JsonElement content : seeded.getAsJsonArray("contents")) {
                Entity entity = new Entity();
                entity.codeId = text(content.getAsJsonObject(), "code_id");
                entity.realId = text(content.getAsJsonObject(), "real_id");
                entity.packagePath = text(content.getAsJsonObject(), "package");
                entity.template = text(content.getAsJsonObject(), "template");
                entity.minUnit = intOf(content.getAsJsonObject(), "min_unit");
                JsonObject res = read(new File(StandInServer.DATA_DIR, "files/" + entity.template + "/res.json")).getAsJsonObject();
                for (JsonElement type : res.getAsJsonArray("exam_type_list")) {
                    for (JsonElement exam : type.getAsJsonObject().getAsJsonArray("exam_list")) {
                        if (!("{{" + entity.codeId + "}}").equals(text(exam.getAsJsonObject(), "exam_id"))) {
                            continue;
                        }
                        entity.questionType = text(type.getAsJsonObject(), "exam_type_name");
                        for (JsonElement question : exam.getAsJsonObject().getAsJsonArray("question_list")) {
                            entity.questions.put(text(question.getAsJsonObject(), "question_order"),
                                    Float.parseFloat(text(question.getAsJsonObject(), "question_score")));
                        }
                    }
                }
                paper.entities.add(entity);
            }
            papers.put(paper.setId, paper);
        }
        for (JsonElement element : data.getAsJsonArray("mistakes")) {
            JsonObject seeded = element.getAsJsonObject();
            Mistake mistake = new Mistake();
            mistake.id = text(seeded, "id");
            mistake.accountId = text(seeded, "account_id");
            mistake.paper = papers.get(text(seeded, "set_id"));
            for (Entity entity : mistake.paper.entities) {
                mistake.entity = entity.realId.equals(text(seeded, "entity_id")) ? entity : mistake.entity;
            }
            mistake.status = intOf(seeded, "status");
            mistake.updateTime = text(seeded, "update_time");
            for (JsonElement score : seeded.getAsJsonArray("score_detail")) {
                mistake.scores.put(text(score.getAsJsonObject(), "order"),
                        Float.parseFloat(text(score.getAsJsonObject(), "real_score")));
            }
            mistakes.add(mistake);
            lastId = Math.max(lastId, Integer.parseInt(mistake.id));
        }
    }

    private static JsonElement read(File file) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data not read: " + file, e);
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

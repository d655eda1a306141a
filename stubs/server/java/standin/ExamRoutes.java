// Stand-in for the app's server (stubs/server): the exam tab's forecast service (a student's
// forecast score and its rankings in the class and in the resource's area).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The forecasts of data/exam.json, one a resource: its full score (in hundredths), the score from
 * which the area rank is shown (a percentage of the full score), its area, and the first columns
 * whose results count for each skill (a skill with none is not open). A student's forecast is
 * computed from his results, each naming a set of data/learn.json: the seeded scores of
 * data/learn.json and data/exam.json, but a set synced or reset since has the result of the
 * answers kept for it (EngineRoutes.practiceResult) in their place. A skill's rate is the points
 * over the full points of its results, and
 * the forecast is the full score times the mean rate of the open skills that have results. The
 * rankings put him among the seeded students of exam.json by their forecasts. The replies are
 * BaseRespone's code and msg with data and ext beside them; "30001" is a resource without a
 * forecast.
 */
public class ExamRoutes implements Routes {
    /** The code the app reads as a student without a forecast. */
    static final String CODE_NO_FORECAST = "30001";
    private static final String[] SKILLS = {"listen", "read", "view", "write", "speak"};

    private JsonObject seed;
    private JsonObject learn;

    /** A student of a ranking. */
    private static final class Entry {
        String classId;
        String portrait;
        double score;
    }

    @Override
    public void register(final StandInServer server) {
        seed = read("exam.json");
        learn = read("learn.json");
        // ForecastUtils' trail (a form: id the e-card, resource_id, token): the student's forecast.
        server.route("point-service/account/trail", body -> {
            Account account = server.state().account(body);
            JsonObject settings = settings(text(body, "resource_id"));
            if (settings == null) {
                return envelope(CODE_NO_FORECAST, "no forecast for resource " + text(body, "resource_id"));
            }
            JsonObject reply = envelope("0", "");
            JsonArray data = new JsonArray();
            JsonObject forecast = forecast(server.state(), account, settings);
            if (forecast != null) {
                double score = forecast.get("predict_score").getAsDouble();
                forecast.addProperty("class_rank", rank(ranking(server.state(), account, settings, account.class_id), score));
                forecast.addProperty("resource_rank", rank(ranking(server.state(), account, settings, null), score));
                data.add(forecast);
            }
            reply.add("data", data);
            JsonObject ext = new JsonObject();
            ext.add("type", settings.get("type"));
            ext.add("total_point", settings.get("total_point"));
            ext.add("rank_threshold", settings.get("rank_threshold"));
            for (String skill : SKILLS) {
                ext.addProperty("open_" + skill, columns(settings, skill).isEmpty() ? 0 : 1);
            }
            reply.add("ext", ext);
            return reply;
        });
        // The class ranking (id the class, index and size the page).
        server.route("point-service/class/rank", body -> {
            Account account = server.state().account(body);
            String classId = text(body, "id");
            List<Entry> ranking = new ArrayList<>();
            JsonObject area = null;
            for (JsonElement settings : seed.getAsJsonArray("forecasts")) {
                List<Entry> entries = ranking(server.state(), account, settings.getAsJsonObject(), classId);
                if (!entries.isEmpty() && area == null) {
                    area = settings.getAsJsonObject();
                    ranking = entries;
                }
            }
            return rankReply(ranking, 0, area, body);
        });
        // The ranking of a resource's area (id the resource, index and size the page).
        server.route("point-service/resource/rank", body -> {
            Account account = server.state().account(body);
            JsonObject settings = settings(text(body, "id"));
            if (settings == null) {
                return envelope(CODE_NO_FORECAST, "no forecast for resource " + text(body, "id"));
            }
            return rankReply(ranking(server.state(), account, settings, null), 1, settings, body);
        });
    }

    private JsonObject settings(String resourceId) {
        for (JsonElement settings : seed.getAsJsonArray("forecasts")) {
            if (text(settings.getAsJsonObject(), "resource_id").equals(resourceId)) {
                return settings.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<String> columns(JsonObject settings, String skill) {
        List<String> columns = new ArrayList<>();
        JsonElement list = settings.getAsJsonObject("skills").get(skill);
        if (list != null) {
            for (JsonElement column : list.getAsJsonArray()) {
                columns.add(column.getAsString());
            }
        }
        return columns;
    }

    /** The first column of a set of the resource, null for a set of another resource. */
    private String column(String resourceId, String setId) {
        for (JsonElement resource : learn.getAsJsonArray("resources")) {
            if (!text(resource.getAsJsonObject(), "resource_id").equals(resourceId)) {
                continue;
            }
            for (JsonElement set : resource.getAsJsonObject().getAsJsonArray("sets")) {
                if (text(set.getAsJsonObject(), "id").equals(setId)) {
                    return text(set.getAsJsonObject(), "type");
                }
            }
        }
        return null;
    }

    /** The account's results in the resource: the practised sets' own, the seed's of the others. */
    private List<JsonObject> results(ServerState state, Account account, String resourceId) {
        List<JsonObject> results = new ArrayList<>();
        Set<String> practised = new HashSet<>();
        for (JsonElement resource : learn.getAsJsonArray("resources")) {
            for (JsonElement set : text(resource.getAsJsonObject(), "resource_id").equals(resourceId)
                    ? resource.getAsJsonObject().getAsJsonArray("sets") : new JsonArray()) {
                String setId = text(set.getAsJsonObject(), "id");
                JsonObject result = EngineRoutes.practiceResult(state, account, setId);
                if (result != null) {
                    practised.add(setId);
                    result.addProperty("set_id", setId);
                    results.add(result);
                }
            }
        }
        for (JsonArray scores : new JsonArray[]{learn.getAsJsonArray("scores"), seed.getAsJsonArray("scores")}) {
            for (JsonElement score : scores) {
                if (account.id.equals(text(score.getAsJsonObject(), "account_id"))
                        && !practised.contains(text(score.getAsJsonObject(), "set_id"))) {
                    results.add(score.getAsJsonObject());
                }
            }
        }
        return results;
    }

    /** The student's forecast in the resource, null when he has no result that counts. */
    private JsonObject forecast(ServerState state, Account account, JsonObject settings) {
        String resourceId = text(settings, "resource_id");
        List<JsonObject> results = results(state, account, resourceId);
        JsonObject forecast = new JsonObject();
        double rates = 0;
        int counted = 0;
        for (String skill : SKILLS) {
            List<String> columns = columns(settings, skill);
            double point = 0;
            double total = 0;
            for (JsonObject score : results) {
                if (score.has("point") && columns.contains(column(resourceId, text(score, "set_id")))) {
                    point += score.get("point").getAsDouble();
                    total += score.get("total_point").getAsDouble();
                }
            }
            double rate = total > 0 ? Math.round(point / total * 100) / 100.0 : 0;
            forecast.addProperty(skill + "_rate", rate);
            if (total > 0) {
                rates += rate;
                counted++;
            }
        }
        if (counted == 0) {
            return null;
        }
        double full = settings.get("total_point").getAsDouble() / 100;
        forecast.addProperty("predict_score", Math.round(full * rates / counted * 10) / 10.0);
        return forecast;
    }

    /** The seeded students of the resource (of the class, when one is given) and the student, best first. */
    private List<Entry> ranking(ServerState state, Account account, JsonObject settings, String classId) {
        List<Entry> entries = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("students")) {
            JsonObject student = element.getAsJsonObject();
            if (text(student, "resource_id").equals(text(settings, "resource_id"))) {
                entries.add(entry(text(student, "class_id"), text(student, "portrait_cache"),
                        student.get("predict_score").getAsDouble()));
            }
        }
        JsonObject forecast = forecast(state, account, settings);
        if (forecast != null) {
            entries.add(entry(account.class_id, account.cover, forecast.get("predict_score").getAsDouble()));
        }
        if (classId != null) {
            entries.removeIf(entry -> !classId.equals(entry.classId));
        }
        entries.sort((a, b) -> Double.compare(b.score, a.score));
        return entries;
    }

    private static Entry entry(String classId, String portrait, double score) {
        Entry entry = new Entry();
        entry.classId = classId;
        entry.portrait = portrait == null ? "" : portrait;
        entry.score = score;
        return entry;
    }

    /** The place of a score in a ranking, 0 when the ranking is empty. */
    private static int rank(List<Entry> ranking, double score) {
        if (ranking.isEmpty()) {
            return 0;
        }
        int better = 0;
        for (Entry entry : ranking) {
            better += entry.score > score ? 1 : 0;
        }
        return better + 1;
    }

    private static JsonObject rankReply(List<Entry> ranking, int rankType, JsonObject area, JsonObject body) {
        int index = Math.max(1, parse(text(body, "index"), 1));
        int size = Math.max(1, parse(text(body, "size"), 5));
        JsonArray data = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(ranking.size(), index * size); i++) {
            JsonObject student = new JsonObject();
            student.addProperty("portrait_cache", ranking.get(i).portrait);
            data.add(student);
        }
        JsonObject ext = new JsonObject();
        ext.addProperty("rank_type", rankType);
        ext.addProperty("province", area == null ? "" : text(area, "province"));
        ext.addProperty("city", area == null ? "" : text(area, "city"));
        JsonObject reply = envelope("0", "");
        reply.add("data", data);
        reply.add("ext", ext);
        return reply;
    }

    /** The code and msg of a reply; data and ext, when there are any, go beside them. */
    private static JsonObject envelope(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static int parse(String number, int otherwise) {
        try {
            return number == null ? otherwise : Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static JsonObject read(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(
                    new File(StandInServer.DATA_DIR, name).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data not read: " + name, e);
        }
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}

// Stand-in for the app's server (stubs/server): the learn tab's paths (a resource's home, its
// columns and sets, the scores of its sets, the recent resource) and the shared material package.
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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static standin.StandInServer.ok;

/**
 * The resources of data/learn.json: each has its home (banners, recommended columns, special
 * modules) and its sets, each set in one first column (its "type") and one list of the set list
 * reply. A set's package is the folder data/files/learn/set_{id}, served zipped; a set without
 * one has no link. The stand-in grants no e-card, so every set that the seed does not mark free
 * is locked. Scores are the seed's results of the accounts, but a set of the list "data" synced or
 * reset outside homework has the result of the answers kept for it (EngineRoutes.practiceResult);
 * the recent resource of each account is kept until the server's state is seeded again.
 */
public class LearnRoutes implements Routes {
    private static final File PACKAGES = new File(StandInServer.DATA_DIR, "files/learn");
    /** The lists of the set list reply, and the field that names the set in each list's scores. */
    private static final String[][] LISTS = {
            {"data", "score", "set_id"},
            {"composition_data", "composition_score", "composition_id"},
            {"rw_data", "rw_score", "exam_id"}};

    private JsonObject seed;
    private ReadWriteRoutes readWrite;
    private CompositionRoutes compositions;
    private final Map<ServerState, Map<String, String>> recent = new WeakHashMap<>();

    @Override
    public void register(final StandInServer server) {
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(
                    new File(StandInServer.DATA_DIR, "learn.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data not read: learn.json", e);
        }
        readWrite = server.area(ReadWriteRoutes.class);
        compositions = server.area(CompositionRoutes.class);
        // ResourceHomeRequest: the banners (each opening a page of the stand-in), recommended columns
        // and special modules of the resource; each column of a module counts its sets (how many are done comes from
        // m/set/score).
        server.route("m/resource/home", body -> {
            server.state().account(body);
            JsonObject resource = resource(body);
            JsonArray modules = new JsonArray();
            for (JsonElement element : resource.getAsJsonArray("set")) {
                JsonObject module = element.getAsJsonObject().deepCopy();
                for (JsonElement item : module.getAsJsonArray("list")) {
                    String column = item.getAsJsonObject().get("id").getAsString();
                    int count = 0;
                    for (JsonElement set : resource.getAsJsonArray("sets")) {
                        count += column.equals(text(set, "type")) ? 1 : 0;
                    }
                    item.getAsJsonObject().addProperty("total_set_count", count);
                    item.getAsJsonObject().addProperty("complete", 0);
                }
                modules.add(module);
            }
            JsonArray banners = new JsonArray();
            for (JsonElement element : resource.getAsJsonArray("advertisement")) {
                JsonObject banner = element.getAsJsonObject().deepCopy();
                banner.addProperty("url", server.url(text(banner, "url")));
                banner.addProperty("cover", server.url(text(banner, "cover")));
                banners.add(banner);
            }
            JsonObject data = new JsonObject();
            data.add("advertisement", banners);
            data.add("set", modules);
            data.add("recommend_column", resource.get("recommend_column").deepCopy());
            return ok(data);
        });
        // SetScoreRequest: the account's results of the sets of the first columns asked for.
        server.route("m/set/score", body -> {
            Account account = server.state().account(body);
            return ok(scores(server.state(), account, resource(body), columns(body)));
        });
        // SetListRequest: the sets of the first columns asked for, locked unless free, with their
        // package, and the account's results of them.
        server.route("m/set/list", body -> {
            Account account = server.state().account(body);
            JsonObject resource = resource(body);
            Set<String> columns = columns(body);
            JsonObject data = scores(server.state(), account, resource, columns);
            for (String[] list : LISTS) {
                data.add(list[0], new JsonArray());
            }
            for (JsonElement element : resource.getAsJsonArray("sets")) {
                JsonObject set = element.getAsJsonObject().deepCopy();
                if (!columns.contains(text(set, "type"))) {
                    continue;
                }
                String list = set.remove("list").getAsString();
                set.addProperty("lock", set.remove("free").getAsBoolean() ? 0 : 1);
                File folder = new File(PACKAGES, "set_" + text(set, "id"));
                if (folder.isDirectory()) {
                    set.addProperty("link", server.url("files/learn/" + folder.getName() + ".zip"));
                    set.addProperty("size", zipSize(folder));
                } else {
                    set.addProperty("link", "");
                    set.addProperty("size", 0);
                }
                set.addProperty("new_struct", 0);
                data.getAsJsonArray(list).add(set);
            }
            data.addProperty("engine_area", text(resource, "engine_area"));
            data.addProperty("base_url", server.url("files/"));
            return ok(data);
        });
        // SetColumnRequest: the first columns of a module of the resource (module 4: the papers).
        server.route("m/set/column", body -> {
            server.state().account(body);
            JsonArray firstColumn = new JsonArray();
            for (JsonElement module : resource(body).getAsJsonArray("column")) {
                if (String.valueOf(text(body, "module_id")).equals(text(module, "module_id"))) {
                    firstColumn = module.getAsJsonObject().getAsJsonArray("first_column").deepCopy();
                }
            }
            JsonObject data = new JsonObject();
            data.add("first_column", firstColumn);
            return ok(data);
        });
        // SetRecentResourceRequest: the e-card (account_id) the student learns with now.
        server.route("user/set-recent-resource", body -> {
            Account account = server.state().account(body);
            synchronized (recent) {
                recent.computeIfAbsent(server.state(), key -> new HashMap<>()).put(account.phone, text(body, "account_id"));
            }
            return ok();
        });
        // CommonFileDownloadRequest: where the shared material package of the key is.
        server.route("file/download", body -> {
            JsonObject common = seed.getAsJsonObject("common");
            if (!text(common, "key").equals(text(body, "key"))) {
                throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "no file of key " + text(body, "key"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("url", server.url("files/" + text(common, "package") + ".zip"));
            return ok(data);
        });
    }

    private JsonObject resource(JsonObject body) {
        String id = text(body, "resource_id");
        for (JsonElement resource : seed.getAsJsonArray("resources")) {
            if (text(resource, "resource_id").equals(id)) {
                return resource.getAsJsonObject();
            }
        }
        throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "no resource " + id);
    }

    /** The first column ids of a request, sent as a list (or one id). */
    private static Set<String> columns(JsonObject body) {
        Set<String> columns = new HashSet<>();
        JsonElement ids = body.get("first_column_id");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                columns.add(id.getAsString());
            }
        } else if (ids != null && ids.isJsonPrimitive()) {
            columns.add(ids.getAsString());
        }
        return columns;
    }

    /** The score lists of the account's results in the columns, each result naming its set. */
    private JsonObject scores(ServerState state, Account account, JsonObject resource, Set<String> columns) {
        JsonObject data = new JsonObject();
        for (String[] list : LISTS) {
            data.add(list[1], new JsonArray());
        }
        Set<String> practised = new HashSet<>();
        for (JsonElement set : resource.getAsJsonArray("sets")) {
            JsonObject result = "data".equals(text(set, "list")) && columns.contains(text(set, "type"))
                    ? EngineRoutes.practiceResult(state, account, text(set, "id")) : null;
            if (result == null) {
                continue;
            }
            practised.add(text(set, "id"));
            if (result.size() > 0) {
                result.addProperty("set_id", text(set, "id"));
                result.addProperty("first_column_id", text(set, "type"));
                data.getAsJsonArray("score").add(result);
            }
        }
        // rw_score and composition_score: the student's own result of each paper and composition he
        // answered (ReadWriteRoutes.score, CompositionRoutes.score).
        for (JsonElement set : resource.getAsJsonArray("sets")) {
            String list = text(set, "list");
            JsonObject result = !columns.contains(text(set, "type")) ? null
                    : "rw_data".equals(list) ? readWrite.score(state, account, text(set, "id"))
                    : "composition_data".equals(list) ? compositions.score(state, account, text(set, "id")) : null;
            if (result != null) {
                result.addProperty("first_column_id", text(set, "type"));
                data.getAsJsonArray("rw_data".equals(list) ? "rw_score" : "composition_score").add(result);
            }
        }
        for (JsonElement element : seed.getAsJsonArray("scores")) {
            JsonObject result = element.getAsJsonObject().deepCopy();
            if (!account.id.equals(text(result, "account_id")) || !columns.contains(text(result, "first_column_id"))
                    || "score".equals(text(result, "list")) && practised.contains(text(result, "set_id"))) {
                continue;
            }
            String list = result.remove("list").getAsString();
            result.remove("account_id");
            for (String[] names : LISTS) {
                if (names[1].equals(list)) {
                    result.addProperty(names[2], text(result, "set_id"));
                }
            }
            data.getAsJsonArray(list).add(result);
        }
        return data;
    }

    private static long zipSize(File folder) {
        try {
            return StandInServer.zip(folder).length;
        } catch (IOException e) {
            throw new IllegalStateException("package not zipped: " + folder, e);
        }
    }

    private static String text(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}

// Stand-in for the app's server (stubs/server): its state, in memory, seeded from stubs/server/data.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zaltator.secondary.utils.StringConstant;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the stand-in knows, read afresh from the data files on each start or reset. The routes
 * reach it through StandInServer.state() while they hold the server's lock, so plain maps do.
 * <ul>
 * <li>accounts: by phone, from data/accounts.json;</li>
 * <li>tokens: token to the phone of its account, given by newToken; account(body) finds the
 * account of a request's "token" or fails with the app's code of an invalid account;</li>
 * <li>tickets: login ticket to phone; codes: phone to the last verification code sent;</li>
 * <li>school: data/school.json (the school, its classes and teachers); config:
 * data/system_config.json (the fields of the system config reply);</li>
 * <li>uploads: by upload id; reports: the log reports received, each {"path", "body"}.</li>
 * <li>announcements: by kind ("1" may be closed, "2" may not), each {"title", "detail"}; none is
 * seeded, as one would stand in front of every screen.</li>
 * </ul>
 */
public class ServerState {
    /** The code and message the app has for an invalid account (StringConstant.EC_MSG_40003). */
    public static final String CODE_BAD_TOKEN = "40003";

    private static final Gson GSON = new Gson();
    private static final File GRADE_TABLE = new File("src/main/assets/grade_name_online.json");

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, String> tickets = new HashMap<>();
    public final Map<String, String> codes = new HashMap<>();
    public final JsonObject school;
    public final JsonObject config;
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    public final List<JsonObject> reports = new ArrayList<>();
    public final JsonObject announcements = new JsonObject();
    private final Map<String, String> gradeNames = new HashMap<>();

    /** A file the app uploaded: the file part (or the whole raw body) and the other form fields. */
    public static class Upload {
        public String id;
        public String fileName;
        public byte[] bytes;
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    ServerState() {
        List<Account> seeded = GSON.fromJson(read(new File(StandInServer.DATA_DIR, "accounts.json")),
                new TypeToken<List<Account>>() {}.getType());
        for (Account account : seeded) {
            accounts.put(account.phone, account);
        }
        school = read(new File(StandInServer.DATA_DIR, "school.json")).getAsJsonObject();
        config = read(new File(StandInServer.DATA_DIR, "system_config.json")).getAsJsonObject();
        // The names of the school stages and grades are those of the app's own table, when it has one.
        if (GRADE_TABLE.isFile()) {
            for (JsonElement stage : read(GRADE_TABLE).getAsJsonArray()) {
                addGradeNames(stage.getAsJsonObject());
            }
        }
    }

    private void addGradeNames(JsonObject entry) {
        gradeNames.put(entry.get("id").getAsString(), entry.get("name").getAsString());
        if (entry.has("grade") && entry.get("grade").isJsonArray()) {
            for (JsonElement grade : entry.getAsJsonArray("grade")) {
                addGradeNames(grade.getAsJsonObject());
            }
        }
    }

    /** Gives the account a new token. */
    public String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.phone);
        return token;
    }

    /** The account of the request's "token"; fails as the server does for an invalid account. */
    public Account account(JsonObject body) {
        JsonElement token = body.get("token");
        String phone = token == null || token.isJsonNull() ? null : tokens.get(token.getAsString());
        Account account = phone == null ? null : accounts.get(phone);
        if (account == null) {
            throw new StandInServer.Failure(CODE_BAD_TOKEN, StringConstant.EC_MSG_40003);
        }
        return account;
    }

    /** The name of a school stage or grade id, "" when unknown. */
    public String gradeName(String id) {
        String name = gradeNames.get(id);
        return name == null ? "" : name;
    }

    private static JsonElement read(File file) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data not read: " + file, e);
        }
    }
}

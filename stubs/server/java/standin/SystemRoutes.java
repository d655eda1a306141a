// Stand-in for the app's server (stubs/server): system config, adverts, announcements, upload
// config and log reports.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static standin.StandInServer.ok;

public class SystemRoutes implements Routes {

    @Override
    public void register(final StandInServer server) {
        // SystemConfigRequest: the whole config of data/system_config.json, under the reply's names.
        server.route("system/config", body -> ok(server.state().config.deepCopy()));
        // AdvertisementListRequest: the stand-in has no advert.
        server.route("m/advertisement/list", body -> {
            JsonObject data = new JsonObject();
            data.add("advertisement", new JsonArray());
            return ok(data);
        });
        // SystemMsgCanCloseRequest: the announcement that may be closed, if any.
        server.route("announcement/list", body -> {
            JsonElement closable = server.state().announcements.get("1");
            return ok(closable == null ? null : closable.deepCopy());
        });
        // SystemMsgNotCloseRequest: a GET read as the map of announcements by kind, with no envelope.
        server.route("system/announcement", body -> server.state().announcements.deepCopy());
        // SystemOssConfigRequest: where and how UploadFileHelper posts the file (StandInServer's
        // upload path); dir is the folder of the upload's key.
        server.route("system/oss-config", body -> {
            String dir = body.has("dir") ? body.get("dir").getAsString() : "";
            JsonObject data = new JsonObject();
            data.addProperty("accessid", "stand-in");
            data.addProperty("host", server.url("upload"));
            data.addProperty("policy", UUID.randomUUID().toString());
            data.addProperty("signature", "");
            data.addProperty("expire", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
            data.addProperty("callback", "");
            data.addProperty("dir", dir.isEmpty() ? "" : dir + "/");
            return ok(data);
        });
        // DataMarkReportRequest, DataUserReportRequest and LogCollectorReportRequest (a form post):
        // kept in state().reports.
        for (String path : new String[]{"m/data/mark-report", "m/data/use-report", "log-collector/report"}) {
            server.route(path, body -> {
                JsonObject report = new JsonObject();
                report.addProperty("path", path);
                report.add("body", body);
                server.state().reports.add(report);
                return ok();
            });
        }
    }
}

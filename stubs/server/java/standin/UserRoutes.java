// Stand-in for the app's server (stubs/server): the signed-in user's info and its changes.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.StandInServer.ok;

public class UserRoutes implements Routes {

    @Override
    public void register(final StandInServer server) {
        // UserInfoRequest: whether the phone may be changed, else when it last was and from what.
        server.route("user/info", body -> {
            Account account = server.state().account(body);
            JsonObject data = new JsonObject();
            data.addProperty("can_change_phone", account.can_change_phone);
            data.addProperty("last_change_phone", account.last_change_phone);
            data.addProperty("old_phone", account.old_phone);
            return ok(data);
        });
        // UserChangeInfoRequest: each field sent replaces the account's; cover_id names an upload,
        // whose address becomes the avatar. The reply holds the avatar's address.
        server.route("user/change-info", body -> {
            ServerState state = server.state();
            Account account = state.account(body);
            String coverId = text(body, "cover_id");
            if (coverId != null) {
                if (!state.uploads.containsKey(coverId)) {
                    throw new StandInServer.Failure(StandInServer.CODE_BAD_REQUEST, "no upload " + coverId);
                }
                account.cover = server.url("uploads/" + coverId);
            }
            String name = text(body, "name");
            if (name != null) {
                account.name = name;
            }
            String provinceId = text(body, "province_id");
            if (provinceId != null && !provinceId.equals(account.province_id)) {
                account.province_id = provinceId;
                account.province_name = "";
            }
            String cityId = text(body, "city_id");
            if (cityId != null && !cityId.equals(account.city_id)) {
                account.city_id = cityId;
                account.city_name = "";
            }
            String schoolYearId = text(body, "school_year_id");
            if (schoolYearId != null) {
                account.school_year_id = schoolYearId;
                account.school_year_name = state.gradeName(schoolYearId);
            }
            String gradeId = text(body, "grade_id");
            if (gradeId != null) {
                account.grade_id = gradeId;
                account.grade_name = state.gradeName(gradeId);
            }
            JsonObject data = new JsonObject();
            data.addProperty("cover", account.cover);
            return ok(data);
        });
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}

// Stand-in for the app's server (stubs/server): the me tab's account paths (password, phone, devices,
// closing), the app update check, feedback and the addresses of the policy pages.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltator.secondary.utils.StringConstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static standin.StandInServer.ok;

/**
 * The newest app version is config's "client_update" (data/system_config.json), which a test may
 * raise; the device limit is config's "mobile_device_number". A feedback is kept in
 * state().reports as {"path", "body"}. The policy pages are one placeholder page served from
 * data/files, as the stand-in has no such web service.
 */
public class MeRoutes implements Routes {

    @Override
    public void register(final StandInServer server) {
        // UserChangePasswordRequest: the old password must be the account's own.
        server.route("user/change-password", body -> {
            Account account = server.state().account(body);
            if (!account.password.equals(text(body, "old_password"))) {
                throw refused("原密码错误");
            }
            String password = text(body, "password");
            if (password.isEmpty()) {
                throw refused("新密码不能为空");
            }
            account.password = password;
            return ok();
        });
        // UserChangePhoneRequest: the account of old_phone moves to new_phone, which must be free
        // and have been sent the code; the phone can't be changed again after that.
        server.route("user/change-phone", body -> {
            ServerState state = server.state();
            String oldPhone = text(body, "old_phone");
            String newPhone = text(body, "new_phone");
            Account account = state.accounts.get(oldPhone);
            if (account == null) {
                throw refused("原手机号不正确");
            }
            if (!"1".equals(account.can_change_phone)) {
                throw refused("手机号暂不能更换");
            }
            if (state.accounts.containsKey(newPhone)) {
                throw refused("该手机号已注册");
            }
            takeCode(state, newPhone, text(body, "code"));
            state.accounts.remove(oldPhone);
            account.phone = newPhone;
            account.old_phone = oldPhone;
            account.can_change_phone = "0";
            account.last_change_phone = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            state.accounts.put(newPhone, account);
            for (Map.Entry<String, String> token : state.tokens.entrySet()) {
                if (oldPhone.equals(token.getValue())) {
                    token.setValue(newPhone);
                }
            }
            JsonObject reply = ok();
            reply.addProperty("msg", "手机号更换成功");
            return reply;
        });
        // DeviceListRequest: the devices the account logged in on (all Android), and the limit.
        server.route("user/device", body -> {
            ServerState state = server.state();
            Account account = state.account(body);
            JsonArray devices = new JsonArray();
            for (Account.Device device : account.devices) {
                JsonObject item = new JsonObject();
                item.addProperty("name", device.name);
                item.addProperty("system", "2");
                devices.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("device_number", state.config.get("mobile_device_number"));
            data.add("device", devices);
            return ok(data);
        });
        // UserCloseRequest: the code sent to the account's phone closes it; its tokens end.
        server.route("user/close", body -> {
            ServerState state = server.state();
            Account account = state.account(body);
            takeCode(state, account.phone, text(body, "code"));
            state.accounts.remove(account.phone);
            state.tokens.values().removeIf(account.phone::equals);
            return ok();
        });
        // ClientMobileUpdateRequest: the newest version that config holds; the app compares.
        server.route("client/mobile-update", body -> ok(server.state().config.getAsJsonObject("client_update").deepCopy()));
        // FeedbackSubmitRequest: kept with the account's token checked.
        server.route("m/feedback/submit", body -> {
            ServerState state = server.state();
            state.account(body);
            JsonObject report = new JsonObject();
            report.addProperty("path", "m/feedback/submit");
            report.add("body", body);
            state.reports.add(report);
            return ok();
        });
        // GetAuthUrlRequest, GetCommentUrlRequest, GetFeedbackUrlRequest: the page of each.
        for (String page : new String[]{"auth", "comment", "feedback"}) {
            server.route("m/policy/get-" + page + "-url", body -> {
                JsonObject data = new JsonObject();
                data.addProperty("url", server.url("files/policy.html?page=" + page));
                return ok(data);
            });
        }
    }

    /** A code is good once, for the phone it was sent to. */
    private static void takeCode(ServerState state, String phone, String code) {
        if (code.isEmpty() || !code.equals(state.codes.get(phone))) {
            throw refused(StringConstant.STR_AUTHCODE_ERROR);
        }
        state.codes.remove(phone);
    }

    private static StandInServer.Failure refused(String msg) {
        return new StandInServer.Failure(LoginRoutes.CODE_REFUSED, msg);
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}

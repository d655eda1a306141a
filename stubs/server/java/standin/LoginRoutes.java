// Stand-in for the app's server (stubs/server): verification codes, register, log in (by password
// or by ticket), log out and reset password.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltator.secondary.utils.StringConstant;

import java.util.Random;

import static standin.StandInServer.ok;

/**
 * A code is sent to no phone: it is kept in state().codes, where a test reads it, and is good for
 * one register or reset of that phone. A log-in replies the account's user fields with a new
 * token; the app keeps that token as the ticket of its next start.
 */
public class LoginRoutes implements Routes {
    /** The code of a request refused for what it holds (a wrong code, password or phone). */
    public static final String CODE_REFUSED = "20001";

    private final Random random = new Random();

    @Override
    public void register(final StandInServer server) {
        // CodeSendRequest: use 1 (register) needs a new phone; use 2 (forgotten password) a known one.
        server.route("code/send", body -> {
            ServerState state = server.state();
            String phone = text(body, "phone");
            String use = text(body, "use");
            if ("1".equals(use) && state.accounts.containsKey(phone)) {
                throw refused("该手机号已注册");
            }
            if ("2".equals(use) && !state.accounts.containsKey(phone)) {
                throw refused("该手机号未注册");
            }
            state.codes.put(phone, String.format("%04d", random.nextInt(10000)));
            return ok();
        });
        // UserRegisterRequest: a new account from the phone, its code and the password.
        server.route("user/register", body -> {
            ServerState state = server.state();
            String phone = text(body, "phone");
            if (state.accounts.containsKey(phone)) {
                throw refused("该手机号已注册");
            }
            takeCode(state, phone, text(body, "code"));
            Account account = new Account();
            account.id = String.valueOf(1001 + state.accounts.size());
            account.phone = phone;
            account.password = text(body, "password");
            String name = text(body, "name");
            account.name = name.isEmpty() ? phone : name;
            account.cover = account.province_id = account.province_name = account.city_id = "";
            account.city_name = account.school_year_id = account.school_year_name = "";
            account.grade_id = account.grade_name = account.class_id = "";
            account.last_change_phone = account.old_phone = "";
            account.can_change_phone = "1";
            state.accounts.put(phone, account);
            account.useDevice(body);
            return ok(login(state, account));
        });
        // UserLoginRequest: the phone's account, if the password is its own.
        server.route("user/login", body -> {
            ServerState state = server.state();
            Account account = state.accounts.get(text(body, "phone"));
            if (account == null || !account.password.equals(text(body, "password"))) {
                throw refused("手机号或密码错误");
            }
            account.useDevice(body);
            return ok(login(state, account));
        });
        // UserLoginTicketRequest: the ticket is a token of an earlier log-in that is still good.
        server.route("user/login-by-ticket", body -> {
            ServerState state = server.state();
            JsonObject tokenBody = new JsonObject();
            tokenBody.addProperty("token", text(body, "ticket"));
            Account account = state.account(tokenBody);
            state.tokens.remove(text(body, "ticket"));
            account.useDevice(body);
            return ok(login(state, account));
        });
        // UserLogoutRequest: the token is good no more.
        server.route("user/logout", body -> {
            ServerState state = server.state();
            state.account(body);
            state.tokens.remove(text(body, "token"));
            return ok();
        });
        // ResetPasswordRequest: a known phone and its code set the password.
        server.route("user/reset-password", body -> {
            ServerState state = server.state();
            String phone = text(body, "phone");
            Account account = state.accounts.get(phone);
            if (account == null) {
                throw refused("该手机号未注册");
            }
            takeCode(state, phone, text(body, "code"));
            account.password = text(body, "password");
            return ok(account.profile());
        });
    }

    /** The account's user fields and a new token. */
    private static JsonObject login(ServerState state, Account account) {
        JsonObject data = account.profile();
        data.addProperty("token", state.newToken(account));
        return data;
    }

    /** A code is good once, for the phone it was sent to. */
    private static void takeCode(ServerState state, String phone, String code) {
        if (code.isEmpty() || !code.equals(state.codes.get(phone))) {
            throw refused(StringConstant.STR_AUTHCODE_ERROR);
        }
        state.codes.remove(phone);
    }

    private static StandInServer.Failure refused(String msg) {
        return new StandInServer.Failure(CODE_REFUSED, msg);
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}

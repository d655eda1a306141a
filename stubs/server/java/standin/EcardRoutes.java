// Stand-in for the app's server (stubs/server): the e-card paths (the student's cards, a card's
// info, adding one, a trial card, the recommended resources, the student's info on a card), the
// products of a resource and the shop's pages. The stand-in grants no card and takes no payment.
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
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import static standin.StandInServer.ok;

/**
 * The resources, products and card numbers of data/ecard.json. No account holds a card and none
 * can be added: the list is empty, adding a card or taking a trial card is refused, whatever the
 * card. A known card number has its info (the classes it may join are those of data/school.json).
 * The student's info on a card (name, number, family phone) is kept per account and resource until
 * the state is seeded again; the name may be changed student_name_changes times. The shop's pages
 * show the products, and an order is never paid.
 */
public class EcardRoutes implements Routes {
    /** The code of a request refused for what it holds (an unknown card, adding a card). */
    public static final String CODE_REFUSED = "20001";
    /** The code (and the app's message) of a name that may not be changed any more. */
    public static final String CODE_NAME_LOCKED = "40019";

    private JsonObject seed;
    private final Map<ServerState, Map<String, JsonObject>> infos = new WeakHashMap<>();

    @Override
    public void register(final StandInServer server) {
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(
                    new File(StandInServer.DATA_DIR, "ecard.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data not read: ecard.json", e);
        }
        // ResourceListRequest: the student's cards; the stand-in has given none.
        server.route("m/ecard/list", body -> {
            server.state().account(body);
            JsonObject data = new JsonObject();
            data.addProperty("count", 0);
            data.add("data", new JsonArray());
            return ok(data);
        });
        // ResourceAddInfoRequest: what the card of a known number would give (action 1: add).
        server.route("m/ecard/add-info", body -> {
            server.state().account(body);
            JsonObject card = find("cards", "account", text(body, "account"));
            if (card == null) {
                throw refused("E卡不存在，请检查E卡账号");
            }
            JsonObject data = new JsonObject();
            data.addProperty("resource_name", text(find("resources", "resource_id", text(card, "resource_id")), "resource_name"));
            data.addProperty("action", 1);
            data.addProperty("school_type", card.get("school_type").getAsInt());
            data.addProperty("original_type", card.get("original_type").getAsInt());
            data.addProperty("day", card.get("day").getAsInt());
            data.addProperty("expire_time", System.currentTimeMillis() / 1000 + card.get("day").getAsLong() * 86400);
            JsonObject school = server.state().school;
            JsonArray classes = new JsonArray();
            for (JsonElement id : card.getAsJsonArray("class_ids")) {
                JsonObject found = inList(school.getAsJsonArray("classes"), "id", id.getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("id", text(found, "id"));
                item.addProperty("class_name", text(found, "name"));
                item.addProperty("teacher_name", text(inList(school.getAsJsonArray("teachers"), "id", text(found, "teacher_id")), "name"));
                item.addProperty("school_name", text(school.getAsJsonObject("school"), "name"));
                classes.add(item);
            }
            data.add("class", classes);
            return ok(data);
        });
        // ResourceAddRequest and EcardGetRequest (a trial card): the stand-in adds no card.
        for (String path : new String[]{"m/ecard/add", "m/ecard/get"}) {
            server.route(path, body -> {
                server.state().account(body);
                throw refused("E卡添加失败，请联系客服");
            });
        }
        // EcardRecommendRequest: the resources that have cards.
        server.route("m/ecard/recommend", body -> {
            server.state().account(body);
            JsonArray recommend = new JsonArray();
            for (JsonElement resource : seed.getAsJsonArray("resources")) {
                recommend.add(resource.deepCopy());
            }
            JsonObject data = new JsonObject();
            data.add("recommend", recommend);
            return ok(data);
        });
        // EcardEditInfoRequest: one of the student's name, number and family phone on the card of
        // the resource; the reply says how many name changes are left.
        server.route("m/ecard/edit-info", body -> {
            Account account = server.state().account(body);
            JsonObject info = infos.computeIfAbsent(server.state(), key -> new HashMap<>())
                    .computeIfAbsent(account.phone + "_" + text(body, "resource_id"), key -> {
                        JsonObject fresh = new JsonObject();
                        fresh.addProperty("can_change_student_name", seed.get("student_name_changes").getAsInt());
                        return fresh;
                    });
            int changes = info.get("can_change_student_name").getAsInt();
            if (!text(body, "name").isEmpty()) {
                if (changes <= 0) {
                    throw new StandInServer.Failure(CODE_NAME_LOCKED, "学生姓名修改次数已用完");
                }
                info.addProperty("name", text(body, "name"));
                info.addProperty("can_change_student_name", changes - 1);
            }
            for (String key : new String[]{"number", "family_phone"}) {
                if (!text(body, key).isEmpty()) {
                    info.addProperty(key, text(body, key));
                }
            }
            JsonObject data = new JsonObject();
            data.add("can_change_student_name", info.get("can_change_student_name"));
            return ok(data);
        });
        // ProductResRequest: the products of the resource.
        server.route("m/product/list", body -> {
            server.state().account(body);
            JsonArray products = new JsonArray();
            for (JsonElement product : seed.getAsJsonArray("products")) {
                if (text(product.getAsJsonObject(), "resource_id").equals(text(body, "resource_id"))) {
                    products.add(product.deepCopy());
                }
            }
            JsonObject data = new JsonObject();
            data.add("product", products);
            return ok(data);
        });
        // The shop's pages (SystemConstant.BUY_ECARD_*), opened in the app's web view. The log-in
        // page takes the app's token and goes on to callback_url.
        server.route("shop/login", body -> {
            if (!server.state().tokens.containsKey(text(body, "client_token"))) {
                return page("请先登录", "<p>请先登录</p>");
            }
            String next = text(body, "callback_url").replace("\"", "%22");
            return page("跳转中", "<meta http-equiv=\"refresh\" content=\"0;url=" + next + "\">");
        });
        server.route("shop/index", body -> {
            StringBuilder list = new StringBuilder();
            for (JsonElement product : seed.getAsJsonArray("products")) {
                list.append(productItem(server, product.getAsJsonObject()));
            }
            return page("E卡商城", "<ul>" + list + "</ul>");
        });
        for (String path : new String[]{"shop/confirm", "shop/parent-buy"}) {
            server.route(path, body -> {
                JsonObject product = find("products", "id", text(body, "id"));
                if (product == null) {
                    return page("E卡商城", "<p>没有该商品</p>");
                }
                return page("确认订单", "<ul>" + productItem(server, product) + "</ul>");
            });
        }
        server.route("shop/commit-order", body -> {
            JsonObject product = find("products", "id", text(body, "id"));
            String name = product == null ? "" : text(product, "name");
            return page("订单未支付", "<p>" + name + "</p><p>订单未支付</p>");
        });
    }

    private static String productItem(StandInServer server, JsonObject product) {
        return "<li>" + text(product, "name") + " ￥" + text(product, "price") + " <a href=\""
                + server.url("shop/commit-order?id=" + text(product, "id")) + "\">提交订单</a></li>";
    }

    private static JsonPrimitive page(String title, String content) {
        return new JsonPrimitive("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>" + content + "</body></html>");
    }

    private JsonObject find(String list, String key, String value) {
        return inList(seed.getAsJsonArray(list), key, value);
    }

    /** The entry of the list whose key holds the value; null if none. */
    private static JsonObject inList(JsonArray list, String key, String value) {
        for (JsonElement entry : list) {
            if (!value.isEmpty() && text(entry.getAsJsonObject(), key).equals(value)) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    private static StandInServer.Failure refused(String msg) {
        return new StandInServer.Failure(CODE_REFUSED, msg);
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body == null ? null : body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}

// Stand-in for the app's server (stubs/server): an account as the stand-in keeps it in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An account, read from data/accounts.json. The field names are the JSON names that the app's
 * replies use (the login reply's user fields, user/info's phone-change fields).
 */
public class Account {
    public String id;
    public String phone;
    public String password;
    public String name;
    /** The address of the avatar. */
    public String cover;
    public String province_id;
    public String province_name;
    public String city_id;
    public String city_name;
    public String school_year_id;
    public String school_year_name;
    public String grade_id;
    public String grade_name;
    /** The class of data/school.json that the student is in, "" for none. */
    public String class_id;
    /** "1" when the phone may be changed; else when it last was and the number before. */
    public String can_change_phone;
    public String last_change_phone;
    public String old_phone;
    /** The devices the account logged in on, kept in memory only. */
    public final transient List<Device> devices = new ArrayList<>();

    /** A device of a log-in: the app's device code and name. */
    public static class Device {
        public String code;
        public String name;
    }

    /** Keeps the device of a log-in or register request (device_code, device_name), once a code. */
    public void useDevice(JsonObject body) {
        JsonElement code = body.get("device_code");
        if (code == null || code.isJsonNull()) {
            return;
        }
        for (Device device : devices) {
            if (device.code.equals(code.getAsString())) {
                return;
            }
        }
        Device device = new Device();
        device.code = code.getAsString();
        device.name = body.has("device_name") ? body.get("device_name").getAsString() : "";
        devices.add(device);
    }

    /** The account's user fields as a login replies them, without the password. */
    public JsonObject profile() {
        JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        json.remove("password");
        return json;
    }
}

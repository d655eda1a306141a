package com.zaltator.secondary.model.mock;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * One entry of info.json: a value that a template page shows, named by code_id. code_type tells
 * its form: "json_obj" (an InfoObjBean), "json_array" (InfoArrayBean entries), "image" (a file of
 * the package's material folder) or plain text.
 */
public class TemplateInfoBean {
    @SerializedName("code_id")
    private String codeId;
    @SerializedName("code_type")
    private String codeType;
    /**
     * Kept as a JsonElement because, depending on code_type, code_value may be a string, an object
     * or an array.
     */
    @SerializedName("code_value")
    private JsonElement codeValue;

    public String getCodeId() {
        return codeId;
    }

    public String getCodeType() {
        return codeType;
    }

    /**
     * A missing or JSON null value gives "". A string gives its text without quotes, so "abc"
     * becomes abc. An object or array gives its JSON text, so {"a":1} stays {"a":1}.
     */
    public String getValue() {
        if (codeValue == null || codeValue.isJsonNull()) {
            return "";
        }
        return codeValue.isJsonPrimitive() ? codeValue.getAsString() : codeValue.toString();
    }

    /**
     * Null unless code_value is an object. Each call parses anew, so changes made to the result
     * are not kept.
     */
    public InfoObjBean getCodeJsonObj() {
        return codeValue != null && codeValue.isJsonObject() ? new Gson().fromJson(codeValue, InfoObjBean.class) : null;
    }

    /**
     * Null unless code_value is an array. Like getCodeJsonObj, each call builds a fresh list.
     */
    public List<InfoArrayBean> getCodeJsonArray() {
        return codeValue != null && codeValue.isJsonArray()
                ? new Gson().<List<InfoArrayBean>>fromJson(codeValue, new TypeToken<List<InfoArrayBean>>() {
        }.getType()) : null;
    }
}

package com.zaltator.secondary.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Json工具类 用于对象转成json格式, json格式转成对象
 *
 */
public class JsonUtils {

    /**
     * A single Gson instance is shared by every method here.
     */
    private static Gson mGson = new Gson();

    /**
     * json字符串转java对象
     *
     * @param json   json字符串
     * @param tClass java对象的Class类型
     * @param <T>    java对象的类型
     * @return 可能为java对象 转换失败时返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, @SuppressWarnings("rawtypes") Class tClass) {
        // Null is returned for empty input and for any parse error, so callers cannot tell the two
        // apart.
        T t = null;
        if (!StringUtils.strEmpty(json)) {
            try {
                // The unchecked cast is only checked where the result is assigned, so a wrong
                // tClass fails at the caller, not here.
                t = (T) mGson.fromJson(json, tClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    /**
     * java对象转json格式数据
     *
     * @param object java对象
     * @return json字符串 转换失败时返回null
     */
    public static String toJson(Object object) {
        // Returns null for a null object and for a failed conversion; the exception is dropped
        // without any log.
        String json = null;
        if (object != null) {
            try {
                json = mGson.toJson(object);
            } catch (Exception e) {
                // 不处理
            }
        }
        return json;
    }

    /**
     * 解析json串返回list集合
     *
     * @param json json字符串
     * @param type 要转换为的数据类型
     * @param <T>  转换为的数据类型,如：new TypeToken<List<XXBean>>(){}
     * @return List<T>
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> fromListJson(String json, Type type) {
        // Null for empty input or bad JSON; a valid "[]" gives an empty list, not null.
        List<T> list = null;
        if (StringUtils.strEmpty(json)) {
            return list;
        }

        try {
            // type must describe a list, e.g. a TypeToken type, or the result will not be a List.
            list = mGson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 解析json串返回map集合
     *
     * @param json json字符串
     * @param type 要转换为的数据类型
     * @param <T>  键的类型
     * @param <K>  值的类型
     * @return Map<T, K>
     */
    @SuppressWarnings("unchecked")
    public static <T, K> Map<T, K> fromMapJson(String json, Type type) {
        // Null for empty input or bad JSON; T is the key type and K the value type.
        Map<T, K> map = null;
        if (StringUtils.strEmpty(json)) {
            return map;
        }

        try {
            map = mGson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }
}

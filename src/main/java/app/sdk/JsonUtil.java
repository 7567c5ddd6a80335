/*
 * Converts between JSON and plain objects by matching field names, and builds form strings for
 * requests. Writing goes through toJsonValue, which recurses through maps and collections and
 * reads bean fields by reflection. Reading goes through toBean, which makes an instance with its
 * no-argument constructor and fills the supported field types. Both directions use fields(), so
 * they agree on which fields count. Malformed input surfaces as IllegalArgumentException and
 * reflection failures while writing as IllegalStateException.
 */
package app.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * JSON 与对象互转 (按字段名)，以及请求参数的表单编码
 */
public final class JsonUtil {

    // A map, a list, or a bean whose fields become the JSON names
    public static String toJson(Object object) {
        return toJsonValue(object).toString();
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return toBean(new JSONObject(json), type);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<T> type) {
        try {
            JSONArray array = new JSONArray(json);
            List<T> list = new ArrayList<>();
            // Every element must be a JSON object; a number or string element makes getJSONObject
            // throw, and the whole call fails.
            for (int i = 0; i < array.length(); i++) {
                list.add(toBean(array.getJSONObject(i), type));
            }
            return list;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // name=value pairs joined by '&', UTF-8 URL-encoded; null values are left out
    public static String encode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value drops the whole pair. For example, {a: "1 2", b: null, c: "x&y"}
                // gives "a=1+2&c=x%26y", and the order follows the map's iteration order.
                if (entry.getValue() == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    private static Object toJsonValue(Object value) {
        // A null becomes JSONObject.NULL, so it is written as JSON null rather than left out.
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            // A map is handed to JSONObject as it is, without going through the bean path below.
            return new JSONObject((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                // Each element goes through the same conversion, so a list of beans becomes an
                // array of objects.
                array.put(toJsonValue(item));
            }
            return array;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        try {
            JSONObject json = new JSONObject();
            for (Field field : fields(value.getClass())) {
                // Field values go in as they are, so a field holding a bean is not converted by
                // this method.
                json.put(field.getName(), field.get(value));
            }
            return json;
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T toBean(JSONObject json, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            // setAccessible lets a private no-argument constructor be used; a class without one
            // fails with IllegalArgumentException.
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Field field : fields(type)) {
                String name = field.getName();
                // A missing or null name leaves the field at its constructor value.
                if (json.isNull(name)) {
                    continue;
                }
                Class<?> fieldType = field.getType();
                // Only String, int, long, boolean and double fields are filled; fields of any
                // other type keep their constructor values.
                if (fieldType == String.class) {
                    field.set(bean, json.getString(name));
                } else if (fieldType == int.class) {
                    field.setInt(bean, json.getInt(name));
                } else if (fieldType == long.class) {
                    field.setLong(bean, json.getLong(name));
                } else if (fieldType == boolean.class) {
                    field.setBoolean(bean, json.getBoolean(name));
                } else if (fieldType == double.class) {
                    field.setDouble(bean, json.getDouble(name));
                }
            }
            return bean;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // getDeclaredFields covers only this class, so fields inherited from a superclass are
        // neither written nor read.
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}

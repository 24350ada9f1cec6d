package com.pelvonor.chat.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;

/**
 * JSON to model and back through Gson, which fills fields by their names whatever their access,
 * inner classes included. A JSONObject or String is accepted; null on bad input.
 * <p>
 * Values are read as loosely as the server writes them: a String field keeps a number or boolean
 * as its text and an object or array as its JSON; a number field takes a quoted number, a fraction
 * (cut to an integer where the field is one) and "" (left unset); a boolean field takes 1/0 and
 * "1"/"0".
 */
public class JSONUtil {

    /**
     * A list field takes a single value as a list of it; a model field takes an empty array as
     * none; either takes "" as none.
     */
    private static final TypeAdapterFactory SHAPES = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<?> raw = type.getRawType();
            boolean many = Collection.class.isAssignableFrom(raw);
            if (!many && !raw.getName().startsWith("com.pelvonor.")) {
                return null;
            }
            TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    JsonToken token = in.peek();
                    if (token == JsonToken.NULL || token == (many ? JsonToken.BEGIN_ARRAY : JsonToken.BEGIN_OBJECT)) {
                        return delegate.read(in);
                    }
                    JsonElement value = JsonParser.parseReader(in);
                    if (value.isJsonArray() ? value.getAsJsonArray().isEmpty() : value.isJsonPrimitive() && value.getAsString().isEmpty()) {
                        return null;
                    }
                    if (many) {
                        JsonArray list = new JsonArray();
                        list.add(value);
                        value = list;
                    }
                    return delegate.fromJsonTree(value);
                }
            };
        }
    };

    private static final Gson GSON;

    static {
        GsonBuilder builder = new GsonBuilder().disableHtmlEscaping().registerTypeAdapterFactory(SHAPES)
                .registerTypeAdapter(String.class, new Loose(String.class));
        Class<?>[][] types = {{int.class, Integer.class}, {long.class, Long.class}, {double.class, Double.class},
                {float.class, Float.class}, {boolean.class, Boolean.class}};
        for (Class<?>[] pair : types) {
            builder.registerTypeAdapter(pair[0], new Loose(pair[1])).registerTypeAdapter(pair[1], new Loose(pair[1]));
        }
        GSON = builder.create();
    }

    public static <T> T fromJSON(Object json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json.toString(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** A String, number or boolean, read from whichever JSON value the server sends for it. */
    private static class Loose extends TypeAdapter<Object> {
        private final Class<?> type;

        Loose(Class<?> type) {
            this.type = type;
        }

        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else if (value instanceof Boolean) {
                out.value((Boolean) value);
            } else if (value instanceof Number) {
                out.value((Number) value);
            } else {
                out.value(value.toString());
            }
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                String json = JsonParser.parseReader(in).toString();
                if (type == String.class) {
                    return json;
                }
                throw new JsonSyntaxException("Expected " + type.getSimpleName() + " but was " + json);
            }
            String text = token == JsonToken.BOOLEAN ? String.valueOf(in.nextBoolean()) : in.nextString();
            if (type == String.class) {
                return text;
            }
            text = text.trim();
            if (text.isEmpty()) {
                return null;
            }
            if (type == Boolean.class) {
                return text.equals("1") || text.equalsIgnoreCase("true");
            }
            BigDecimal number;
            try {
                number = new BigDecimal(text.equals("true") ? "1" : text.equals("false") ? "0" : text);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException("Expected " + type.getSimpleName() + " but was " + text, e);
            }
            if (type == Integer.class) return number.intValue();
            if (type == Long.class) return number.longValue();
            if (type == Double.class) return number.doubleValue();
            return number.floatValue();
        }
    }
}

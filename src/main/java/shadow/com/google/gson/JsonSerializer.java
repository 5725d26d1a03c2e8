package shadow.com.google.gson;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Custom writer for T; typeOfSrc carries generic type details lost at runtime.
 */
public interface JsonSerializer<T> {
    JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}

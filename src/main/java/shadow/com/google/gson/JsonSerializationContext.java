package shadow.com.google.gson;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Lets serializers convert nested objects, optionally with an explicit type for generics.
 */
public interface JsonSerializationContext {
    JsonElement serialize(Object src);

    JsonElement serialize(Object src, Type typeOfSrc);
}

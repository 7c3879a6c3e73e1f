// Stand-in for Minecraft's GsonHelper: typed reads from JSON objects that fail with a readable message.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    // convertToJsonObject
    public static JsonObject m_13918_(JsonElement element, String name) {
        if (element == null || !element.isJsonObject()) {
            throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + element);
        }
        return element.getAsJsonObject();
    }

    // getAsJsonObject
    public static JsonObject m_13930_(JsonObject obj, String member) {
        if (!obj.has(member)) {
            throw new JsonSyntaxException("Missing " + member + ", expected to find a JsonObject");
        }
        return m_13918_(obj.get(member), member);
    }

    // getAsString
    public static String m_13906_(JsonObject obj, String member) {
        JsonElement e = obj.get(member);
        // A value of the wrong type is also reported as missing here, while Minecraft says it is
        // not a string.
        if (e == null || !e.isJsonPrimitive()) {
            throw new JsonSyntaxException("Missing " + member + ", expected to find a string");
        }
        return e.getAsString();
    }

    // getAsString with default
    public static String m_13851_(JsonObject obj, String member, String def) {
        return obj.has(member) ? m_13906_(obj, member) : def;
    }

    // getAsBoolean with default
    public static boolean m_13855_(JsonObject obj, String member, boolean def) {
        JsonElement e = obj.get(member);
        if (e == null) {
            return def;
        }
        // Only a JSON boolean passes here, while Minecraft takes any primitive, so the string
        // "true" works there.
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isBoolean()) {
            throw new JsonSyntaxException("Expected " + member + " to be a Boolean, was " + e);
        }
        return e.getAsBoolean();
    }

    // getAsDouble with default
    public static double m_144742_(JsonObject obj, String member, double def) {
        JsonElement e = obj.get(member);
        if (e == null) {
            return def;
        }
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Expected " + member + " to be a Double, was " + e);
        }
        return e.getAsDouble();
    }
}

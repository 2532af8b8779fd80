// Stand-in for Minecraft 1.21.1 (net.minecraft.util): plain working behaviour, only the members the mod calls.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

/** Typed reads of JSON object members, failing with a message that names the member. */
public final class GsonHelper {
    private GsonHelper() {}

    private static JsonElement require(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null) throw new JsonSyntaxException("Missing " + name);
        return element;
    }

    public static String getAsString(JsonObject object, String name) {
        JsonElement element = require(object, name);
        // Only JSON strings pass here, while the game's helper takes any primitive, so 5 or true
        // gives "5" or "true" there but throws here.
        if (element instanceof JsonPrimitive primitive && primitive.isString()) return primitive.getAsString();
        throw new JsonSyntaxException("Expected " + name + " to be a string, was " + element);
    }

    public static String getAsString(JsonObject object, String name, String fallback) {
        return object.has(name) ? getAsString(object, name) : fallback;
    }

    public static int getAsInt(JsonObject object, String name) {
        JsonElement element = require(object, name);
        if (element instanceof JsonPrimitive primitive && primitive.isNumber()) return primitive.getAsInt();
        throw new JsonSyntaxException("Expected " + name + " to be an int, was " + element);
    }

    public static boolean getAsBoolean(JsonObject object, String name) {
        JsonElement element = require(object, name);
        if (element instanceof JsonPrimitive primitive && primitive.isBoolean()) return primitive.getAsBoolean();
        throw new JsonSyntaxException("Expected " + name + " to be a boolean, was " + element);
    }

    public static boolean getAsBoolean(JsonObject object, String name, boolean fallback) {
        return object.has(name) ? getAsBoolean(object, name) : fallback;
    }

    public static JsonObject getAsJsonObject(JsonObject object, String name) {
        JsonElement element = require(object, name);
        if (element.isJsonObject()) return element.getAsJsonObject();
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + element);
    }

    public static JsonArray getAsJsonArray(JsonObject object, String name) {
        JsonElement element = require(object, name);
        if (element.isJsonArray()) return element.getAsJsonArray();
        // JsonParseException here, where the game throws JsonSyntaxException, so a catch of
        // JsonSyntaxException misses this case.
        throw new JsonParseException("Expected " + name + " to be a JsonArray, was " + element);
    }
}

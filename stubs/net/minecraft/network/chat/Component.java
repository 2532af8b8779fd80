// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    Style getStyle();
    ComponentContents getContents();
    List<Component> getSiblings();

    /** Own text followed by the siblings' text. */
    @Override default String getString() {
        StringBuilder sb = new StringBuilder(getContents().text());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }
    default String getString(int max) { String s = getString(); return s.length() > max ? s.substring(0, max) : s; }
    default MutableComponent plainCopy() { return MutableComponent.create(getContents()); }
    default MutableComponent copy() { MutableComponent m = new MutableComponent(getContents(), new java.util.ArrayList<>(getSiblings()), getStyle()); return m; }
    default net.minecraft.util.FormattedCharSequence getVisualOrderText() { return net.minecraft.util.FormattedCharSequence.forward(getString(), getStyle()); }
    default List<Component> toFlatList() { List<Component> out = new java.util.ArrayList<>(); out.add(plainCopy().setStyle(getStyle())); for (Component c : getSiblings()) out.addAll(c.toFlatList()); return out; }

    static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }
    static MutableComponent literal(String s) { return MutableComponent.create(PlainTextContents.create(s)); }
    static Component nullToEmpty(String s) { return s != null ? literal(s) : empty(); }
    static MutableComponent translatable(String key) { return MutableComponent.create(new TranslatableContents(key, null, TranslatableContents.NO_ARGS)); }
    static MutableComponent translatable(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }
    static MutableComponent translatableWithFallback(String key, String fallback) { return MutableComponent.create(new TranslatableContents(key, fallback, TranslatableContents.NO_ARGS)); }
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) { return MutableComponent.create(new TranslatableContents(key, fallback, args)); }

    /** JSON form: {"text":..} or {"translate":..,"with":[..]}, plus "color", "bold", "italic", "extra". */
    class Serializer {
        private Serializer() {}
        public static String toJson(Component c, net.minecraft.core.HolderLookup.Provider registries) { return toJsonTree(c).toString(); }
        public static MutableComponent fromJson(String json, net.minecraft.core.HolderLookup.Provider registries) {
            if (json == null || json.isBlank()) return null;
            return fromJsonTree(JsonParser.parseString(json));
        }
        public static MutableComponent fromJsonLenient(String json, net.minecraft.core.HolderLookup.Provider registries) { return fromJson(json, registries); }

        static JsonElement toJsonTree(Component c) {
            JsonObject o = new JsonObject();
            if (c.getContents() instanceof TranslatableContents t) {
                o.addProperty("translate", t.getKey());
                if (t.getFallback() != null) o.addProperty("fallback", t.getFallback());
                if (t.getArgs().length > 0) {
                    JsonArray a = new JsonArray();
                    for (Object arg : t.getArgs()) { if (arg instanceof Component ac) a.add(toJsonTree(ac)); else a.add(String.valueOf(arg)); }
                    o.add("with", a);
                }
            } else o.addProperty("text", c.getContents().text());
            Style s = c.getStyle();
            if (s.getColor() != null) o.addProperty("color", s.getColor().serialize());
            if (s.isBold()) o.addProperty("bold", true);
            if (s.isItalic()) o.addProperty("italic", true);
            if (!c.getSiblings().isEmpty()) { JsonArray a = new JsonArray(); for (Component sib : c.getSiblings()) a.add(toJsonTree(sib)); o.add("extra", a); }
            return o;
        }
        static MutableComponent fromJsonTree(JsonElement e) {
            if (e.isJsonPrimitive()) return literal(e.getAsString());
            // A JSON array makes getAsJsonObject throw here, whereas Minecraft reads an array as a
            // component followed by its siblings.
            JsonObject o = e.getAsJsonObject();
            MutableComponent m;
            if (o.has("translate")) {
                Object[] args = TranslatableContents.NO_ARGS;
                if (o.has("with")) { JsonArray a = o.getAsJsonArray("with"); args = new Object[a.size()]; for (int i = 0; i < a.size(); i++) args[i] = fromJsonTree(a.get(i)); }
                m = translatableWithFallback(o.get("translate").getAsString(), o.has("fallback") ? o.get("fallback").getAsString() : null, args);
            } else m = literal(o.has("text") ? o.get("text").getAsString() : "");
            Style s = Style.EMPTY;
            if (o.has("color")) s = s.withColor(TextColor.parseColor(o.get("color").getAsString()));
            if (o.has("bold")) s = s.withBold(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.withItalic(o.get("italic").getAsBoolean());
            m.setStyle(s);
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) m.append(fromJsonTree(x));
            return m;
        }
    }
}

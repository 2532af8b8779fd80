// Stand-in for GeckoLib 4.5 (software.bernie.geckolib): plain working behaviour, only the members the mod calls.
package software.bernie.geckolib.animation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import net.minecraft.util.Mth;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/**
 * One clip of an animation file: its length in seconds, whether the file marks it looping, and the
 * rotation (degrees) and position keyframes of each bone it moves, each keyed by time in seconds.
 */
public record Animation(String name, double length, boolean loop, Map<String, NavigableMap<Double, float[]>[]> boneAnimations) {
    /** The clips of an animation file ({"animations": {name: {loop, animation_length, bones}}}) by name. */
    @SuppressWarnings("unchecked")
    public static Map<String, Animation> fromJson(JsonObject file) {
        Map<String, Animation> clips = new HashMap<>();
        for (Map.Entry<String, JsonElement> clip : file.getAsJsonObject("animations").entrySet()) {
            JsonObject json = clip.getValue().getAsJsonObject();
            Map<String, NavigableMap<Double, float[]>[]> bones = new HashMap<>();
            if (json.has("bones")) {
                for (Map.Entry<String, JsonElement> bone : json.getAsJsonObject("bones").entrySet()) {
                    JsonObject channels = bone.getValue().getAsJsonObject();
                    bones.put(bone.getKey(), new NavigableMap[] {keyframes(channels.get("rotation")), keyframes(channels.get("position"))});
                }
            }
            boolean loop = json.has("loop") && json.get("loop").getAsJsonPrimitive().isBoolean() && json.get("loop").getAsBoolean();
            clips.put(clip.getKey(), new Animation(clip.getKey(), json.has("animation_length") ? json.get("animation_length").getAsDouble() : 0.0D, loop, bones));
        }
        return clips;
    }

    /** A channel is one [x, y, z] for the whole clip or {time: [x, y, z] or {"post": [x, y, z]}}. */
    private static NavigableMap<Double, float[]> keyframes(JsonElement channel) {
        NavigableMap<Double, float[]> frames = new TreeMap<>();
        if (channel == null) return frames;
        if (channel.isJsonArray()) {
            frames.put(0.0D, vector(channel));
            return frames;
        }
        for (Map.Entry<String, JsonElement> frame : channel.getAsJsonObject().entrySet()) {
            JsonElement value = frame.getValue();
            frames.put(Double.parseDouble(frame.getKey()), vector(value.isJsonObject() ? value.getAsJsonObject().get("post") : value));
        }
        return frames;
    }

    private static float[] vector(JsonElement array) {
        return new float[] {array.getAsJsonArray().get(0).getAsFloat(), array.getAsJsonArray().get(1).getAsFloat(), array.getAsJsonArray().get(2).getAsFloat()};
    }

    /** Moves the model's bones by this clip at the given time: rotations add to the rest pose (x and y mirrored, as GeckoLib reads Bedrock files), positions offset it. */
    public void apply(GeoModel<?> model, double time) {
        for (Map.Entry<String, NavigableMap<Double, float[]>[]> entry : this.boneAnimations.entrySet()) {
            GeoBone bone = model.getBone(entry.getKey()).orElse(null);
            if (bone == null) continue;
            float[] rotation = sample(entry.getValue()[0], time);
            float[] position = sample(entry.getValue()[1], time);
            bone.updateRotation(bone.getRotX() - rotation[0] * Mth.DEG_TO_RAD, bone.getRotY() - rotation[1] * Mth.DEG_TO_RAD, bone.getRotZ() + rotation[2] * Mth.DEG_TO_RAD);
            bone.updatePosition(bone.getPosX() + position[0], bone.getPosY() + position[1], bone.getPosZ() + position[2]);
        }
    }

    /** The value at the time, linear between the keyframes around it; before the first and after the last it holds. */
    private static float[] sample(NavigableMap<Double, float[]> frames, double time) {
        Map.Entry<Double, float[]> before = frames.floorEntry(time);
        Map.Entry<Double, float[]> after = frames.ceilingEntry(time);
        if (before == null && after == null) return new float[3];
        if (before == null || after == null || before.getKey().equals(after.getKey())) return (before == null ? after : before).getValue();
        float delta = (float) ((time - before.getKey()) / (after.getKey() - before.getKey()));
        float[] value = new float[3];
        for (int axis = 0; axis < 3; axis++) value[axis] = Mth.lerp(delta, before.getValue()[axis], after.getValue()[axis]);
        return value;
    }
}

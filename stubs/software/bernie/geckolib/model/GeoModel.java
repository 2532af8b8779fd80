// Stand-in for GeckoLib 4.5 (software.bernie.geckolib): plain working behaviour, only the members the mod calls.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Names the geometry, texture and animation files of an animatable and gives access to its bones.
 * Geo and animation files are read from the client resources (assets/<ns>/<path>) once and kept;
 * the bones are those of the geometry last baked through this model.
 */
public abstract class GeoModel<T extends GeoAnimatable> {
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new HashMap<>();
    private static final Map<ResourceLocation, Map<String, Animation>> ANIMATIONS = new HashMap<>();
    private BakedGeoModel activeModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public ResourceLocation[] getAnimationResourceFallbacks(T animatable) {
        return new ResourceLocation[0];
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    public Optional<GeoBone> getBone(String name) {
        return this.activeModel == null ? Optional.empty() : this.activeModel.getBone(name);
    }

    /** The baked geometry of the geo file; a missing file is an error, as in GeckoLib. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        this.activeModel = MODELS.computeIfAbsent(location, GeoModel::bake);
        return this.activeModel;
    }

    /** The named clip from the animation file, else from the fallbacks in order; null when none holds it. */
    public Animation getAnimation(T animatable, String name) {
        Animation clip = animations(getAnimationResource(animatable)).get(name);
        for (ResourceLocation fallback : getAnimationResourceFallbacks(animatable)) {
            if (clip == null) clip = animations(fallback).get(name);
        }
        return clip;
    }

    /** Puts the bones in their rest pose, lets every controller play its animation onto them, then adds the custom animations. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        if (this.activeModel != null) this.activeModel.topLevelBones().forEach(GeoModel::reset);
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        double tick = animatable.getTick(animatable) + animationState.getPartialTick();
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(this, animationState, tick);
        }
        setCustomAnimations(animatable, instanceId, animationState);
    }

    private static void reset(GeoBone bone) {
        bone.resetToInitialSnapshot();
        bone.getChildBones().forEach(GeoModel::reset);
    }

    private static Map<String, Animation> animations(ResourceLocation location) {
        return ANIMATIONS.computeIfAbsent(location, file -> Animation.fromJson(read(file)));
    }

    /**
     * Reads a Bedrock geometry: {"minecraft:geometry": [{"bones": [{name, parent, pivot, rotation, cubes: [{origin, size, uv}]}]}]}.
     * A parent comes before its children; rotations are in degrees, x and y mirrored as GeckoLib reads them.
     */
    private static BakedGeoModel bake(ResourceLocation location) {
        JsonObject geometry = read(location).getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        Map<String, GeoBone> bones = new HashMap<>();
        List<GeoBone> topLevel = new ArrayList<>();
        for (JsonElement element : geometry.getAsJsonArray("bones")) {
            JsonObject json = element.getAsJsonObject();
            String parentName = json.has("parent") ? json.get("parent").getAsString() : null;
            if (parentName != null && !bones.containsKey(parentName)) {
                throw new IllegalStateException("Bone " + json.get("name").getAsString() + " of " + location + " names an unknown parent " + parentName);
            }
            GeoBone bone = new GeoBone(parentName == null ? null : bones.get(parentName), json.get("name").getAsString());
            float[] pivot = floats(json, "pivot");
            float[] rotation = floats(json, "rotation");
            bone.setPivotX(pivot[0]);
            bone.setPivotY(pivot[1]);
            bone.setPivotZ(pivot[2]);
            bone.updateRotation(-rotation[0] * Mth.DEG_TO_RAD, -rotation[1] * Mth.DEG_TO_RAD, rotation[2] * Mth.DEG_TO_RAD);
            bone.saveInitialSnapshot();
            if (json.has("cubes")) {
                for (JsonElement cubeElement : json.getAsJsonArray("cubes")) {
                    JsonObject cube = cubeElement.getAsJsonObject();
                    float[] origin = floats(cube, "origin");
                    float[] size = floats(cube, "size");
                    float[] uv = floats(cube, "uv");
                    bone.getCubes().add(new ModelPart.Cube((int) uv[0], (int) uv[1], origin[0], origin[1], origin[2], size[0], size[1], size[2], false));
                }
            }
            bones.put(bone.getName(), bone);
            if (parentName == null) topLevel.add(bone);
        }
        return new BakedGeoModel(topLevel);
    }

    private static float[] floats(JsonObject json, String key) {
        float[] values = new float[3];
        if (json.has(key)) {
            for (int i = 0; i < json.getAsJsonArray(key).size(); i++) values[i] = json.getAsJsonArray(key).get(i).getAsFloat();
        }
        return values;
    }

    private static JsonObject read(ResourceLocation location) {
        Resource resource = MultiPackResourceManager.fromClasspath(PackType.CLIENT_RESOURCES).getResource(location)
                .orElseThrow(() -> new IllegalStateException("Unable to find GeckoLib file " + location));
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}

/*
 * Supplies GeckoLib with fixed model, texture and animation locations for the trilobite brute
 * entity. Every instance resolves to the same three files, because none of the getters look at the
 * entity passed in.
 */
package net.solvolin.yetrealm.client.model;

import net.solvolin.yetrealm.entity.custom.TrilobiteBrute;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TrilobiteBruteModel extends GeoModel<TrilobiteBrute> {
    /**
     * Paths are relative to the mod's asset folder under the "yetrealm" namespace.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("yetrealm", "geo/trilobite_brute.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/trilobite_brute.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("yetrealm", "animations/trilobite_brute.animation.json");

    /**
     * The animatable argument is ignored, so all brutes share one model.
     */
    @Override
    public ResourceLocation getModelResource(TrilobiteBrute animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TrilobiteBrute animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(TrilobiteBrute animatable) {
        return ANIMATION;
    }
}

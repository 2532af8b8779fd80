/*
 * Renders the explosion arrow with the inherited vanilla arrow model and flight animation,
 * changing only the texture it binds.
 */
package net.solvolin.yetrealm.entity;

import net.solvolin.yetrealm.entity.custom.ExplosionArrow;
import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class ExplosionArrowRenderer extends ArrowRenderer<ExplosionArrow> {
    /**
     * Resolves to assets/yetrealm/textures/entity/projectiles/explosion_arrow.png in a resource
     * pack; the full path and extension are needed because this location is used directly as the
     * texture.
     */
    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/projectiles/explosion_arrow.png");

    public ExplosionArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(ExplosionArrow entity) {
        return TEXTURE;
    }
}

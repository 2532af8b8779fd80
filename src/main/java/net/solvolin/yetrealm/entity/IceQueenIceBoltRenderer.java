/*
 * Renders the ice bolt with the vanilla arrow model, changing only the texture it binds.
 */
package net.solvolin.yetrealm.entity;

import net.solvolin.yetrealm.entity.custom.IceQueenIceBolt;
import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class IceQueenIceBoltRenderer extends ArrowRenderer<IceQueenIceBolt> {
    /**
     * Resolves to assets/yetrealm/textures/entity/projectiles/ice_queen_ice_bolt.png; because the
     * arrow model samples fixed texture regions, this file must follow the vanilla arrow texture
     * layout.
     */
    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/entity/projectiles/ice_queen_ice_bolt.png");

    public IceQueenIceBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(IceQueenIceBolt entity) {
        return TEXTURE;
    }
}

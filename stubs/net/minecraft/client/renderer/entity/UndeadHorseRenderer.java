// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

/** Draws zombie and skeleton horses with the horse model and their own texture. */
public class UndeadHorseRenderer extends LivingEntityRenderer<AbstractHorse, HorseModel<AbstractHorse>> {
    private final ResourceLocation texture;

    public UndeadHorseRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer) {
        super(context, new HorseModel<>(context.bakeLayer(layer)), 0.75F);
        this.texture = ResourceLocation.withDefaultNamespace(layer == ModelLayers.ZOMBIE_HORSE
                ? "textures/entity/horse/horse_zombie.png" : "textures/entity/horse/horse_skeleton.png");
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractHorse entity) {
        return texture;
    }
}

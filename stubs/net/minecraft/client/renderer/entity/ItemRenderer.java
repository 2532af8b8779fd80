// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexMultiConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/** Item drawing helpers: the foil (enchantment glint) buffers. */
public class ItemRenderer {
    public static VertexConsumer getArmorFoilBuffer(MultiBufferSource bufferSource, RenderType renderType, boolean hasFoil) {
        return hasFoil
                ? VertexMultiConsumer.create(bufferSource.getBuffer(RenderType.armorEntityGlint()), bufferSource.getBuffer(renderType))
                : bufferSource.getBuffer(renderType);
    }

    public static VertexConsumer getFoilBuffer(MultiBufferSource bufferSource, RenderType renderType, boolean isItem, boolean glint) {
        // Unlike Minecraft, this stub never switches to the translucent glint for the translucent
        // item sheet when shader transparency is on.
        return glint
                ? VertexMultiConsumer.create(bufferSource.getBuffer(isItem ? RenderType.glint() : RenderType.entityGlint()), bufferSource.getBuffer(renderType))
                : bufferSource.getBuffer(renderType);
    }

    public static VertexConsumer getFoilBufferDirect(MultiBufferSource bufferSource, RenderType renderType, boolean noEntity, boolean withGlint) {
        return withGlint
                ? VertexMultiConsumer.create(bufferSource.getBuffer(noEntity ? RenderType.glintTranslucent() : RenderType.entityGlintDirect()), bufferSource.getBuffer(renderType))
                : bufferSource.getBuffer(renderType);
    }
}

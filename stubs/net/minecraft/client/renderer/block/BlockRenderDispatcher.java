// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

/** Draws single block models; the stand-in records each block state it is asked to draw. */
public class BlockRenderDispatcher {
    public final List<BlockState> drawn = new ArrayList<>();

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        drawn.add(state);
    }
}

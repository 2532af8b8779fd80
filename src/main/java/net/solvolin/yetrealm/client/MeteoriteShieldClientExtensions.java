/*
 * Supplies the meteorite shield item's client rendering hook: one shared instance hands out a
 * MeteoriteShieldRenderer built from the game's block entity render dispatcher and entity models.
 */
package net.solvolin.yetrealm.client;

import net.solvolin.yetrealm.client.renderer.MeteoriteShieldRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * 陨铁盾客户端扩展，负责接入自定义渲染器。
 */
public class MeteoriteShieldClientExtensions implements IClientItemExtensions {

    public static final MeteoriteShieldClientExtensions INSTANCE = new MeteoriteShieldClientExtensions();

    /**
     * Built on the first getCustomRenderer call and reused for every later call.
     */
    private BlockEntityWithoutLevelRenderer renderer;

    /**
     * Private so that INSTANCE is the only instance and every caller shares its cached renderer.
     */
    private MeteoriteShieldClientExtensions() {}

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        if (this.renderer == null) {
            Minecraft minecraft = Minecraft.getInstance();
            this.renderer = new MeteoriteShieldRenderer(
                    minecraft.getBlockEntityRenderDispatcher(),
                    minecraft.getEntityModels()
            );
        }
        return this.renderer;
    }
}

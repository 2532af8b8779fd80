/*
 * Adjusts the held-item light values Iris computes, after each run of its HeldItemSupplier.update,
 * so that a curio light found by CuriosIrisItemLight can replace the main-hand values. Only the
 * main-hand supplier is touched, and only while a client player exists.
 */
package net.solvolin.yetrealm.mixin.iris;

import it.unimi.dsi.fastutil.objects.Object2IntFunction;

import net.solvolin.yetrealm.compat.iris.CuriosIrisItemLight;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * remap = false because the target is an Iris class whose names are not in the Minecraft mappings.
 */
@Mixin(targets = "net.irisshaders.iris.uniforms.IdMapUniforms$HeldItemSupplier", remap = false)
public class IrisHeldItemSupplierMixin {

    @Shadow
    @Final
    private InteractionHand hand;

    @Shadow
    @Final
    private Object2IntFunction<Object> itemIdMap;

    @Shadow
    private int intID;

    @Shadow
    private int lightValue;

    @Shadow
    private Vector3f lightColor;

    @Inject(method = "update", at = @At("RETURN"), remap = false, require = 0)
    private void yetrealm$applyCuriosItemLight(CallbackInfo ci) {
        if (this.hand != InteractionHand.MAIN_HAND || Minecraft.getInstance().player == null) {
            return;
        }

        CuriosIrisItemLight.LightCandidate candidate = CuriosIrisItemLight.findBrightestCurioLight(
                Minecraft.getInstance().player,
                this.itemIdMap,
                this.lightValue
        );
        if (candidate == null) {
            return;
        }

        // All three fields come from the same candidate, so ID, level and color stay consistent. A
        // null candidate leaves Iris's own values unchanged, including the lightValue just passed
        // in.
        this.lightValue = candidate.lightValue();
        this.intID = candidate.itemId();
        this.lightColor = candidate.lightColor();
    }
}

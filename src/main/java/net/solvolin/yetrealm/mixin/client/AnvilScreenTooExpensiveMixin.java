package net.solvolin.yetrealm.mixin.client;

import net.minecraft.client.gui.screens.inventory.AnvilScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(AnvilScreen.class)
public class AnvilScreenTooExpensiveMixin {
    /**
     * Replaces the anvil label's cost threshold of 40 with an unreachable value,
     * so the "too expensive" limit is never hit when rendering the labels.
     */
    @ModifyConstant(
            method = "renderLabels",
            constant = @Constant(intValue = 40),
            require = 0
    )
    private int yetrealm$removeTooExpensiveLabelLimit(int oldLimit) {
        // Every 40 literal in renderLabels becomes Integer.MAX_VALUE, and require = 0 skips
        // silently if none is found.
        return Integer.MAX_VALUE;
    }
}

/*
 * Flower block carrying the Luck effect with a duration value of 200, with everything else left to
 * FlowerBlock.
 */
package net.solvolin.yetrealm.block.custom;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.FlowerBlock;

public class LuckyCloverBlock extends FlowerBlock {
    public LuckyCloverBlock(Properties properties) {
        super(MobEffects.LUCK, 200F, properties);
    }
}

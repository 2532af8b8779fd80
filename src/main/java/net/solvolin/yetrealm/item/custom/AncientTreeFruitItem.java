package net.solvolin.yetrealm.item.custom;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * Fruit of the worldroot tree. Used on a worldroot log or leaves it plants the fruit block, like
 * cocoa beans; otherwise it is eaten.
 */
public class AncientTreeFruitItem extends BlockItem {
    public AncientTreeFruitItem(Block block, Properties properties) {
        super(block, properties.food(new FoodProperties.Builder()
                .nutrition(6)
                .saturationModifier(0.6F)
                .build()));
    }
}

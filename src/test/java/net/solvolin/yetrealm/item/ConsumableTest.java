/*
 * Builds a fresh ItemTestWorld per case and checks food, one-use items and teleporters. Most cases
 * call eat, which skips the eating time by calling finishUsingItem directly and returns the stack
 * that remains. Refusal cases check both the use result and the stack count left.
 */
package net.solvolin.yetrealm.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.custom.EliteRewardBoxItem;
import net.solvolin.yetrealm.item.custom.LifeFruit;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsumableTest {
    @TempDir
    Path dir;

    private static ItemStack eat(ItemTestWorld world, ItemStack food) {
        world.player.setItemInHand(InteractionHand.MAIN_HAND, food);
        // The returned stack is what is left in hand, so a refused food comes back with its count
        // unchanged.
        return food.finishUsingItem(world.level, world.player);
    }

    @Test
    void eatingBreadFeedsThePlayer() {
        ItemTestWorld world = new ItemTestWorld(dir);
        // Starting at 10 leaves room for the bread's 5 to show in full.
        world.player.getFoodData().setFoodLevel(10);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        world.player.getMainHandItem().use(world.level, world.player, InteractionHand.MAIN_HAND);
        // 40 level ticks outlast the vanilla 32-tick eating time, so the eating runs its normal
        // course.
        for (int i = 0; i < 40; i++) {
            world.level.tickLevel();
        }
        assertTrue(world.player.getMainHandItem().isEmpty());
        assertEquals(15, world.player.getFoodData().getFoodLevel());
    }

    @Test
    void lifeFruitsRaiseMaxHealthByTwoUpToFive() {
        ItemTestWorld world = new ItemTestWorld(dir);
        for (int i = 0; i < 5; i++) {
            eat(world, new ItemStack(ModItems.LIFE_FRUIT.get()));
        }
        // Worked number: the base 20 health plus 5 fruits × 2 = 30.
        assertEquals(30.0D, world.player.getAttributeValue(Attributes.MAX_HEALTH), 1.0E-9D);
        ItemStack sixth = new ItemStack(ModItems.LIFE_FRUIT.get());
        // A sixth fruit is refused, and the count stored on the player stays at 5.
        assertEquals(1, eat(world, sixth).getCount());
        assertEquals(5, world.player.getData(ModAttachments.MAX_HEALTH_FRUITS));
        // A lost modifier comes back from the stored count without eating another fruit.
        world.player.getAttribute(Attributes.MAX_HEALTH).removeModifier(LifeFruit.HEALTH_MODIFIER_ID);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, sixth);
        // Using a fruit at the cap still consumes the action, and that is when the modifier is put
        // back from the stored count.
        assertTrue(sixth.use(world.level, world.player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(30.0D, world.player.getAttributeValue(Attributes.MAX_HEALTH), 1.0E-9D);
    }

    @Test
    void decayedFleshCountsTowardsMaxHungerAndStarves() {
        ItemTestWorld world = new ItemTestWorld(dir);
        eat(world, new ItemStack(ModItems.DECAYED_FLESH.get()));
        assertEquals(1, world.player.getData(ModAttachments.DECAYED_FLESH_EATEN));
        // Amplifier 4 is Hunger V.
        assertEquals(4, world.player.getEffect(MobEffects.HUNGER).getAmplifier());
    }

    @Test
    void luckyCloverAddsOneLuck() {
        ItemTestWorld world = new ItemTestWorld(dir);
        eat(world, new ItemStack(ModItems.LUCKY_CLOVER.get()));
        assertEquals(1.0D, world.player.getAttributeValue(Attributes.LUCK), 1.0E-9D);
    }

    @Test
    void evilAppleUnlocksOnceAndIsThenRefused() {
        ItemTestWorld world = new ItemTestWorld(dir);
        eat(world, new ItemStack(ModItems.EVIL_APPLE.get()));
        assertTrue(world.player.getData(ModAttachments.EVIL_APPLE_UNLOCKED));
        ItemStack second = new ItemStack(ModItems.EVIL_APPLE.get());
        world.player.setItemInHand(InteractionHand.MAIN_HAND, second);
        // Once unlocked, starting to eat a second apple fails, and finishing one directly also
        // leaves it whole.
        assertFalse(second.use(world.level, world.player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(1, eat(world, second).getCount());
    }

    @Test
    void abyssPlantsGiveTheirEffectsWhenEaten() {
        ItemTestWorld world = new ItemTestWorld(dir);
        eat(world, new ItemStack(ModItems.ABYSS_LANTERN_FROND.get()));
        eat(world, new ItemStack(ModItems.TIDEBLESSING_ANEMONE.get()));
        // The frond's night vision lasts 6000 ticks, read straight after eating, before any tick
        // has counted it down.
        assertEquals(6000, world.player.getEffect(MobEffects.NIGHT_VISION).getDuration());
        assertNotNull(world.player.getEffect(MobEffects.WATER_BREATHING));
        assertNotNull(world.player.getEffect(MobEffects.DOLPHINS_GRACE));
    }

    @Test
    void ancientTreeFruitGrowsOnlyOnWorldrootWood() {
        ItemTestWorld world = new ItemTestWorld(dir);
        BlockPos log = world.feet().east(2);
        // Flag 3 on setBlock notifies neighbours and sends the change to clients.
        world.level.setBlock(log, ModBlocks.WORLDROOT_LOG.get().defaultBlockState(), 3);
        ItemStack fruit = new ItemStack(ModItems.ANCIENT_TREE_FRUIT.get(), 2);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, fruit);
        // Clicking the log's north face places the fruit on the block north of it.
        fruit.useOn(new UseOnContext(world.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(log), Direction.NORTH, log, false)));
        assertTrue(world.level.getBlockState(log.north()).is(ModBlocks.ANCIENT_TREE_FRUIT.get()));
        BlockPos dirt = world.feet().west(2);
        world.level.setBlock(dirt, Blocks.DIRT.defaultBlockState(), 3);
        fruit.useOn(new UseOnContext(world.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(dirt), Direction.NORTH, dirt, false)));
        // The same click on dirt places nothing, even with a fruit left in the stack of 2.
        assertFalse(world.level.getBlockState(dirt.north()).is(ModBlocks.ANCIENT_TREE_FRUIT.get()));
    }

    @Test
    void eliteBoxesOpenOneOrTheWholeStackAndCoolDown() {
        ItemTestWorld world = new ItemTestWorld(dir);
        ItemStack boxes = new ItemStack(ModItems.ELITE_BOX_1.get(), 3);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, boxes);
        // False opens a single box: 3 becomes 2.
        EliteRewardBoxItem.openFromPacket(world.player, InteractionHand.MAIN_HAND, false);
        assertEquals(2, boxes.getCount());
        // The short cooldown swallows an immediate second packet.
        EliteRewardBoxItem.openFromPacket(world.player, InteractionHand.MAIN_HAND, true);
        assertEquals(2, boxes.getCount());
        // Clearing the cooldown by hand lets the next packet through.
        world.player.getCooldowns().removeCooldown(ModItems.ELITE_BOX_1.get());
        // True opens the whole remaining stack, so 2 becomes empty.
        EliteRewardBoxItem.openFromPacket(world.player, InteractionHand.MAIN_HAND, true);
        assertTrue(boxes.isEmpty());
    }

    @Test
    void iceQueenSigilRefusesOutsideTheFrozenAncientUniverse() {
        ItemTestWorld world = new ItemTestWorld(dir);
        ItemStack sigil = new ItemStack(ModItems.ICE_QUEEN_SIGIL.get());
        world.player.setItemInHand(InteractionHand.MAIN_HAND, sigil);
        // The test level is not that dimension, so use is refused and the sigil is kept.
        assertFalse(sigil.use(world.level, world.player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(1, sigil.getCount());
    }

    @Test
    void mechanicsGuideWritesItsPagesAndOpensTheBook() {
        ItemTestWorld world = new ItemTestWorld(dir);
        ItemStack guide = new ItemStack(ModItems.MECHANICS_GUIDE.get());
        world.player.setItemInHand(InteractionHand.MAIN_HAND, guide);
        guide.use(world.level, world.player, InteractionHand.MAIN_HAND);
        // Using the guide writes four pages into the stack's written-book component.
        assertEquals(4, guide.get(DataComponents.WRITTEN_BOOK_CONTENT).pages().size());
        // The last packet sent to the player is the vanilla open-book packet.
        assertInstanceOf(ClientboundOpenBookPacket.class, world.player.connection.sentPackets().get(world.player.connection.sentPackets().size() - 1));
    }

    @Test
    void ancientSoulOutsideAnAncientCityKeepsTheSoul() {
        ItemTestWorld world = new ItemTestWorld(dir);
        ItemStack soul = new ItemStack(ModItems.ANCIENT_SOUL.get(), 2);
        world.player.setItemInHand(InteractionHand.MAIN_HAND, soul);
        BlockPos below = world.feet().below();
        UseOnContext context = new UseOnContext(world.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(below), Direction.UP, below, false));
        // Using it on the block under the player returns FAIL, and both souls stay in the stack.
        assertEquals(InteractionResult.FAIL, soul.useOn(context));
        assertEquals(2, soul.getCount());
    }

    @Test
    void teleportersCarryThePlayerThereAndBack() {
        ItemTestWorld world = new ItemTestWorld(dir);
        ItemStack astral = new ItemStack(ModItems.ASTRAL_TELEPORTER.get());
        world.player.setItemInHand(InteractionHand.MAIN_HAND, astral);
        astral.use(world.level, world.player, InteractionHand.MAIN_HAND);
        assertEquals(ModDimensions.ASTRAL_KEY, world.player.level().dimension());
        // The astral teleporter goes on cooldown after the trip.
        assertTrue(world.player.getCooldowns().isOnCooldown(astral.getItem()));

        ItemStack ancient = new ItemStack(ModItems.ANCIENT_TELEPORTER.get());
        world.player.setItemInHand(InteractionHand.MAIN_HAND, ancient);
        // The player now lives in another level, so the level is read from the player rather than
        // from world.level.
        ancient.use(world.player.level(), world.player, InteractionHand.MAIN_HAND);
        assertEquals(ModDimensions.ANCIENT_UNIVERSE_KEY, world.player.level().dimension());
        // The first arrival on an unvisited column lands on its generated surface.
        BlockPos feet = world.player.blockPosition();
        assertTrue(world.player.level().getBlockState(feet.below()).blocksMotion(), "landed at " + feet);
        assertTrue(world.player.level().getBlockState(feet).isAir());
        // The ancient teleporter's cooldown is cleared so the return trip can run at once.
        world.player.getCooldowns().removeCooldown(ancient.getItem());
        // A second use from inside the ancient universe takes the player back to the overworld.
        ancient.use(world.player.level(), world.player, InteractionHand.MAIN_HAND);
        assertEquals(net.minecraft.world.level.Level.OVERWORLD, world.player.level().dimension());
    }
}

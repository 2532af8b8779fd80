/*
 * Drives gameplay handlers through ordinary game entry points (villager offers, anvil slots and
 * clicks, player interaction, entity death and block use) and checks the world state each one
 * leaves. Every test builds its own server and player through TestPlayers.create, so no entity,
 * block or item carries over from one test to the next. The two portal tests first build a portal
 * pair with AncientPortalManager and then test its overworld portal positions.
 */
package net.solvolin.yetrealm.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.animal.horse.ZombieHorse;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.AnimalArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.ModArmorMaterials;
import net.solvolin.yetrealm.world.portal.AncientPortalManager;
import net.solvolin.yetrealm.world.portal.AncientPortalRecord;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Villager trade, anvil curse removal, undead horse armour, curios on death and portal protection. */
class GameplayEventsTest {
    @Test
    void clericMastersSellTheWardingAmulet() {
        ServerLevel level = TestPlayers.create().serverLevel();
        Villager cleric = EntityType.VILLAGER.create(level);
        // Level 5 is the master level. Reading getOffers on a villager with no offers yet fills
        // them from its profession's trade lists, so the check below sees the generated trades.
        cleric.setVillagerData(new VillagerData(VillagerProfession.CLERIC, 5));
        // Any cleric offer may sit beside it, but one must sell the amulet for exactly 36 of its
        // first cost item.
        assertTrue(cleric.getOffers().stream().anyMatch(offer -> offer.getResult().is(ModItems.WARDING_AMULET.get()) && offer.getBaseCostA().getCount() == 36));

        Villager farmer = EntityType.VILLAGER.create(level);
        farmer.setVillagerData(new VillagerData(VillagerProfession.FARMER, 5));
        // The test expects a master farmer to end with no offers at all in this setup, so the
        // amulet trade is tied to the cleric alone.
        assertTrue(farmer.getOffers().isEmpty());
    }

    @Test
    void magicPowderStripsEveryCurseForFiveLevels() {
        ServerPlayer player = TestPlayers.create();
        // Enchantments are registry entries, so their holders come from the level's registry
        // access and not from constants.
        var enchantments = player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // The sword gets one curse and one ordinary enchantment: two entries should become one,
        // with Sharpness still at level 3, which shows that only the curse is stripped.
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        mutable.set(enchantments.getOrThrow(Enchantments.VANISHING_CURSE), 1);
        mutable.set(enchantments.getOrThrow(Enchantments.SHARPNESS), 3);
        sword.set(DataComponents.ENCHANTMENTS, mutable.toImmutable());

        AnvilMenu anvil = new AnvilMenu(1, player.getInventory());
        anvil.getSlot(0).set(sword);
        // Setting the input slots marks the container changed, which makes the menu recompute its
        // result in output slot 2 before it is read.
        anvil.getSlot(1).set(new ItemStack(ModItems.MAGIC_POWDER.get(), 4));
        ItemEnchantments left = anvil.getSlot(2).getItem().get(DataComponents.ENCHANTMENTS);
        assertEquals(1, left.size());
        assertEquals(3, left.getLevel(enchantments.getOrThrow(Enchantments.SHARPNESS)));
        assertEquals(5, anvil.getCost());

        // Taking the result costs the five levels and one powder.
        player.experienceLevel = 7;
        // Seven levels cover the cost of 5 and leave 2. A PICKUP click with button 0 on slot 2
        // takes the result onto the cursor, where getCarried reads it.
        anvil.clicked(2, 0, ClickType.PICKUP, player);
        assertEquals(1, anvil.getCarried().get(DataComponents.ENCHANTMENTS).size());
        // Four powders go in and 4 - 1 = 3 remain.
        assertEquals(3, anvil.getSlot(1).getItem().getCount());
        assertEquals(2, player.experienceLevel);
    }

    @Test
    void tamedUndeadHorsesTakeAndGiveBackHorseArmour() {
        ServerPlayer player = TestPlayers.create();
        // The horse is created but never added to the level, so the interaction works on the
        // entity object alone.
        ZombieHorse horse = EntityType.ZOMBIE_HORSE.create(player.level());
        horse.setTamed(true);
        // The armour item is built here and not taken from a registry, so is(armour) matches this
        // very instance.
        Item armour = new AnimalArmorItem(ModArmorMaterials.LOG, AnimalArmorItem.BodyType.EQUESTRIAN, new Item.Properties());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(armour));

        // The first click with armour in hand must be consumed, and it moves the armour from the
        // empty-handed player onto the horse's body slot.
        assertTrue(player.interactOn(horse, InteractionHand.MAIN_HAND).consumesAction());
        assertTrue(horse.getBodyArmorItem().is(armour));
        assertTrue(player.getMainHandItem().isEmpty());

        // The same click while sneaking takes the armour off again and puts it back in the
        // player's inventory.
        player.setShiftKeyDown(true);
        player.interactOn(horse, InteractionHand.MAIN_HAND);
        assertTrue(horse.getBodyArmorItem().isEmpty());
        assertTrue(player.getInventory().contains(new ItemStack(armour)));
    }

    @Test
    void aBracerSkeletonDropsItsBracerOnceOnDeath() {
        ServerLevel level = TestPlayers.create().serverLevel();
        // A few skeletons in a hundred come out of their spawn with a bracer.
        Skeleton skeleton = null;
        // At most 1000 attempts. EntityType.spawn runs the mob's spawn finalisation, which create
        // does not, so equipment chosen at spawn can appear. Skeletons without a bracer are
        // discarded so that they cannot leave drops near the search area.
        for (int spawned = 0; spawned < 1000 && skeleton == null; spawned++) {
            Skeleton candidate = EntityType.SKELETON.spawn(level, new BlockPos(5, 64, 0), MobSpawnType.SPAWN_EGG);
            // orElseThrow fails the test if the skeleton has no curios inventory.
            if (CuriosApi.getCuriosInventory(candidate).orElseThrow().findFirstCurio(ModItems.ARCHER_BRACER.get()).isPresent()) skeleton = candidate;
            else candidate.discard();
        }
        assertNotNull(skeleton);

        // Its own death drop, and not a second one from the curio slots.
        skeleton.kill();
        // Every bracer item entity within 2 blocks of the body is counted, so a single match rules
        // out a duplicate drop.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, skeleton.getBoundingBox().inflate(2.0D), drop -> drop.getItem().is(ModItems.ARCHER_BRACER.get()));
        assertEquals(1, drops.size());
        assertTrue(CuriosApi.getCuriosInventory(skeleton).orElseThrow().findFirstCurio(ModItems.ARCHER_BRACER.get()).isEmpty());
    }

    @Test
    void aStraysCurioDropsWithItButAnIceQueenMinionKeepsIt() {
        ServerLevel level = TestPlayers.create().serverLevel();
        // The same setup runs twice: first as an ordinary stray, then as one flagged as a minion.
        for (boolean minion : new boolean[] {false, true}) {
            Stray stray = EntityType.STRAY.create(level);
            // The two strays stand 11 blocks apart on z (-5.5 against 5.5), so the 2-block drop
            // search around the second does not see the first's ring.
            stray.moveTo(-5.5D, 64.0D, minion ? 5.5D : -5.5D);
            stray.getPersistentData().putBoolean("Yetrealm_IceQueenMinion", minion);
            var curios = CuriosApi.getCuriosInventory(stray).orElseThrow();
            // A permanent +1 modifier on the ring slot type gives the stray a ring slot at index 0
            // to equip into.
            curios.addPermanentSlotModifier("ring", ResourceLocation.fromNamespaceAndPath("yetrealm", "test_ring"), 1.0D, AttributeModifier.Operation.ADD_VALUE);
            curios.setEquippedCurio("ring", 0, new ItemStack(ModItems.ORE_SMELTING_RING.get()));
            stray.kill();
            // A minion keeps the ring equipped and drops none. An ordinary stray loses it, and a
            // ring item entity lies near its body.
            assertEquals(minion, curios.isEquipped(ModItems.ORE_SMELTING_RING.get()));
            assertEquals(!minion, !level.getEntitiesOfClass(ItemEntity.class, stray.getBoundingBox().inflate(2.0D), drop -> drop.getItem().is(ModItems.ORE_SMELTING_RING.get())).isEmpty());
        }
    }

    @Test
    void portalBlocksResistBreakingAndAKeystoneClickNeverOpensTheBeacon() {
        ServerPlayer player = TestPlayers.create();
        ServerLevel level = player.serverLevel();
        // Builds the pair anchored at (40, 64, 40) facing south. The record's overworld list holds
        // the portal block positions.
        AncientPortalRecord record = AncientPortalManager.createOrRebuildPortalPair(level, new BlockPos(40, 64, 40), Direction.SOUTH);
        BlockPos portal = record.portalPositions(Level.OVERWORLD).get(0);
        // destroyBlock runs the player's normal break path, so false means the break was refused
        // and the portal block is still there.
        assertFalse(player.gameMode.destroyBlock(portal));
        assertTrue(level.getBlockState(portal).is(ModBlocks.ANCIENT_PORTAL.get()));

        // Without the beacon pyramid the activation fails, but the click is still consumed.
        BlockPos beacon = new BlockPos(0, 70, 0);
        // Flag 3 both updates neighbours and sends the change to clients.
        level.setBlock(beacon, Blocks.BEACON.defaultBlockState(), 3);
        // The keystone is used on the beacon's top face. A FAIL result ends the use there, so the
        // beacon block's own use is never reached, and the beacon stays in place.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ASTRAL_KEYSTONE.get()));
        assertEquals(InteractionResult.FAIL, player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(beacon), Direction.UP, beacon, false)));
        assertTrue(level.getBlockState(beacon).is(Blocks.BEACON));
    }

    @Test
    void portalBlocksResistPlacingLavaHardeningAndAWither() {
        ServerPlayer player = TestPlayers.create();
        ServerLevel level = player.serverLevel();
        AncientPortalRecord record = AncientPortalManager.createOrRebuildPortalPair(level, new BlockPos(40, 64, 40), Direction.SOUTH);
        List<BlockPos> portals = record.portalPositions(Level.OVERWORLD);
        BlockPos portal = portals.get(0);

        // A block placed where a portal block went missing, and lava beside water there, are refused.
        level.removeBlock(portal, false);
        // With the portal block gone, stone is used against the empty spot. The spot must hold a
        // portal block again, and the single stone must stay in hand, unspent.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(portal), Direction.UP, portal, false));
        assertTrue(level.getBlockState(portal).is(ModBlocks.ANCIENT_PORTAL.get()));
        assertEquals(1, player.getMainHandItem().getCount());
        // Water to the north and lava set into the spot would normally react. The portal block
        // must still be there afterwards.
        level.setBlock(portal.north(), Blocks.WATER.defaultBlockState(), 3);
        level.setBlock(portal, Blocks.LAVA.defaultBlockState(), 3);
        assertTrue(level.getBlockState(portal).is(ModBlocks.ANCIENT_PORTAL.get()));

        // A hurt wither breaks the blocks around it but not the portal.
        level.setBlock(portal.south(), Blocks.STONE.defaultBlockState(), 3);
        // The wither is added at the portal's bottom centre and hurt once for 1 point.
        WitherBoss wither = EntityType.WITHER.create(level);
        wither.moveTo(Vec3.atBottomCenterOf(portal));
        level.addFreshEntity(wither);
        wither.hurt(level.damageSources().generic(), 1.0F);
        // Only the wither itself is ticked, 20 times, and not the level.
        for (int tick = 0; tick < 20; tick++) wither.tick();
        assertTrue(level.getBlockState(portal.south()).isAir());
        // Every listed portal position is checked, not just the one the wither stands on.
        assertTrue(portals.stream().allMatch(pos -> level.getBlockState(pos).is(ModBlocks.ANCIENT_PORTAL.get())));
    }
}

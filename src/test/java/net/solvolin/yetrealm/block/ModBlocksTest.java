/*
 * Exercises the mod's blocks in a server that each test builds fresh: tool tiers, loot, growth,
 * effects, survival rules, summoning, the astral beacon and portals, the cosmic cube and mining
 * TNT. Helpers place players, run ticks, build hit results and read mining progress with a given
 * held tool. Tests drive the world through setBlock, destroyBlock, useItemOn and tickLevel and
 * then assert on block states, entities, effects and dropped items.
 */
package net.solvolin.yetrealm.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInStart;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.block.custom.AbyssTendrilBlock;
import net.solvolin.yetrealm.block.custom.AncientTreeFruitBlock;
import net.solvolin.yetrealm.block.custom.QueenIceCrystalBlock;
import net.solvolin.yetrealm.core.TestWorld;
import net.solvolin.yetrealm.entity.custom.MiningTntEntity;
import net.solvolin.yetrealm.entity.custom.Stargazer;
import net.solvolin.yetrealm.gui.CosmicCubeMenu;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.storage.MiningTntFilterSavedData;
import net.solvolin.yetrealm.util.AstralBeaconActivation;
import net.solvolin.yetrealm.util.AstralPortalShapeUtil;
import net.solvolin.yetrealm.world.portal.AncientPortalManager;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mod's blocks as the start registers them, used in a stand-in server. */
class ModBlocksTest {
    /**
     * A new server and its overworld for every test, set in setUp.
     */
    private MinecraftServer server;
    private ServerLevel level;

    @BeforeEach
    void setUp() {
        StandInStart.boot(false);
        // A random UUID in the save path gives each test its own world directory, so no test reads
        // another's saved data.
        server = new MinecraftServer(RegistryAccess.create(), Path.of("build", "test-world-blocks-" + UUID.randomUUID()), 0L);
        level = server.overworld();
    }

    /**
     * Creates a player at the given position and adds it to the given level, so tests can place
     * players in any dimension.
     */
    private ServerPlayer player(ServerLevel in, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, in, new GameProfile(UUID.randomUUID(), "tester"));
        player.moveTo(x, y, z);
        in.addFreshEntity(player);
        return player;
    }

    /**
     * Advances the level by whole ticks, one tickLevel call at a time.
     */
    private void tick(ServerLevel in, int ticks) {
        for (int i = 0; i < ticks; i++) {
            in.tickLevel();
        }
    }

    /**
     * Hit on the top face at the block's centre, with the inside flag false, as a click on the
     * block from outside would give.
     */
    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /**
     * The tool is put in the main hand first, because getDestroyProgress reads the player's held
     * item. A progress of 0 means the block can never be broken.
     */
    private float progress(BlockState state, BlockPos pos, ServerPlayer player, ItemStack tool) {
        player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        return state.getDestroyProgress(player, level, pos);
    }

    @Test
    void tierLockedBlocksMakeNoProgressWithoutTheRightTool() {
        // The player stands above and beside the position. Progress depends only on state, tool
        // and player, so the block never has to be placed.
        ServerPlayer player = player(level, 0.5, 70, 0.5);
        BlockPos pos = new BlockPos(0, 64, 2);
        BlockState rock = ModBlocks.ANCIENT_ROCK.get().defaultBlockState();
        BlockState ore = ModBlocks.METEORITE_ORE.get().defaultBlockState();
        BlockState cluster = ModBlocks.ABYSS_CRYSTAL_CLUSTER.get().defaultBlockState();

        // Even a netherite pickaxe makes no progress on ancient rock, while the meteorite pickaxe
        // does.
        assertEquals(0.0F, progress(rock, pos, player, new ItemStack(Items.NETHERITE_PICKAXE)));
        assertTrue(progress(rock, pos, player, new ItemStack(ModItems.METEORITE_PICKAXE.get())) > 0.0F);
        assertTrue(progress(ore, pos, player, new ItemStack(Items.NETHERITE_PICKAXE)) > 0.0F);
        // A stone block in hand is no tool, so meteorite ore, which a netherite pickaxe can mine,
        // gives it 0.
        assertEquals(0.0F, progress(ore, pos, player, new ItemStack(Items.STONE)));
        // The cluster needs an ancient-alloy tier tool from the ancient metal ore tool tag.
        assertEquals(0.0F, progress(cluster, pos, player, new ItemStack(ModItems.METEORITE_PICKAXE.get())));
        assertTrue(progress(cluster, pos, player, new ItemStack(ModItems.ANCIENT_METAL_PICKAXE.get())) > 0.0F);
    }

    @Test
    void aBlockAPlayerBreaksDropsWhatItsLootTableRolls() {
        // The three blocks sit 2 blocks apart along z, so a box around the leaves inflated by 4
        // covers all of their drops.
        ServerPlayer player = player(level, 0.5, 70, 0.5);
        BlockPos stone = new BlockPos(0, 64, 2);
        BlockPos leaves = new BlockPos(0, 64, 4);
        BlockPos fruit = new BlockPos(0, 64, 6);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(leaves, ModBlocks.WORLDROOT_LEAVES.get().defaultBlockState(), 3);
        level.setBlock(fruit, ModBlocks.ANCIENT_TREE_FRUIT.get().defaultBlockState(), 3);
        for (BlockPos pos : List.of(stone, leaves, fruit)) {
            // Dropping is on and the player is the breaker, so each block's loot table rolls with
            // that player's context.
            level.destroyBlock(pos, true, player);
        }
        // Stone's table gives cobblestone; the leaves' table drops them only to shears; the fruit drops itself.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(leaves).inflate(4));
        // Exactly two items: the leaves add none, so a third drop would mean they ignore the
        // shears condition.
        assertEquals(2, drops.size());
        assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(Items.COBBLESTONE)));
        assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(ModItems.ANCIENT_TREE_FRUIT.get())));
    }

    @Test
    void queenIceCrystalGrowsAndGetsSlowerToMine() {
        ServerPlayer player = player(level, 0.5, 70, 0.5);
        BlockPos pos = new BlockPos(0, 64, 2);
        // Placed with flag 3 so the block is in the world and its growth is driven by ticking.
        level.setBlock(pos, ModBlocks.QUEEN_ICE_CRYSTAL.get().defaultBlockState(), 3);
        BlockState young = level.getBlockState(pos);
        ItemStack pickaxe = new ItemStack(ModItems.METEORITE_PICKAXE.get());
        // Progress of the freshly placed crystal, used as the baseline for the grown one.
        float youngProgress = progress(young, pos, player, pickaxe);

        // 840 ticks are enough for the crystal to reach LEVEL 2 in this world.
        tick(level, 840);

        BlockState grown = level.getBlockState(pos);
        assertEquals(2, grown.getValue(QueenIceCrystalBlock.LEVEL));
        // At LEVEL 2 the same pickaxe mines 2.5 times slower. For example, a young progress of
        // 0.05 must become 0.02 per tick, within 1.0E-6.
        assertEquals(youngProgress / 2.5F, progress(grown, pos, player, pickaxe), 1.0E-6F);
        // A non-tool still makes no progress on the grown crystal.
        assertEquals(0.0F, progress(grown, pos, player, new ItemStack(Items.STONE)));
    }

    @Test
    void abyssPlantsGiveTheirEffectsOnTouch() {
        // The plants stand 10 blocks apart, so each player touches only one of them.
        BlockPos frond = new BlockPos(0, 64, 0);
        BlockPos anemone = new BlockPos(10, 64, 0);
        BlockPos dryAnemone = new BlockPos(20, 64, 0);
        for (BlockPos pos : List.of(frond, anemone, dryAnemone)) {
            // Stone under each plant gives it a floor, so the plant is not removed for lacking
            // support before the players arrive.
            level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        }
        level.setBlock(frond, ModBlocks.ABYSS_LANTERN_FROND.get().defaultBlockState(), 3);
        // Only this anemone is waterlogged. The dry one differs in that property alone, which
        // isolates water as the condition for its effects.
        level.setBlock(anemone, ModBlocks.TIDEBLESSING_ANEMONE.get().defaultBlockState()
                .setValue(net.solvolin.yetrealm.block.custom.AbyssPlantBlock.WATERLOGGED, true), 3);
        level.setBlock(dryAnemone, ModBlocks.TIDEBLESSING_ANEMONE.get().defaultBlockState(), 3);
        ServerPlayer inFrond = player(level, 0.5, 64, 0.5);
        ServerPlayer inWater = player(level, 10.5, 64, 0.5);
        ServerPlayer onLand = player(level, 20.5, 64, 0.5);

        // 21 ticks give the touch checks time to run at least once.
        tick(level, 21);

        assertNotNull(inFrond.getEffect(MobEffects.NIGHT_VISION));
        assertNotNull(inWater.getEffect(MobEffects.WATER_BREATHING));
        assertNotNull(inWater.getEffect(MobEffects.DOLPHINS_GRACE));
        // The dry anemone gives no water breathing, so the effect needs the waterlogged state.
        assertNull(onLand.getEffect(MobEffects.WATER_BREATHING));
    }

    @Test
    void tendrilsConnectAndNeedAnAnchor() {
        BlockPos root = new BlockPos(1, 64, 0);
        // The stone just west of the root is its anchor.
        level.setBlock(root.west(), Blocks.STONE.defaultBlockState(), 3);
        BlockState tendril = ModBlocks.ABYSS_TENDRIL.get().defaultBlockState().setValue(AbyssTendrilBlock.AXIS, Direction.Axis.X);
        assertTrue(tendril.canSurvive(level, root));
        // Five blocks up and one east there is no anchor, so the same X-axis state cannot survive
        // there.
        assertFalse(tendril.canSurvive(level, root.east().above(5)));
        // Flag 2 sends no neighbour updates, so the connections are computed explicitly below
        // rather than by the blocks reacting to each other.
        level.setBlock(root, tendril, 2);
        level.setBlock(root.east(), ModBlocks.ABYSS_TENDRIL_BLOOM.get().defaultBlockState(), 2);

        // The bloom to the east sets EAST. The stone to the west leaves WEST false.
        BlockState connected = AbyssTendrilBlock.getStateWithConnections(level, root, level.getBlockState(root));
        assertTrue(connected.getValue(AbyssTendrilBlock.EAST));
        assertFalse(connected.getValue(AbyssTendrilBlock.WEST));
        assertTrue(ModBlocks.ABYSS_TENDRIL_BLOOM.get().defaultBlockState().canSurvive(level, root.east()));
        // An unchanged neighbourhood gives back the very same state.
        assertTrue(AbyssTendrilBlock.getStateWithConnections(level, root, connected) == connected);
    }

    @Test
    void ancientTreeFruitHangsOnlyFromWorldroot() {
        // The log and the leaves stand 5 blocks apart, so each check sees only one possible
        // support.
        BlockPos log = new BlockPos(0, 70, 0);
        BlockPos leaves = new BlockPos(5, 70, 0);
        level.setBlock(log, ModBlocks.WORLDROOT_LOG.get().defaultBlockState(), 3);
        level.setBlock(leaves, ModBlocks.WORLDROOT_LEAVES.get().defaultBlockState(), 3);
        BlockState fruit = ModBlocks.ANCIENT_TREE_FRUIT.get().defaultBlockState();

        // Beside the log, only the facing that matches the log's side survives: EAST does at
        // log.east(), WEST does not.
        assertTrue(fruit.setValue(AncientTreeFruitBlock.FACING, Direction.EAST).canSurvive(level, log.east()));
        assertFalse(fruit.setValue(AncientTreeFruitBlock.FACING, Direction.WEST).canSurvive(level, log.east()));
        // Under the leaves, FACING DOWN survives. Beside them, EAST does not, so leaves hold the
        // fruit only from above.
        assertTrue(fruit.setValue(AncientTreeFruitBlock.FACING, Direction.DOWN).canSurvive(level, leaves.below()));
        assertFalse(fruit.setValue(AncientTreeFruitBlock.FACING, Direction.EAST).canSurvive(level, leaves.east()));
        level.setBlock(new BlockPos(10, 70, 0), Blocks.STONE.defaultBlockState(), 3);
        // Stone above the spot does not hold it either, so the support must be worldroot.
        assertFalse(fruit.setValue(AncientTreeFruitBlock.FACING, Direction.DOWN).canSurvive(level, new BlockPos(10, 69, 0)));

        // Taking the log away drops the fruit hanging on it.
        level.setBlock(log.east(), fruit.setValue(AncientTreeFruitBlock.FACING, Direction.EAST), 3);
        // Flag 3 updates the neighbours, which makes the fruit check its support and break.
        level.setBlock(log, Blocks.AIR.defaultBlockState(), 3);
        assertTrue(level.getBlockState(log.east()).isAir());
    }

    @Test
    void lensOnACompleteArraySummonsTheStargazer() {
        // The summoning is done in the astral dimension, fetched from the same server.
        ServerLevel astral = server.getLevel(ModDimensions.ASTRAL_KEY);
        BlockPos core = new BlockPos(0, 80, 0);
        astral.setBlock(core, ModBlocks.STARGAZER_OBSERVATION_CORE.get().defaultBlockState(), 3);
        // A sea lantern under the core and at distance 4 and at distance 9, one block up, in each
        // horizontal direction.
        astral.setBlock(core.below(), Blocks.SEA_LANTERN.defaultBlockState(), 3);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            astral.setBlock(core.relative(direction, 4), Blocks.SEA_LANTERN.defaultBlockState(), 3);
            astral.setBlock(core.relative(direction, 9).above(), Blocks.SEA_LANTERN.defaultBlockState(), 3);
        }
        ServerPlayer player = player(astral, 0.5, 81, 3.5);
        // Two lenses, so one use leaves a count of 1 instead of an empty stack and the consumption
        // is visible.
        ItemStack lens = new ItemStack(ModItems.STAR_ABYSS_LENS.get(), 2);

        // Without the four diagonal anchors nothing is summoned and the lens is kept.
        player.gameMode.useItemOn(player, astral, lens, InteractionHand.MAIN_HAND, hit(core));
        assertEquals(2, lens.getCount());

        // Amethyst at the four diagonal offsets of 6 on x and z completes the array.
        for (int[] d : new int[][] {{6, 6}, {6, -6}, {-6, 6}, {-6, -6}}) {
            astral.setBlock(core.offset(d[0], 0, d[1]), Blocks.AMETHYST_BLOCK.defaultBlockState(), 3);
        }
        player.gameMode.useItemOn(player, astral, lens, InteractionHand.MAIN_HAND, hit(core));
        assertEquals(1, lens.getCount());
        // Exactly one Stargazer within 16 blocks of the core.
        assertEquals(1, astral.getEntitiesOfClass(Stargazer.class, new AABB(core).inflate(16)).size());
    }

    /**
     * Builds a full five-layer iron pyramid: layer n is the (2n+1) × (2n+1) square n blocks below
     * the beacon, from 3×3 up to 11×11. It then loads speed as the primary effect, places a player
     * 3 blocks south and activates the beacon with a keystone that must be consumed.
     */
    private ServerPlayer activateAstralBeacon(BlockPos beacon) {
        for (int layer = 1; layer <= 5; layer++) {
            for (int x = -layer; x <= layer; x++) {
                for (int z = -layer; z <= layer; z++) {
                    level.setBlock(beacon.offset(x, -layer, z), Blocks.IRON_BLOCK.defaultBlockState(), 3);
                }
            }
        }
        level.setBlock(beacon, Blocks.BEACON.defaultBlockState(), 3);
        CompoundTag effects = new CompoundTag();
        // The primary effect is loaded into the block entity's data, so the tests can check that
        // it survives the conversion back to a beacon.
        effects.putString("primary_effect", "minecraft:speed");
        level.getBlockEntity(beacon).loadCustomOnly(effects, level.registryAccess());
        ServerPlayer player = player(level, beacon.getX() + 0.5, beacon.getY() + 1, beacon.getZ() + 3.5);
        ItemStack keystone = new ItemStack(ModItems.ASTRAL_KEYSTONE.get());
        assertTrue(AstralBeaconActivation.tryActivate(level, beacon, player, keystone));
        assertTrue(keystone.isEmpty());
        return player;
    }

    @Test
    void astralBeaconKeepsItsPortalGivesEffectsAndRevertsWhenTheBaseBreaks() {
        BlockPos beacon = new BlockPos(0, 70, 0);
        ServerPlayer player = activateAstralBeacon(beacon);
        // The first position the shape utility gives is a portal block around this beacon.
        BlockPos portal = AstralPortalShapeUtil.getBeaconPortalPositions(beacon).iterator().next();
        assertTrue(level.getBlockState(beacon).is(ModBlocks.ASTRAL_BEACON.get()));
        // The portal block is removed so the test can check that the active beacon puts it back.
        level.setBlock(portal, Blocks.AIR.defaultBlockState(), 3);

        // Within 20 ticks the portal is back and the nearby player has speed from the beacon.
        tick(level, 20);

        assertTrue(level.getBlockState(portal).is(ModBlocks.ASTRAL_PORTAL.get()));
        assertNotNull(player.getEffect(MobEffects.MOVEMENT_SPEED));

        // The corner (5, -5, 5) belongs to the bottom layer. Losing one block of the base is
        // enough to revert the beacon within a tick.
        level.setBlock(beacon.offset(5, -5, 5), Blocks.AIR.defaultBlockState(), 3);
        tick(level, 1);

        assertTrue(level.getBlockState(beacon).is(Blocks.BEACON));
        assertEquals(MobEffects.MOVEMENT_SPEED, ((BeaconBlockEntity) level.getBlockEntity(beacon)).getPrimaryPower());
        assertFalse(level.getBlockState(portal).is(ModBlocks.ASTRAL_PORTAL.get()));
        // The reverted beacon drops its keystone within 2 blocks.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(beacon).inflate(2)).stream()
                .anyMatch(item -> item.getItem().is(ModItems.ASTRAL_KEYSTONE.get())));
    }

    @Test
    void removingTheAstralBeaconPutsTheBeaconBack() {
        BlockPos beacon = new BlockPos(0, 70, 0);
        activateAstralBeacon(beacon);

        // Destroyed with drops on, no breaking entity and an update depth of 512.
        level.destroyBlock(beacon, true, null, 512);

        // The spot holds a plain beacon again, with its block entity and its speed primary effect.
        assertTrue(level.getBlockState(beacon).is(Blocks.BEACON));
        assertInstanceOf(BeaconBlockEntity.class, level.getBlockEntity(beacon));
        assertEquals(MobEffects.MOVEMENT_SPEED, ((BeaconBlockEntity) level.getBlockEntity(beacon)).getPrimaryPower());
    }

    @Test
    void astralPortalBlockSendsAPlayerToTheAstralDimension() {
        BlockPos beacon = new BlockPos(0, 70, 0);
        activateAstralBeacon(beacon);
        BlockPos portal = AstralPortalShapeUtil.getBeaconPortalPositions(beacon).iterator().next();
        // The traveller starts inside the portal block.
        ServerPlayer traveler = player(level, portal.getX() + 0.5, portal.getY(), portal.getZ() + 0.5);

        // One tick is enough for the portal to move the player to the astral dimension.
        tick(level, 1);

        assertEquals(ModDimensions.ASTRAL_KEY, traveler.level().dimension());
    }

    @Test
    void ancientPortalBlockSendsAPlayerToTheAncientUniverse() {
        // Building the pair places ancient portal blocks. The first one found in the level is used
        // as the traveller's spot.
        AncientPortalManager.createOrRebuildPortalPair(level, new BlockPos(0, 70, 0), Direction.SOUTH);
        BlockPos portal = level.getAllBlocks().entrySet().stream()
                .filter(entry -> entry.getValue().is(ModBlocks.ANCIENT_PORTAL.get()))
                .map(Map.Entry::getKey).findFirst().orElseThrow();
        ServerPlayer traveler = player(level, portal.getX() + 0.5, portal.getY(), portal.getZ() + 0.5);

        tick(level, 1);

        assertEquals(ModDimensions.ANCIENT_UNIVERSE_KEY, traveler.level().dimension());
    }

    @Test
    void placedCosmicCubeOpensTheUsersStorage() {
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, ModBlocks.COSMIC_CUBE.get().defaultBlockState(), 3);
        ServerPlayer player = player(level, 0.5, 65, 2.5);

        // Used with an empty hand, the placed cube opens its menu for this player.
        level.getBlockState(pos).useWithoutItem(level, player, hit(pos));

        assertInstanceOf(CosmicCubeMenu.class, player.containerMenu);
    }

    @Test
    void miningTntPrimesWithThePlacersFilter() {
        BlockPos pos = new BlockPos(0, 64, 0);
        ServerPlayer placer = player(level, 0.5, 65, 3.5);
        // Placer and igniter are different players, so the test can tell whose filter the primed
        // TNT takes.
        ServerPlayer igniter = player(level, 3.5, 65, 0.5);
        // The placer filters dirt as well; the igniter keeps the defaults (stone, deepslate).
        MiningTntFilterSavedData.get(level).addBlock(placer.getUUID(), ResourceLocation.withDefaultNamespace("dirt"));
        level.setBlock(pos, ModBlocks.MINING_TNT.get().defaultBlockState(), 3);
        // setPlacedBy is called directly to record the placer on the placed block.
        ModBlocks.MINING_TNT.get().setPlacedBy(level, pos, level.getBlockState(pos), placer, ItemStack.EMPTY);
        // A 5×5 floor four blocks deep: dirt at y 63 with cobblestone below, so the blast meets
        // both.
        for (BlockPos floor : BlockPos.betweenClosed(-2, 60, -2, 2, 63, 2)) {
            level.setBlock(floor, (floor.getY() == 63 ? Blocks.DIRT : Blocks.COBBLESTONE).defaultBlockState(), 3);
        }

        igniter.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FLINT_AND_STEEL));
        // Flint and steel lights it, which turns the block into a primed entity.
        igniter.gameMode.useItemOn(igniter, level, igniter.getMainHandItem(), InteractionHand.MAIN_HAND, hit(pos));

        assertTrue(level.getBlockState(pos).isAir());
        MiningTntEntity tnt = level.getEntitiesOfClass(MiningTntEntity.class, new AABB(pos).inflate(1)).get(0);
        // The filter owner is the placer, not the igniter.
        assertEquals(placer.getUUID(), tnt.getFilterOwnerId());
        // It lands on the floor and explodes there.
        tick(level, 80);

        assertTrue(tnt.isRemoved());
        // y 62 is air after the blast, so it reached below the dirt layer.
        assertTrue(level.getBlockState(new BlockPos(0, 62, 0)).isAir());
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(16));
        assertTrue(drops.stream().anyMatch(item -> item.getItem().is(Items.COBBLESTONE)));
        // Dirt, which is in the placer's filter, yields no item, while cobblestone, in neither
        // list, does.
        assertFalse(drops.stream().anyMatch(item -> item.getItem().is(Items.DIRT)));
    }

    @Test
    void anAbyssCrystalClusterDropsOnlyToAnAncientMetalTool() {
        // A player from TestWorld, not from the local helper, who breaks blocks through gameMode.
        ServerPlayer player = TestWorld.player(server);
        BlockPos stone = new BlockPos(3, 64, 0);
        BlockPos cluster = stone.above();
        BlockState clusterState = ModBlocks.ABYSS_CRYSTAL_CLUSTER.get().defaultBlockState();
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(cluster, clusterState, 3);
        // Its stone mined away, the cluster breaks off and drops nothing.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.NETHERITE_PICKAXE));
        // Mining the supporting stone removes the cluster above it, and none of the items around
        // it is the cluster.
        assertTrue(player.gameMode.destroyBlock(stone));
        assertTrue(level.getBlockState(cluster).isAir());
        AABB around = new AABB(cluster).inflate(3);
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, around).stream().noneMatch(drop -> drop.getItem().is(clusterState.getBlock().asItem())));

        // Stone and cluster are put back for the second case.
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(cluster, clusterState, 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ANCIENT_METAL_PICKAXE.get()));
        // Mined directly with an ancient metal pickaxe, the cluster drops itself.
        assertTrue(player.gameMode.destroyBlock(cluster));
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, around).stream().anyMatch(drop -> drop.getItem().is(clusterState.getBlock().asItem())));
    }

    @Test
    void aMiningTntPadBuiltWhereNobodyHasBeenOutlastsItsChunksGenerationAndBlasts() {
        // Built before anyone comes near: the chunk generates first, so its terrain goes under the pad, not over it.
        BlockPos pos = new BlockPos(400, 64, 400);
        // The pad and the TNT are placed at x 400 and z 400 before any player has been near.
        for (BlockPos floor : BlockPos.betweenClosed(398, 60, 398, 402, 63, 402)) level.setBlock(floor, Blocks.COBBLESTONE.defaultBlockState(), 3);
        level.setBlock(pos, ModBlocks.MINING_TNT.get().defaultBlockState(), 3);
        ServerPlayer igniter = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "tester"));
        igniter.moveTo(403.5, 64, 400.5);
        // Joining through the player list brings a player near the pad.
        server.getPlayerList().placeNewPlayer(igniter);

        // After the player arrives, the cobblestone at y 61 is still there, so generation did not
        // overwrite the pad.
        assertTrue(level.getBlockState(new BlockPos(400, 61, 400)).is(Blocks.COBBLESTONE));
        // A far position nobody visited still reads as generated stone.
        assertTrue(level.getBlockState(new BlockPos(-400, 40, -400)).is(Blocks.STONE), "unvisited terrain reads as generated");
        igniter.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FLINT_AND_STEEL));
        igniter.gameMode.useItemOn(igniter, level, igniter.getMainHandItem(), InteractionHand.MAIN_HAND, hit(pos));
        tick(level, 80);

        // After 80 ticks the blast has cleared y 62, and cobblestone from the pad lies among the
        // drops.
        assertTrue(level.getBlockState(new BlockPos(400, 62, 400)).isAir());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(16)).stream().anyMatch(item -> item.getItem().is(Items.COBBLESTONE)));
    }
}

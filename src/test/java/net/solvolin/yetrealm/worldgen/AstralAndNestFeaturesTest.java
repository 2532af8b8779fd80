package net.solvolin.yetrealm.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.Set;
import java.util.UUID;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.solvolin.yetrealm.advancement.YetrealmAdvancements;
import net.solvolin.yetrealm.block.ModBlocks.ModBlocks;
import net.solvolin.yetrealm.entity.custom.AncientDragon;
import net.solvolin.yetrealm.util.AstralPortalShapeUtil;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.solvolin.yetrealm.worldgen.feature.AstralMinorStructureFeature;
import org.junit.jupiter.api.Test;

/**
 * Rare sites the host's decoration step builds as their chunks load: the Astral Realm's black hole, a sky island's giant
 * nest, and the nest's saved template in its place.
 */
class AstralAndNestFeaturesTest {
    /**
     * In the seed-0 Astral Realm the nearest black hole is centred at (1875, 314, -737), in chunk (117, -47); its return
     * portal reaches into chunk (117, -46). Stepping into it sends a player to the overworld, with the advancement.
     */
    @Test
    void aBlackHoleHoldsAReturnPortalToTheOverworld() {
        ServerLevel astral = TestTerrain.level(ModDimensions.ASTRAL_KEY, 0L);
        AstralMinorStructureFeature.AstralSpecialSite site = AstralMinorStructureFeature.findNearestSpecialSite(astral, BlockPos.ZERO, 24, false, true);
        assertEquals(new BlockPos(1875, 314, -737), site.center());
        astral.getChunk(117, -47);
        astral.getChunk(117, -46);
        Set<BlockPos> portal = AstralPortalShapeUtil.getBlackHolePortalPositions(site.center(), site.seed());
        assertFalse(portal.isEmpty());
        portal.forEach(pos -> assertTrue(astral.getBlockState(pos).is(ModBlocks.ASTRAL_PORTAL.get()), pos.toString()));

        ServerPlayer player = new ServerPlayer(astral.getServer(), astral, new GameProfile(UUID.randomUUID(), "traveller"));
        player.moveTo(Vec3.atBottomCenterOf(site.center()));
        astral.addFreshEntity(player);
        astral.getServer().addPlayer(player);
        astral.getServer().tickServer(() -> true);
        assertSame(astral.getServer().overworld(), player.level());
        assertTrue(player.getAdvancements().getOrStartProgress(
                astral.getServer().getAdvancements().get(YetrealmAdvancements.RETURN_FROM_BLACK_HOLE)).isDone());
    }

    /**
     * In the seed-0 Ancient Universe the sky-island cell (-4, -2) holds a giant nest opening south, centred at
     * (-892, -348); chunk (-56, -22) holds its guardian's spawn column and a half of its near treasure chest pair.
     */
    @Test
    void aGiantNestIsGuardedByItsDragonAndHoldsTreasureChests() {
        ServerLevel level = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 0L);
        ChunkPos chunk = new ChunkPos(-56, -22);
        level.getChunk(chunk.x, chunk.z);
        AncientDragon guardian = StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(AncientDragon.class::isInstance).map(AncientDragon.class::cast).findFirst().orElseThrow();
        assertTrue(guardian.isNestGuardian());
        assertTrue(guardian.isNestAnchorNear(new BlockPos(-892, guardian.getBlockY(), -348), 1.0));
        ChestBlockEntity chest = TestTerrain.blocks(level, chunk).keySet().stream().map(level::getBlockEntity)
                .filter(ChestBlockEntity.class::isInstance).map(ChestBlockEntity.class::cast).findFirst().orElseThrow();
        assertEquals("yetrealm:chests/dragon_nest_treasure", chest.getLootTable().location().toString());
        LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, Vec3.ZERO).create(LootContextParamSets.CHEST);
        assertFalse(level.getServer().reloadableRegistries().getLootTable(chest.getLootTable()).getRandomItems(params).isEmpty());
    }

    /**
     * With a template saved for yetrealm:sky_giant_nest (its bounds reach 96 out and 64 down from the anchor), the same
     * nest's chunk (-56, -22) takes the template's block at the anchor (-892, 266, -344) in place of the built nest.
     */
    @Test
    void aSavedTemplateTakesTheGiantNestsPlace() {
        ServerLevel level = TestTerrain.level(ModDimensions.ANCIENT_UNIVERSE_KEY, 0L);
        ServerLevel overworld = level.getServer().overworld();
        overworld.setBlock(new BlockPos(96, 314, 96), Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
        level.getServer().getStructureManager().getOrCreate(ResourceLocation.fromNamespaceAndPath("yetrealm", "editable/sky_giant_nest"))
                .fillFromWorld(overworld, new BlockPos(0, 250, 0), new Vec3i(97, 65, 97), false, Blocks.AIR);
        level.getChunk(-56, -22);
        assertTrue(level.getBlockState(new BlockPos(-892, 266, -344)).is(Blocks.OBSIDIAN));
        assertFalse(StreamSupport.stream(level.getAllEntities().spliterator(), false).anyMatch(AncientDragon.class::isInstance));
    }
}

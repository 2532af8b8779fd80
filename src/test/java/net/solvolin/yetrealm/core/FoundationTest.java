/*
 * Three checks on servers started through TestWorld. Common setup raised the MAX_HEALTH cap, a
 * newly joined player stands on solid ground in air, and YetrealmAdvancements.grant completes only
 * the advancement it names.
 */
package net.solvolin.yetrealm.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.solvolin.yetrealm.advancement.YetrealmAdvancements;
import org.junit.jupiter.api.Test;

/** Setup work (attribute caps), the spawn new players join at, and the advancements granted from code. */
class FoundationTest {
    @Test
    void commonSetupRaisesTheAttributeCaps() {
        // The server is started only so that common setup runs; the raised cap is then read
        // straight from the attribute.
        TestWorld.server();
        assertEquals(100000.0, ((RangedAttribute) Attributes.MAX_HEALTH.value()).getMaxValue());
    }

    @Test
    void aNewPlayerJoinsStandingOnTheGround() {
        ServerPlayer player = TestWorld.player(TestWorld.server());
        BlockPos feet = player.blockPosition();
        // The player's Y equals its block's Y, so the feet rest exactly on top of the block below,
        // neither sinking nor floating.
        assertEquals(feet.getY(), player.getY());
        assertTrue(player.level().getBlockState(feet).isAir());
        assertTrue(player.level().getBlockState(feet.below()).blocksMotion());
    }

    @Test
    void advancementsGrantedFromCodeComplete() {
        MinecraftServer server = TestWorld.server();
        ServerPlayer player = TestWorld.player(server);
        AdvancementHolder beacon = server.getAdvancements().get(YetrealmAdvancements.ACTIVATE_ASTRAL_BEACON);
        assertFalse(player.getAdvancements().getOrStartProgress(beacon).isDone());

        YetrealmAdvancements.grant(player, YetrealmAdvancements.ACTIVATE_ASTRAL_BEACON);
        assertTrue(player.getAdvancements().getOrStartProgress(beacon).isDone());
        // Granting one advancement must leave the other yetrealm advancements incomplete.
        assertFalse(player.getAdvancements().getOrStartProgress(
                server.getAdvancements().get(YetrealmAdvancements.ACTIVATE_ANCIENT_PORTAL)).isDone());
        // An id no data pack defines is ignored.
        YetrealmAdvancements.grant(player, ResourceLocation.fromNamespaceAndPath("yetrealm", "missing"));
    }
}

/*
 * Checks the mixin setup from three sides: the JSON config must name the plugin and list each
 * common and client mixin, each listed class must load, and the plugin must accept or refuse
 * mixins as the compatibility modes decide. It then calls the helper methods that the mixins
 * delegate to, such as the trident model check, the seated render check, the true-experience anvil
 * charge, the Divinity duration scaling and the boss effect refusal. This lets their results be
 * checked without running a game client. A server player from TestPlayers provides the level and
 * the Curios inventory for the gameplay checks.
 */
package net.solvolin.yetrealm.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.solvolin.yetrealm.client.renderer.SittingPoseRendering;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.custom.DivinityAmuletItem;
import net.solvolin.yetrealm.mixin.YetrealmMixinPlugin;
import net.solvolin.yetrealm.util.TrueExperienceCostUtil;
import top.theillusivec4.curios.api.CuriosApi;
import org.junit.jupiter.api.Test;

/** The mixin config names the plugin and lists the mixins; the plugin decides by the compat modes. */
class YetrealmMixinPluginTest {
    /**
     * The trailing dot lets a listed simple name such as "client.AnvilScreenTooExpensiveMixin" be
     * joined straight into a full class name under the config's package.
     */
    private static final String PKG = "net.solvolin.yetrealm.mixin.";

    @Test
    void configListsEveryMixinUnderThePlugin() throws Exception {
        JsonObject config;
        // The config is read from the root of the test classpath, and try-with-resources closes
        // the reader before the assertions run.
        try (var in = new InputStreamReader(getClass().getResourceAsStream("/yetrealm.mixins.json"))) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        assertEquals("net.solvolin.yetrealm.mixin", config.get("package").getAsString());
        assertEquals(YetrealmMixinPlugin.class.getName(), config.get("plugin").getAsString());
        // The array is turned back into JSON text, and each name is searched for with its quotes.
        // A name therefore matches only a whole array element, never the prefix of a longer mixin
        // name.
        String common = config.getAsJsonArray("mixins").toString();
        for (String name : new String[] {"TrueXpAnvilMenuMixin", "TrueXpEnchantmentMenuMixin", "LivingEntityFoodDiminishingReturnsMixin", "PlayerFoodDiminishingReturnsMixin",
                "LivingEntityDebuffDurationMixin", "LivingEntityFrozenDamageFeedbackMixin", "ServerLevelFrozenDamageFeedbackMixin"}) {
            assertTrue(common.contains("\"" + name + "\""), name);
            // Class.forName throws when the class cannot be found, so a listed but absent mixin
            // fails here through the exception; the non-null assertion itself always holds.
            assertTrue(Class.forName(PKG + name) != null);
        }
        String client = config.getAsJsonArray("client").toString();
        // Client mixins carry the "client." sub-package in their config entries, so the same
        // prefix join resolves them.
        for (String name : new String[] {"client.AnvilScreenTooExpensiveMixin", "client.DeepAbyssTridentItemRendererMixin", "client.LivingEntityRendererSittingPoseMixin"}) {
            assertTrue(client.contains("\"" + name + "\""), name);
            assertTrue(Class.forName(PKG + name) != null);
        }
    }

    @Test
    void pluginAppliesOptionalMixinsAndSkipsIrisAndContestedTrueXp() {
        YetrealmMixinPlugin plugin = new YetrealmMixinPlugin();
        // onLoad receives the mixin package before any shouldApplyMixin query is made.
        plugin.onLoad("net.solvolin.yetrealm.mixin");
        // Default (AUTO) modes: optional mixins apply.
        assertTrue(plugin.shouldApplyMixin("net.minecraft.world.entity.LivingEntity", PKG + "LivingEntityDebuffDurationMixin"));
        assertTrue(plugin.shouldApplyMixin("net.minecraft.world.entity.LivingEntity", PKG + "LivingEntityFoodDiminishingReturnsMixin"));
        assertTrue(plugin.shouldApplyMixin("net.minecraft.client.renderer.entity.ItemRenderer", PKG + "client.DeepAbyssTridentItemRendererMixin"));
        assertTrue(plugin.shouldApplyMixin("net.minecraft.client.renderer.entity.LivingEntityRenderer", PKG + "client.LivingEntityRendererSittingPoseMixin"));
        // Iris needs the shader mod loaded.
        assertFalse(plugin.shouldApplyMixin("net.irisshaders.iris.uniforms.IdMapUniforms$HeldItemSupplier", PKG + "iris.IrisHeldItemSupplierMixin"));
        // True experience applies until another config targets the same menu.
        assertTrue(plugin.shouldApplyMixin("net.minecraft.world.inventory.AnvilMenu", PKG + "TrueXpAnvilMenuMixin"));
        // In the Mixin plugin API the second set holds targets claimed by other mixin configs.
        // Listing AnvilMenu there makes the anvil a contested target.
        plugin.acceptTargets(Set.of(), Set.of("net.minecraft.world.inventory.AnvilMenu"));
        assertFalse(plugin.shouldApplyMixin("net.minecraft.world.inventory.AnvilMenu", PKG + "TrueXpAnvilMenuMixin"));
        // The contest is decided per target class: EnchantmentMenu is not in the other configs'
        // set, so its true-experience mixin still applies.
        assertTrue(plugin.shouldApplyMixin("net.minecraft.world.inventory.EnchantmentMenu", PKG + "TrueXpEnchantmentMenuMixin"));
    }

    @Test
    void clientMixinsTakeTheTridentsHeldModelAndSeatTheSittingPose() {
        // The player is needed only for a level to create the goblin in.
        var level = TestPlayers.create().level();
        // DeepAbyssTridentItemRendererMixin: ItemRenderer's trident checks count the Deep Abyss Trident, and only for the trident.
        ItemStack deepAbyss = new ItemStack(ModItems.DEEP_ABYSS_TRIDENT.get());
        // Both conditions must hold: the stack must be the Deep Abyss Trident and the item it is
        // compared against must be the vanilla trident. A shield on either side gives false.
        assertTrue(net.solvolin.yetrealm.client.DeepAbyssTridentClientExtensions.usesTridentModel(deepAbyss, Items.TRIDENT));
        assertFalse(net.solvolin.yetrealm.client.DeepAbyssTridentClientExtensions.usesTridentModel(deepAbyss, Items.SHIELD));
        assertFalse(net.solvolin.yetrealm.client.DeepAbyssTridentClientExtensions.usesTridentModel(new ItemStack(Items.SHIELD), Items.TRIDENT));

        // LivingEntityRendererSittingPoseMixin: a mob in Pose.SITTING is drawn seated like a rider.
        var goblin = net.solvolin.yetrealm.entity.ModEntities.CAVE_GOBLIN.get().create(level);
        // A freshly created goblin is in its default pose and is not drawn seated; only after its
        // pose becomes SITTING does the check pass.
        assertFalse(SittingPoseRendering.rendersSeated(goblin, false));
        goblin.setPose(Pose.SITTING);
        assertTrue(SittingPoseRendering.rendersSeated(goblin, false));
    }

    @Test
    void mixinsHandAnvilCostsInPointsAndDivinityEffectDurations() {
        // TrueXpAnvilMenuMixin: a 5-level repair costs the points of levels 1..5 (55), not five top levels.
        ServerPlayer player = TestPlayers.create();
        player.giveExperienceLevels(30);
        // The delta is negative because a repair lowers levels. 55 points is 7+9+11+13+15, the
        // cost of climbing from level 0 to level 5. Taking it from 30 full levels leaves the
        // player at level 29 with part of the bar, not at level 25.
        TrueExperienceCostUtil.chargeAnvilLevelDelta(player, -5);
        // (The bar is a float, so one point may round away.)
        assertEquals(29, player.experienceLevel);
        // The one-point tolerance covers the float progress bar losing a point when it is turned
        // back into a point total.
        assertEquals(TrueExperienceCostUtil.totalExperienceForLevel(30) - 55, TrueExperienceCostUtil.currentExperience(player), 1.0D);

        // LivingEntityDebuffDurationMixin: with Divinity in the charm slot, harmful effects last a quarter, beneficial four times.
        MobEffectInstance poison = new MobEffectInstance(MobEffects.POISON, 400);
        // With no curio equipped the 400-tick poison is returned unchanged.
        assertEquals(400, DivinityAmuletItem.adjustIncomingEffectDuration(player, poison).getDuration());
        // The amulet goes into the first charm slot. orElseThrow fails the check if the player has
        // no Curios inventory.
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("charm", 0, new ItemStack(ModItems.DIVINITY.get()));
        // Harmful effects are quartered: 400 / 4 = 100 ticks.
        assertEquals(100, DivinityAmuletItem.adjustIncomingEffectDuration(player, poison).getDuration());
        // Beneficial effects are multiplied: 600 × 4 = 2400 ticks.
        assertEquals(2400, DivinityAmuletItem.adjustIncomingEffectDuration(player, new MobEffectInstance(MobEffects.REGENERATION, 600)).getDuration());

        // The same mixin's canBeAffected hook: Yetrealm bosses refuse harmful effects only.
        var queen = net.solvolin.yetrealm.entity.ModEntities.ICE_QUEEN.get().create(player.level());
        // The Ice Queen refuses poison but accepts regeneration. The player, who is not a Yetrealm
        // boss, accepts poison.
        assertTrue(net.solvolin.yetrealm.entity.YetrealmBossEffectImmunity.shouldRejectIncomingEffect(queen, poison));
        assertFalse(net.solvolin.yetrealm.entity.YetrealmBossEffectImmunity.shouldRejectIncomingEffect(queen, new MobEffectInstance(MobEffects.REGENERATION, 600)));
        assertFalse(net.solvolin.yetrealm.entity.YetrealmBossEffectImmunity.shouldRejectIncomingEffect(player, poison));
    }
}

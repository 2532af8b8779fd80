package net.solvolin.yetrealm.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.util.Set;
import net.solvolin.yetrealm.mixin.YetrealmMixinPlugin;
import org.junit.jupiter.api.Test;

/** The mixin config names the plugin and lists the mixins; the plugin decides by the compat modes. */
class YetrealmMixinPluginTest {
    private static final String PKG = "net.solvolin.yetrealm.mixin.";

    @Test
    void configListsEveryMixinUnderThePlugin() throws Exception {
        JsonObject config;
        try (var in = new InputStreamReader(getClass().getResourceAsStream("/yetrealm.mixins.json"))) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        assertEquals("net.solvolin.yetrealm.mixin", config.get("package").getAsString());
        assertEquals(YetrealmMixinPlugin.class.getName(), config.get("plugin").getAsString());
        String common = config.getAsJsonArray("mixins").toString();
        for (String name : new String[] {"TrueXpAnvilMenuMixin", "TrueXpEnchantmentMenuMixin", "LivingEntityFoodDiminishingReturnsMixin",
                "LivingEntityDebuffDurationMixin", "LivingEntityFrozenDamageFeedbackMixin", "ServerLevelFrozenDamageFeedbackMixin"}) {
            assertTrue(common.contains("\"" + name + "\""), name);
            assertTrue(Class.forName(PKG + name) != null);
        }
    }

    @Test
    void pluginAppliesOptionalMixinsAndSkipsIrisAndContestedTrueXp() {
        YetrealmMixinPlugin plugin = new YetrealmMixinPlugin();
        plugin.onLoad("net.solvolin.yetrealm.mixin");
        // Default (AUTO) modes: optional mixins apply.
        assertTrue(plugin.shouldApplyMixin("net.minecraft.world.entity.LivingEntity", PKG + "LivingEntityDebuffDurationMixin"));
        assertTrue(plugin.shouldApplyMixin("net.minecraft.world.entity.LivingEntity", PKG + "LivingEntityFoodDiminishingReturnsMixin"));
        // Iris needs the shader mod loaded.
        assertFalse(plugin.shouldApplyMixin("net.irisshaders.iris.uniforms.IdMapUniforms$HeldItemSupplier", PKG + "iris.IrisHeldItemSupplierMixin"));
        // True experience applies until another config targets the same menu.
        assertTrue(plugin.shouldApplyMixin("net.minecraft.world.inventory.AnvilMenu", PKG + "TrueXpAnvilMenuMixin"));
        plugin.acceptTargets(Set.of(), Set.of("net.minecraft.world.inventory.AnvilMenu"));
        assertFalse(plugin.shouldApplyMixin("net.minecraft.world.inventory.AnvilMenu", PKG + "TrueXpAnvilMenuMixin"));
        assertTrue(plugin.shouldApplyMixin("net.minecraft.world.inventory.EnchantmentMenu", PKG + "TrueXpEnchantmentMenuMixin"));
    }
}

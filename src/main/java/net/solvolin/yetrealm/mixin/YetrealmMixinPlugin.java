/*
 * Decides, per mixin class, whether Mixin applies it, using config modes read through
 * EarlyCompatConfig and the mods the loader lists. onLoad records once whether any known
 * conflicting mod is present and whether an iris or oculus mod is present. acceptTargets stores
 * the classes that other mixin configs target. shouldApplyMixin then sends each mixin, according
 * to the set that names it, to the matching check, and mixins named in no set always apply.
 */
package net.solvolin.yetrealm.mixin;

import java.util.List;
import java.util.Set;

import net.solvolin.yetrealm.compat.CompatMode;
import net.solvolin.yetrealm.compat.EarlyCompatConfig;
import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class YetrealmMixinPlugin implements IMixinConfigPlugin {

    /**
     * Mixins gated by trueExperienceMode; on its automatic path they are refused when a conflict
     * mod is loaded or another config targets the same class.
     */
    private static final Set<String> TRUE_XP_MIXINS = Set.of(
            "net.solvolin.yetrealm.mixin.TrueXpAnvilMenuMixin",
            "net.solvolin.yetrealm.mixin.TrueXpEnchantmentMenuMixin",
            "net.solvolin.yetrealm.mixin.client.AnvilScreenTooExpensiveMixin"
    );

    /**
     * Only these targets are checked against other configs' targets; a TRUE_XP mixin aimed at any
     * other class skips that check.
     */
    private static final Set<String> TRUE_XP_TARGETS = Set.of(
            "net.minecraft.world.inventory.AnvilMenu",
            "net.minecraft.world.inventory.EnchantmentMenu",
            "net.minecraft.client.gui.screens.inventory.AnvilScreen"
    );

    /**
     * isModLoaded matches mod ids exactly, which is why both spellings of some ids are listed.
     */
    private static final Set<String> TRUE_XP_CONFLICT_MODS = Set.of(
            "apothic_enchanting",
            "apotheosis",
            "easy_anvils",
            "easy_magic",
            "enchantinginfuser",
            "enchanting_infuser",
            "universalenchants",
            "universal_enchants"
    );

    private static final Set<String> IRIS_MIXINS = Set.of(
            "net.solvolin.yetrealm.mixin.iris.IrisHeldItemSupplierMixin"
    );

    private static final Set<String> DEEP_ABYSS_TRIDENT_RENDERER_MIXINS = Set.of(
            "net.solvolin.yetrealm.mixin.client.DeepAbyssTridentItemRendererMixin"
    );

    private static final Set<String> SITTING_POSE_RENDERER_MIXINS = Set.of(
            "net.solvolin.yetrealm.mixin.client.LivingEntityRendererSittingPoseMixin"
    );

    private static final Set<String> FOOD_DIMINISHING_RETURNS_MIXINS = Set.of(
            "net.solvolin.yetrealm.mixin.LivingEntityFoodDiminishingReturnsMixin",
            "net.solvolin.yetrealm.mixin.PlayerFoodDiminishingReturnsMixin"
    );

    private static final Set<String> EFFECT_DURATION_AND_IMMUNITY_MIXINS = Set.of(
            "net.solvolin.yetrealm.mixin.LivingEntityDebuffDurationMixin"
    );

    private static final Set<String> FROZEN_DAMAGE_FEEDBACK_MIXINS = Set.of(
            "net.solvolin.yetrealm.mixin.LivingEntityFrozenDamageFeedbackMixin",
            "net.solvolin.yetrealm.mixin.ServerLevelFrozenDamageFeedbackMixin"
    );

    private boolean knownTrueXpConflictLoaded;
    private boolean irisCompatibleRendererLoaded;
    /**
     * Starts empty, so until acceptTargets runs no other config counts as targeting a class.
     */
    private Set<String> otherTargets = Set.of();

    @Override
    public void onLoad(String mixinPackage) {
        // Computed once at load, so the result reflects only the mod list available at that
        // moment.
        knownTrueXpConflictLoaded = TRUE_XP_CONFLICT_MODS.stream().anyMatch(YetrealmMixinPlugin::isModLoaded);
        irisCompatibleRendererLoaded = isModLoaded("iris") || isModLoaded("oculus");
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // The sets are checked in this order and the first one naming the mixin decides; a mixin
        // in none of them falls through to true.
        if (IRIS_MIXINS.contains(mixinClassName)) {
            return shouldApplyIrisMixin();
        }

        if (TRUE_XP_MIXINS.contains(mixinClassName)) {
            return shouldApplyTrueXpMixin(targetClassName);
        }
        if (DEEP_ABYSS_TRIDENT_RENDERER_MIXINS.contains(mixinClassName)) {
            return isOptionalMixinEnabled("deepAbyssTridentRendererMode");
        }
        if (SITTING_POSE_RENDERER_MIXINS.contains(mixinClassName)) {
            return isOptionalMixinEnabled("sittingPoseRendererMode");
        }
        if (FOOD_DIMINISHING_RETURNS_MIXINS.contains(mixinClassName)) {
            return isOptionalMixinEnabled("foodDiminishingReturnsMode");
        }
        if (EFFECT_DURATION_AND_IMMUNITY_MIXINS.contains(mixinClassName)) {
            return isOptionalMixinEnabled("effectDurationAndImmunityMode");
        }
        if (FROZEN_DAMAGE_FEEDBACK_MIXINS.contains(mixinClassName)) {
            return isOptionalMixinEnabled("frozenDamageFeedbackMode");
        }
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        // Stored as an immutable copy, and a null argument becomes the empty set.
        this.otherTargets = otherTargets == null ? Set.of() : Set.copyOf(otherTargets);
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those listed in the config file.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    private boolean shouldApplyTrueXpMixin(String targetClassName) {
        CompatMode mode = EarlyCompatConfig.getMixinMode("trueExperienceMode");
        if (mode == CompatMode.DISABLED) {
            return false;
        }
        if (mode == CompatMode.ENABLED) {
            return true;
        }
        // Any mode other than DISABLED or ENABLED, null included, auto-detects. For example, if
        // easy_anvils is loaded this returns false for all three mixins. Without conflict mods,
        // TrueXpAnvilMenuMixin is still refused when otherTargets contains
        // net.minecraft.world.inventory.AnvilMenu.
        return !knownTrueXpConflictLoaded && !hasOtherMixinTargetingTrueXpClass(targetClassName);
    }

    private boolean shouldApplyIrisMixin() {
        CompatMode mode = EarlyCompatConfig.getMixinMode("irisCuriosItemLightMode");
        // Even ENABLED cannot force this mixin in, because an iris or oculus mod must also be
        // loaded.
        return mode != CompatMode.DISABLED && irisCompatibleRendererLoaded;
    }

    private static boolean isOptionalMixinEnabled(String key) {
        // Only DISABLED turns these off, so a null mode leaves the mixin applied.
        return EarlyCompatConfig.getMixinMode(key) != CompatMode.DISABLED;
    }

    private boolean hasOtherMixinTargetingTrueXpClass(String targetClassName) {
        if (!TRUE_XP_TARGETS.contains(targetClassName)) {
            return false;
        }
        return otherTargets.contains(targetClassName);
    }

    private static boolean isModLoaded(String modId) {
        try {
            LoadingModList modList = LoadingModList.get();
            // A missing mod list, or any RuntimeException from the loader query, counts as not
            // loaded.
            return modList != null && modList.getModFileById(modId) != null;
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}

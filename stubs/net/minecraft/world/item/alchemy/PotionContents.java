// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Potion of a stack (a registered potion and/or custom effects).
 */
public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor, List<MobEffectInstance> customEffects) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of());

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion), Optional.empty(), List.of());
    }

    public PotionContents withEffectAdded(MobEffectInstance effect) {
        List<MobEffectInstance> effects = new ArrayList<>(this.customEffects);
        effects.add(effect);
        return new PotionContents(this.potion, this.customColor, List.copyOf(effects));
    }

    public boolean hasEffects() {
        return !this.customEffects.isEmpty()
                || this.potion.isPresent() && !this.potion.get().value().getEffects().isEmpty();
    }

    /**
     * Builds a new list on each call, potion effects first, while Minecraft returns the stored
     * lists themselves or a concatenated view of both.
     */
    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>();
        this.potion.ifPresent(holder -> all.addAll(holder.value().getEffects()));
        all.addAll(this.customEffects);
        return all;
    }
}

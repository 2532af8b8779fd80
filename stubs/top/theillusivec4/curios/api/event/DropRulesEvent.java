// Stand-in for Curios API 9 (top.theillusivec4.curios): plain working behaviour, only the members the mod calls.
package top.theillusivec4.curios.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.datafixers.util.Pair;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Posted when a wearer dies, before its curios drop; handlers add drop-rule overrides.
 */
public class DropRulesEvent extends LivingEvent {
    private final ICuriosItemHandler curioHandler;
    private final DamageSource source;
    private final boolean recentlyHit;
    private final List<Pair<Predicate<ItemStack>, ICurio.DropRule>> overrides = new ArrayList<>();

    public DropRulesEvent(LivingEntity entity, ICuriosItemHandler handler, DamageSource source, boolean recentlyHit) {
        super(entity);
        this.curioHandler = handler;
        this.source = source;
        this.recentlyHit = recentlyHit;
    }

    public void addOverride(Predicate<ItemStack> predicate, ICurio.DropRule rule) {
        this.overrides.add(Pair.of(predicate, rule));
    }

    public List<Pair<Predicate<ItemStack>, ICurio.DropRule>> getOverrides() {
        return this.overrides;
    }

    public ICuriosItemHandler getCurioHandler() {
        return this.curioHandler;
    }

    public DamageSource getSource() {
        return this.source;
    }

    public boolean isRecentlyHit() {
        return this.recentlyHit;
    }
}

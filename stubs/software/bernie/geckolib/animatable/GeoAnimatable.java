// Stand-in for GeckoLib 4.5 (software.bernie.geckolib): plain working behaviour, only the members the mod calls.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

/** Anything GeckoLib animates: it registers its controllers and keeps an instance cache. */
public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    default double getTick(Object object) {
        return object instanceof net.minecraft.world.entity.Entity entity ? entity.tickCount : 0.0D;
    }
}

// Stand-in for NeoForge 21.1 (net.neoforged.neoforge): plain event object, only the members the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/** Events about a mob effect on a living entity. */
public abstract class MobEffectEvent extends LivingEvent {
    protected final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity living, MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() {
        return this.effectInstance;
    }

    /** Posted when an effect is about to be added; DO_NOT_APPLY refuses it. */
    public static class Applicable extends MobEffectEvent {
        public enum Result { APPLY, DEFAULT, DO_NOT_APPLY }

        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }

        public Result getResult() { return this.result; }
        public void setResult(Result result) { this.result = result; }

        /** APPLY forces, DO_NOT_APPLY refuses, DEFAULT leaves it to the entity (true here). */
        public boolean getApplicationResult() {
            return this.result != Result.DO_NOT_APPLY;
        }
    }
}

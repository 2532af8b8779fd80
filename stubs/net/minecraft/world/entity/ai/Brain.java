// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.ai;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;

/** A mob's behaviour-based AI; the stand-in's brains run no behaviours. */
public class Brain<E extends LivingEntity> {
    private final List<BehaviorControl<? super E>> running = new ArrayList<>();

    public List<BehaviorControl<? super E>> getRunningBehaviors() {
        return this.running;
    }
}

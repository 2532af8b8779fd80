// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client): plain event object, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod-bus event: binds a dimension type's "effects" id to its sky and fog effects. */
public class RegisterDimensionSpecialEffectsEvent extends Event implements IModBusEvent {
    /**
     * Every effects object registered so far, by effects id (NeoForge keeps them in its DimensionSpecialEffectsManager);
     * a client level takes those of its dimension type's effects id (DimensionSpecialEffects.forType).
     */
    public static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new ConcurrentHashMap<>();

    public void register(ResourceLocation dimensionType, DimensionSpecialEffects effects) {
        EFFECTS.put(dimensionType, effects);
    }
}

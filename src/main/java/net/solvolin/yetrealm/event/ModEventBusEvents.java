/*
 * Adds custom attributes to entity types through the attribute-modification event. The loop gives
 * every type in the event a common set of mod attributes. The starflare sentinel gets fixed base
 * values for hit rate (0.5) and natural health regeneration (1.0), while other types take the
 * attributes' defaults. The player type then also receives player-only mod attributes and vanilla
 * jump strength.
 */
package net.solvolin.yetrealm.event;

import net.solvolin.yetrealm.attribute.ModAttributes;
import net.solvolin.yetrealm.entity.ModEntities;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;

public class ModEventBusEvents {
    public static void modifyEntityAttributes(EntityAttributeModificationEvent event){
        event.getTypes().forEach(entityType -> {
            event.add(entityType, ModAttributes.IS_FROZEN);
            event.add(entityType, ModAttributes.FREEZE_IMMUNITY_TICKS);
            // The two-argument add keeps the attribute's default value, while the three-argument
            // form sets this type's base value.
            if (entityType == ModEntities.STARFLARE_SENTINEL.get()) {
                event.add(entityType, ModAttributes.HIT_RATE, 0.5D);
            } else {
                event.add(entityType, ModAttributes.HIT_RATE);
            }
            event.add(entityType, ModAttributes.HUNGER_CONSUMPTION_MULTIPLIER);
            event.add(entityType, ModAttributes.JUMP_COUNT);
            event.add(entityType, ModAttributes.DAMAGE_IMMUNITY);
            event.add(entityType, ModAttributes.FIRE_DAMAGE_DIVISOR);
            if (entityType == ModEntities.STARFLARE_SENTINEL.get()) {
                event.add(entityType, ModAttributes.NATURAL_HEALTH_REGENERATION, 1.0D);
            } else {
                event.add(entityType, ModAttributes.NATURAL_HEALTH_REGENERATION);
            }
        });

        // These additions target only the player type, on top of whatever the loop above gave it.
        event.add(EntityType.PLAYER, ModAttributes.PICKUP_RANGE_BONUS);
        event.add(EntityType.PLAYER, ModAttributes.ELYTRA_SPEED_BONUS);
        event.add(EntityType.PLAYER, ModAttributes.SPAWN_MULTIPLIER);
        event.add(EntityType.PLAYER, ModAttributes.MAX_HUNGER);
        event.add(EntityType.PLAYER, ModAttributes.EATING_SPEED);
        event.add(EntityType.PLAYER, Attributes.JUMP_STRENGTH);
    }
}

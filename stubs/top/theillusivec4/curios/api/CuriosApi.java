// Stand-in for Curios API 9 (top.theillusivec4.curios): plain working behaviour, only the members the mod calls.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.CuriosInventory;

/**
 * Entry point to the curio inventories. Every living entity has one, made on first access;
 * players start with one slot of each type (two rings), other entities with empty slot types. Each
 * inventory ticks after its wearer's tick, and its curios join the wearer's drops when it dies.
 */
public final class CuriosApi {
    public static final String MODID = "curios";

    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = new WeakHashMap<>();

    static {
        NeoForge.EVENT_BUS.addListener((EntityTickEvent.Post event) -> {
            if (event.getEntity() instanceof LivingEntity living) {
                CuriosInventory inventory;
                synchronized (INVENTORIES) {
                    inventory = INVENTORIES.get(living);
                }
                if (inventory != null) {
                    inventory.tick();
                }
            }
        });
        NeoForge.EVENT_BUS.addListener((LivingDropsEvent event) -> {
            CuriosInventory inventory;
            synchronized (INVENTORIES) {
                inventory = INVENTORIES.get(event.getEntity());
            }
            if (inventory != null) {
                inventory.dropCurios(event.getSource(), event.isRecentlyHit(), event.getDrops());
            }
        });
    }

    private CuriosApi() {
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        synchronized (INVENTORIES) {
            return Optional.of(INVENTORIES.computeIfAbsent(entity, CuriosInventory::new));
        }
    }

    /**
     * The id a worn curio's modifiers are linked to: curios:<slot>/<index>.
     */
    public static ResourceLocation getSlotId(SlotContext slotContext) {
        return ResourceLocation.fromNamespaceAndPath(MODID, slotContext.identifier() + "/" + slotContext.index());
    }
}

// Stand-in for Curios API 9 (top.theillusivec4.curios): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package top.theillusivec4.curios.api.client;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraft.world.item.Item;

/** The curio renderer of each item; the supplier is called once, on first lookup. */
public final class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> SUPPLIERS = new ConcurrentHashMap<>();
    private static final Map<Item, ICurioRenderer> RENDERERS = new ConcurrentHashMap<>();

    private CuriosRendererRegistry() {}

    public static void register(Item item, Supplier<ICurioRenderer> renderer) {
        SUPPLIERS.put(item, renderer);
        RENDERERS.remove(item);
    }

    public static Optional<ICurioRenderer> getRenderer(Item item) {
        Supplier<ICurioRenderer> supplier = SUPPLIERS.get(item);
        if (supplier == null) return Optional.empty();
        return Optional.of(RENDERERS.computeIfAbsent(item, i -> supplier.get()));
    }

    public static boolean has(Item item) { return SUPPLIERS.containsKey(item); }
}

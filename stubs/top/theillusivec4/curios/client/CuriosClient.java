// Stand-in for Curios API 9 (top.theillusivec4.curios): plain working behaviour, only the members the mod calls. Records what is drawn, draws nothing.
package top.theillusivec4.curios.client;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import top.theillusivec4.curios.client.render.CuriosLayer;

/** Curios' own client part: when the renderers are built, each player skin renderer gets the Curios render layer. */
public final class CuriosClient {
    private CuriosClient() {}

    /** Curios loads before the mods that use it, so its listener is on the mod bus before theirs. */
    public static void init(IEventBus modBus) {
        modBus.addListener(EntityRenderersEvent.AddLayers.class, CuriosClient::addPlayerLayers);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof LivingEntityRenderer renderer) renderer.addLayer(new CuriosLayer<>((RenderLayerParent) renderer));
        }
    }
}

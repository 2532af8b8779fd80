// Stand-in for GeckoLib 4.5 (software.bernie.geckolib): plain working behaviour, only the members the mod calls.
package software.bernie.geckolib.constant;

import software.bernie.geckolib.model.data.EntityModelData;

/** Keys for the extra data an AnimationState carries. */
public final class DataTickets {
    public record DataTicket<D>(String id, Class<? extends D> objectType) {
    }

    public static final DataTicket<EntityModelData> ENTITY_MODEL_DATA = new DataTicket<>("entity_model_data", EntityModelData.class);

    private DataTickets() {
    }
}

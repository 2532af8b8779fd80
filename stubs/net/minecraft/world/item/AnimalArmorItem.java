// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class AnimalArmorItem extends ArmorItem {
    private final BodyType bodyType;

    public AnimalArmorItem(Holder<ArmorMaterial> material, BodyType bodyType, Item.Properties properties) {
        super(material, ArmorItem.Type.BODY, properties);
        this.bodyType = bodyType;
    }

    public BodyType getBodyType() {
        return this.bodyType;
    }

    /**
     * The texture the body armour is drawn with: the material's first layer.
     */
    public net.minecraft.resources.ResourceLocation getTexture() {
        return this.material.value().layers().get(0).texture(false);
    }

    public enum BodyType {
        EQUESTRIAN,
        CANINE
    }
}

/*
 * Defines a static backpack model whose single part holds the bag, flap, pocket and two straps, on
 * a 64x32 texture. The part has a zero pose, so its coordinates sit in whatever space the caller
 * has set up on poseStack before renderToBuffer. setupAnim is empty, so nothing moves between
 * frames.
 */
package net.solvolin.yetrealm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * A pack on the wearer's back: main bag, flap and front pocket, with two shoulder straps. It is
 * static; the renderer places it on the body part.
 */
public class SimpleBackpackModel<T extends Entity> extends EntityModel<T> {
    /**
     * Key for this layer (namespace yetrealm, path simple_backpack, layer main).
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("yetrealm", "simple_backpack"), "main");

    private final ModelPart backpack;

    public SimpleBackpackModel(ModelPart root) {
        this.backpack = root.getChild("backpack");
    }

    /**
     * The bag spans z 2.2 to 6.2 and the inflated flap covers its top from y 0.5 to 3.5. The
     * pocket starts on the bag's back face at z 6.2, and each strap runs from z -2.3 to 2.2, from
     * in front of the body's front face back to the bag.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition root = meshdefinition.getRoot();

        // The body's back face is at z 2, so the bag starts just behind it.
        root.addOrReplaceChild("backpack", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3.5F, 1.0F, 2.2F, 7.0F, 9.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(0, 13).addBox(-3.5F, 0.5F, 2.0F, 7.0F, 3.0F, 4.4F, new CubeDeformation(0.1F))
                .texOffs(22, 0).addBox(-2.5F, 5.0F, 6.2F, 5.0F, 4.0F, 1.5F, new CubeDeformation(0.0F))
                .texOffs(22, 6).addBox(-3.0F, -0.1F, -2.3F, 1.0F, 10.0F, 4.5F, new CubeDeformation(0.02F))
                .texOffs(22, 6).mirror().addBox(2.0F, -0.1F, -2.3F, 1.0F, 10.0F, 4.5F, new CubeDeformation(0.02F)),
                PartPose.ZERO);

        // The offsets up to (22, 6) with 10-tall straps fit inside this 64x32 texture.
        return LayerDefinition.create(meshdefinition, 64, 32);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {}

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        // All five boxes belong to the one part, so this single call draws the whole pack.
        backpack.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}

/*
 * Defines an armoured fish model: createBodyLayer lays out a part tree rooted at body on a 128x64
 * texture, the constructor finds those parts by name in the baked root, setupAnim layers a
 * time-driven sway on the rest pose each frame, and renderToBuffer draws the tree from body down.
 * The names used in createBodyLayer and the constructor must stay identical, because the
 * constructor resolves each part with getChild. One slow sine drives the body, head, tail, tail
 * fin and dorsal fin, with larger factors towards the rear, while a faster sine flaps the two side
 * fins.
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Armoured fish: a heavy plated head with a shearing lower jaw, a deep body, pectoral fins, a
 * dorsal fin and a two-segment tail with a forked fin.
 */
public class DunkleosteusModel<T extends Entity> extends EntityModel<T> {
    /**
     * Identifies this layer under the yetrealm namespace, path dunkleosteus and layer name main;
     * the same key has to be used when the layer definition is registered and when the model is
     * baked.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("yetrealm", "dunkleosteus"),
        "main"
    );

    /**
     * Cached handles into the baked tree, so setupAnim can rotate the parts without a name lookup
     * every frame; every one of them descends from body.
     */
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart tail;
    private final ModelPart tailFin;
    private final ModelPart leftFin;
    private final ModelPart rightFin;
    private final ModelPart dorsalFin;

    /**
     * root is the part baked from createBodyLayer's mesh; the jaw and the tail fin are looked up
     * through their parents because they are nested one level deeper.
     */
    public DunkleosteusModel(ModelPart root) {
        this.body = root.getChild("body");
        this.head = this.body.getChild("head");
        this.jaw = this.head.getChild("lower_jaw");
        this.tail = this.body.getChild("tail");
        this.tailFin = this.tail.getChild("tail_fin");
        this.leftFin = this.body.getChild("left_fin");
        this.rightFin = this.body.getChild("right_fin");
        this.dorsalFin = this.body.getChild("dorsal_fin");
    }

    /**
     * Each PartPose offset is measured from the parent's pivot, so children line up with the
     * parent's box faces: body's box spans z -4 to 12, and the head pivot at z -4 places the
     * 10-deep skull box (z -10 to 0) directly in front of it.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        PartDefinition body = partdefinition.addOrReplaceChild("body", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-5.0F, -6.0F, -4.0F, 10.0F, 11.0F, 16.0F, CubeDeformation.NONE),
            PartPose.offset(0.0F, 18.0F, 0.0F));

        // The armour plates are a second, slightly inflated shell over the skull.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
            .texOffs(0, 28).addBox(-5.5F, -6.0F, -10.0F, 11.0F, 9.0F, 10.0F, CubeDeformation.NONE)
            .texOffs(42, 28).addBox(-5.5F, -6.5F, -10.5F, 11.0F, 4.0F, 8.0F, new CubeDeformation(0.3F)),
            PartPose.offset(0.0F, -0.5F, -4.0F));
        // The pivot at y 3 sits on the underside of the skull box (-6 + 9 = 3), so the jaw's xRot
        // hinges it from there.
        head.addOrReplaceChild("lower_jaw", CubeListBuilder.create()
            .texOffs(0, 48).addBox(-5.0F, 0.0F, -10.0F, 10.0F, 3.0F, 10.0F, CubeDeformation.NONE),
            PartPose.offset(0.0F, 3.0F, 0.0F));

        // The pivot at z 12 is the body's rear face (-4 + 16), so the tail box starts where the
        // body ends.
        PartDefinition tail = body.addOrReplaceChild("tail", CubeListBuilder.create()
            .texOffs(52, 0).addBox(-3.5F, -4.0F, 0.0F, 7.0F, 8.0F, 12.0F, CubeDeformation.NONE),
            PartPose.offset(0.0F, -0.5F, 12.0F));
        // The pivot at z 11 sits one unit inside the 12-long tail, so the fin overlaps the tail's
        // end; the fin spans y -9 to 9 around the tail's centre line.
        tail.addOrReplaceChild("tail_fin", CubeListBuilder.create()
            .texOffs(52, 20).addBox(-0.5F, -9.0F, 0.0F, 1.0F, 18.0F, 7.0F, CubeDeformation.NONE),
            PartPose.offset(0.0F, 0.0F, 11.0F));

        // The pivot at x 5 is the body's left face, and the box grows towards +x from it; the rest
        // pose turns it -0.3 rad in yaw and 0.4 rad in roll.
        body.addOrReplaceChild("left_fin", CubeListBuilder.create()
            .texOffs(40, 48).addBox(0.0F, -0.5F, -2.0F, 7.0F, 1.0F, 5.0F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(5.0F, 3.0F, 1.0F, 0.0F, -0.3F, 0.4F));
        // The right fin mirrors the left: the box grows towards -x, the texture is mirrored and
        // both rest angles carry opposite signs.
        body.addOrReplaceChild("right_fin", CubeListBuilder.create()
            .texOffs(40, 48).mirror().addBox(-7.0F, -0.5F, -2.0F, 7.0F, 1.0F, 5.0F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(-5.0F, 3.0F, 1.0F, 0.0F, 0.3F, -0.4F));
        // The pivot at y -6 is the top face of the body box, so the fin rises above the back; the
        // -0.25 rad pitch tilts it.
        body.addOrReplaceChild("dorsal_fin", CubeListBuilder.create()
            .texOffs(66, 48).addBox(-0.5F, -6.0F, 0.0F, 1.0F, 6.0F, 7.0F, CubeDeformation.NONE),
            PartPose.offsetAndRotation(0.0F, -6.0F, 3.0F, -0.25F, 0.0F, 0.0F));

        // Every texOffs above, up to (66, 48), has to fit inside this 128x64 texture.
        return LayerDefinition.create(meshdefinition, 128, 64);
    }

    /**
     * For example, with limbSwingAmount at 1 and the swim sine at its peak, swim is 0.4: the body
     * turns 0.028 rad, the tail 0.28 and the tail fin a further 0.36. The fin's yaw adds to the
     * tail's, so it ends up 0.64 rad off the body's line.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Rotations are added to the rest pose, so every part starts each frame from it.
        this.body.getAllParts().forEach(ModelPart::resetPose);

        // Clamping limbSwingAmount keeps swimStrength between 0.2 when idle and 0.4 at full
        // movement.
        float swimStrength = 0.2F + Mth.clamp(limbSwingAmount, 0.0F, 1.0F) * 0.2F;
        float swim = Mth.sin(ageInTicks * 0.14F) * swimStrength;
        // The fin wave repeats about every 31 ticks (2π / 0.2), faster than the swim cycle of
        // about 45 ticks (2π / 0.14).
        float finWave = Mth.sin(ageInTicks * 0.2F) * 0.18F;

        this.body.yRot += swim * 0.07F;
        // The head turns against the swim so it swings opposite the tail; only a tenth of
        // netHeadYaw, converted from degrees, is added.
        this.head.yRot += -swim * 0.1F + netHeadYaw * Mth.DEG_TO_RAD * 0.1F;
        this.head.xRot += headPitch * Mth.DEG_TO_RAD * 0.08F;
        // The jaw works slowly open and shut.
        this.jaw.xRot += 0.12F + Mth.sin(ageInTicks * 0.11F) * 0.08F;

        this.tail.yRot += swim * 0.7F;
        this.tailFin.yRot += swim * 0.9F;
        this.dorsalFin.yRot += swim * 0.1F;

        // The two fins rest with opposite rolls, so opposite signs make them beat together.
        this.leftFin.zRot += finWave;
        this.rightFin.zRot -= finWave;
    }

    /**
     * Drawing body is enough, because every other part is nested under it.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Every part descends from body.
        this.body.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}

/*
 * Defines and animates a tentacle overlay for the ogre. createBodyLayer builds a 64×64-textured
 * mesh whose single "burst" group holds a halo, a core, nine tentacles and two veils. The
 * constructor looks up each child by the same names used there. setupAnim hides the whole group
 * while extension is near zero; otherwise it sets every part's rotation each frame from extension,
 * glow, strike burst and two sine sways on ageInTicks. renderToBuffer draws everything from the
 * root.
 */
package net.solvolin.yetrealm.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.solvolin.yetrealm.entity.custom.AncientOgre;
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

public class AncientOgreTentacleModel extends EntityModel<AncientOgre> {
    /**
     * Key under which this layer's definition is registered and later baked into the root passed
     * to the constructor.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("yetrealm", "ancient_ogre_tentacles"), "main");

    private final ModelPart root;
    private final ModelPart burst;
    private final ModelPart halo;
    private final ModelPart core;
    private final ModelPart centerTentacle;
    private final ModelPart upperLeftTentacle;
    private final ModelPart upperRightTentacle;
    private final ModelPart lowerLeftTentacle;
    private final ModelPart lowerRightTentacle;
    private final ModelPart crownLeftTentacle;
    private final ModelPart crownRightTentacle;
    private final ModelPart strayLeftTentacle;
    private final ModelPart strayRightTentacle;
    private final ModelPart veilLeft;
    private final ModelPart veilRight;

    /**
     * ModelPart.getChild throws when a name is absent, so every name here must match one added in
     * createBodyLayer.
     */
    public AncientOgreTentacleModel(ModelPart root) {
        this.root = root;
        this.burst = root.getChild("burst");
        this.halo = this.burst.getChild("halo");
        this.core = this.burst.getChild("core");
        this.centerTentacle = this.burst.getChild("center_tentacle");
        this.upperLeftTentacle = this.burst.getChild("upper_left_tentacle");
        this.upperRightTentacle = this.burst.getChild("upper_right_tentacle");
        this.lowerLeftTentacle = this.burst.getChild("lower_left_tentacle");
        this.lowerRightTentacle = this.burst.getChild("lower_right_tentacle");
        this.crownLeftTentacle = this.burst.getChild("crown_left_tentacle");
        this.crownRightTentacle = this.burst.getChild("crown_right_tentacle");
        this.strayLeftTentacle = this.burst.getChild("stray_left_tentacle");
        this.strayRightTentacle = this.burst.getChild("stray_right_tentacle");
        this.veilLeft = this.burst.getChild("veil_left");
        this.veilRight = this.burst.getChild("veil_right");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition root = meshDefinition.getRoot();

        // Pivot shared by all parts: rotating burst moves the halo, core and every tentacle
        // together.
        PartDefinition burst = root.addOrReplaceChild("burst", CubeListBuilder.create(), PartPose.offset(0.0F, 4.0F, -2.4F));

        // Thin 6×6×1 plate, slightly inflated, set just in front of the core.
        burst.addOrReplaceChild("halo",
                CubeListBuilder.create()
                        .texOffs(24, 0).addBox(-3.0F, -3.0F, -0.35F, 6.0F, 6.0F, 1.0F, new CubeDeformation(0.02F)),
                PartPose.offset(0.0F, 0.0F, -0.85F));

        burst.addOrReplaceChild("core",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.5F, -2.5F, -1.6F, 5.0F, 5.0F, 3.0F, new CubeDeformation(0.05F)),
                PartPose.ZERO);

        // The box runs 10 units along -Z from the pivot, so xRot swings the tentacle's far end up
        // or down.
        burst.addOrReplaceChild("center_tentacle",
                CubeListBuilder.create().texOffs(0, 12).addBox(-1.0F, -1.0F, -10.0F, 2.0F, 2.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, -0.3F, -0.6F, -0.55F, 0.0F, 0.0F));

        // Each right-side twin negates the left's X offset, yaw and roll, and shifts its box to
        // start at -X. mirror() flips its UVs so the shared texture region reads mirrored;
        // mirror(false) resets the flag after the box.
        burst.addOrReplaceChild("upper_left_tentacle",
                CubeListBuilder.create().texOffs(0, 12).addBox(0.0F, -1.0F, -8.0F, 2.0F, 2.0F, 8.0F),
                PartPose.offsetAndRotation(0.7F, -1.3F, -0.2F, -0.25F, 0.55F, 0.3F));
        burst.addOrReplaceChild("upper_right_tentacle",
                CubeListBuilder.create().texOffs(0, 12).mirror().addBox(-2.0F, -1.0F, -8.0F, 2.0F, 2.0F, 8.0F).mirror(false),
                PartPose.offsetAndRotation(-0.7F, -1.3F, -0.2F, -0.25F, -0.55F, -0.3F));

        burst.addOrReplaceChild("lower_left_tentacle",
                CubeListBuilder.create().texOffs(0, 12).addBox(0.0F, -0.8F, -7.0F, 2.0F, 2.0F, 7.0F),
                PartPose.offsetAndRotation(0.8F, 1.0F, 0.0F, 0.2F, 0.4F, 0.25F));
        burst.addOrReplaceChild("lower_right_tentacle",
                CubeListBuilder.create().texOffs(0, 12).mirror().addBox(-2.0F, -0.8F, -7.0F, 2.0F, 2.0F, 7.0F).mirror(false),
                PartPose.offsetAndRotation(-0.8F, 1.0F, 0.0F, 0.2F, -0.4F, -0.25F));

        burst.addOrReplaceChild("crown_left_tentacle",
                CubeListBuilder.create().texOffs(32, 18).addBox(0.0F, -0.45F, -9.0F, 1.0F, 1.0F, 9.0F),
                PartPose.offsetAndRotation(0.4F, -2.2F, 0.0F, -0.48F, 0.26F, 0.12F));
        burst.addOrReplaceChild("crown_right_tentacle",
                CubeListBuilder.create().texOffs(32, 18).mirror().addBox(-1.0F, -0.45F, -9.0F, 1.0F, 1.0F, 9.0F).mirror(false),
                PartPose.offsetAndRotation(-0.4F, -2.2F, 0.0F, -0.48F, -0.26F, -0.12F));

        burst.addOrReplaceChild("stray_left_tentacle",
                CubeListBuilder.create().texOffs(0, 25).addBox(0.0F, -0.5F, -6.0F, 1.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(1.7F, 0.2F, 0.2F, 0.12F, 0.78F, 0.35F));
        burst.addOrReplaceChild("stray_right_tentacle",
                CubeListBuilder.create().texOffs(0, 25).mirror().addBox(-1.0F, -0.5F, -6.0F, 1.0F, 1.0F, 6.0F).mirror(false),
                PartPose.offsetAndRotation(-1.7F, 0.2F, 0.2F, 0.12F, -0.78F, -0.35F));

        // Veils carry a 0.18 inflation, drawing them fatter than their 1×1 cross-section.
        burst.addOrReplaceChild("veil_left",
                CubeListBuilder.create().texOffs(24, 32).addBox(0.0F, -0.35F, -8.0F, 1.0F, 1.0F, 8.0F, new CubeDeformation(0.18F)),
                PartPose.offsetAndRotation(1.35F, -0.2F, -0.35F, 0.0F, 0.62F, 0.18F));
        burst.addOrReplaceChild("veil_right",
                CubeListBuilder.create().texOffs(24, 32).mirror().addBox(-1.0F, -0.35F, -8.0F, 1.0F, 1.0F, 8.0F, new CubeDeformation(0.18F)).mirror(false),
                PartPose.offsetAndRotation(-1.35F, -0.2F, -0.35F, 0.0F, -0.62F, -0.18F));

        // Texture dimensions must match the texture used with this layer, or the texOffs
        // coordinates map wrongly.
        return LayerDefinition.create(meshDefinition, 64, 64);
    }

    @Override
    public void setupAnim(AncientOgre entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        float open = entity.getTentacleExtension(0.0F);
        // Below 0.01 extension the group is hidden; ModelPart.render skips an invisible part
        // together with its children. Returning early leaves stale rotations, but nothing is
        // drawn.
        this.burst.visible = open > 0.01F;
        if (!this.burst.visible) {
            return;
        }

        float pulse = entity.getTentacleGlow(0.0F);
        float burstGlow = entity.getTentacleStrikeBurst(0.0F);
        // The slow sway has a period of about 34.9 ticks (2π/0.18) and amplitude 0.10. The fast
        // sway has a period of about 12.1 ticks and amplitude 0.14.
        float swaySlow = Mth.sin(ageInTicks * 0.18F) * 0.10F;
        float swayFast = Mth.sin(ageInTicks * 0.52F) * 0.14F;

        // Every rotation below is assigned outright, so whenever the group is visible the
        // rotations given in createBodyLayer are replaced; only the pivot offsets remain.
        this.burst.xRot = -0.04F * open - burstGlow * 0.08F;
        this.burst.yRot = swaySlow * 0.30F;
        this.burst.zRot = swaySlow * 0.22F;
        this.halo.xRot = swaySlow * 0.10F;
        // Halo yaw and roll grow linearly with age, spinning it continuously; one full turn of yaw
        // takes about 180 ticks.
        this.halo.yRot = ageInTicks * 0.035F;
        this.halo.zRot = -ageInTicks * 0.045F;
        this.core.xRot = swayFast * 0.12F + burstGlow * 0.10F;
        this.core.yRot = swaySlow * 0.18F;
        this.core.zRot = swayFast * 0.08F - burstGlow * 0.12F;

        // Rises from -0.40 when closed to -1.42 when fully open, before the ±0.025 sway and the
        // burst dip.
        this.centerTentacle.xRot = -0.40F - 1.02F * open + swayFast * 0.18F - burstGlow * 0.12F;
        this.centerTentacle.yRot = swaySlow * 0.32F;
        this.centerTentacle.zRot = swayFast * 0.08F;

        // The left/right pairs below negate the base yaw and roll, and flip the sign of the sway
        // term, so twins move in opposite phase.
        this.upperLeftTentacle.xRot = -0.08F - 0.54F * open - swayFast * 0.15F;
        this.upperLeftTentacle.yRot = 0.52F + 0.24F * open;
        this.upperLeftTentacle.zRot = 0.26F + pulse * 0.06F;
        this.upperRightTentacle.xRot = -0.08F - 0.54F * open + swayFast * 0.15F;
        this.upperRightTentacle.yRot = -0.52F - 0.24F * open;
        this.upperRightTentacle.zRot = -0.26F - pulse * 0.06F;

        this.lowerLeftTentacle.xRot = 0.28F + 0.18F * open + swayFast * 0.18F;
        this.lowerLeftTentacle.yRot = 0.36F + 0.16F * open;
        this.lowerLeftTentacle.zRot = 0.20F + swaySlow * 0.18F;
        this.lowerRightTentacle.xRot = 0.28F + 0.18F * open - swayFast * 0.18F;
        this.lowerRightTentacle.yRot = -0.36F - 0.16F * open;
        this.lowerRightTentacle.zRot = -0.20F - swaySlow * 0.18F;

        this.crownLeftTentacle.xRot = -0.28F - 0.72F * open + swayFast * 0.20F;
        this.crownLeftTentacle.yRot = 0.26F + 0.20F * open + pulse * 0.08F;
        this.crownLeftTentacle.zRot = 0.12F + swaySlow * 0.16F;
        this.crownRightTentacle.xRot = -0.28F - 0.72F * open - swayFast * 0.20F;
        this.crownRightTentacle.yRot = -0.26F - 0.20F * open - pulse * 0.08F;
        this.crownRightTentacle.zRot = -0.12F - swaySlow * 0.16F;

        // Stray tentacles sit at the widest yaw (0.82), nudged outward by up to 0.12 more at full
        // glow.
        this.strayLeftTentacle.xRot = 0.10F + 0.26F * open + swayFast * 0.28F;
        this.strayLeftTentacle.yRot = 0.82F + 0.12F * pulse;
        this.strayLeftTentacle.zRot = 0.32F + swaySlow * 0.24F;
        this.strayRightTentacle.xRot = 0.10F + 0.26F * open - swayFast * 0.28F;
        this.strayRightTentacle.yRot = -0.82F - 0.12F * pulse;
        this.strayRightTentacle.zRot = -0.32F - swaySlow * 0.24F;

        // The burst term has the same sign on both veils, so they dip together during a strike
        // while their sway opposes.
        this.veilLeft.xRot = 0.05F + swayFast * 0.10F - burstGlow * 0.12F;
        this.veilLeft.yRot = 0.58F + 0.22F * open;
        this.veilLeft.zRot = 0.22F + swaySlow * 0.20F;
        this.veilRight.xRot = 0.05F - swayFast * 0.10F - burstGlow * 0.12F;
        this.veilRight.yRot = -0.58F - 0.22F * open;
        this.veilRight.zRot = -0.22F - swaySlow * 0.20F;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        // Renders from the root so the whole burst group, or nothing when hidden, is drawn with
        // the supplied light, overlay and packed color.
        this.root.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
    }
}

/*
 * Defines the cave goblin's humanoid mesh and its per-frame pose: a short, hunched body with a
 * hood, pack, pouches and rags, all sitting lower than a standard humanoid. createBodyLayer builds
 * the parts under the standard humanoid part names, and HumanoidModel's constructor picks them up
 * from the baked root. Each frame, setupAnim lets the humanoid base animation run, puts every
 * pivot back at its lowered position, adds fixed posture offsets, and finally copies the head pose
 * onto the hood.
 */
package net.solvolin.yetrealm.client.model;

import net.solvolin.yetrealm.entity.custom.CaveGoblin;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * HumanoidModel's constructor looks up head, hat, body, both arms and both legs by their standard
 * names, so createBodyLayer must keep those exact part names.
 */
public class CaveGoblinModel extends HumanoidModel<CaveGoblin> {
    /**
     * Key that the renderer and the layer registration must share, so that createBodyLayer's mesh
     * is baked into the root passed to the constructor.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("yetrealm", "cave_goblin"), "main");

    /**
     * Model-space Y grows downward, so adding this to every pivot lowers the whole body. The feet
     * then end at y = 24, the height where standard humanoid models put the ground: LEG_Y is 10.4
     * + 5.2 = 15.6, and the foot box ends 6.4 + 2.0 = 8.4 below that, for 24.0.
     */
    private static final float GROUND_Y_OFFSET = 5.2F;

    /**
     * These pivots are used both in createBodyLayer and in restoreGroundedPartPositions, so
     * changing one here changes the baked layout and the per-frame reset together.
     */
    private static final float HEAD_Y = 1.0F + GROUND_Y_OFFSET;
    private static final float BODY_Y = 1.2F + GROUND_Y_OFFSET;
    private static final float ARM_Y = 3.0F + GROUND_Y_OFFSET;
    private static final float LEG_Y = 10.4F + GROUND_Y_OFFSET;

    public CaveGoblinModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Both deformations inflate a box on every side without changing its texture layout. Cloth
        // boxes (0.04) sit outside raised ones (0.02), which sit outside plain ones, so
        // overlapping layers stay just outside the surface beneath them instead of flickering
        // against it.
        CubeDeformation cloth = new CubeDeformation(0.04F);
        CubeDeformation raised = new CubeDeformation(0.02F);

        // The head box is 8 wide, 7 tall and 7 deep, with its front face at z = -4. The second box
        // spans z -6.7 to -3.7, so it sticks forward out of that face.
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.0F, -7.0F, -4.0F, 8.0F, 7.0F, 7.0F, CubeDeformation.NONE)
                        .texOffs(32, 0).addBox(-1.5F, -4.8F, -6.7F, 3.0F, 3.0F, 3.0F, CubeDeformation.NONE)
                        .texOffs(46, 0).addBox(-3.0F, -1.9F, -5.2F, 6.0F, 2.0F, 2.0F, CubeDeformation.NONE)
                        .texOffs(64, 0).addBox(0.4F, -5.8F, -4.5F, 3.0F, 1.0F, 1.0F, raised)
                        .texOffs(74, 0).addBox(-3.4F, -5.8F, -4.5F, 3.0F, 1.0F, 1.0F, raised),
                PartPose.offset(0.0F, HEAD_Y, -1.8F));
        // The ears are children of head, so they turn with it. Each box starts at the pivot and
        // extends 6 units outward, to +x for the left ear and to -x for the right, and the two
        // rotations mirror each other by sign.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create()
                        .texOffs(0, 16).addBox(0.0F, -2.0F, -0.5F, 6.0F, 4.0F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(3.8F, -4.2F, -1.0F, 0.05F, 0.38F, -0.28F));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create()
                        .texOffs(18, 16).addBox(-6.0F, -2.0F, -0.5F, 6.0F, 4.0F, 1.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-3.8F, -4.2F, -1.0F, 0.05F, -0.38F, 0.28F));

        // hat has no cubes of its own, only the hood pieces as children at zero pose, so all of
        // them move together when setupAnim copies the head's pose onto hat.
        PartDefinition hat = root.addOrReplaceChild("hat", CubeListBuilder.create(),
                PartPose.offset(0.0F, HEAD_Y, -1.8F));
        hat.addOrReplaceChild("hood_top",
                CubeListBuilder.create()
                        .texOffs(34, 14).addBox(-4.0F, -8.2F, -4.2F, 8.0F, 2.0F, 7.0F, cloth),
                PartPose.ZERO);
        hat.addOrReplaceChild("hood_back",
                CubeListBuilder.create()
                        .texOffs(66, 14).addBox(-4.0F, -7.0F, 2.0F, 8.0F, 7.0F, 2.0F, cloth),
                PartPose.ZERO);
        hat.addOrReplaceChild("hood_left_flap",
                CubeListBuilder.create()
                        .texOffs(88, 14).addBox(3.6F, -7.0F, -3.0F, 2.0F, 6.0F, 6.0F, cloth),
                PartPose.ZERO);
        hat.addOrReplaceChild("hood_right_flap",
                CubeListBuilder.create()
                        .texOffs(106, 14).addBox(-5.6F, -7.0F, -3.0F, 2.0F, 6.0F, 6.0F, cloth),
                PartPose.ZERO);
        // Tilted 0.20 rad, about 11.5 degrees, around X relative to the hood.
        hat.addOrReplaceChild("hood_tail",
                CubeListBuilder.create()
                        .texOffs(0, 24).addBox(-3.5F, -1.3F, 3.2F, 7.0F, 5.0F, 1.0F, cloth),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.20F, 0.0F, 0.0F));

        // The pitch that setupAnim adds to body rotates this part and all its children (backpack,
        // pouches and rags) together around this pivot.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-3.5F, 0.0F, -2.2F, 7.0F, 10.0F, 4.0F, CubeDeformation.NONE)
                        .texOffs(24, 32).addBox(-4.0F, 0.5F, 0.7F, 8.0F, 8.0F, 3.0F, cloth)
                        .texOffs(48, 32).addBox(-3.5F, 6.2F, -2.8F, 7.0F, 1.0F, 1.0F, raised)
                        .texOffs(66, 32).addBox(-2.6F, 0.5F, -2.9F, 1.0F, 8.0F, 1.0F, raised)
                        .texOffs(72, 32).addBox(1.6F, 0.5F, -2.9F, 1.0F, 8.0F, 1.0F, raised),
                PartPose.offset(0.0F, BODY_Y, 0.8F));
        body.addOrReplaceChild("backpack",
                CubeListBuilder.create()
                        .texOffs(80, 32).addBox(-3.0F, 1.4F, 3.0F, 6.0F, 7.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.10F, 0.0F, 0.0F));
        body.addOrReplaceChild("left_pouch",
                CubeListBuilder.create()
                        .texOffs(100, 32).addBox(2.4F, 5.4F, 1.5F, 3.0F, 3.0F, 2.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, -0.22F, 0.08F));
        body.addOrReplaceChild("right_pouch",
                CubeListBuilder.create()
                        .texOffs(112, 32).addBox(-5.4F, 5.2F, 1.2F, 3.0F, 3.0F, 2.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.22F, -0.08F));
        body.addOrReplaceChild("front_rag",
                CubeListBuilder.create()
                        .texOffs(0, 50).addBox(-3.5F, 8.5F, -2.9F, 7.0F, 5.0F, 1.0F, cloth),
                PartPose.ZERO);
        body.addOrReplaceChild("back_rag",
                CubeListBuilder.create()
                        .texOffs(18, 50).addBox(-3.5F, 8.4F, 1.9F, 7.0F, 5.0F, 1.0F, cloth),
                PartPose.ZERO);
        body.addOrReplaceChild("left_side_rag",
                CubeListBuilder.create()
                        .texOffs(36, 50).addBox(3.0F, 8.5F, -1.5F, 2.0F, 5.0F, 1.0F, cloth),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, -0.35F, 0.0F));
        body.addOrReplaceChild("right_side_rag",
                CubeListBuilder.create()
                        .texOffs(44, 50).addBox(-5.0F, 8.5F, -1.5F, 2.0F, 5.0F, 1.0F, cloth),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.35F, 0.0F));

        // The right arm box spans x -2 to 1 around a pivot at -4.4, and the left spans -1 to 2
        // around +4.4, so the arms mirror each other. Each knuckle strip is a child and follows
        // its arm's swing.
        PartDefinition rightArm = root.addOrReplaceChild("right_arm",
                CubeListBuilder.create()
                        .texOffs(0, 64).addBox(-2.0F, -1.0F, -1.5F, 3.0F, 10.0F, 3.0F, CubeDeformation.NONE)
                        .texOffs(28, 64).addBox(-2.1F, 4.0F, -1.6F, 3.0F, 4.0F, 3.0F, raised)
                        .texOffs(56, 64).addBox(-2.5F, 8.3F, -1.8F, 4.0F, 3.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offset(-4.4F, ARM_Y, -0.6F));
        rightArm.addOrReplaceChild("right_grip_knuckles",
                CubeListBuilder.create()
                        .texOffs(88, 64).addBox(-2.7F, 8.5F, -2.2F, 4.0F, 1.0F, 1.0F, raised),
                PartPose.ZERO);

        PartDefinition leftArm = root.addOrReplaceChild("left_arm",
                CubeListBuilder.create()
                        .texOffs(14, 64).addBox(-1.0F, -1.0F, -1.5F, 3.0F, 10.0F, 3.0F, CubeDeformation.NONE)
                        .texOffs(42, 64).addBox(-0.9F, 4.0F, -1.6F, 3.0F, 4.0F, 3.0F, raised)
                        .texOffs(72, 64).addBox(-1.5F, 8.3F, -1.8F, 4.0F, 3.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offset(4.4F, ARM_Y, -0.6F));
        leftArm.addOrReplaceChild("left_grip_knuckles",
                CubeListBuilder.create()
                        .texOffs(100, 64).addBox(-1.3F, 8.5F, -2.2F, 4.0F, 1.0F, 1.0F, raised),
                PartPose.ZERO);

        // Each leg ends in a 4x2x6 box reaching from z -3.8 to 2.2. Its lower edge is the one that
        // meets the ground line worked out at GROUND_Y_OFFSET.
        root.addOrReplaceChild("right_leg",
                CubeListBuilder.create()
                        .texOffs(0, 84).addBox(-1.5F, 0.0F, -1.3F, 3.0F, 8.0F, 3.0F, CubeDeformation.NONE)
                        .texOffs(72, 84).addBox(-1.6F, 4.7F, -1.4F, 3.0F, 2.0F, 3.0F, raised)
                        .texOffs(28, 84).addBox(-2.0F, 6.4F, -3.8F, 4.0F, 2.0F, 6.0F, CubeDeformation.NONE),
                PartPose.offset(-1.8F, LEG_Y, 0.3F));
        root.addOrReplaceChild("left_leg",
                CubeListBuilder.create()
                        .texOffs(14, 84).addBox(-1.5F, 0.0F, -1.3F, 3.0F, 8.0F, 3.0F, CubeDeformation.NONE)
                        .texOffs(84, 84).addBox(-1.4F, 4.7F, -1.4F, 3.0F, 2.0F, 3.0F, raised)
                        .texOffs(50, 84).addBox(-2.0F, 6.4F, -3.8F, 4.0F, 2.0F, 6.0F, CubeDeformation.NONE),
                PartPose.offset(1.8F, LEG_Y, 0.3F));

        // 128x128 must match the texture, since every texOffs above is given in pixels of it; the
        // right-most region starts at column 112.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Order matters: the base humanoid swing runs first, then the pivots are reset, then the
     * posture offsets are added onto the base rotations, and the hat copies the finished head pose
     * last.
     */
    @Override
    public void setupAnim(CaveGoblin entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Replaces any pivot positions the humanoid base animation wrote with the lowered ones, so
        // the goblin keeps its grounded layout in every pose.
        restoreGroundedPartPositions();

        // These offsets are added to the base rotations rather than replacing them, so walking and
        // looking still show through. For example, a head pitch the base sets to 0.30 rad becomes
        // 0.20.
        body.xRot += 0.28F;
        head.xRot -= 0.10F;
        rightArm.xRot += 0.20F;
        leftArm.xRot += 0.10F;
        rightArm.zRot += 0.08F;
        leftArm.zRot -= 0.08F;
        // Scaling keeps the stride's rhythm but shortens it to 82% of the humanoid swing: a 0.50
        // rad swing becomes 0.41.
        rightLeg.xRot *= 0.82F;
        leftLeg.xRot *= 0.82F;
        // Must run after the head adjustments: copyFrom takes the head's final rotation and
        // position, so the hood pieces stay fitted on the head.
        hat.copyFrom(head);
    }

    /**
     * These values must stay equal to the pivots in createBodyLayer, or the animated parts would
     * drift away from the layout the mesh was built around.
     */
    private void restoreGroundedPartPositions() {
        head.setPos(0.0F, HEAD_Y, -1.8F);
        body.setPos(0.0F, BODY_Y, 0.8F);
        rightArm.setPos(-4.4F, ARM_Y, -0.6F);
        leftArm.setPos(4.4F, ARM_Y, -0.6F);
        rightLeg.setPos(-1.8F, LEG_Y, 0.3F);
        leftLeg.setPos(1.8F, LEG_Y, 0.3F);
        hat.setPos(0.0F, HEAD_Y, -1.8F);
    }
}

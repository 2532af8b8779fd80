/*
 * Builds and animates a client-side model of a coiled ammonite. createBodyLayer assembles a mesh
 * on a 256x256 texture: a cube-less root part "ammonite" holds a shell and a mantle. The shell is
 * made of solid masses, a generated spiral, three rings of ribs and an aperture. The mantle
 * carries a hood, two eyes, a siphon and six three-segment tentacles per side. The constructor
 * looks parts up from the baked root by the exact child names the builder gives them, so the two
 * must stay in step. setupAnim resets every pose under the root, then layers bob, pulse, look and
 * tentacle-wave offsets on top, and renderToBuffer draws everything through the single root part.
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

public class AmmoniteBehemothModel<T extends Entity> extends EntityModel<T> {
    /**
     * Key for the layer built by createBodyLayer; namespace, path and layer name together form its
     * identity.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
        new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("yetrealm", "ammonite_behemoth"), "main");

    /**
     * Converts the degree angles given to setupAnim into the radians that ModelPart rotations use;
     * for example, 90 degrees becomes about 1.5708.
     */
    private static final float DEG_TO_RAD = Mth.PI / 180.0F;

    private final ModelPart ammonite;
    private final ModelPart shell;
    private final ModelPart aperture;
    private final ModelPart mantle;
    private final ModelPart hood;
    private final ModelPart siphon;
    /**
     * Both arrays hold only each tentacle's base segment, with index i matching the name suffix
     * _i; the mid and tip segments are reached as children of the base.
     */
    private final ModelPart[] leftTentacles;
    private final ModelPart[] rightTentacles;

    /**
     * Caches the parts that setupAnim moves by walking the hierarchy createBodyLayer builds, so
     * each getChild call must name a direct child of the part it is called on: aperture under
     * shell, and hood and siphon under mantle.
     */
    public AmmoniteBehemothModel(ModelPart root) {
        this.ammonite = root.getChild("ammonite");
        this.shell = this.ammonite.getChild("shell");
        this.aperture = this.shell.getChild("aperture");
        this.mantle = this.ammonite.getChild("mantle");
        this.hood = this.mantle.getChild("hood");
        this.siphon = this.mantle.getChild("siphon");
        this.leftTentacles = new ModelPart[6];
        this.rightTentacles = new ModelPart[6];

        // A single bound drives both arrays, so the two sides must keep the same length, and
        // createBodyLayer must define indices 0 through 5 on each side.
        for (int i = 0; i < this.leftTentacles.length; i++) {
            this.leftTentacles[i] = this.mantle.getChild("tentacle_left_" + i);
            this.rightTentacles[i] = this.mantle.getChild("tentacle_right_" + i);
        }
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Carries no cubes of its own; it is the pivot through which setupAnim bobs, pitches and
        // yaws the whole body, and the only part renderToBuffer renders.
        PartDefinition ammonite = root.addOrReplaceChild(
            "ammonite",
            CubeListBuilder.create(),
            PartPose.offset(0.0F, 17.5F, 1.0F)
        );

        // The shell's cubes are laid out in its local XY plane, with the front at negative Z. The
        // 1.5708 rad (about 90 degree) Y rotation turns that disc to face sideways relative to the
        // mantle.
        PartDefinition shell = ammonite.addOrReplaceChild(
            "shell",
            CubeListBuilder.create(),
            PartPose.offsetAndRotation(0.0F, -2.9F, 1.65F, 0.0F, 1.5708F, 0.0F)
        );
        addShellMass(shell);
        addShellSpiral(shell);
        // The three rings share texture column 142 and step V by 12, leaving room for a front
        // strip at V and a rear strip at V+6. Radius, length, count and width shrink inward, and
        // the differing phases stagger ribs between rings.
        addOuterRibs(shell, "outer_rib", 9.7F, 5.8F, 28, 142, 0, 0.13F, 0.75F);
        addOuterRibs(shell, "middle_rib", 6.6F, 3.9F, 22, 142, 12, 0.34F, 0.58F);
        addOuterRibs(shell, "inner_rib", 3.9F, 2.3F, 16, 142, 24, 0.55F, 0.42F);

        // As a child of shell, the aperture also follows the shell's yaw pulse in setupAnim, on
        // top of its own pitch pulse.
        PartDefinition aperture = shell.addOrReplaceChild(
            "aperture",
            CubeListBuilder.create()
                .texOffs(168, 0).addBox(-3.7F, -2.4F, -4.6F, 7.4F, 4.8F, 2.4F, new CubeDeformation(0.16F))
                .texOffs(168, 16).addBox(-4.3F, -0.5F, -4.95F, 8.6F, 2.3F, 2.0F, new CubeDeformation(0.10F))
                .texOffs(168, 26).addBox(-3.1F, -3.1F, -4.75F, 6.2F, 1.8F, 2.0F, new CubeDeformation(0.08F)),
            PartPose.offsetAndRotation(0.0F, 4.8F, -0.8F, 0.06F, 0.0F, 0.0F)
        );
        aperture.addOrReplaceChild(
            "aperture_lower_lip",
            CubeListBuilder.create().texOffs(168, 36).addBox(-2.7F, -0.5F, -3.0F, 5.4F, 1.0F, 4.1F, new CubeDeformation(0.08F)),
            PartPose.offsetAndRotation(0.0F, 2.1F, -2.5F, -0.18F, 0.0F, 0.0F)
        );

        // The mantle is a sibling of shell, so the shell's yaw pulse does not move it. The
        // mantle's own rotation carries the hood, eyes, siphon and every tentacle.
        PartDefinition mantle = ammonite.addOrReplaceChild(
            "mantle",
            CubeListBuilder.create()
                .texOffs(0, 92).addBox(-4.1F, -2.9F, -5.4F, 8.2F, 5.8F, 8.7F, new CubeDeformation(0.18F))
                .texOffs(44, 92).addBox(-3.45F, -2.45F, -10.2F, 6.9F, 4.9F, 5.9F, new CubeDeformation(0.10F))
                .texOffs(82, 92).addBox(-4.0F, -1.7F, 1.4F, 8.0F, 3.8F, 3.6F, new CubeDeformation(0.12F)),
            PartPose.offsetAndRotation(0.0F, 0.25F, -6.35F, 0.02F, 0.0F, 0.0F)
        );
        PartDefinition hood = mantle.addOrReplaceChild(
            "hood",
            CubeListBuilder.create()
                .texOffs(120, 92).addBox(-3.8F, -0.8F, -2.2F, 7.6F, 1.4F, 3.7F, new CubeDeformation(0.08F))
                .texOffs(120, 104).addBox(-2.8F, -0.9F, -4.7F, 5.6F, 1.3F, 2.5F, new CubeDeformation(0.06F))
                .texOffs(154, 104).addBox(-1.7F, -0.75F, -6.1F, 3.4F, 1.1F, 1.8F, new CubeDeformation(0.04F)),
            PartPose.offsetAndRotation(0.0F, -3.2F, -5.55F, 0.20F, 0.0F, 0.0F)
        );
        hood.addOrReplaceChild(
            "hood_keel",
            CubeListBuilder.create().texOffs(180, 104).addBox(-0.35F, -0.45F, -3.8F, 0.7F, 0.9F, 4.4F, new CubeDeformation(0.03F)),
            PartPose.offsetAndRotation(0.0F, -0.7F, -1.5F, 0.10F, 0.0F, 0.0F)
        );

        // The eyes mirror each other in X and in yaw; they are not stored as fields, so they only
        // move with the mantle.
        addEye(mantle, "eye_left", 4.15F, -0.55F, -8.75F, 0.25F);
        addEye(mantle, "eye_right", -4.15F, -0.55F, -8.75F, -0.25F);
        mantle.addOrReplaceChild(
            "siphon",
            CubeListBuilder.create()
                .texOffs(24, 140).addBox(-0.95F, -0.75F, -4.6F, 1.9F, 1.5F, 4.8F, new CubeDeformation(0.02F))
                .texOffs(42, 140).addBox(-0.65F, -0.55F, -5.9F, 1.3F, 1.1F, 1.6F, new CubeDeformation(0.01F)),
            PartPose.offsetAndRotation(0.0F, 2.35F, -6.9F, 0.18F, 0.0F, 0.0F)
        );

        // Each left and right pair flips the sign of x, yRot and zRot while keeping y, z, xRot,
        // lengths, width and texture column. Columns step by 32, left rows start at V 156 and
        // right rows at V 182.
        addTentacle(mantle, "tentacle_left_0", false, 0.45F, 1.05F, -9.6F, -0.14F, -0.06F, -0.05F, 7.0F, 5.4F, 4.2F, 0.80F, 0, 156);
        addTentacle(mantle, "tentacle_left_1", false, 1.2F, 1.18F, -9.4F, -0.03F, -0.21F, -0.10F, 6.8F, 5.3F, 4.5F, 0.78F, 32, 156);
        addTentacle(mantle, "tentacle_left_2", false, 2.1F, 1.35F, -8.9F, 0.08F, -0.38F, -0.19F, 6.5F, 5.0F, 4.3F, 0.74F, 64, 156);
        addTentacle(mantle, "tentacle_left_3", false, 2.95F, 1.75F, -8.1F, 0.20F, -0.55F, -0.30F, 6.0F, 4.6F, 4.0F, 0.68F, 96, 156);
        addTentacle(mantle, "tentacle_left_4", false, 1.05F, 2.30F, -8.6F, 0.31F, -0.14F, -0.08F, 5.8F, 4.3F, 3.9F, 0.70F, 128, 156);
        addTentacle(mantle, "tentacle_left_5", false, 2.2F, 2.5F, -7.6F, 0.42F, -0.34F, -0.22F, 5.3F, 4.0F, 3.6F, 0.62F, 160, 156);
        addTentacle(mantle, "tentacle_right_0", true, -0.45F, 1.05F, -9.6F, -0.14F, 0.06F, 0.05F, 7.0F, 5.4F, 4.2F, 0.80F, 0, 182);
        addTentacle(mantle, "tentacle_right_1", true, -1.2F, 1.18F, -9.4F, -0.03F, 0.21F, 0.10F, 6.8F, 5.3F, 4.5F, 0.78F, 32, 182);
        addTentacle(mantle, "tentacle_right_2", true, -2.1F, 1.35F, -8.9F, 0.08F, 0.38F, 0.19F, 6.5F, 5.0F, 4.3F, 0.74F, 64, 182);
        addTentacle(mantle, "tentacle_right_3", true, -2.95F, 1.75F, -8.1F, 0.20F, 0.55F, 0.30F, 6.0F, 4.6F, 4.0F, 0.68F, 96, 182);
        addTentacle(mantle, "tentacle_right_4", true, -1.05F, 2.30F, -8.6F, 0.31F, 0.14F, 0.08F, 5.8F, 4.3F, 3.9F, 0.70F, 128, 182);
        addTentacle(mantle, "tentacle_right_5", true, -2.2F, 2.5F, -7.6F, 0.42F, 0.34F, 0.22F, 5.3F, 4.0F, 3.6F, 0.62F, 160, 182);

        // The texture size given here is the coordinate space in which every texOffs above is
        // read.
        return LayerDefinition.create(mesh, 256, 256);
    }

    /**
     * All six boxes are centred on the shell pivot. Horizontal and vertical slabs, plus two copies
     * of the same diagonal box rolled by +0.52 and -0.52 rad (about 30 degrees), approximate a
     * round disc. Thin front and rear faces cap it.
     */
    private static void addShellMass(PartDefinition shell) {
        shell.addOrReplaceChild(
            "shell_mass_horizontal",
            CubeListBuilder.create().texOffs(0, 0).addBox(-11.2F, -7.0F, -3.15F, 22.4F, 14.0F, 6.3F, new CubeDeformation(0.22F)),
            PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F)
        );
        shell.addOrReplaceChild(
            "shell_mass_vertical",
            CubeListBuilder.create().texOffs(0, 28).addBox(-8.5F, -10.7F, -2.85F, 17.0F, 21.4F, 5.7F, new CubeDeformation(0.18F)),
            PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F)
        );
        shell.addOrReplaceChild(
            "shell_mass_diag_a",
            CubeListBuilder.create().texOffs(0, 62).addBox(-9.6F, -7.4F, -2.95F, 19.2F, 14.8F, 5.9F, new CubeDeformation(0.14F)),
            PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.52F)
        );
        shell.addOrReplaceChild(
            "shell_mass_diag_b",
            CubeListBuilder.create().texOffs(0, 62).addBox(-9.6F, -7.4F, -2.95F, 19.2F, 14.8F, 5.9F, new CubeDeformation(0.14F)),
            PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.52F)
        );
        shell.addOrReplaceChild(
            "front_mineral_face",
            CubeListBuilder.create().texOffs(64, 0).addBox(-9.3F, -9.2F, -4.05F, 18.6F, 18.4F, 1.25F, new CubeDeformation(0.02F)),
            PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F)
        );
        shell.addOrReplaceChild(
            "rear_mineral_face",
            CubeListBuilder.create().texOffs(64, 32).addBox(-9.0F, -8.8F, 2.85F, 18.0F, 17.6F, 1.25F, new CubeDeformation(0.02F)),
            PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F)
        );
    }

    /**
     * Places 44 plates, with t running from 0 to 1 and the angle advancing 0.52 rad per plate,
     * about 3.5 turns overall. The radius grows linearly from 0.55 to 9.95. For i = 0, angle 0.55
     * and radius 0.55 give x≈0.47 and y≈0.29, with a 0.85 by 1.45 plate. For i = 43, the radius is
     * 9.95 and the plate is 1.25 by 4.10.
     */
    private static void addShellSpiral(PartDefinition shell) {
        for (int i = 0; i < 44; i++) {
            float t = i / 43.0F;
            float angle = 0.55F + i * 0.52F;
            float radius = 0.55F + t * 9.4F;
            float x = Mth.cos(angle) * radius;
            float y = Mth.sin(angle) * radius;
            float width = 0.85F + t * 0.40F;
            float length = 1.45F + t * 2.65F;
            // Rotating by angle plus a quarter turn points the plate's length axis along the
            // radius. Because the box is centred on its pivot, this gives the same orientation as
            // the minus-quarter-turn used for ribs.
            float zRot = angle + Mth.HALF_PI;

            shell.addOrReplaceChild(
                "front_spiral_plate_" + i,
                CubeListBuilder.create().texOffs(120, 0).addBox(-width * 0.5F, -length * 0.5F, -4.55F, width, length, 1.05F, new CubeDeformation(0.02F)),
                PartPose.offsetAndRotation(x, y, 0.0F, 0.0F, 0.0F, zRot)
            );
            // Only even indices get a rear plate, 22 in all. Each sits at 92% of the front
            // position, at 90% of its size, on the back face at z 3.45.
            if (i % 2 == 0) {
                shell.addOrReplaceChild(
                    "rear_spiral_plate_" + i,
                    CubeListBuilder.create().texOffs(120, 12).addBox(-width * 0.45F, -length * 0.45F, 3.45F, width * 0.90F, length * 0.90F, 0.85F, new CubeDeformation(0.01F)),
                    PartPose.offsetAndRotation(x * 0.92F, y * 0.92F, 0.0F, 0.0F, 0.0F, zRot)
                );
            }
        }
    }

    /**
     * Spaces count ribs evenly around a full circle, starting at phase. For the outer ring, 28
     * ribs are 2π/28≈0.224 rad apart, and rib 0 at angle 0.13 sits at about x 9.62 and y 1.26 with
     * its length radial. Each rib's name is built from prefix and index, so prefixes must differ
     * between calls or later children replace earlier ones.
     */
    private static void addOuterRibs(PartDefinition shell, String prefix, float radius, float length, int count, int texU, int texV, float phase, float width) {
        for (int i = 0; i < count; i++) {
            float angle = phase + (Mth.TWO_PI * i / count);
            float x = Mth.cos(angle) * radius;
            float y = Mth.sin(angle) * radius;
            float zRot = angle - Mth.HALF_PI;

            shell.addOrReplaceChild(
                prefix + "_front_" + i,
                CubeListBuilder.create().texOffs(texU, texV).addBox(-width * 0.5F, -length * 0.5F, -4.9F, width, length, 1.0F, new CubeDeformation(0.02F)),
                PartPose.offsetAndRotation(x, y, 0.0F, 0.0F, 0.0F, zRot)
            );
            // Even indices add a smaller rear rib at 94% radius, giving 14 rear ribs on the outer
            // ring.
            if (i % 2 == 0) {
                shell.addOrReplaceChild(
                    prefix + "_rear_" + i,
                    CubeListBuilder.create().texOffs(texU, texV + 6).addBox(-width * 0.45F, -length * 0.45F, 3.70F, width * 0.90F, length * 0.90F, 0.85F, new CubeDeformation(0.01F)),
                    PartPose.offsetAndRotation(x * 0.94F, y * 0.94F, 0.0F, 0.0F, 0.0F, zRot)
                );
            }
        }
    }

    /**
     * A 2.3 cube forms the eyeball. A thin 1.0 by 1.1 box, reaching z -1.42, stands just proud of
     * its front face, which the 0.03 inflation puts at -1.18.
     */
    private static void addEye(PartDefinition parent, String name, float x, float y, float z, float yaw) {
        parent.addOrReplaceChild(
            name,
            CubeListBuilder.create()
                .texOffs(0, 140).addBox(-1.15F, -1.15F, -1.15F, 2.3F, 2.3F, 2.3F, new CubeDeformation(0.03F))
                .texOffs(14, 140).addBox(-0.5F, -0.55F, -1.42F, 1.0F, 1.1F, 0.45F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(x, y, z, 0.0F, yaw, 0.0F)
        );
    }

    /**
     * Builds a base, mid and tip chain. Every box extends along negative Z from its pivot, and
     * each child is pivoted at its parent's far end, so rotating the base swings the whole arm.
     * The mid segment is 0.78 and the tip 0.54 of the base width. For tentacle_left_0, that gives
     * 0.8, 0.624 and 0.432 thick at lengths 7, 5.4 and 4.2.
     */
    private static void addTentacle(
        PartDefinition parent,
        String name,
        boolean mirror,
        float x,
        float y,
        float z,
        float xRot,
        float yRot,
        float zRot,
        float baseLength,
        float midLength,
        float tipLength,
        float width,
        int texU,
        int texV
    ) {
        // The two small boxes sit 1.4 and 3.2 units back from the base's far end, on its +Y side.
        PartDefinition base = parent.addOrReplaceChild(
            name,
            CubeListBuilder.create()
                .texOffs(texU, texV).addBox(-width * 0.5F, -width * 0.5F, -baseLength, width, width, baseLength, new CubeDeformation(0.0F))
                .texOffs(200, 156).addBox(-width * 0.18F, width * 0.46F, -baseLength + 1.4F, width * 0.36F, 0.14F, 0.36F, new CubeDeformation(0.01F))
                .texOffs(200, 156).addBox(-width * 0.18F, width * 0.46F, -baseLength + 3.2F, width * 0.36F, 0.14F, 0.36F, new CubeDeformation(0.01F)),
            PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot)
        );

        // Right tentacles get +1 and left get -1, matching the sign of their base yRot and zRot,
        // so the mid and tip bends continue each base's own curve.
        float side = mirror ? 1.0F : -1.0F;
        PartDefinition mid = base.addOrReplaceChild(
            name + "_mid",
            CubeListBuilder.create()
                .texOffs(texU, texV + 8).addBox(-width * 0.39F, -width * 0.39F, -midLength, width * 0.78F, width * 0.78F, midLength, new CubeDeformation(0.0F))
                .texOffs(200, 156).addBox(-width * 0.14F, width * 0.36F, -midLength + 1.0F, width * 0.28F, 0.12F, 0.30F, new CubeDeformation(0.01F))
                .texOffs(200, 156).addBox(-width * 0.14F, width * 0.36F, -midLength + 2.6F, width * 0.28F, 0.12F, 0.30F, new CubeDeformation(0.01F)),
            PartPose.offsetAndRotation(0.0F, 0.0F, -baseLength, 0.06F, side * 0.12F, side * 0.08F)
        );

        mid.addOrReplaceChild(
            name + "_tip",
            CubeListBuilder.create()
                .texOffs(texU, texV + 16).addBox(-width * 0.27F, -width * 0.27F, -tipLength, width * 0.54F, width * 0.54F, tipLength, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(0.0F, 0.0F, -midLength, 0.04F, side * 0.16F, side * 0.10F)
        );
    }

    /**
     * Resetting every part under the root to its baked pose first makes each += below start from
     * the rest pose; without it, offsets would pile up frame after frame. For example, a 30 degree
     * head pitch adds only 0.5236×0.05≈0.026 rad to the whole body.
     */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        this.ammonite.getAllParts().forEach(ModelPart::resetPose);

        float lookYaw = netHeadYaw * DEG_TO_RAD;
        float lookPitch = headPitch * DEG_TO_RAD;
        // These are three sines with different periods: bob about 62.8 ticks at 0.42 units, pulse
        // about 39.3 ticks at 0.10, and drift about 83.8 ticks at 0.07.
        float bob = Mth.sin(ageInTicks * 0.10F) * 0.42F;
        float pulse = Mth.sin(ageInTicks * 0.16F) * 0.10F;
        float drift = Mth.sin(ageInTicks * 0.075F) * 0.07F;

        this.ammonite.y += bob;
        this.ammonite.xRot += lookPitch * 0.05F;
        this.ammonite.yRot += lookYaw * 0.08F;

        this.shell.yRot += pulse * 0.04F;
        this.aperture.xRot += pulse * 0.12F;
        // Movement adds 0.04 rad of mantle pitch per unit of limbSwingAmount. Hood and siphon
        // inherit this before adding their own pulse.
        this.mantle.xRot += pulse * 0.28F + limbSwingAmount * 0.04F;
        this.mantle.yRot += lookYaw * 0.05F;
        this.hood.xRot += pulse * 0.18F;
        // The siphon pitches against the pulse by at most 0.042 rad and yaws with the drift by at
        // most 0.098 rad.
        this.siphon.xRot -= pulse * 0.42F;
        this.siphon.yRot += drift * 1.4F;

        // Only the base segments are rotated; the mid and tip segments follow as children. Each
        // index lags 0.45 rad behind the previous one, so a wave travels across the tentacles with
        // a period of about 21 ticks. Curl shrinks from 0.18 to 0.105 at index 5. The right side
        // applies the same pitch and opposite yaw and roll so the two sides stay mirror images.
        for (int i = 0; i < this.leftTentacles.length; i++) {
            float phase = i * 0.45F;
            float wave = Mth.sin(ageInTicks * 0.30F + phase);
            // At i = 3, curl is 0.135, so a wave peak of 1 pitches that base by 0.135 rad and
            // shifts its yaw by 0.055 and its roll by 0.045.
            float curl = 0.18F - i * 0.015F;
            this.leftTentacles[i].xRot += wave * curl;
            this.leftTentacles[i].yRot -= wave * 0.055F;
            this.leftTentacles[i].zRot -= wave * 0.045F;
            this.rightTentacles[i].xRot += wave * curl;
            this.rightTentacles[i].yRot += wave * 0.055F;
            this.rightTentacles[i].zRot += wave * 0.045F;
        }
    }

    /**
     * Renders only the root; its children, and their children, are drawn through it with the same
     * light, overlay and packed color.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        this.ammonite.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}

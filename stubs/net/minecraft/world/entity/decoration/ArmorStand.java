// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Rotations;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A stand that wears equipment, posed per body part. */
public class ArmorStand extends LivingEntity {
    /**
     * These setters only store plain fields, so nothing is synced to clients or saved. The game's
     * stand keeps its flags and poses in synced data and in its save.
     */
    private boolean showArms;
    private boolean noBasePlate;
    private Rotations headPose = new Rotations(0.0F, 0.0F, 0.0F);
    private Rotations bodyPose = new Rotations(0.0F, 0.0F, 0.0F);
    private Rotations leftArmPose = new Rotations(-10.0F, 0.0F, -10.0F);
    private Rotations rightArmPose = new Rotations(-15.0F, 0.0F, 10.0F);
    private Rotations leftLegPose = new Rotations(-1.0F, 0.0F, -1.0F);
    private Rotations rightLegPose = new Rotations(1.0F, 0.0F, 1.0F);

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.ARMOR_STAND, level);
        this.setPos(x, y, z);
    }

    public boolean isShowArms() { return this.showArms; }
    public void setShowArms(boolean showArms) { this.showArms = showArms; }
    public boolean isNoBasePlate() { return this.noBasePlate; }
    public void setNoBasePlate(boolean noBasePlate) { this.noBasePlate = noBasePlate; }
    public Rotations getHeadPose() { return this.headPose; }
    public void setHeadPose(Rotations pose) { this.headPose = pose; }
    public Rotations getBodyPose() { return this.bodyPose; }
    public void setBodyPose(Rotations pose) { this.bodyPose = pose; }
    public Rotations getLeftArmPose() { return this.leftArmPose; }
    public void setLeftArmPose(Rotations pose) { this.leftArmPose = pose; }
    public Rotations getRightArmPose() { return this.rightArmPose; }
    public void setRightArmPose(Rotations pose) { this.rightArmPose = pose; }
    public Rotations getLeftLegPose() { return this.leftLegPose; }
    public void setLeftLegPose(Rotations pose) { this.leftLegPose = pose; }
    public Rotations getRightLegPose() { return this.rightLegPose; }
    public void setRightLegPose(Rotations pose) { this.rightLegPose = pose; }
}

/*
 * Client-side particle for a short spinning flash that swells and shrinks, glowing at full
 * brightness in a purple-leaning tint. The constructor damps the given speed and rolls random
 * size, opacity, colour, spin and a lifetime of 15 to 22 ticks. Each tick then reshapes size along
 * a sine curve, fades alpha in and out and advances the roll; the Provider only supplies the
 * sprite set.
 */
package net.solvolin.yetrealm.particle.custom;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public class AncientOgreRiftParticle extends TextureSheetParticle {

    private static final float TWO_PI = (float) (Math.PI * 2.0D);

    private final SpriteSet sprites;
    private final float baseSize;
    private final float baseAlpha;
    private final float spinSpeed;

    protected AncientOgreRiftParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            SpriteSet sprites
    ) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;

        this.gravity = 0.0F;
        // Friction of 0.84 to 0.89 plus velocity cut to 45% of the spawn speed make the particle
        // slow to a near stop within its short life, with no collision.
        this.friction = 0.84F + this.random.nextFloat() * 0.05F;
        this.hasPhysics = false;
        this.speedUpWhenYMotionIsBlocked = false;

        this.xd = xSpeed * 0.45D + (this.random.nextDouble() - 0.5D) * 0.004D;
        this.yd = ySpeed * 0.45D + (this.random.nextDouble() - 0.5D) * 0.004D;
        this.zd = zSpeed * 0.45D + (this.random.nextDouble() - 0.5D) * 0.004D;

        this.lifetime = 15 + this.random.nextInt(8);
        this.baseSize = 0.34F + this.random.nextFloat() * 0.18F;
        this.baseAlpha = 0.76F + this.random.nextFloat() * 0.18F;
        // Starts small and fully transparent, so the first frame shows nothing before tick grows
        // it.
        this.quadSize = this.baseSize * 0.18F;
        this.alpha = 0.0F;

        this.rCol = 0.78F + this.random.nextFloat() * 0.12F;
        this.gCol = 0.42F + this.random.nextFloat() * 0.12F;
        this.bCol = 1.0F;

        this.roll = this.random.nextFloat() * TWO_PI;
        this.oRoll = this.roll;
        // Random direction, 0.03 to 0.056 radians per tick.
        this.spinSpeed = (this.random.nextBoolean() ? 1.0F : -1.0F) * (0.03F + this.random.nextFloat() * 0.026F);

        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);

        float progress = (float) this.age / (float) this.lifetime;

        // The sine peaks at half life, so size runs from 0.22 × baseSize at the ends to 1.14 ×
        // baseSize midway; baseSize 0.4 peaks at about 0.46.
        float flare = Mth.sin(progress * (float) Math.PI);
        this.quadSize = this.baseSize * (0.22F + flare * 0.92F);

        // Alpha ramps up over the first 16% of life, holds until 52%, then falls linearly to zero
        // at the end.
        if (progress < 0.16F) {
            this.alpha = this.baseAlpha * (progress / 0.16F);
        } else {
            float fade = Mth.clamp((progress - 0.52F) / 0.48F, 0.0F, 1.0F);
            this.alpha = this.baseAlpha * (1.0F - fade);
        }

        // oRoll keeps last tick's roll for interpolation; the spin slows to 45% of spinSpeed by
        // the end.
        this.oRoll = this.roll;
        this.roll += this.spinSpeed * (1.0F - progress * 0.55F);
    }

    @Override
    public int getLightColor(float partialTick) {
        // Full block and sky light, the same value as LightTexture.pack(15, 15), so the flash
        // ignores world light.
        return 240 << 16 | 240;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xSpeed,
                double ySpeed,
                double zSpeed
        ) {
            return new AncientOgreRiftParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}

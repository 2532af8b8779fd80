/*
 * Client-side particle for a bright, spinning burst that grows while it fades, sized by an
 * optional scale carried in the x speed. The constructor sends zero speed to the base class and
 * reads the speed arguments through getBurstScale, whose result sets lifetime, opacity and size.
 * Each tick grows the quad, multiplies fade-in, fade-out and a slight shimmer into alpha and
 * advances the roll, while light stays at full brightness.
 */
package net.solvolin.yetrealm.particle.custom;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

public class SolarFlareBurstParticle extends TextureSheetParticle {

    private static final int BRIGHT_SOLAR_LIGHT = LightTexture.pack(15, 15);
    private static final float TWO_PI = (float) (Math.PI * 2.0D);

    private final SpriteSet sprites;
    private final float initialSize;
    private final float baseAlpha;
    private final float shimmerPhase;
    private final float spinSpeed;

    protected SolarFlareBurstParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            SpriteSet sprites,
            double xSpeed,
            double ySpeed,
            double zSpeed
    ) {
        // The speed arguments are not passed on as motion; they are only read as the burst scale
        // below.
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.sprites = sprites;

        float burstScale = getBurstScale(xSpeed, ySpeed, zSpeed);

        // Scale 1.2 gives a lifetime of 13 ticks and baseAlpha 0.876; the default 1 gives 12 and
        // 0.84; scale 1.75 gives 15 and, after clamping, 0.92.
        this.lifetime = 8 + (int) (burstScale * 4.5F);
        this.gravity = 0.0F;
        // Friction 1 leaves velocity undamped, and with hasPhysics off below there is no
        // collision.
        this.friction = 1.0F;
        this.baseAlpha = Mth.clamp(0.66F + burstScale * 0.18F, 0.66F, 0.92F);
        this.alpha = 0.0F;

        // A random 3.25 to 4.15, times 0.48 and the scale; the quad starts at 64% of this.
        this.initialSize = (3.25F + this.random.nextFloat() * 0.9F) * 0.48F * burstScale;
        this.quadSize = this.initialSize * 0.64F;

        this.rCol = 1.0F;
        this.gCol = 0.94F + this.random.nextFloat() * 0.06F;
        this.bCol = 0.66F + this.random.nextFloat() * 0.16F;

        this.hasPhysics = false;
        this.roll = this.random.nextFloat() * TWO_PI;
        this.oRoll = this.roll;
        this.shimmerPhase = this.random.nextFloat() * TWO_PI;
        this.spinSpeed = (this.random.nextBoolean() ? 1.0F : -1.0F) * (0.018F + this.random.nextFloat() * 0.018F);

        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);

        float progress = (float) this.age / (float) this.lifetime;
        // Fades in over the first 12% of life and out linearly from 42% to the end; the shimmer
        // wobbles alpha between 0.84 and 1.0 at 0.85 radians per tick of age.
        float fadeIn = Mth.clamp(progress / 0.12F, 0.0F, 1.0F);
        float fadeOut = 1.0F - Mth.clamp((progress - 0.42F) / 0.58F, 0.0F, 1.0F);
        float shimmer = 0.92F + 0.08F * Mth.sin(this.age * 0.85F + this.shimmerPhase);

        // Size grows linearly from 0.66 to 1.24 times initialSize.
        this.quadSize = this.initialSize * (0.66F + progress * 0.58F);
        this.alpha = this.baseAlpha * fadeIn * fadeOut * shimmer;

        this.oRoll = this.roll;
        this.roll += this.spinSpeed * (1.0F - progress * 0.35F);
    }

    @Override
    public int getLightColor(float partialTick) {
        return BRIGHT_SOLAR_LIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    // A positive x speed with no y/z speed is read as the burst scale; anything else uses the default scale.
    private static float getBurstScale(double xSpeed, double ySpeed, double zSpeed) {
        if (xSpeed > 0.0D && Math.abs(ySpeed) < 1.0E-5D && Math.abs(zSpeed) < 1.0E-5D) {
            // Values outside 0.28 to 1.75 are clamped, so an x speed of 3 acts as 1.75.
            return Mth.clamp((float) xSpeed, 0.28F, 1.75F);
        }

        return 1.0F;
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
            return new SolarFlareBurstParticle(level, x, y, z, this.sprites, xSpeed, ySpeed, zSpeed);
        }
    }
}

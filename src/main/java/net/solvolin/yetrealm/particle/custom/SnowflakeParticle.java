/*
 * Builds and animates a tiny translucent snowflake sprite drawn at full brightness. The
 * constructor randomises lifetime, size, opacity and starting rotation. Each tick the sprite frame
 * is updated, alpha is recomputed from a sine twinkle times a late fade, and the roll advances so
 * the flake spins. The nested Provider keeps the sprite set and creates one particle for each
 * spawn request.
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

/**
 * A small glittering snowflake that drifts down slowly with a slight twinkle and fades at the
 * end of its life.
 */
public class SnowflakeParticle extends TextureSheetParticle {

    /**
     * Frames are chosen by age, so setSpriteFromAge is called again each tick.
     */
    private final SpriteSet sprites;
    /**
     * Base values that tick multiplies afresh each time. Size never changes after construction.
     */
    private final float baseSize;
    private final float baseAlpha;

    protected SnowflakeParticle(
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

        // Lifetime is 20 to 35 ticks.
        this.lifetime = 20 + this.random.nextInt(16);
        // Weak gravity 0.015 and friction 0.92 give a slow fall. hasPhysics lets it stop on blocks
        // instead of passing through.
        this.gravity = 0.015F;
        this.friction = 0.92F;
        this.hasPhysics = true;
        // Size is 0.08 to 0.15 and base alpha is 0.85 to 1.0.
        this.baseSize = 0.08F + this.random.nextFloat() * 0.07F;
        this.baseAlpha = 0.85F + this.random.nextFloat() * 0.15F;
        this.rCol = 0.92F;
        this.gCol = 0.97F;
        this.bCol = 1.0F;
        // A random starting angle between 0 and 2π. oRoll is set to match, so the first frame does
        // not spin in from angle 0.
        this.roll = this.random.nextFloat() * (float) (Math.PI * 2.0D);
        this.oRoll = this.roll;
        this.quadSize = this.baseSize;
        this.alpha = this.baseAlpha;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);

        // Worked case: with a twinkle between 0.7 and 1.0 and a sine period of about 7 ticks (2π /
        // 0.9), at progress 0.85 the fade is 0.5, so alpha is at most half its base.
        float progress = (float) this.age / (float) this.lifetime;
        // A +/-15% twinkle on top of a fade over the last 30% of its life.
        float twinkle = 0.85F + 0.15F * Mth.sin(this.age * 0.9F);
        float fade = 1.0F - Mth.clamp((progress - 0.7F) / 0.3F, 0.0F, 1.0F);
        this.alpha = this.baseAlpha * twinkle * fade;
        // The old roll is saved before the 0.05 rad step, so the spin is drawn interpolated
        // between the two angles.
        this.oRoll = this.roll;
        this.roll += 0.05F;
    }

    @Override
    public int getLightColor(float partialTick) {
        // Sky light 15 and block light 15: always drawn at full brightness.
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
            return new SnowflakeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}

/*
 * Builds and animates a short-lived, translucent sprite particle drawn at full brightness. The
 * constructor picks lifetime, size and a warm tint. Each tick advances the sprite frame, enlarges
 * the quad and lowers alpha in step with age over lifetime. The nested Provider keeps the sprite
 * set and makes one particle for each spawn request.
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
 * A bright blast puff: it swells quickly from the impact point, slows down and fades out.
 */
public class ExplosionParticle extends TextureSheetParticle {

    /**
     * Frames are chosen by age, so setSpriteFromAge is called again on every tick.
     */
    private final SpriteSet sprites;
    /**
     * Starting size and alpha. tick scales these originals, so growth and fade are linear in age
     * rather than compounding.
     */
    private final float baseSize;
    private final float baseAlpha;

    protected ExplosionParticle(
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

        // Lifetime is 8 to 13 ticks.
        this.lifetime = 8 + this.random.nextInt(6);
        // No gravity and no collision: it moves only with the speed the superclass constructor
        // set, and friction 0.8 cuts that speed by a fifth each tick.
        this.gravity = 0.0F;
        this.friction = 0.8F;
        this.hasPhysics = false;
        // Size is 0.6 to 1.0. The tint is full red, green 0.65 to 0.85 and blue 0.3 to 0.45.
        this.baseSize = 0.6F + this.random.nextFloat() * 0.4F;
        this.baseAlpha = 0.95F;
        this.rCol = 1.0F;
        this.gCol = 0.65F + this.random.nextFloat() * 0.2F;
        this.bCol = 0.3F + this.random.nextFloat() * 0.15F;
        this.quadSize = this.baseSize;
        this.alpha = this.baseAlpha;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);

        // Worked case: at age 5 of lifetime 10, progress is 0.5, so size is 1.4 times the base and
        // alpha is 0.95 × 0.5 = 0.475. At the last tick alpha reaches 0.
        float progress = (float) this.age / (float) this.lifetime;
        // Grows from 1.0x to 1.8x its size while fading out linearly.
        this.quadSize = this.baseSize * (1.0F + progress * 0.8F);
        this.alpha = this.baseAlpha * (1.0F - progress);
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
            return new ExplosionParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}

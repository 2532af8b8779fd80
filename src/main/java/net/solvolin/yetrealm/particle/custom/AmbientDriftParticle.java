/*
 * Client-side particle that drifts with slight random jitter, fades in and out and can glow
 * regardless of world light. Its motion, tint, size, opacity, lighting and lifetime all come from
 * a Provider, which stores one fixed set of these values and passes them into each particle it
 * creates, so one class can give different looks. Each tick the sprite follows the particle's age
 * and alpha follows a ramp-up, hold and fade-out curve over the lifetime.
 */
package net.solvolin.yetrealm.particle.custom;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class AmbientDriftParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final boolean luminous;
    private final float baseAlpha;

    protected AmbientDriftParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            SpriteSet sprites,
            float red,
            float green,
            float blue,
            float gravity,
            float friction,
            float size,
            float alpha,
            boolean luminous,
            int minLifetime,
            int lifetimeSpread
    ) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;
        this.luminous = luminous;
        this.baseAlpha = alpha;

        this.gravity = gravity;
        this.friction = friction;
        // Keeps the base tick from speeding up horizontal motion when vertical motion is blocked,
        // so a landed particle does not skid.
        this.speedUpWhenYMotionIsBlocked = false;

        // Adds a small per-particle wobble to the given speed, up to ±0.002 on x and z and ±0.0015
        // on y, so particles spawned with the same speed spread apart.
        this.xd = xSpeed + (this.random.nextDouble() - 0.5D) * 0.004D;
        this.yd = ySpeed + (this.random.nextDouble() - 0.5D) * 0.003D;
        this.zd = zSpeed + (this.random.nextDouble() - 0.5D) * 0.004D;

        // Scales the default quad size by the provider size times a random 0.82 to 1.27.
        this.quadSize *= size * (0.82F + this.random.nextFloat() * 0.45F);
        // The spread is inclusive: minLifetime 40 with spread 10 gives 40 to 50 ticks; a spread of
        // 0 or below gives exactly minLifetime, since Math.max keeps nextInt's bound at least 1.
        this.lifetime = minLifetime + this.random.nextInt(Math.max(1, lifetimeSpread + 1));

        this.rCol = red;
        this.gCol = green;
        this.bCol = blue;
        this.alpha = alpha;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);

        // Fades in over the first 18% of life, holds baseAlpha, then falls linearly to zero over
        // the last 28%; with lifetime 50, age 4 gives 0.44 × baseAlpha and age 43 gives 0.5 ×
        // baseAlpha.
        float life = (float) this.age / (float) this.lifetime;
        if (life < 0.18F) {
            this.alpha = this.baseAlpha * (life / 0.18F);
        } else if (life > 0.72F) {
            this.alpha = this.baseAlpha * Math.max(0.0F, 1.0F - ((life - 0.72F) / 0.28F));
        } else {
            this.alpha = this.baseAlpha;
        }
    }

    @Override
    public int getLightColor(float partialTick) {
        // Non-luminous particles use the world light at their position; luminous ones return
        // packed light 240 and ignore it.
        return this.luminous ? 240 : super.getLightColor(partialTick);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final float red;
        private final float green;
        private final float blue;
        private final float gravity;
        private final float friction;
        private final float size;
        private final float alpha;
        private final boolean luminous;
        private final int minLifetime;
        private final int lifetimeSpread;

        public Provider(
                SpriteSet sprites,
                float red,
                float green,
                float blue,
                float gravity,
                float friction,
                float size,
                float alpha,
                boolean luminous,
                int minLifetime,
                int lifetimeSpread
        ) {
            this.sprites = sprites;
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.gravity = gravity;
            this.friction = friction;
            this.size = size;
            this.alpha = alpha;
            this.luminous = luminous;
            this.minLifetime = minLifetime;
            this.lifetimeSpread = lifetimeSpread;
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
            return new AmbientDriftParticle(
                    level,
                    x,
                    y,
                    z,
                    xSpeed,
                    ySpeed,
                    zSpeed,
                    this.sprites,
                    this.red,
                    this.green,
                    this.blue,
                    this.gravity,
                    this.friction,
                    this.size,
                    this.alpha,
                    this.luminous,
                    this.minLifetime,
                    this.lifetimeSpread
            );
        }
    }
}

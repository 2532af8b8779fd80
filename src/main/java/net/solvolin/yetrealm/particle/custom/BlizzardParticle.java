/*
 * Builds and animates a translucent sprite particle drawn at full brightness. The constructor
 * randomises lifetime, size and a pale icy tint and takes the spawn speed as given. Each tick
 * advances the sprite frame and recomputes size and alpha from age over lifetime. The nested
 * Provider holds the sprite set and creates one particle for each spawn request.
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
 * An icy shard burst where a blizzard arrow lands. It keeps most of its outward speed, sinks
 * slowly and shrinks while fading out.
 */
public class BlizzardParticle extends TextureSheetParticle {

    /**
     * Frames are picked by age, so setSpriteFromAge is called again every tick, not only in the
     * constructor.
     */
    private final SpriteSet sprites;
    /**
     * Starting size and alpha. tick scales these, not the current values, so the shrink and fade
     * do not compound from tick to tick.
     */
    private final float baseSize;
    private final float baseAlpha;

    protected BlizzardParticle(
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

        // Lifetime is 10 to 17 ticks.
        this.lifetime = 10 + this.random.nextInt(8);
        // Each tick gravity 0.04 pulls it down a little, while friction 0.88 keeps 88% of its
        // speed.
        this.gravity = 0.04F;
        this.friction = 0.88F;
        // The spawn speed is put back exactly as given, replacing the speed the superclass
        // constructor worked out from it.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        // Size is 0.22 to 0.34. The tint is red 0.78 to 0.88, green 0.9 to 0.98 and full blue.
        this.baseSize = 0.22F + this.random.nextFloat() * 0.12F;
        this.baseAlpha = 0.9F;
        this.rCol = 0.78F + this.random.nextFloat() * 0.1F;
        this.gCol = 0.9F + this.random.nextFloat() * 0.08F;
        this.bCol = 1.0F;
        this.quadSize = this.baseSize;
        this.alpha = this.baseAlpha;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);

        // Worked case: at age 6 of lifetime 12, progress is 0.5, so size is 0.675 of the base and
        // alpha is still full. At age 12, size is 0.35 of the base and alpha is 0.
        float progress = (float) this.age / (float) this.lifetime;
        // Shrinks to 35% of its size and fades out over the second half of its life.
        this.quadSize = this.baseSize * (1.0F - progress * 0.65F);
        this.alpha = this.baseAlpha * (1.0F - Mth.clamp((progress - 0.5F) / 0.5F, 0.0F, 1.0F));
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
            return new BlizzardParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}

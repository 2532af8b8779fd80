/*
 * Builds and animates a small translucent ember sprite drawn at full brightness. The constructor
 * picks lifetime and size and starts it yellow. Each tick it advances the sprite frame and moves
 * green and blue down, size down and alpha down as age nears lifetime. The nested Provider holds
 * the sprite set and creates one particle for each spawn request.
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
 * A glowing ember from a burning flare: it rises a little, drifts with the speed it was sent
 * with and shrinks while it cools from yellow to orange.
 */
public class SolarFlareCinderParticle extends TextureSheetParticle {

    /**
     * Frames are chosen by age, so setSpriteFromAge is called again each tick.
     */
    private final SpriteSet sprites;
    /**
     * Starting size and alpha. tick scales these, not the current values, so each change is a
     * function of age alone.
     */
    private final float baseSize;
    private final float baseAlpha;

    protected SolarFlareCinderParticle(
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

        // Lifetime is 14 to 25 ticks.
        this.lifetime = 14 + this.random.nextInt(12);
        // Negative gravity makes it drift slowly upward. With hasPhysics off, blocks do not stop
        // it.
        this.gravity = -0.01F;
        this.friction = 0.9F;
        this.hasPhysics = false;
        // Size is 0.06 to 0.12. Red is fixed at full.
        this.baseSize = 0.06F + this.random.nextFloat() * 0.06F;
        this.baseAlpha = 0.9F;
        this.rCol = 1.0F;
        this.gCol = 0.85F;
        this.bCol = 0.35F;
        this.quadSize = this.baseSize;
        this.alpha = this.baseAlpha;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        this.setSpriteFromAge(this.sprites);

        // Worked case: at progress 0.5, green is 0.625, blue is 0.225, size is 0.75 of the base
        // and alpha is 0.9 × 0.75 = 0.675. At the end, green is 0.4, blue 0.1, size half and alpha
        // 0. The squared progress keeps it bright early and fades it faster late.
        float progress = (float) this.age / (float) this.lifetime;
        // Cools from yellow toward deep orange and shrinks to half while fading out.
        this.gCol = 0.85F - progress * 0.45F;
        this.bCol = 0.35F - progress * 0.25F;
        this.quadSize = this.baseSize * (1.0F - progress * 0.5F);
        this.alpha = this.baseAlpha * (1.0F - progress * progress);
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
            return new SolarFlareCinderParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}

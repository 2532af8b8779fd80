/*
 * Plays layered sound effects for bow shots and projectile impacts. Each public method stacks two
 * or three vanilla sounds at one position with its own volume and pitch, and every layer goes
 * through play, which clamps the pitch. Shots use the player sound category and impacts the
 * neutral one.
 */
package net.solvolin.yetrealm.sound;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

public final class BowSoundEffects {
    /**
     * Volumes shared by both impact methods, one per layer; values above 1 let a layer carry
     * further than a normal sound.
     */
    private static final float IMPACT_EXPLOSION_VOLUME = 5.0F;
    private static final float IMPACT_LOW_LAYER_VOLUME = 1.35F;
    private static final float IMPACT_SHARP_LAYER_VOLUME = 1.6F;

    private BowSoundEffects() {
    }

    public static void playBlizzardShoot(Level level, double x, double y, double z, float pitchFactor) {
        play(level, x, y, z, SoundSource.PLAYERS, 0.85F, pitchFactor, SoundEvents.ARROW_SHOOT);
        // Offsets push each layer above the base pitch; with a pitchFactor of 1.8 this layer asks
        // for 2.05, which play clamps to 2.0.
        play(level, x, y, z, SoundSource.PLAYERS, 0.45F, pitchFactor + 0.25F, SoundEvents.PLAYER_HURT_FREEZE);
        play(level, x, y, z, SoundSource.PLAYERS, 0.35F, pitchFactor + 0.35F, SoundEvents.GLASS_BREAK);
    }

    public static void playExplosionShoot(Level level, double x, double y, double z, float pitchFactor) {
        // Scaling lowers the pitch instead of offsetting it; a pitchFactor of 0.6 gives 0.45 here,
        // which play raises to 0.5.
        play(level, x, y, z, SoundSource.PLAYERS, 0.9F, pitchFactor * 0.75F, SoundEvents.FIRECHARGE_USE);
        play(level, x, y, z, SoundSource.PLAYERS, 0.65F, pitchFactor * 0.82F, SoundEvents.BLAZE_SHOOT);
    }

    public static void playBlizzardImpact(Level level, double x, double y, double z) {
        // Pitches here are fixed, unlike the explosion impact, so this sound never varies with the
        // caller.
        play(level, x, y, z, SoundSource.NEUTRAL, IMPACT_EXPLOSION_VOLUME, 0.72F, SoundEvents.GENERIC_EXPLODE.value());
        play(level, x, y, z, SoundSource.NEUTRAL, IMPACT_LOW_LAYER_VOLUME, 0.85F, SoundEvents.PLAYER_HURT_FREEZE);
        play(level, x, y, z, SoundSource.NEUTRAL, IMPACT_SHARP_LAYER_VOLUME, 1.25F, SoundEvents.GLASS_BREAK);
    }

    public static void playExplosionImpact(Level level, double x, double y, double z, float pitchFactor) {
        play(level, x, y, z, SoundSource.NEUTRAL, IMPACT_EXPLOSION_VOLUME, pitchFactor, SoundEvents.GENERIC_EXPLODE.value());
        play(level, x, y, z, SoundSource.NEUTRAL, IMPACT_LOW_LAYER_VOLUME, pitchFactor + 0.28F, SoundEvents.FIRECHARGE_USE);
        play(level, x, y, z, SoundSource.NEUTRAL, IMPACT_SHARP_LAYER_VOLUME, pitchFactor * 0.92F, SoundEvents.BLAZE_SHOOT);
    }

    private static void play(Level level, double x, double y, double z, SoundSource source, float volume, float pitch, SoundEvent sound) {
        // A null player makes the level send the sound to every nearby listener.
        level.playSound(null, x, y, z, sound, source, volume, Mth.clamp(pitch, 0.5F, 2.0F));
    }
}

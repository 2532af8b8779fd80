// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    private final float volume, pitch;
    private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume; this.pitch = pitch; this.breakSound = breakSound; this.stepSound = stepSound; this.placeSound = placeSound; this.hitSound = hitSound; this.fallSound = fallSound;
    }
    private static SoundType of(String name) {
        return new SoundType(1.0F, 1.0F, SoundEvents.named("block." + name + ".break"), SoundEvents.named("block." + name + ".step"),
                SoundEvents.named("block." + name + ".place"), SoundEvents.named("block." + name + ".hit"), SoundEvents.named("block." + name + ".fall"));
    }
    /**
     * Every type here gets volume and pitch 1.0 and events named block.<name>.<action>, unlike
     * Minecraft, where some differ: ANVIL has volume 0.3 and EMPTY uses the one shared empty sound
     * event.
     */
    public static final SoundType EMPTY = of("empty"), WOOD = of("wood"), GRAVEL = of("gravel"), GRASS = of("grass"), STONE = of("stone"), METAL = of("metal"),
        GLASS = of("glass"), WOOL = of("wool"), SAND = of("sand"), SNOW = of("snow"), LADDER = of("ladder"), ANVIL = of("anvil"), SLIME_BLOCK = of("slime_block"),
        WET_GRASS = of("wet_grass"), CORAL_BLOCK = of("coral_block"), BAMBOO = of("bamboo"), SCAFFOLDING = of("scaffolding"), NETHERRACK = of("netherrack"),
        NETHERITE_BLOCK = of("netherite_block"), BASALT = of("basalt"), CHAIN = of("chain"), LANTERN = of("lantern"), AMETHYST = of("amethyst_block"),
        AMETHYST_CLUSTER = of("amethyst_cluster"), CALCITE = of("calcite"), TUFF = of("tuff"), DRIPSTONE_BLOCK = of("dripstone_block"), COPPER = of("copper"),
        MOSS = of("moss"), AZALEA = of("azalea"), AZALEA_LEAVES = of("azalea_leaves"), GLOW_LICHEN = of("glow_lichen"), SCULK = of("sculk"),
        DEEPSLATE = of("deepslate"), DEEPSLATE_BRICKS = of("deepslate_bricks"), DEEPSLATE_TILES = of("deepslate_tiles"), POLISHED_DEEPSLATE = of("polished_deepslate"),
        MUD = of("mud"), MUD_BRICKS = of("mud_bricks"), PACKED_MUD = of("packed_mud"), FROGLIGHT = of("froglight"), CHERRY_WOOD = of("cherry_wood"), VINE = of("vine");

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getStepSound() { return stepSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
    public SoundEvent getHitSound() { return hitSound; }
    public SoundEvent getFallSound() { return fallSound; }
}

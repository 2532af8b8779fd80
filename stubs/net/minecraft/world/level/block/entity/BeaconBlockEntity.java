// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.level.block.entity;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.LockCode;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.Nameable;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BeaconMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A beacon's data: chosen primary and secondary effects, pyramid levels, custom name and lock,
 * saved under the game's tag names. The stand-in neither scans the pyramid nor applies effects.
 */
public class BeaconBlockEntity extends BlockEntity implements MenuProvider, Nameable {
    public static final List<List<Holder<MobEffect>>> BEACON_EFFECTS = List.of(
            List.of(MobEffects.MOVEMENT_SPEED, MobEffects.DIG_SPEED),
            List.of(MobEffects.DAMAGE_RESISTANCE, MobEffects.JUMP),
            List.of(MobEffects.DAMAGE_BOOST),
            List.of(MobEffects.REGENERATION));
    private static final Component DEFAULT_NAME = Component.translatable("container.beacon");

    int levels;
    @Nullable Holder<MobEffect> primaryPower;
    @Nullable Holder<MobEffect> secondaryPower;
    @Nullable private Component name;
    private LockCode lockKey = LockCode.NO_LOCK;
    private final ContainerData dataAccess = new ContainerData() {
        @Override public int get(int id) {
            return switch (id) { case 0 -> levels; case 1 -> BeaconMenu.encodeEffect(primaryPower); case 2 -> BeaconMenu.encodeEffect(secondaryPower); default -> 0; };
        }
        @Override public void set(int id, int value) {
            // Setting the primary effect plays no sound here, unlike Minecraft, which plays the
            // beacon power-select sound on the server when the beacon has a beam.
            switch (id) { case 0 -> levels = value; case 1 -> primaryPower = filterEffect(BeaconMenu.decodeEffect(value)); case 2 -> secondaryPower = filterEffect(BeaconMenu.decodeEffect(value)); default -> { } }
        }
        @Override public int getCount() { return 3; }
    };

    public BeaconBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BEACON, pos, state); }

    public static void playSound(Level level, BlockPos pos, SoundEvent sound) {
        level.playSound(null, pos, sound, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    @Nullable
    static Holder<MobEffect> filterEffect(@Nullable Holder<MobEffect> effect) {
        return effect != null && BEACON_EFFECTS.stream().anyMatch(tier -> tier.contains(effect)) ? effect : null;
    }

    @Nullable public Holder<MobEffect> getPrimaryPower() { return primaryPower; }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        primaryPower = loadEffect(tag, "primary_effect");
        secondaryPower = loadEffect(tag, "secondary_effect");
        levels = tag.getInt("Levels");
        name = tag.contains("CustomName", CompoundTag.TAG_STRING) ? parseCustomNameSafe(tag.getString("CustomName"), registries) : null;
        lockKey = LockCode.fromTag(tag);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        storeEffect(tag, "primary_effect", primaryPower);
        storeEffect(tag, "secondary_effect", secondaryPower);
        tag.putInt("Levels", levels);
        if (name != null) tag.putString("CustomName", Component.Serializer.toJson(name, registries));
        lockKey.addToTag(tag);
    }

    private static void storeEffect(CompoundTag tag, String key, @Nullable Holder<MobEffect> effect) {
        if (effect != null) effect.unwrapKey().ifPresent(k -> tag.putString(key, k.location().toString()));
    }

    @Nullable
    private static Holder<MobEffect> loadEffect(CompoundTag tag, String key) {
        if (!tag.contains(key, CompoundTag.TAG_STRING)) return null;
        ResourceLocation id = ResourceLocation.tryParse(tag.getString(key));
        return id == null ? null : BuiltInRegistries.MOB_EFFECT.getHolder(id).map(h -> filterEffect((Holder<MobEffect>) h)).orElse(null);
    }

    @Nullable @Override public Component getCustomName() { return name; }
    @Override public Component getName() { return name != null ? name : DEFAULT_NAME; }
    @Override public Component getDisplayName() { return getName(); }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return BaseContainerBlockEntity.canUnlock(player, lockKey, getDisplayName())
                ? new BeaconMenu(containerId, inventory, dataAccess, ContainerLevelAccess.create(level, getBlockPos()))
                : null;
    }
}

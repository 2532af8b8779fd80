/*
 * A global loot modifier that may add a filled map pointing at the nearest abyss site, but only in
 * the ancient-universe dimension. doApply checks, in order, an optional compat gate, the
 * dimension, a random chance roll, a search origin taken from the loot context, and then the
 * AncientTerrainDamage site search. If any step fails, the loot is returned unchanged.
 * createAbyssMap builds the map and writes a custom-data marker that isAbyssMap reads back, and
 * mapDescription hands out copies of a shared tooltip component. The codec defaults and the
 * constructor clamps set the ranges the config can take.
 */
package net.solvolin.yetrealm.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Optional;
import java.util.function.Supplier;

import net.solvolin.yetrealm.compat.CompatConfig;
import net.solvolin.yetrealm.worldgen.AncientTerrainDamage;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

public class AbyssTreasureMapModifier extends LootModifier {
    /**
     * Boolean key written into the stack's custom data; isAbyssMap looks for it to recognise maps
     * made by createAbyssMap.
     */
    private static final String ABYSS_MAP_TAG = "yetrealm_abyss_map";
    private static final Component MAP_NAME = Component.translatable("filled_map.yetrealm.abyss_treasure")
            .withStyle(ChatFormatting.DARK_AQUA);
    private static final Component MAP_DESCRIPTION = Component.translatable("tooltip.yetrealm.abyss_map")
            .withStyle(style -> style.withColor(ChatFormatting.GRAY).withItalic(false));
    /**
     * Memoized, so the codec is built once on the first get. Missing fields default to chance 1.0,
     * search radius 4 and zoom 3, and a missing compat_gate means no gate.
     */
    public static final Supplier<MapCodec<AbyssTreasureMapModifier>> CODEC = Suppliers.memoize(() ->
            RecordCodecBuilder.mapCodec(inst -> codecStart(inst)
                    .and(Codec.FLOAT.optionalFieldOf("chance", 1.0f).forGetter(m -> m.chance))
                    .and(Codec.INT.optionalFieldOf("search_cell_radius", 4).forGetter(m -> m.searchCellRadius))
                    .and(Codec.INT.optionalFieldOf("zoom", 3).forGetter(m -> m.zoom))
                    .and(Codec.STRING.optionalFieldOf("compat_gate").forGetter(m -> m.compatGate))
                    .apply(inst, AbyssTreasureMapModifier::new)
            )
    );

    private final float chance;
    private final int searchCellRadius;
    private final int zoom;
    private final Optional<String> compatGate;

    protected AbyssTreasureMapModifier(LootItemCondition[] conditions, float chance, int searchCellRadius,
                                       int zoom, Optional<String> compatGate) {
        super(conditions);
        // Clamped to [0,1], so a configured 1.5 acts as 1.0 and the roll in doApply always passes.
        this.chance = Mth.clamp(chance, 0.0f, 1.0f);
        // A negative radius becomes 0.
        this.searchCellRadius = Math.max(0, searchCellRadius);
        // Limits zoom to the vanilla map scale range 0 to 4, so a configured 7 becomes 4.
        this.zoom = Mth.clamp(zoom, 0, 4);
        // A blank or whitespace-only gate becomes empty, which turns gating off instead of naming
        // a gate.
        this.compatGate = compatGate.map(String::trim).filter(value -> !value.isEmpty());
    }

    @NotNull
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (compatGate.isPresent() && !CompatConfig.isLootInjectionEnabled(compatGate.get())) {
            return generatedLoot;
        }

        ServerLevel level = context.getLevel();
        if (!ModDimensions.ANCIENT_UNIVERSE_KEY.equals(level.dimension())) {
            return generatedLoot;
        }
        // nextFloat yields values in [0,1), so a chance of 1.0 always passes, 0.0 never does, and
        // 0.25 passes about a quarter of the time.
        if (context.getRandom().nextFloat() >= chance) {
            return generatedLoot;
        }

        // Null when the context has neither an entity nor an origin, and then no map is added.
        BlockPos searchOrigin = searchOrigin(context);
        if (searchOrigin == null) {
            return generatedLoot;
        }

        // The site search runs only after the cheaper checks have passed; searchCellRadius is
        // passed through unchanged.
        AncientTerrainDamage.AbyssSite abyss = AncientTerrainDamage.findNearestAbyssSite(
                level,
                searchOrigin.getX(),
                searchOrigin.getZ(),
                searchCellRadius
        );
        if (abyss == null) {
            return generatedLoot;
        }

        // The map is appended as an extra item after the loot that was already generated.
        generatedLoot.add(createAbyssMap(level, abyss, zoom));
        return generatedLoot;
    }

    public static ItemStack createAbyssMap(ServerLevel level, AncientTerrainDamage.AbyssSite abyss, int zoom) {
        // Only the site's X and Z come from the search; the height of the target is fixed at 54.
        BlockPos target = new BlockPos(abyss.centerX(), 54, abyss.centerZ());
        // Clamped again because this public method accepts any zoom from its callers.
        byte clampedZoom = (byte) Mth.clamp(zoom, 0, 4);
        // The two true flags turn on position tracking and unlimited tracking for the new map.
        ItemStack map = MapItem.create(level, target.getX(), target.getZ(), clampedZoom, true, true);
        // Fills the map with biome colours up front, so it shows terrain before the player has
        // explored the area.
        MapItem.renderBiomePreviewMap(level, map);
        // Adds a red X decoration with id "abyss" at the target position.
        MapItemSavedData.addTargetDecoration(map, target, "abyss", MapDecorationTypes.RED_X);
        map.set(DataComponents.CUSTOM_NAME, MAP_NAME);
        CompoundTag marker = new CompoundTag();
        marker.putBoolean(ABYSS_MAP_TAG, true);
        // The marker is the only custom data on the new stack, and isAbyssMap relies on it.
        map.set(DataComponents.CUSTOM_DATA, CustomData.of(marker));
        return map;
    }

    public static boolean isAbyssMap(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        // A missing component or a missing key both give false.
        return customData != null && customData.copyTag().getBoolean(ABYSS_MAP_TAG);
    }

    public static Component mapDescription() {
        // Returns a copy so callers can append to or restyle it without changing the shared
        // constant.
        return MAP_DESCRIPTION.copy();
    }

    private static BlockPos searchOrigin(LootContext context) {
        // THIS_ENTITY takes precedence over ORIGIN; when both are present, the entity's block
        // position is used.
        Entity entity = context.getParamOrNull(LootContextParams.THIS_ENTITY);
        if (entity != null) {
            return entity.blockPosition();
        }
        Vec3 origin = context.getParamOrNull(LootContextParams.ORIGIN);
        return origin == null ? null : BlockPos.containing(origin);
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}

/*
 * Picks the brightest light among the non-empty items in a player's Curios slots and returns its
 * level, an id looked up in a caller-supplied map, and a colour. Each stack's level is the highest
 * of three sources: a `dynamiclights:light_level/N` item tag, the default light emission of the
 * block a block item places, and a reflective call to an Iris item-light provider method. The Iris
 * method and constructor handles are looked up once, when the class initialises. If a handle can't
 * be found, its field stays null and the code falls back to 0 or plain white.
 */
package net.solvolin.yetrealm.compat.iris;

import it.unimi.dsi.fastutil.objects.Object2IntFunction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

@SuppressWarnings("deprecation")
public final class CuriosIrisItemLight {

    private static final Vector3f DEFAULT_LIGHT_COLOR = new Vector3f(1.0F, 1.0F, 1.0F);
    /**
     * Ordered from level 15 down to 1, so the first tag that matches a stack is also its highest
     * tagged level.
     */
    private static final List<TaggedLightLevel> DYNAMIC_LIGHT_TAGS = createDynamicLightTags();

    /**
     * Null when the provider interface can't be loaded or the method's return type is not the
     * expected one; every call site checks for null first.
     */
    private static final java.lang.reflect.Method IRIS_GET_LIGHT_EMISSION =
            findIrisProviderMethod("getLightEmission", int.class);
    private static final java.lang.reflect.Method IRIS_GET_LIGHT_COLOR =
            findIrisProviderMethod("getLightColor", Vector3f.class);
    private static final java.lang.reflect.Constructor<?> IRIS_NAMESPACED_ID =
            findIrisNamespacedIdConstructor();

    private CuriosIrisItemLight() {
    }

    /**
     * Returns null when the player has no Curios inventory or when no stack strictly exceeds
     * currentLight. Ties keep the first stack found. For example, with currentLight 7 and stacks
     * emitting 5, 10 and 10, the first 10 wins. The id and colour are resolved only for a stack
     * that becomes the new best.
     */
    public static LightCandidate findBrightestCurioLight(Player player, Object2IntFunction<Object> itemIdMap, int currentLight) {
        return CuriosApi.getCuriosInventory(player)
                .map(inventory -> {
                    LightCandidate best = null;
                    for (SlotResult result : inventory.findCurios(stack -> !stack.isEmpty())) {
                        ItemStack stack = result.stack();
                        int light = resolveLightEmission(player, stack);
                        if (light > currentLight && (best == null || light > best.lightValue())) {
                            best = new LightCandidate(light, resolveItemId(stack, itemIdMap), resolveLightColor(player, stack));
                        }
                    }
                    return best;
                })
                .orElse(null);
    }

    /**
     * Takes the maximum of all three sources. For example, a block item tagged level 8 whose block
     * emits 12, with no Iris value, gives 12.
     */
    private static int resolveLightEmission(Player player, ItemStack stack) {
        int light = resolveTaggedLightEmission(stack);
        Item item = stack.getItem();
        if (item instanceof BlockItem blockItem) {
            light = Math.max(light, blockItem.getBlock().defaultBlockState().getLightEmission());
        }
        return Math.max(light, resolveIrisLightEmission(player, stack));
    }

    /**
     * Stops at the first tag the stack carries, which is the highest level because the list runs
     * from 15 down; a stack with no such tag gives 0.
     */
    private static int resolveTaggedLightEmission(ItemStack stack) {
        for (TaggedLightLevel taggedLightLevel : DYNAMIC_LIGHT_TAGS) {
            if (stack.is(taggedLightLevel.tag())) {
                return taggedLightLevel.lightLevel();
            }
        }
        return 0;
    }

    private static int resolveIrisLightEmission(Player player, ItemStack stack) {
        if (IRIS_GET_LIGHT_EMISSION == null) {
            return 0;
        }
        try {
            Object value = IRIS_GET_LIGHT_EMISSION.invoke(stack.getItem(), player, stack);
            // A result that is not a Number counts as no light.
            return value instanceof Number number ? number.intValue() : 0;
        } catch (ReflectiveOperationException ignored) {
            return 0;
        }
    }

    private static Vector3f resolveLightColor(Player player, ItemStack stack) {
        if (IRIS_GET_LIGHT_COLOR == null) {
            return DEFAULT_LIGHT_COLOR;
        }
        try {
            Object value = IRIS_GET_LIGHT_COLOR.invoke(stack.getItem(), player, stack);
            if (value instanceof Vector3f color) {
                return color;
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return DEFAULT_LIGHT_COLOR;
    }

    /**
     * Turns the item's registry key into an Iris NamespacedId and maps it to an int. Without the
     * constructor or the map, the id is 0.
     */
    private static int resolveItemId(ItemStack stack, Object2IntFunction<Object> itemIdMap) {
        if (IRIS_NAMESPACED_ID == null || itemIdMap == null) {
            return 0;
        }
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        try {
            Object irisItemId = IRIS_NAMESPACED_ID.newInstance(itemId.getNamespace(), itemId.getPath());
            return itemIdMap.applyAsInt(irisItemId);
        } catch (ReflectiveOperationException ignored) {
            return 0;
        }
    }

    private static java.lang.reflect.Method findIrisProviderMethod(String name, Class<?> returnType) {
        try {
            // Passing false loads the class without running its static initialiser.
            Class<?> provider = Class.forName(
                    "net.irisshaders.iris.api.v0.item.IrisItemLightProvider",
                    false,
                    CuriosIrisItemLight.class.getClassLoader());
            java.lang.reflect.Method method = provider.getMethod(name, Player.class, ItemStack.class);
            return method.getReturnType() == returnType ? method : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static java.lang.reflect.Constructor<?> findIrisNamespacedIdConstructor() {
        try {
            Class<?> namespacedId = Class.forName(
                    "net.irisshaders.iris.shaderpack.materialmap.NamespacedId",
                    false,
                    CuriosIrisItemLight.class.getClassLoader());
            return namespacedId.getConstructor(String.class, String.class);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Builds the 15 tag keys `dynamiclights:light_level/15` through `/1` and returns them as an
     * unmodifiable list.
     */
    private static List<TaggedLightLevel> createDynamicLightTags() {
        List<TaggedLightLevel> tags = new ArrayList<>(15);
        for (int lightLevel = 15; lightLevel >= 1; lightLevel--) {
            tags.add(new TaggedLightLevel(
                    ItemTags.create(ResourceLocation.fromNamespaceAndPath("dynamiclights", "light_level/" + lightLevel)),
                    lightLevel));
        }
        return List.copyOf(tags);
    }

    public record LightCandidate(int lightValue, int itemId, Vector3f lightColor) {
    }

    private record TaggedLightLevel(TagKey<Item> tag, int lightLevel) {
    }
}

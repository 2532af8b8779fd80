/*
 * Checks that the mod's client assets exist and that its GeckoLib mobs render. The first test
 * takes the AddLayers event from the client events fired at boot. It renders each listed mob once
 * and checks for vertices, the bones named in code and a current clip on "body_controller". The
 * second test gathers asset paths in two ways: from string literals in the main Java sources, and
 * from paths built at run time for armour, wing frames and particles. Each gathered path must
 * exist under ASSETS.
 */
package net.solvolin.yetrealm.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.StandInStart;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.solvolin.yetrealm.client.renderer.MeteoriteWingsRenderer;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.particle.ModParticles;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** The client files the renderers, models, items and particles name ship with the mod. */
class ClientResourcesTest {
    /**
     * This relative path resolves against the working directory, so the tests must run from the
     * project root.
     */
    private static final Path ASSETS = Path.of("src/main/resources/assets/yetrealm");

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void theGeckoLibMobsDrawTheirBonesAndPlayTheirClips() {
        // orElseThrow fails the test if boot fired no AddLayers event.
        EntityRenderersEvent.AddLayers addLayers = StandInStart.boot(true).firedClientEvents.stream()
                .filter(EntityRenderersEvent.AddLayers.class::isInstance).map(EntityRenderersEvent.AddLayers.class::cast)
                .findFirst().orElseThrow();
        ClientLevel level = new ClientLevel(Level.OVERWORLD, RegistryAccess.create());
        // The bones each GeoModel, renderer and layer looks up by name.
        Map<EntityType<?>, String> namedBones = Map.of(
                ModEntities.ANCIENT_DRAGON.get(), "jaw mouth_socket head neck_tip neck_mid neck_base chest body torso tail_1 tail_7",
                ModEntities.ASH_BEAST.get(), "neck head tail_01 tail_02 tail_club",
                ModEntities.DEINOTHERIUM.get(), "neck head tail",
                ModEntities.ICE_QUEEN.get(), "head",
                ModEntities.MEGALOCEROS.get(), "neck head tail",
                ModEntities.TRILOBITE_BRUTE.get(), "");
        namedBones.forEach((type, bones) -> {
            Entity mob = type.create(level);
            // The mob is rendered at tick 30 rather than at a fresh tick 0.
            mob.tickCount = 30;
            // Raw types are needed because the map key is a wildcard EntityType, and the
            // suppressed warnings cover these casts.
            GeoEntityRenderer renderer = (GeoEntityRenderer) addLayers.getRenderer((EntityType) type);
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            // 0xF000F0 is the packed light value for full block light and full sky light.
            renderer.render(mob, 0.0F, 0.0F, new PoseStack(), buffers, 0xF000F0);
            // endBatch flushes the buffers, so drawn holds the mob's batch for the check below.
            buffers.endBatch();
            // 24 vertices is one cube's six faces of four corners each, so at least one box was
            // drawn.
            assertTrue(buffers.drawn.get(0).vertexCount() >= 24, type.toString());
            // Splitting "" gives one empty string, which the isEmpty test lets pass, so a mob with
            // no named bones needs none.
            for (String bone : bones.split(" ")) {
                assertTrue(bone.isEmpty() || renderer.getGeoModel().getBone(bone).isPresent(), type + " has no bone " + bone);
            }
            var controller = ((GeoAnimatable) mob).getAnimatableInstanceCache().getManagerForId(mob.getId()).getAnimationControllers().get("body_controller");
            // The raw var has to be cast to read the current animation.
            assertNotNull(((software.bernie.geckolib.animation.AnimationController<?>) controller).getCurrentAnimation(), type + " found no clip");
        });
    }

    @Test
    void everyTextureGeoAnimationAndParticleFileTheCodeNamesExists() throws Exception {
        // Boot runs first so that the item and particle registries are filled before they are
        // read.
        StandInStart.boot(true);
        Set<String> paths = new TreeSet<>();
        // Literal paths in the mod's namespace; those given to withDefaultNamespace or "minecraft" are the game's.
        Pattern literal = Pattern.compile("(withDefaultNamespace\\(\\s*|\"minecraft\",\\s*)?\"((?:textures|geo|animations)/[^\"%]+\\.(?:png|json))\"");
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(file -> file.toString().endsWith(".java")).toList()) {
                Matcher matcher = literal.matcher(Files.readString(file));
                while (matcher.find()) {
                    // A null group 1 means the literal had no vanilla prefix, so it is the mod's
                    // own path.
                    if (matcher.group(1) == null) paths.add(matcher.group(2));
                }
            }
        }
        // Paths built at run time: armour layers and their animated frames, the starflow wing frames, particle definitions.
        Entity wearer = EntityType.ARMOR_STAND.create(new ClientLevel(Level.OVERWORLD, RegistryAccess.create()));
        for (var holder : ModItems.ITEMS.getEntries()) {
            if (!(holder.get() instanceof ArmorItem armor)) continue;
            for (var layer : armor.getMaterial().value().layers()) {
                // Ticks 0 to 255 are stepped through so that a texture chosen by tick is gathered
                // for every frame. The TreeSet drops the repeats.
                for (wearer.tickCount = 0; wearer.tickCount < 256; wearer.tickCount++) {
                    // Both values of the final flag are asked for, so each layer's pair of
                    // textures is collected.
                    paths.add(armor.getArmorTexture(new ItemStack(armor), wearer, armor.getEquipmentSlot(), layer, false).getPath());
                    paths.add(armor.getArmorTexture(new ItemStack(armor), wearer, armor.getEquipmentSlot(), layer, true).getPath());
                }
            }
        }
        // The frames are held in a private field, so they are read by reflection from the starflow
        // renderer.
        var frames = MeteoriteWingsRenderer.class.getDeclaredField("animationFrames");
        frames.setAccessible(true);
        for (ResourceLocation frame : (ResourceLocation[]) frames.get(MeteoriteWingsRenderer.starflow())) paths.add(frame.getPath());
        for (var holder : ModParticles.PARTICLE_TYPES.getEntries()) {
            // Each particle type must have a definition named after its id under particles/.
            Path definition = ASSETS.resolve("particles/" + holder.getId().getPath() + ".json");
            assertTrue(Files.exists(definition), definition.toString());
            for (JsonElement texture : JsonParser.parseString(Files.readString(definition)).getAsJsonObject().getAsJsonArray("textures")) {
                // Only the path of each texture id is kept, so "yetrealm:spark" would become
                // "textures/particle/spark.png" under this mod's assets.
                paths.add("textures/particle/" + ResourceLocation.parse(texture.getAsString()).getPath() + ".png");
            }
        }
        // More than 200 paths are required, so a regex or loop that quietly gathers almost nothing
        // fails here.
        assertTrue(paths.size() > 200, paths.toString());
        for (String path : paths) assertTrue(Files.exists(ASSETS.resolve(path)), "missing " + path);
    }
}

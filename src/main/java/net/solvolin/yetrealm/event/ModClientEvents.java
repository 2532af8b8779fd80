/*
 * Client-side NeoForge event handlers that change how entities, fog, sounds, input and particles
 * behave when the game's freeze, confusion, glitch and abyss-goggle states apply, and that turn
 * two local inputs into server packets. The living-entity render handlers pass state to each other
 * through two per-thread flags, so the Pre handler's choices are undone or finished in the
 * matching Post handler. A static initializer looks up private fields by reflection once; the
 * sound handler and the mouse helpers read them and do nothing when a lookup failed. The client
 * tick handler keeps the use key's last state between ticks so it acts only on a new press.
 */
package net.solvolin.yetrealm.event;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.shadowsoffire.apothic_attributes.ALConfig;

import java.lang.reflect.Field;
import java.util.List;

import net.solvolin.yetrealm.ClientConfig;
import net.solvolin.yetrealm.Yetrealm;
import net.solvolin.yetrealm.client.RadiationClientVisuals;
import net.solvolin.yetrealm.client.renderer.FreezableGeoEntityRenderer;
import net.solvolin.yetrealm.client.renderer.FreezeCrystalVisualRenderer;
import net.solvolin.yetrealm.effect.FreezeHelper;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.elite.EliteMobManager;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.solvolin.yetrealm.item.YetrealmBowItem;
import net.solvolin.yetrealm.item.custom.EliteRewardBoxItem;
import net.solvolin.yetrealm.item.custom.UniqueCurioUtil;
import net.solvolin.yetrealm.network.packet.PacketOpenEliteRewardBox;
import net.solvolin.yetrealm.network.packet.PacketUseCurioFirework;
import net.solvolin.yetrealm.worldgen.dimension.ModDimensions;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.AddAttributeTooltipsEvent;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.event.GeoRenderEvent;

import top.theillusivec4.curios.api.CuriosApi;

@EventBusSubscriber(modid = "yetrealm", value = Dist.CLIENT)
public class ModClientEvents {

    /**
     * Set only while the Pre handler is re-rendering an entity through the tinted buffers; the
     * nested render call raises Pre again, and this flag makes that inner pass skip the tint
     * branch instead of recursing, and tells Post to draw crystals during that pass.
     */
    private static final ThreadLocal<Boolean> IS_RENDERING_FROZEN = ThreadLocal.withInitial(() -> false);
    /**
     * True when Pre pushed an extra pose for the glitch effect, so Post pops exactly once; reset
     * at the start of every Pre so a stale value from another entity is never used.
     */
    private static final ThreadLocal<Boolean> HAS_GLITCH_POSE = ThreadLocal.withInitial(() -> false);
    /**
     * Private entity reference of a sound instance, read to find which entity a sound belongs to;
     * stays null if the lookup fails.
     */
    private static Field entityField;
    /**
     * Private mouse delta fields that the turn handler zeroes or negates before the player's view
     * rotation is applied.
     */
    private static Field accumulatedDxField;
    private static Field accumulatedDyField;
    /**
     * Use-key state from the previous tick, so a held key fires the curio firework request once
     * per press rather than every tick.
     */
    private static boolean lastUseDown = false;

    static
    {
        // All three lookups share one try block, so a failure at any lookup leaves that field and
        // every later one null; each reader checks for null and falls back to doing nothing.
        try {
            entityField = EntityBoundSoundInstance.class.getDeclaredField("entity");
            entityField.setAccessible(true);
            
            accumulatedDxField = MouseHandler.class.getDeclaredField("accumulatedDX");
            accumulatedDxField.setAccessible(true);
            
            accumulatedDyField = MouseHandler.class.getDeclaredField("accumulatedDY");
            accumulatedDyField.setAccessible(true);
        } catch (Throwable e)
        {
            Yetrealm.LOGGER.error("反射失败", e);
        }
    }

    private static boolean hasFreezeTint(LivingEntity entity) {
        return FreezeHelper.hasFreezeTint(entity);
    }

    private static boolean isFunctionallyFrozen(LivingEntity entity) {
        return FreezeHelper.isFunctionallyFrozen(entity);
    }

    private static boolean hasFreezeCrystalVisual(LivingEntity entity) {
        return FreezeHelper.hasFreezeCrystalVisual(entity);
    }

    /**
     * Null-safe so handlers can pass a player that may not exist yet.
     */
    private static boolean isConfused(LocalPlayer player) {
        return player != null && player.hasEffect(ModEffects.CONFUSION);
    }

    private static boolean hasAbyssDivingGoggles(LocalPlayer player) {
        return player != null && UniqueCurioUtil.hasHeadCurio(player, ModItems.ABYSS_DIVING_GOGGLES.get());
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Runs on every screen init, so the hidden attribute entries are re-added each time a
        // screen opens.
        if (!ClientConfig.shouldHideInternalApothicAttributes()) return;
        if (ModList.get().isLoaded("apothic_attributes"))
        {
            try
            {
                ResourceLocation frozenLoc = ResourceLocation.fromNamespaceAndPath("yetrealm", "is_frozen");
                ResourceLocation freezeImmunityLoc = ResourceLocation.fromNamespaceAndPath("yetrealm", "freeze_immunity_ticks");
                ResourceLocation hungerConsumptionMultiplierLoc = ResourceLocation.fromNamespaceAndPath("yetrealm", "hunger_consumption_multiplier");
                ResourceLocation maxHungerLoc = ResourceLocation.fromNamespaceAndPath("yetrealm", "max_hunger");
                ResourceLocation spawnMultiplierLoc = ResourceLocation.fromNamespaceAndPath("yetrealm", "spawn_multiplier");
                
                // Adds the mod's internal attribute ids to the other mod's hidden set so they do
                // not show in its attribute screens; any exception is swallowed so opening the
                // screen still succeeds.
                ALConfig.hiddenAttributes.add(frozenLoc);
                ALConfig.hiddenAttributes.add(freezeImmunityLoc);
                ALConfig.hiddenAttributes.add(hungerConsumptionMultiplierLoc);
                ALConfig.hiddenAttributes.add(maxHungerLoc);
                ALConfig.hiddenAttributes.add(spawnMultiplierLoc);
            } catch (Exception ignored) {}
        }
    }

    @SubscribeEvent
    public static void onAddAttributeTooltips(AddAttributeTooltipsEvent event) {
        // Only bow items of this mod add lines, each passed straight to the event's tooltip.
        if (event.getStack().getItem() instanceof YetrealmBowItem bowItem) {
            bowItem.addBowAttributeTooltip(line -> event.addTooltipLines(line));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEliteRewardBoxRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Runs at highest priority and only for the local player on a client level, so the box
        // opens through the server packet before other handlers or the item's own use logic can
        // act.
        if (!(event.getEntity() instanceof LocalPlayer player)) return;
        if (!player.level().isClientSide()) return;

        ItemStack stack = event.getItemStack();
        // The cooldown check stops repeated clicks during the item cooldown from sending a flood
        // of packets; the packet carries whether the main hand was used and whether Control is
        // held.
        if (stack.getItem() instanceof EliteRewardBoxItem && !player.getCooldowns().isOnCooldown(stack.getItem())) {
            PacketDistributor.sendToServer(new PacketOpenEliteRewardBox(event.getHand() == InteractionHand.MAIN_HAND, Screen.hasControlDown()));
            // Cancelling with SUCCESS makes the click count as handled, so the normal right-click
            // item use does not also run.
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEliteRewardBoxRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof LocalPlayer player)) return;
        if (!player.level().isClientSide()) return;

        ItemStack stack = event.getItemStack();
        // Same handling as the item click, so clicking a block while holding the box also opens it
        // instead of interacting with the block.
        if (stack.getItem() instanceof EliteRewardBoxItem && !player.getCooldowns().isOnCooldown(stack.getItem())) {
            PacketDistributor.sendToServer(new PacketOpenEliteRewardBox(event.getHand() == InteractionHand.MAIN_HAND, Screen.hasControlDown()));
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderBlockScreenEffect(RenderBlockScreenEffectEvent event) {
        // Only the underwater screen overlay is removed, and only while the player wears the
        // goggles; other overlays are left alone.
        if (event.getOverlayType() != RenderBlockScreenEffectEvent.OverlayType.WATER) return;
        if (!(event.getPlayer() instanceof LocalPlayer player)) return;
        if (!hasAbyssDivingGoggles(player)) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (!(event.getCamera().getEntity() instanceof LocalPlayer player)) return;
        if (!(hasAbyssDivingGoggles(player) && event.getType() == FogType.WATER)) return;

        Minecraft mc = Minecraft.getInstance();
        // Far plane becomes at least the render distance in blocks, e.g. 12 chunks gives 12 × 16 =
        // 192, so underwater view reaches about as far as in air.
        float airLikeFar = Math.max(event.getFarPlaneDistance(), mc.options.getEffectiveRenderDistance() * 16.0F);

        // A negative near plane starts fog behind the camera so nearby water stays clear.
        event.setNearPlaneDistance(-8.0F);
        event.setFarPlaneDistance(airLikeFar);
        event.setFogShape(FogShape.CYLINDER);
        // The fog event applies the changed distances and shape only when cancelled.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        if (!(event.getCamera().getEntity() instanceof LocalPlayer player)) return;
        if (!(hasAbyssDivingGoggles(player) && event.getCamera().getFluidInCamera() == FogType.WATER)) return;

        // A pale, near-white blue replaces the dark water fog color while the goggles are worn.
        event.setRed(0.94F);
        event.setGreen(0.99F);
        event.setBlue(1.0F);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        // Cleared first so a value left by an earlier entity cannot trigger a pop in Post for this
        // one.
        HAS_GLITCH_POSE.set(false);

        // 如果实体带有冻结染色，则用染色模型重新渲染：
        if (hasFreezeTint(entity) && !IS_RENDERING_FROZEN.get()) {
            // 清理生物动画状态以保持其冻结：
            if (isFunctionallyFrozen(entity)) {
                resetAnimationState(entity);
            }
            // 取消 Minecraft 模型渲染以便我们可以用自定义冰/深蓝着色渲染。
            event.setCanceled(true);

            // The flag must be set before the nested render so the Pre event it raises falls
            // through, and the finally block clears it even if rendering throws.
            IS_RENDERING_FROZEN.set(true);
            try {
                // 包装缓冲区源，将顶点颜色调为冰蓝色调。
                MultiBufferSource tintedSource = new TintedMultiBufferSource(event.getMultiBufferSource());
                // 手动调用渲染器。
                LivingEntityRenderer renderer = event.getRenderer();
                // Renders the same entity again through the tinting buffer wrapper; the original
                // render was cancelled above so the entity is drawn only once.
                renderer.render(entity, entity.getYRot(), event.getPartialTick(), event.getPoseStack(), tintedSource, event.getPackedLight());
            } finally {
                IS_RENDERING_FROZEN.set(false);
            }
            return;
        }

        // Inside the nested tinted render, no glitch pose is pushed.
        if (IS_RENDERING_FROZEN.get()) {
            return;
        }

        if (EliteMobManager.isGlitchedCodingEntity(entity) && !entity.isInvisible()) {
            // This push is matched by the pop in the Post handler, which relies on Post running
            // for the same entity on the same thread.
            event.getPoseStack().pushPose();
            applyGlitchPose(event.getPoseStack(), entity, event.getPartialTick());
            HAS_GLITCH_POSE.set(true);
        }
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        // Pops the pose pushed in Pre, keeping the pose stack balanced for later entities.
        if (HAS_GLITCH_POSE.get()) {
            event.getPoseStack().popPose();
            HAS_GLITCH_POSE.set(false);
        }
        // True only during the nested tinted render, so crystals and snow are added on that pass
        // and not on the cancelled outer one.
        if (IS_RENDERING_FROZEN.get() && hasFreezeCrystalVisual(event.getEntity())) {
            FreezeCrystalVisualRenderer.render(event.getEntity(), event.getPoseStack(), event.getMultiBufferSource(), event.getPartialTick());
            spawnFrozenParticles(event.getEntity());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onGeoRenderEntityPre(GeoRenderEvent.Entity.Pre event) {
        if (event.getEntity() instanceof LivingEntity entity) {
            // GeckoLib entities use their own render path, so their vanilla animation fields are
            // reset here as well.
            if (isFunctionallyFrozen(entity)) {
                resetAnimationState(entity);
            }
        }
    }

    @SubscribeEvent
    public static void onGeoRenderEntityPost(GeoRenderEvent.Entity.Post event) {
        if (event.getEntity() instanceof LivingEntity entity && hasFreezeCrystalVisual(entity)) {
            // Renderers that know how to draw the crystal visual themselves do so; others fall
            // back to the shared crystal renderer.
            if (event.getRenderer() instanceof FreezableGeoEntityRenderer<?> renderer) {
                renderer.renderFreezeCrystalVisual(entity, event.getPoseStack(), event.getBufferSource(), event.getPartialTick());
            } else {
                FreezeCrystalVisualRenderer.render(entity, event.getPoseStack(), event.getBufferSource(), event.getPartialTick());
            }
            spawnFrozenParticles(entity);
        }
    }

    private static void applyGlitchPose(com.mojang.blaze3d.vertex.PoseStack poseStack, LivingEntity entity, float partialTick) {
        // Partial tick makes the motion smooth between ticks; the seed from the entity id gives
        // each entity its own phase so several glitched mobs do not move in step.
        float time = entity.tickCount + partialTick;
        float seed = entity.getId() * 0.61F;
        // Scale varies per axis around 1: X 0.89 to 1.11, Y 0.84 to 1.16, Z 0.90 to 1.10.
        float scaleX = 1.0F + Mth.sin(time * 0.145F + seed) * 0.11F;
        float scaleY = 1.0F + Mth.cos(time * 0.2075F + seed * 1.7F) * 0.16F;
        float scaleZ = 1.0F + Mth.sin(time * 0.1775F + seed * 2.2F) * 0.10F;
        // Adds a sudden 0.08 upward jump only while this fast sine is above 0.92, a short fraction
        // of each cycle, giving an occasional jolt.
        float snap = Mth.sin(time * 0.95F + seed) > 0.92F ? 0.08F : 0.0F;

        // Small sway of at most 0.045 sideways and 0.035 up, then Y and Z rotation of up to 6 and
        // 3.5 degrees, then scaling; the order matters because each step acts in the space left by
        // the one before.
        poseStack.translate(Mth.sin(time * 0.0925F + seed) * 0.045F,
                Mth.cos(time * 0.1575F + seed) * 0.035F + snap,
                Mth.sin(time * 0.1175F + seed * 1.3F) * 0.045F);
        poseStack.mulPose(Axis.YP.rotationDegrees(Mth.sin(time * 0.23F + seed) * 6.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.cos(time * 0.29F + seed) * 3.5F));
        poseStack.scale(scaleX, scaleY, scaleZ);
    }

    private static void spawnFrozenParticles(LivingEntity entity) {
        net.minecraft.util.RandomSource random = entity.getRandom();
        // Called once per render of a frozen entity, so the 4% chance keeps snow sparse at high
        // frame rates.
        if (random.nextFloat() < 0.04f) {
            double width = entity.getBbWidth();
            double height = entity.getBbHeight();
            // Spawn spot is within 0.75 × width of the centre on X and Z, e.g. width 0.6 gives
            // ±0.45, and from the feet up to twice the height; flakes drift down at 0.05.
            double x = entity.getX() + (random.nextDouble() - 0.5) * width * 1.5;
            double y = entity.getY() + random.nextDouble() * 2.0 * height;
            double z = entity.getZ() + (random.nextDouble() - 0.5) * width * 1.5;
            entity.level().addParticle(net.minecraft.core.particles.ParticleTypes.SNOWFLAKE, x, y, z, 0.0, -0.05, 0.0);
        }
    }

    /**
     * Wraps every buffer requested during the frozen render so each one tints its vertex colors.
     */
    private static class TintedMultiBufferSource implements MultiBufferSource {
        private final MultiBufferSource delegate;

        public TintedMultiBufferSource(MultiBufferSource delegate) {
            this.delegate = delegate;
        }

        @Override
        public @NotNull VertexConsumer getBuffer(@NotNull net.minecraft.client.renderer.RenderType renderType) {
            return new TintedVertexConsumer(this.delegate.getBuffer(renderType));
        }
    }

    /**
     * Forwards each vertex call to the real consumer and returns itself, so chained calls keep
     * passing through the tint.
     */
    private static class TintedVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;

        public TintedVertexConsumer(VertexConsumer delegate) {
            this.delegate = delegate;
        }

        @Override
        public @NotNull VertexConsumer addVertex(float x, float y, float z) {
            this.delegate.addVertex(x, y, z);
            return this;
        }

        /**
         * Red is scaled by 0.6 and green by 0.75 with truncation, blue and alpha kept; white (255,
         * 255, 255) becomes (153, 191, 255).
         */
        @Override
        public @NotNull VertexConsumer setColor(int r, int g, int b, int a) {
            // 压低红、绿分量，呈冰蓝色调
            int newR = (int)(r * 0.6F);
            int newG = (int)(g * 0.75F);
            int newB = (int)(b * 1.0F);
            this.delegate.setColor(newR, newG, newB, a);
            return this;
        }

        @Override
        public @NotNull VertexConsumer setUv(float u, float v) {
            this.delegate.setUv(u, v);
            return this;
        }

        @Override
        public @NotNull VertexConsumer setUv1(int u, int v) {
            this.delegate.setUv1(u, v);
            return this;
        }

        @Override
        public @NotNull VertexConsumer setUv2(int u, int v) {
            this.delegate.setUv2(u, v);
            return this;
        }

        @Override
        public @NotNull VertexConsumer setNormal(float x, float y, float z) {
            this.delegate.setNormal(x, y, z);
            return this;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlaySound(PlaySoundEvent event) {
        net.minecraft.client.resources.sounds.SoundInstance sound = event.getSound();
        if (sound == null || Minecraft.getInstance().level == null) return;

        String path = sound.getLocation().getPath();
        // 仅屏蔽与生物行为相关的声音类别（环境、受伤、死亡、脚步等），
        // 其来源被冻结时静音。
        boolean isBlacklisted = path.contains("ambient") || path.contains("hurt") ||
                path.contains("death") || path.contains("step") ||
                path.contains("say") || path.contains("scream") ||
                path.contains("open") || path.contains("close");

        // Matching is by substring of the sound path, so e.g. a path ending in ambient or hurt is
        // caught whatever the entity; sounds without these words are never muted.
        if (!isBlacklisted) return;

        // For a sound bound to an entity, the entity itself decides: muted if frozen, otherwise
        // left alone with no area search.
        if (sound instanceof EntityBoundSoundInstance entitySound) {
            Entity entity = getSoundEntity(entitySound);
            if (entity instanceof LivingEntity living && isFunctionallyFrozen(living)) {
                event.setSound(null);
                return;
            }
            // Only an unresolved entity, such as when the reflected field is missing, falls
            // through to the position-based check.
            if (entity != null) return;
        }

        // Position-based fallback searches a 3-block cube centred on the sound and mutes it if any
        // living entity in it is functionally frozen.
        List<LivingEntity> nearbyFrozen = Minecraft.getInstance().level.getEntitiesOfClass(
                LivingEntity.class,
                new net.minecraft.world.phys.AABB(
                        sound.getX() - 1.5, sound.getY() - 1.5, sound.getZ() - 1.5,
                        sound.getX() + 1.5, sound.getY() + 1.5, sound.getZ() + 1.5),
                ModClientEvents::isFunctionallyFrozen
        );

        if (!nearbyFrozen.isEmpty()) {
            event.setSound(null);
        }
    }

    /**
     * Clears hurt, death, swing and walk animation values and velocity on the client copy, so the
     * model stays in a still pose; called before every render of a frozen entity.
     */
    private static void resetAnimationState(LivingEntity entity) {
        entity.hurtTime = 0;
        entity.hurtDuration = 0;
        entity.deathTime = 0;
        entity.swinging = false;
        entity.swingTime = 0;
        entity.attackAnim = 0.0F;
        entity.oAttackAnim = 0.0F;
        entity.walkAnimation.setSpeed(0.0F);
        entity.walkAnimation.update(0.0F, 1.0F);
        entity.setDeltaMovement(0.0, 0.0, 0.0);

        // Camels and wardens drive parts of their pose through their own animation states, which
        // the shared fields above do not stop.
        if (entity instanceof Camel camel) {
            camel.sitAnimationState.stop();
            camel.sitUpAnimationState.stop();
            camel.dashAnimationState.stop();
            camel.idleAnimationState.stop();
        }

        if (entity instanceof net.minecraft.world.entity.monster.warden.Warden warden) {
            warden.roarAnimationState.stop();
            warden.sniffAnimationState.stop();
            warden.emergeAnimationState.stop();
            warden.diggingAnimationState.stop();
            warden.attackAnimationState.stop();
            warden.sonicBoomAnimationState.stop();
        }
    }

    private static Entity getSoundEntity(EntityBoundSoundInstance sound) {
        // Returns null when the field lookup failed or reading it throws, which sends the sound
        // handler to its area search.
        if (entityField == null) return null;
        try {
            return (Entity) entityField.get(sound);
        } catch (Exception e) {
            return null;
        }
    }

    @SubscribeEvent
    public static void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no player, client visuals and cached elite levels are cleared and the key state
        // reset so a new world starts clean.
        if (mc.player == null) {
            RadiationClientVisuals.clear(mc);
            EliteMobManager.clearClientEliteLevels();
            lastUseDown = false;
            return;
        }
        boolean useDown = mc.options.keyUse.isDown();
        // While a screen is open, the key state is still tracked but nothing fires, so closing a
        // screen with the key held does not count as a new press.
        if (mc.screen != null) {
            lastUseDown = useDown;
            return;
        }
        // Fires only on the tick the use key changes from up to down.
        if (useDown && !lastUseDown) {
            trySendCurioFireworkUse(mc.player);
        }
        RadiationClientVisuals.tick(mc);
        spawnAstralDust(mc.player);
        spawnHeldDeepAbyssTridentWater(mc.player);
        lastUseDown = useDown;
    }

    @SubscribeEvent
    public static void onMovementInputUpdate(MovementInputUpdateEvent event) {
        if (!(event.getEntity() instanceof LocalPlayer player)) return;

        Input input = event.getInput();
        // A frozen player's movement keys, jump and sneak are cleared before the movement code
        // reads them.
        if (isFunctionallyFrozen(player)) {
            input.forwardImpulse = 0.0F;
            input.leftImpulse = 0.0F;
            input.jumping = false;
            input.shiftKeyDown = false;
            return;
        }

        if (!isConfused(player)) return;

        // Confusion inverts movement, e.g. holding forward gives forwardImpulse 1, which becomes
        // -1 and walks backward.
        input.forwardImpulse = -input.forwardImpulse;
        input.leftImpulse = -input.leftImpulse;

        boolean jumping = input.jumping;
        // Jump and sneak are swapped, so the jump key sneaks and the sneak key jumps.
        input.jumping = input.shiftKeyDown;
        input.shiftKeyDown = jumping;
    }

    @SubscribeEvent
    public static void onCalculatePlayerTurn(CalculatePlayerTurnEvent event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Skipped while a screen is open so cursor movement in menus is not altered.
        if (player == null || mc.screen != null) return;
        if (isFunctionallyFrozen(player)) {
            // Clearing the accumulated mouse delta before the turn is applied keeps a frozen
            // player's view fixed.
            clearAccumulatedMouseDelta(mc.mouseHandler);
            return;
        }
        if (!isConfused(player)) return;

        // Negating the delta reverses look direction, e.g. a delta of 12 to the right becomes -12,
        // turning left.
        invertAccumulatedMouseDelta(mc.mouseHandler);
    }

    private static void clearAccumulatedMouseDelta(MouseHandler mouseHandler) {
        // Does nothing if either reflected field is missing, so the view then turns normally.
        if (mouseHandler == null || accumulatedDxField == null || accumulatedDyField == null) return;
        try {
            accumulatedDxField.setDouble(mouseHandler, 0.0D);
            accumulatedDyField.setDouble(mouseHandler, 0.0D);
        } catch (IllegalAccessException e) {
            Yetrealm.LOGGER.error("Failed to clear frozen mouse delta", e);
        }
    }

    private static void invertAccumulatedMouseDelta(MouseHandler mouseHandler) {
        if (mouseHandler == null || accumulatedDxField == null || accumulatedDyField == null) return;
        try {
            accumulatedDxField.setDouble(mouseHandler, -accumulatedDxField.getDouble(mouseHandler));
            accumulatedDyField.setDouble(mouseHandler, -accumulatedDyField.getDouble(mouseHandler));
        } catch (IllegalAccessException e) {
            Yetrealm.LOGGER.error("无法反转混乱状态下的鼠标位移", e);
        }
    }

    private static void spawnAstralDust(LocalPlayer player) {
        if (player == null || player.level() == null || !player.level().dimension().equals(ModDimensions.ASTRAL_KEY)) return;
        RandomSource random = player.getRandom();
        // Runs on about 68% of ticks, and only in the astral dimension.
        if (random.nextFloat() >= 0.68F) return;

        // Particles appear on a ring 4.5 to 10 blocks from the player, at heights from 2.25 below
        // to 2.75 above the feet, with very slow drift.
        double radius = 4.5D + random.nextDouble() * 5.5D;
        double angle = random.nextDouble() * Math.PI * 2.0D;
        double height = player.getY() + (random.nextDouble() - 0.45D) * 5.0D;
        double x = player.getX() + Math.cos(angle) * radius;
        double z = player.getZ() + Math.sin(angle) * radius;
        double vx = (random.nextDouble() - 0.5D) * 0.006D;
        double vy = (random.nextDouble() - 0.5D) * 0.004D;
        double vz = (random.nextDouble() - 0.5D) * 0.006D;

        // About 72% are white ash and the rest end rod; about 18% of spawns add a portal particle
        // moving slightly slower.
        ParticleOptions dust = random.nextFloat() < 0.72F ? ParticleTypes.WHITE_ASH : ParticleTypes.END_ROD;
        player.level().addParticle(dust, x, height, z, vx, vy, vz);
        if (random.nextFloat() < 0.18F) {
            player.level().addParticle(ParticleTypes.PORTAL, x, height, z, vx * 0.7D, vy * 0.5D, vz * 0.7D);
        }
    }

    private static void spawnHeldDeepAbyssTridentWater(LocalPlayer player) {
        // Runs every 10 ticks, and once for each hand that holds the trident, so holding two gives
        // two bursts.
        if (player == null || player.tickCount % 10 != 0) return;
        if (player.getMainHandItem().is(ModItems.DEEP_ABYSS_TRIDENT.get())) {
            spawnHeldDeepAbyssTridentWater(player, true);
        }
        if (player.getOffhandItem().is(ModItems.DEEP_ABYSS_TRIDENT.get())) {
            spawnHeldDeepAbyssTridentWater(player, false);
        }
    }

    private static void spawnHeldDeepAbyssTridentWater(LocalPlayer player, boolean mainHand) {
        RandomSource random = player.getRandom();
        Vec3 look = player.getViewVector(1.0F);
        // Horizontal vector to the player's right, perpendicular to the look direction; when
        // looking straight up or down its length is near zero, so a fixed X axis is used instead
        // of normalizing.
        Vec3 right = new Vec3(-look.z, 0.0D, look.x);
        if (right.lengthSqr() < 0.0001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.normalize();
        }
        // handSide is +1 for the right side and -1 for the left; a right-handed player's offhand
        // gives -1.
        int mainHandSide = player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        int handSide = mainHand ? mainHandSide : -mainHandSide;
        // Approximate hand position in front of and below the eyes, pushed to that hand's side;
        // the weapon axis points forward, slightly outward and down from it.
        Vec3 handBase = player.getEyePosition().add(look.scale(0.70D)).add(right.scale(0.34D * handSide)).add(0.0D, -0.38D, 0.0D);
        Vec3 weaponAxis = look.scale(0.78D).add(right.scale(0.24D * handSide)).add(0.0D, -0.18D, 0.0D).normalize();
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // One more particle while the item is being used.
        int count = player.isUsingItem() ? 4 : 3;
        for (int i = 0; i < count; i++) {
            // Spreads particles along the weapon over five spots 0, 0.25, 0.5, 0.75 and 1; e.g.
            // tickCount 30 gives spots 0.75, 0, 0.5 and 1.0 for i = 0 to 3, shifting each burst.
            double anchor = ((player.tickCount / 10 + i * 2) % 5) / 4.0D;
            Vec3 pos = handBase.add(weaponAxis.scale(anchor * 0.95D))
                    .add(right.scale(handSide * (random.nextDouble() - 0.5D) * 0.20D))
                    .add(up.scale((random.nextDouble() - 0.5D) * 0.24D));
            Vec3 outward = right.scale(handSide * (0.60D + random.nextDouble() * 0.42D))
                    .add(up.scale((random.nextDouble() - 0.45D) * 0.46D))
                    .add(look.scale((random.nextDouble() - 0.15D) * 0.30D));
            // Falls back to the plain sideways direction when the random sum is too short to
            // normalize.
            if (outward.lengthSqr() < 0.0001D) {
                outward = right.scale(handSide);
            } else {
                outward = outward.normalize();
            }
            // Speed 0.032 to 0.064 outward plus a small upward push of 0.006 to 0.016; a quarter
            // of splashes add a falling water drop at 35% of that velocity.
            Vec3 velocity = outward.scale(0.032D + random.nextDouble() * 0.032D)
                    .add(0.0D, 0.006D + random.nextDouble() * 0.010D, 0.0D);
            player.level().addParticle(ParticleTypes.SPLASH, pos.x, pos.y, pos.z, velocity.x, velocity.y, velocity.z);
            if (random.nextFloat() < 0.25F) {
                player.level().addParticle(ParticleTypes.FALLING_WATER, pos.x, pos.y, pos.z, velocity.x * 0.35D, velocity.y * 0.35D, velocity.z * 0.35D);
            }
        }
    }

    private static void trySendCurioFireworkUse(LocalPlayer player) {
        // Acts only while gliding, and not when a firework of any of the three kinds is held in
        // either hand, leaving that case to normal item use.
        if (player == null || !player.isFallFlying()) return;
        if (player.getMainHandItem().is(Items.FIREWORK_ROCKET) || player.getOffhandItem().is(Items.FIREWORK_ROCKET)
                || player.getMainHandItem().is(ModItems.ENCHANTED_FIREWORK_ROCKET.get()) || player.getOffhandItem().is(ModItems.ENCHANTED_FIREWORK_ROCKET.get())
                || player.getMainHandItem().is(ModItems.LAVA_FIREWORK_ROCKET.get()) || player.getOffhandItem().is(ModItems.LAVA_FIREWORK_ROCKET.get())) return;

        // Searches the curio slots for the first stack that is one of the three firework kinds;
        // the packet carries no slot, so the server must locate the rocket itself.
        boolean hasCurioFirework = CuriosApi.getCuriosInventory(player)
                .map(handler -> handler.findFirstCurio(stack -> stack.is(Items.FIREWORK_ROCKET)
                        || stack.is(ModItems.ENCHANTED_FIREWORK_ROCKET.get())
                        || stack.is(ModItems.LAVA_FIREWORK_ROCKET.get())).isPresent())
                .orElse(false);
        if (hasCurioFirework) {
            PacketDistributor.sendToServer(new PacketUseCurioFirework());
        }
    }
}

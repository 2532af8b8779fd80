/*
 * Builds the /yetrealm command tree when the command registration event fires and sends each leaf
 * to a handler. Structure and ancient handlers hand the work to placement and persistence
 * services, turning their argument, state or IO exceptions into a failure message and a result of
 * 0. Dragon handlers act on the nearest living AncientDragon found by nearest, and noBoss reports
 * when there is none. Ice Queen and Stargazer handlers spawn a new entity at the source through
 * debugVisual and start its preview.
 */
package net.solvolin.yetrealm.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.util.Comparator;
import java.util.Optional;

import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.entity.custom.AncientDragon;
import net.solvolin.yetrealm.entity.custom.IceQueen;
import net.solvolin.yetrealm.entity.custom.Stargazer;
import net.solvolin.yetrealm.worldgen.feature.AncientStructureCommandPlacer;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructurePersistenceService;
import net.solvolin.yetrealm.worldgen.structure.editable.EditableStructurePlacementService;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The operator commands under /yetrealm: editable structure placement and saving, command placement of the
 * procedural ancient structures, and the boss debug hooks. Dragon commands act on the nearest dragon around the
 * command source; the Ice Queen and Stargazer visuals show on a fresh entity at the source.
 */
@EventBusSubscriber(modid = "yetrealm")
public final class YetrealmCommands {
    /**
     * Half the side of the search cube built by nearest. noBoss also prints it, cast to int,
     * giving "within 128 blocks".
     */
    private static final double BOSS_SEARCH_RADIUS = 128.0D;

    private YetrealmCommands() {
    }

    /**
     * Only passes the event's dispatcher on; register itself is public and takes any dispatcher.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires on the root covers every subcommand, so a source below gamemaster level (2)
        // can neither run nor be offered any /yetrealm branch. Each optional pos is a nested node
        // with its own executes: "place <id>" passes a null anchor and "place <id> <pos>" passes
        // the parsed block position. The numeric ranges (strength 0 to 1, ticks at least 1) are
        // checked by the parser before any handler runs.
        dispatcher.register(Commands.literal("yetrealm")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("structure")
                        .then(Commands.literal("place")
                                .then(Commands.argument("id", ResourceLocationArgument.id())
                                        .executes(context -> placeEditable(context, null))
                                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                                .executes(context -> placeEditable(context, BlockPosArgument.getBlockPos(context, "pos"))))))
                        .then(Commands.literal("save")
                                .executes(context -> saveEditable(context, false))
                                .then(Commands.literal("expand")
                                        .executes(context -> saveEditable(context, true)))))
                .then(Commands.literal("ancient")
                        .then(Commands.literal("place")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(context -> placeAncient(context, null))
                                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                                .executes(context -> placeAncient(context, BlockPosArgument.getBlockPos(context, "pos")))))))
                .then(Commands.literal("dragon")
                        .then(Commands.literal("bombard")
                                .then(Commands.argument("pos", Vec3Argument.vec3())
                                        .executes(YetrealmCommands::dragonBombard)))
                        .then(Commands.literal("breath_debug")
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(YetrealmCommands::dragonBreathDebug)))
                        .then(Commands.literal("breath_report")
                                .executes(YetrealmCommands::dragonBreathReport))
                        .then(Commands.literal("breath_snapshot")
                                .executes(YetrealmCommands::dragonBreathSnapshot)))
                .then(Commands.literal("ice_queen")
                        .then(Commands.literal("crystal_shield")
                                .then(Commands.argument("strength", DoubleArgumentType.doubleArg(0.0D, 1.0D))
                                        .then(Commands.argument("ticks", IntegerArgumentType.integer(1))
                                                .executes(YetrealmCommands::iceQueenCrystalShield))))
                        .then(Commands.literal("frost_heart_ready")
                                .then(Commands.argument("ticks", IntegerArgumentType.integer(1))
                                        .executes(YetrealmCommands::iceQueenFrostHeartReady)))
                        .then(Commands.literal("frost_heart_activation")
                                .then(Commands.argument("ticks", IntegerArgumentType.integer(1))
                                        .executes(YetrealmCommands::iceQueenFrostHeartActivation))))
                .then(Commands.literal("stargazer")
                        .then(Commands.literal("skill")
                                .then(Commands.argument("skill", StringArgumentType.word())
                                        .then(Commands.argument("ticks", IntegerArgumentType.integer(1))
                                                .executes(YetrealmCommands::stargazerSkill))))));
    }

    /**
     * anchor is null when pos was left out; the success message prints result.anchor(), the
     * position the service reports, not the argument.
     */
    private static int placeEditable(CommandContext<CommandSourceStack> context, BlockPos anchor) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ResourceLocation id = ResourceLocationArgument.getId(context, "id");
        try {
            EditableStructurePlacementService.PlaceResult result =
                    EditableStructurePlacementService.placeForCommand(source.getPlayerOrException(), id, anchor);
            // The true flag also sends the message to other operators and the server log.
            source.sendSuccess(() -> Component.literal("Placed " + id + " at " + result.anchor().toShortString()
                    + " (" + result.sourceType() + "), editing " + result.editEnvelope()), true);
            return 1;
        } catch (IllegalArgumentException | IllegalStateException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
            return 0;
        }
    }

    /**
     * expandBounds is true only for "save expand".
     */
    private static int saveEditable(CommandContext<CommandSourceStack> context, boolean expandBounds) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        try {
            EditableStructurePersistenceService.SaveResult result =
                    EditableStructurePersistenceService.saveActiveSession(source.getPlayerOrException(), expandBounds);
            source.sendSuccess(() -> Component.literal("Saved " + result.structureId() + " (" + result.captureBox() + ") to "
                    + result.templatePath()), true);
            return 1;
        } catch (EditableStructurePersistenceService.LocalizedSaveException exception) {
            source.sendFailure(exception.toComponent());
            return 0;
        } catch (IOException | IllegalArgumentException exception) {
            source.sendFailure(Component.literal(String.valueOf(exception.getMessage())));
            return 0;
        }
    }

    private static int placeAncient(CommandContext<CommandSourceStack> context, BlockPos anchor) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        String id = StringArgumentType.getString(context, "id");
        try {
            AncientStructureCommandPlacer.PlaceResult result =
                    AncientStructureCommandPlacer.place(source.getPlayerOrException(), id, anchor);
            source.sendSuccess(() -> Component.literal("Placed " + result.id() + " at " + result.anchor().toShortString()
                    + " (" + result.changedBlocks() + " blocks changed)"), true);
            // The changed block count is the command's result, so a placement that changes 0
            // blocks returns 0 although it printed success.
            return result.changedBlocks();
        } catch (IllegalArgumentException | IllegalStateException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
            return 0;
        }
    }

    private static int dragonBombard(CommandContext<CommandSourceStack> context) {
        // Every dragon handler starts with this lookup and returns noBoss's 0 when no dragon is
        // found.
        Optional<AncientDragon> dragon = nearest(context.getSource(), AncientDragon.class);
        if (dragon.isEmpty()) {
            return noBoss(context.getSource(), "ancient dragon");
        }
        // commandBombardPosition answers false when the dragon refuses the target; that case sends
        // a failure and returns 0.
        if (!dragon.get().commandBombardPosition(Vec3Argument.getVec3(context, "pos"))) {
            context.getSource().sendFailure(Component.literal("The dragon cannot bombard that position"));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal("The dragon bombards " + Vec3Argument.getVec3(context, "pos")), true);
        return 1;
    }

    private static int dragonBreathDebug(CommandContext<CommandSourceStack> context) {
        Optional<AncientDragon> dragon = nearest(context.getSource(), AncientDragon.class);
        if (dragon.isEmpty()) {
            return noBoss(context.getSource(), "ancient dragon");
        }
        boolean enabled = BoolArgumentType.getBool(context, "enabled");
        dragon.get().setBreathDebugEnabled(enabled);
        context.getSource().sendSuccess(() -> Component.literal("Dragon breath debug " + (enabled ? "on" : "off")), true);
        return 1;
    }

    private static int dragonBreathReport(CommandContext<CommandSourceStack> context) {
        Optional<AncientDragon> dragon = nearest(context.getSource(), AncientDragon.class);
        if (dragon.isEmpty()) {
            return noBoss(context.getSource(), "ancient dragon");
        }
        String report = dragon.get().buildBreathDebugReport();
        // false keeps the report to the issuer only, with no operator broadcast or log line.
        context.getSource().sendSuccess(() -> Component.literal(report), false);
        return 1;
    }

    private static int dragonBreathSnapshot(CommandContext<CommandSourceStack> context) {
        Optional<AncientDragon> dragon = nearest(context.getSource(), AncientDragon.class);
        if (dragon.isEmpty()) {
            return noBoss(context.getSource(), "ancient dragon");
        }
        // The source's level is the one nearest searched, so it is the dragon's own level.
        dragon.get().spawnBreathDebugSnapshot(context.getSource().getLevel());
        context.getSource().sendSuccess(() -> Component.literal("Dragon breath snapshot shown"), false);
        return 1;
    }

    private static int iceQueenCrystalShield(CommandContext<CommandSourceStack> context) {
        // Each call spawns a new Ice Queen, so repeating the command adds another preview rather
        // than reusing one.
        IceQueen queen = debugVisual(context.getSource(), ModEntities.ICE_QUEEN.get());
        queen.showDebugCrystalShieldVisual(DoubleArgumentType.getDouble(context, "strength"), IntegerArgumentType.getInteger(context, "ticks"));
        context.getSource().sendSuccess(() -> Component.literal("Ice queen shows the crystal shield"), false);
        return 1;
    }

    private static int iceQueenFrostHeartReady(CommandContext<CommandSourceStack> context) {
        IceQueen queen = debugVisual(context.getSource(), ModEntities.ICE_QUEEN.get());
        queen.showDebugFrostHeartReadyVisual(IntegerArgumentType.getInteger(context, "ticks"));
        context.getSource().sendSuccess(() -> Component.literal("Ice queen shows the frost heart ready"), false);
        return 1;
    }

    private static int iceQueenFrostHeartActivation(CommandContext<CommandSourceStack> context) {
        IceQueen queen = debugVisual(context.getSource(), ModEntities.ICE_QUEEN.get());
        queen.showDebugFrostHeartActivationVisual(IntegerArgumentType.getInteger(context, "ticks"));
        context.getSource().sendSuccess(() -> Component.literal("Ice queen shows the frost heart activation"), false);
        return 1;
    }

    private static int stargazerSkill(CommandContext<CommandSourceStack> context) {
        String skill = StringArgumentType.getString(context, "skill");
        // A minimum lifetime of 0 or less marks an unknown skill name; the check runs before
        // debugVisual, so a bad name spawns nothing.
        if (Stargazer.debugSkillMinimumLifetime(skill) <= 0) {
            context.getSource().sendFailure(Component.literal("Unknown stargazer skill: " + skill));
            return 0;
        }
        // The message and the result use the lifetime returned by showDebugSkillVisual, not the
        // ticks typed.
        int lifetime = debugVisual(context.getSource(), ModEntities.STARGAZER.get())
                .showDebugSkillVisual(skill, IntegerArgumentType.getInteger(context, "ticks"));
        context.getSource().sendSuccess(() -> Component.literal("Stargazer shows " + skill + " for " + lifetime + " ticks"), false);
        return lifetime;
    }

    /**
     * The debug visuals turn their entity into an invisible, AI-less preview that discards itself, so each one
     * gets a fresh entity at the command source instead of a live boss.
     */
    private static <T extends Entity> T debugVisual(CommandSourceStack source, EntityType<T> type) {
        // The entity is moved to the source position before addFreshEntity, so it is added to the
        // level already in place.
        T entity = type.create(source.getLevel());
        entity.moveTo(source.getPosition());
        source.getLevel().addFreshEntity(entity);
        return entity;
    }

    private static <T extends Entity> Optional<T> nearest(CommandSourceStack source, Class<T> type) {
        // A zero-size box at the source inflated by 128 on every side gives a 256-block cube, so
        // its corners reach about 221 blocks away. Entity::isAlive drops dead or removed entities,
        // and min by squared distance picks the closest of the rest, or empty when none are left.
        AABB area = new AABB(source.getPosition(), source.getPosition()).inflate(BOSS_SEARCH_RADIUS);
        return source.getLevel().getEntitiesOfClass(type, area, Entity::isAlive).stream()
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(source.getPosition())));
    }

    private static int noBoss(CommandSourceStack source, String name) {
        // The cast turns 128.0 into "128" in the text; the 0 result marks the command as failed.
        source.sendFailure(Component.literal("No " + name + " within " + (int) BOSS_SEARCH_RADIUS + " blocks"));
        return 0;
    }
}

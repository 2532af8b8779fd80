/*
 * Registers the mod's custom payloads with NeoForge during RegisterPayloadHandlersEvent. Each
 * payload's TYPE is paired with the STREAM_CODEC that encodes and decodes it and with the handler
 * that runs on the receiving side. playToServer entries are sent by the client and handled on the
 * server, and playToClient entries go the other way. Several features use both directions, such as
 * the cosmic cube requests and actions alongside a page sync, and the mining TNT filter action
 * alongside its filter sync.
 */
package net.solvolin.yetrealm.network;

import net.solvolin.yetrealm.network.packet.PacketBulkSkillTreeAction;
import net.solvolin.yetrealm.network.packet.PacketMiningTntFilterAction;
import net.solvolin.yetrealm.network.packet.PacketOpenBackpack;
import net.solvolin.yetrealm.network.packet.PacketOpenCosmicCube;
import net.solvolin.yetrealm.network.packet.PacketOpenEliteRewardBox;
import net.solvolin.yetrealm.network.packet.PacketRequestExtraJump;
import net.solvolin.yetrealm.network.packet.PacketShowResurrectionAmuletAnimation;
import net.solvolin.yetrealm.network.packet.PacketSimpleBackpackAction;
import net.solvolin.yetrealm.network.packet.PacketSoulEchoReturn;
import net.solvolin.yetrealm.network.packet.PacketSyncEditableStructureOverlays;
import net.solvolin.yetrealm.network.packet.PacketSyncEliteMob;
import net.solvolin.yetrealm.network.packet.PacketSyncFoodDiminishingReturns;
import net.solvolin.yetrealm.network.packet.PacketSyncHungerData;
import net.solvolin.yetrealm.network.packet.PacketSyncJumpFeelOptimizations;
import net.solvolin.yetrealm.network.packet.PacketSyncMiningTntFilter;
import net.solvolin.yetrealm.network.packet.PacketSyncResurrectionAmuletCooldown;
import net.solvolin.yetrealm.network.packet.PacketSyncSkillData;
import net.solvolin.yetrealm.network.packet.PacketSyncSkills;
import net.solvolin.yetrealm.network.packet.PacketSyncSpeedSuppression;
import net.solvolin.yetrealm.network.packet.PacketSyncSpeedSuppressionState;
import net.solvolin.yetrealm.network.packet.PacketUnlockSkill;
import net.solvolin.yetrealm.network.packet.PacketUseCurioFirework;
import net.solvolin.yetrealm.network.packet.cosmic.PacketCosmicCubeAction;
import net.solvolin.yetrealm.network.packet.cosmic.PacketCosmicCubeRequest;
import net.solvolin.yetrealm.network.packet.cosmic.PacketSyncCosmicCubePage;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModNetwork {
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload registered through this registrar carries version "1", which client and
        // server must agree on, so a change to any codec's wire format needs this string raised
        // too.
        PayloadRegistrar registrar = event.registrar("1");

        // --- 服务端 -> 客户端 ---
        registrar.playToClient(PacketSyncSkills.TYPE, PacketSyncSkills.STREAM_CODEC, (payload, context) -> payload.handle(context));

        // --- 客户端 -> 服务端 ---
        registrar.playToServer(PacketUnlockSkill.TYPE, PacketUnlockSkill.STREAM_CODEC, (payload, context) -> PacketUnlockSkill.handle(payload, context));
        // Each handler lambda passes the decoded payload and its context to the packet's static
        // handle method; for serverbound payloads the context gives access to the sending player.
        registrar.playToServer(
                PacketOpenBackpack.TYPE,
                PacketOpenBackpack.STREAM_CODEC,
                (payload, context) -> PacketOpenBackpack.handle(payload, context)
        );
        // Backpack payloads are registered only in the client-to-server direction in this method.
        registrar.playToServer(
                PacketSimpleBackpackAction.TYPE,
                PacketSimpleBackpackAction.STREAM_CODEC,
                (payload, context) -> PacketSimpleBackpackAction.handle(payload, context)
        );
        // Opening the cosmic cube is a separate payload from PacketCosmicCubeRequest and
        // PacketCosmicCubeAction, which are registered further down.
        registrar.playToServer(
                PacketOpenCosmicCube.TYPE,
                PacketOpenCosmicCube.STREAM_CODEC,
                (payload, context) -> PacketOpenCosmicCube.handle(payload, context)
        );
        registrar.playToServer(
                PacketOpenEliteRewardBox.TYPE,
                PacketOpenEliteRewardBox.STREAM_CODEC,
                (payload, context) -> PacketOpenEliteRewardBox.handle(payload, context)
        );
        registrar.playToServer(
                PacketRequestExtraJump.TYPE,
                PacketRequestExtraJump.STREAM_CODEC,
                (payload, context) -> PacketRequestExtraJump.handle(payload, context)
        );
        registrar.playToServer(
                PacketUseCurioFirework.TYPE,
                PacketUseCurioFirework.STREAM_CODEC,
                (payload, context) -> PacketUseCurioFirework.handle(payload, context)
        );
        registrar.playToServer(
                PacketSoulEchoReturn.TYPE,
                PacketSoulEchoReturn.STREAM_CODEC,
                (payload, context) -> PacketSoulEchoReturn.handle(payload, context)
        );
        // Despite the Sync in its name, PacketSyncSpeedSuppression is registered with
        // playToServer, so the client sends it and the server handles it; its clientbound
        // counterpart is PacketSyncSpeedSuppressionState, registered below.
        registrar.playToServer(
                PacketSyncSpeedSuppression.TYPE,
                PacketSyncSpeedSuppression.STREAM_CODEC,
                (payload, context) -> PacketSyncSpeedSuppression.handle(payload, context)
        );
        // PacketSyncJumpFeelOptimizations is also serverbound, because the registering method, not
        // the name, sets the direction.
        registrar.playToServer(
                PacketSyncJumpFeelOptimizations.TYPE,
                PacketSyncJumpFeelOptimizations.STREAM_CODEC,
                (payload, context) -> PacketSyncJumpFeelOptimizations.handle(payload, context)
        );
        // Bulk skill-tree actions use a separate serverbound payload from PacketUnlockSkill above.
        registrar.playToServer(
                PacketBulkSkillTreeAction.TYPE,
                PacketBulkSkillTreeAction.STREAM_CODEC,
                (payload, context) -> PacketBulkSkillTreeAction.handle(payload, context)
        );
        // PacketCosmicCubeRequest and PacketCosmicCubeAction are the serverbound half of the
        // cosmic cube traffic; PacketSyncCosmicCubePage is the only clientbound cosmic payload.
        registrar.playToServer(
                PacketCosmicCubeRequest.TYPE,
                PacketCosmicCubeRequest.STREAM_CODEC,
                (payload, context) -> PacketCosmicCubeRequest.handle(payload, context)
        );
        registrar.playToServer(
                PacketCosmicCubeAction.TYPE,
                PacketCosmicCubeAction.STREAM_CODEC,
                (payload, context) -> PacketCosmicCubeAction.handle(payload, context)
        );
        // Serverbound half of the mining TNT filter pair; PacketSyncMiningTntFilter is its
        // clientbound counterpart.
        registrar.playToServer(
                PacketMiningTntFilterAction.TYPE,
                PacketMiningTntFilterAction.STREAM_CODEC,
                (payload, context) -> PacketMiningTntFilterAction.handle(payload, context)
        );

        // Clientbound registrations continue here, after the serverbound block, because direction
        // comes only from playToClient and not from grouping. These handlers call static handle
        // methods, unlike PacketSyncSkills, whose handler calls handle on the payload instance.
        registrar.playToClient(PacketSyncSkillData.TYPE, PacketSyncSkillData.STREAM_CODEC, (payload, context) -> PacketSyncSkillData.handle(payload, context));
        registrar.playToClient(PacketSyncEliteMob.TYPE, PacketSyncEliteMob.STREAM_CODEC, (payload, context) -> PacketSyncEliteMob.handle(payload, context));
        registrar.playToClient(
                PacketSyncHungerData.TYPE,
                PacketSyncHungerData.STREAM_CODEC,
                (payload, context) -> PacketSyncHungerData.handle(payload, context)
        );
        // This payload is registered whether or not foodDiminishingReturnsMode disables the
        // related mixins, because registration here reads no config.
        registrar.playToClient(
                PacketSyncFoodDiminishingReturns.TYPE,
                PacketSyncFoodDiminishingReturns.STREAM_CODEC,
                (payload, context) -> PacketSyncFoodDiminishingReturns.handle(payload, context)
        );
        // The resurrection amulet cooldown and its animation are separate clientbound payloads,
        // registered here and at the PacketShowResurrectionAmuletAnimation entry below.
        registrar.playToClient(
                PacketSyncResurrectionAmuletCooldown.TYPE,
                PacketSyncResurrectionAmuletCooldown.STREAM_CODEC,
                (payload, context) -> PacketSyncResurrectionAmuletCooldown.handle(payload, context)
        );
        registrar.playToClient(
                PacketSyncSpeedSuppressionState.TYPE,
                PacketSyncSpeedSuppressionState.STREAM_CODEC,
                (payload, context) -> PacketSyncSpeedSuppressionState.handle(payload, context)
        );
        registrar.playToClient(
                PacketShowResurrectionAmuletAnimation.TYPE,
                PacketShowResurrectionAmuletAnimation.STREAM_CODEC,
                (payload, context) -> PacketShowResurrectionAmuletAnimation.handle(payload, context)
        );
        registrar.playToClient(
                PacketSyncEditableStructureOverlays.TYPE,
                PacketSyncEditableStructureOverlays.STREAM_CODEC,
                (payload, context) -> PacketSyncEditableStructureOverlays.handle(payload, context)
        );
        // The clientbound side of the cosmic cube payloads registered above with playToServer.
        registrar.playToClient(
                PacketSyncCosmicCubePage.TYPE,
                PacketSyncCosmicCubePage.STREAM_CODEC,
                (payload, context) -> PacketSyncCosmicCubePage.handle(payload, context)
        );
        registrar.playToClient(
                PacketSyncMiningTntFilter.TYPE,
                PacketSyncMiningTntFilter.STREAM_CODEC,
                (payload, context) -> PacketSyncMiningTntFilter.handle(payload, context)
        );
    }
}

/*
 * Loads skill definitions from JSON data-pack files in the "skills" folder on every resource
 * reload. Each file is an object whose keys are skill ids. Every value is parsed into a SkillNode
 * for the shared SkillTreeRegistry.NODES map and is also re-serialized into RAW_SKILL_DATA for
 * clients. The two event handlers register the singleton listener and, on datapack sync, send
 * RAW_SKILL_DATA to one joining player or to every online player. The packet carries whatever the
 * latest reload left in that map.
 */
package net.solvolin.yetrealm.skill;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.solvolin.yetrealm.Yetrealm;
import net.solvolin.yetrealm.network.packet.PacketSyncSkills;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "yetrealm")
public class SkillManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Singleton instance that onAddReloadListeners registers, so both static maps are filled by
     * this one listener.
     */
    public static final SkillManager INSTANCE = new SkillManager();

    /**
     * Maps skill id to the compact JSON text of that node's object. It is rebuilt on each reload
     * with the same keys as SkillTreeRegistry.NODES.
     */
    public static final Map<String, String> RAW_SKILL_DATA = new HashMap<>();

    public SkillManager() {
        super(GSON, "skills");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objectIn, ResourceManager resourceManagerIn, ProfilerFiller profilerIn) {
        // Clearing both maps first means a skill removed from the data packs disappears after a
        // reload instead of lingering.
        SkillTreeRegistry.NODES.clear();
        RAW_SKILL_DATA.clear();

        // 遍历所有 JSON 文件
        for (Map.Entry<ResourceLocation, JsonElement> entry : objectIn.entrySet()) {
            // The try covers a whole file. A bad node skips the rest of that file, but nodes
            // already put from it stay, and other files still load.
            try {
                JsonObject rootJson = entry.getValue().getAsJsonObject();

                // 遍历文件中的每一个技能节点 (key=技能 ID, value={数据})
                for (Map.Entry<String, JsonElement> nodeEntry : rootJson.entrySet()) {
                    String skillId = nodeEntry.getKey();
                    JsonObject nodeData = nodeEntry.getValue().getAsJsonObject();

                    // 1. 在服务端解析为业务对象
                    SkillNode node = SkillNode.fromJson(skillId, nodeData);
                    // A duplicate id in a later file overwrites the earlier node. RAW_SKILL_DATA
                    // is written in the same order, so both maps keep the same winner.
                    SkillTreeRegistry.NODES.put(node.id, node);

                    // 2. 存下原始 JSON 树专门用于网络分发
                    RAW_SKILL_DATA.put(node.id, GSON.toJson(nodeData));
                }
            } catch (Exception e) {
                Yetrealm.LOGGER.error("加载技能树文件失败: " + entry.getKey(), e);
            }
        }
        Yetrealm.LOGGER.info("成功从数据包加载了 " + SkillTreeRegistry.NODES.size() + " 个技能节点!");
    }

    // 挂载 Reload 监听器
    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(INSTANCE);
    }

    // 玩家进服或执行 /reload 发送数据到客户端
    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // One packet object is built and reused for every recipient.
        PacketSyncSkills packet = new PacketSyncSkills(RAW_SKILL_DATA);
        // A non-null player means a single player is joining; null means a reload, so every online
        // player is sent the packet.
        if (event.getPlayer() != null) {
            PacketDistributor.sendToPlayer(event.getPlayer(), packet);
        } else {
            for (ServerPlayer player : event.getPlayerList().getPlayers()) {
                PacketDistributor.sendToPlayer(player, packet);
            }
        }
    }
}

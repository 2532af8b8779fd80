/*
 * Holds the global skill-id-to-node map that SkillManager clears and refills on each reload.
 */
package net.solvolin.yetrealm.skill;

import java.util.HashMap;
import java.util.Map;

public class SkillTreeRegistry {
    public static final Map<String, SkillNode> NODES = new HashMap<>();

    public static void init() {
    }

    public static void register(SkillNode node) {
        NODES.put(node.id, node);
    }
}

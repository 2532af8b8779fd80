/*
 * Raises the upper limit of each registered RangedAttribute whose maximum is below 100,000 to
 * exactly 100,000, and logs how many were changed. It walks BuiltInRegistries.ATTRIBUTE when run()
 * is called, so only attributes registered by then are affected.
 */
package net.solvolin.yetrealm.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttributeUnlocker {
    private static final Logger LOGGER = LoggerFactory.getLogger("Yetrealm-AttributeFix");
    
    // 属性上限的目标值
    private static final double TARGET_MAX = 100000.0;

    /**
     * Attributes already at or above the target keep their limit and are not counted.
     */
    public static void run() {
        LOGGER.info("正在优化原版属性上限 (Target: 100,000)...");
        int count = 0;

        // 遍历注册表
        for (Attribute attribute : BuiltInRegistries.ATTRIBUTE) {
            // 类型检查：只处理 RangedAttribute
            if (attribute instanceof RangedAttribute rangedAttribute) {
                
                // 只有当当前上限小于目标时才修改
                if (rangedAttribute.maxValue < TARGET_MAX) {
                    // A failure is logged with the attribute's registry key and leaves the count
                    // unchanged, so the loop goes on with the next attribute.
                    try {
                        rangedAttribute.maxValue = TARGET_MAX;
                        count++;
                    } catch (Exception e) {
                        LOGGER.error("无法修改属性 {} 的上限: {}", 
                            BuiltInRegistries.ATTRIBUTE.getKey(attribute), e.getMessage());
                    }
                }
            }
        }
        
        LOGGER.info("成功优化了 {} 个属性的上限至 100,000。", count);
    }
}

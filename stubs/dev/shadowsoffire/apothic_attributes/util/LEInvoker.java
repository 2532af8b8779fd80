// Stand-in for Apothic Attributes 2 (dev.shadowsoffire.apothic_attributes): plain working behaviour, only the members the mod calls.
package dev.shadowsoffire.apothic_attributes.util;

/**
 * Access to a living entity's absorption field without the max-absorption clamp.
 */
public interface LEInvoker {
    void apoth_setInternalAbsorption(float amount);
}

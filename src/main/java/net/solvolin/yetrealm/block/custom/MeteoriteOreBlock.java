/*
 * Ore that can be broken only with a correct tool for it.
 */
package net.solvolin.yetrealm.block.custom;

public class MeteoriteOreBlock extends TierLockedBlock {
    public MeteoriteOreBlock(Properties properties) {
        super(properties);
    }
}

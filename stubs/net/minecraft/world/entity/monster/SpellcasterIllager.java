// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class SpellcasterIllager extends Monster {
    protected int spellCastingTickCount;
    private IllagerSpell currentSpell = IllagerSpell.NONE;

    protected SpellcasterIllager(EntityType<? extends SpellcasterIllager> type, Level level) {
        super(type, level);
    }

    /**
     * Unlike the game, this ignores spellCastingTickCount and any client sync; only the stored
     * spell counts.
     */
    public boolean isCastingSpell() {
        return this.currentSpell != IllagerSpell.NONE;
    }

    public void setIsCastingSpell(IllagerSpell spell) {
        this.currentSpell = spell;
    }

    protected enum IllagerSpell { NONE, SUMMON_VEX, FANGS, WOLOLO, DISAPPEAR, BLINDNESS }
}

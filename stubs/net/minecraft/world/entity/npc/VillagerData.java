// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.npc;

/** A villager's profession and trade level (1 novice .. 5 master). */
public record VillagerData(VillagerProfession profession, int level) {
    public VillagerProfession getProfession() { return this.profession; }
    public int getLevel() { return this.level; }
    public VillagerData setProfession(VillagerProfession profession) { return new VillagerData(profession, this.level); }
    public VillagerData setLevel(int level) { return new VillagerData(this.profession, level); }
}

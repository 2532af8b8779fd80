// Stand-in for Minecraft 1.21.1 (net.minecraft): plain working behaviour, only the members the mod calls.
package net.minecraft.world.entity.npc;

/** A villager job. */
public record VillagerProfession(String name) {
    public static final VillagerProfession NONE = new VillagerProfession("none");
    public static final VillagerProfession ARMORER = new VillagerProfession("armorer");
    public static final VillagerProfession CLERIC = new VillagerProfession("cleric");
    public static final VillagerProfession FARMER = new VillagerProfession("farmer");
    public static final VillagerProfession LIBRARIAN = new VillagerProfession("librarian");
    public static final VillagerProfession TOOLSMITH = new VillagerProfession("toolsmith");
    public static final VillagerProfession WEAPONSMITH = new VillagerProfession("weaponsmith");
    /** Every profession, as the registry lists them. */
    public static final java.util.List<VillagerProfession> ALL = java.util.List.of(NONE, ARMORER, CLERIC, FARMER, LIBRARIAN, TOOLSMITH, WEAPONSMITH);

    @Override
    public String toString() {
        return this.name;
    }
}

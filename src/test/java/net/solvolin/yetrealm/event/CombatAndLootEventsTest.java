package net.solvolin.yetrealm.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.effect.FreezeHelper;
import net.solvolin.yetrealm.effect.ModEffects;
import net.solvolin.yetrealm.entity.ModEntities;
import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** The damage pipeline, death protection, luck and smelting handlers, posted on the game bus as the host does. */
class CombatAndLootEventsTest {
    private static LivingIncomingDamageEvent hit(Zombie victim, Zombie attacker, float amount) {
        return NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(victim,
                new DamageContainer(victim.level().damageSources().mobAttack(attacker), amount)));
    }

    @Test
    void toughnessTakesAQuarterAndFrozenOrConfusedAttackersDealNothing() {
        ServerLevel level = (ServerLevel) TestPlayers.create().level();
        Zombie victim = EntityType.ZOMBIE.create(level);
        Zombie attacker = EntityType.ZOMBIE.create(level);
        victim.getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(12.0D);
        assertEquals(7.0F, hit(victim, attacker, 10.0F).getAmount(), 1.0E-4F);

        attacker.addEffect(new MobEffectInstance(ModEffects.CONFUSION, 200));
        assertTrue(hit(victim, attacker, 10.0F).isCanceled());

        Zombie frozen = EntityType.ZOMBIE.create(level);
        assertTrue(FreezeHelper.forceApplyFreeze(frozen, 200, null));
        assertTrue(hit(victim, frozen, 10.0F).isCanceled());
        // A frozen entity is neither knocked back nor heard.
        frozen.knockback(0.4D, 1.0D, 0.0D);
        victim.knockback(0.4D, 1.0D, 0.0D);
        assertEquals(Vec3.ZERO, frozen.getDeltaMovement());
        assertTrue(victim.getDeltaMovement().x < 0.0D);
        int sounds = level.playedSounds.size();
        level.playSound(null, frozen, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 1.0F, 1.0F);
        level.playSound(null, victim, SoundEvents.BLAZE_HURT, SoundSource.HOSTILE, 1.0F, 1.0F);
        assertEquals(sounds + 1, level.playedSounds.size());
    }

    @Test
    void aHitPushesAPlayerBackUnlessItWearsPlasmaArmour() {
        ServerPlayer player = TestPlayers.create();
        Zombie zombie = EntityType.ZOMBIE.create(player.level());
        zombie.moveTo(2.5D, 64.0D, 0.5D);
        ServerPlayer armoured = TestPlayers.join(player.server, player.serverLevel());
        armoured.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.PLASMA_BOOTS.get()));
        assertTrue(zombie.doHurtTarget(player));
        assertTrue(zombie.doHurtTarget(armoured));
        assertTrue(player.getDeltaMovement().x < 0.0D);
        assertEquals(Vec3.ZERO, armoured.getDeltaMovement());
    }

    @Test
    void resurrectionAmuletSavesOnceThenACurioTotemButKillDamageBypassesBoth() {
        ServerPlayer player = TestPlayers.create();
        var curios = CuriosApi.getCuriosInventory(player).orElseThrow();
        curios.setEquippedCurio("necklace", 0, new ItemStack(ModItems.RESURRECTION_AMULET.get()));
        player.setHealth(1.0F);

        LivingDeathEvent death = NeoForge.EVENT_BUS.post(new LivingDeathEvent(player, player.damageSources().generic()));
        assertTrue(death.isCanceled());
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertTrue(player.getData(ModAttachments.RESURRECTION_AMULET_COOLDOWN_END) > player.level().getGameTime());
        assertTrue(curios.findFirstCurio(ModItems.RESURRECTION_AMULET.get()).isEmpty());

        assertFalse(NeoForge.EVENT_BUS.post(new LivingDeathEvent(player, player.damageSources().generic())).isCanceled());

        curios.setEquippedCurio("charm", 0, new ItemStack(Items.TOTEM_OF_UNDYING));
        assertFalse(NeoForge.EVENT_BUS.post(new LivingDeathEvent(player, player.damageSources().genericKill())).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new LivingDeathEvent(player, player.damageSources().generic())).isCanceled());
        assertEquals(1.0F, player.getHealth());
        assertTrue(curios.findFirstCurio(stack -> stack.is(Items.TOTEM_OF_UNDYING)).isEmpty());
    }

    @Test
    void luckRerollsTheEntityLootTable() {
        ServerPlayer player = TestPlayers.create();
        ServerLevel level = player.serverLevel();
        player.getAttribute(Attributes.LUCK).setBaseValue(10.0D);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        level.getServer().reloadableRegistries().putLootTable(zombie.getLootTable(),
                new LootTable(List.of(new LootPool(1, 1, List.of(LootPool.Entry.of(Items.IRON_INGOT, 1, 1, 1))))));

        // Killed by the player, the zombie's table rolls once, and luck 10 gives exactly two more rolls of it.
        // It never joins the level, so it is not rolled as an elite, whose drops differ.
        zombie.setPos(player.getX(), player.getY(), player.getZ() + 3.0D);
        zombie.hurt(player.damageSources().playerAttack(player), 100.0F);
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, zombie.getBoundingBox().inflate(1.0D));
        assertEquals(3, drops.size());
        assertTrue(drops.stream().allMatch(drop -> drop.getItem().is(Items.IRON_INGOT)));
    }

    @Test
    void modMobsKilledByALuckyPlayerDropTheItemsNamedAfterThem() {
        ServerPlayer player = TestPlayers.create();
        ServerLevel level = player.serverLevel();
        player.getAttribute(Attributes.LUCK).setBaseValue(10.0D);
        Map<EntityType<? extends Mob>, Item> mobs = Map.of(ModEntities.CAVE_GOBLIN.get(), ModItems.GOBLIN_GEM.get(),
                ModEntities.DEINOTHERIUM.get(), ModItems.ELEPHANT_MEAT.get(), ModEntities.MEGALOCEROS.get(), ModItems.RAW_VENISON.get(),
                ModEntities.ICE_QUEEN.get(), ModItems.FROZEN_CORE.get());
        int x = 0;
        for (Map.Entry<EntityType<? extends Mob>, Item> entry : mobs.entrySet()) {
            Mob mob = entry.getKey().create(level);
            mob.setPos(x += 40, 64.0D, 0.0D);
            level.addFreshEntity(mob);
            mob.hurt(player.damageSources().playerAttack(player), 100000.0F);
            // The table's own roll, then luck 10's two bonus rolls of it.
            int dropped = level.getEntitiesOfClass(ItemEntity.class, mob.getBoundingBox().inflate(2.0D)).stream()
                    .filter(drop -> drop.getItem().is(entry.getValue())).mapToInt(drop -> drop.getItem().getCount()).sum();
            assertEquals(3, dropped, entry.getKey().toString());
        }
    }

    @Test
    void aPlayersKillDropsExperienceRaisedByLuck() {
        ServerPlayer player = TestPlayers.create();
        player.getAttribute(Attributes.LUCK).setBaseValue(10.0D);
        Zombie zombie = EntityType.ZOMBIE.create(player.level());
        zombie.moveTo(3.5D, 64.0D, 0.5D);
        zombie.hurt(player.damageSources().playerAttack(player), 100.0F);
        // 25% more experience per point of luck: a zombie's 5 at luck 10 gives 17.
        assertEquals(17, player.level().getEntitiesOfClass(ExperienceOrb.class, zombie.getBoundingBox().inflate(1.0D)).get(0).getValue());
    }

    @Test
    void oreSmeltingRingSmeltsBlockDrops() {
        ServerPlayer player = TestPlayers.create();
        ServerLevel level = player.serverLevel();
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("ring", 0, new ItemStack(ModItems.ORE_SMELTING_RING.get()));

        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(level, 0, 64, 0, new ItemStack(Items.COBBLESTONE, 3))));
        NeoForge.EVENT_BUS.post(new BlockDropsEvent(level, BlockPos.ZERO, Blocks.STONE.defaultBlockState(), null, drops, player, ItemStack.EMPTY));
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(Items.STONE));
        assertEquals(3, drops.get(0).getItem().getCount());
    }
}

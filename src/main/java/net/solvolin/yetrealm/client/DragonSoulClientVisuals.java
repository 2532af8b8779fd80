/*
 * Decides whether Dragon Soul visuals show for an entity. Only a living, visible, non-spectator
 * player with a Dragon Soul in a curio slot whose slot context is visible qualifies.
 */
package net.solvolin.yetrealm.client;

import java.util.function.Predicate;

import net.solvolin.yetrealm.item.DeferredRegister.ModItems;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;

public final class DragonSoulClientVisuals
{
	private DragonSoulClientVisuals()
	{
	}

	public static boolean isDragonSoulActive(LivingEntity entity)
	{
		if (!(entity instanceof Player player) || !player.isAlive() || player.isSpectator() || player.isInvisible())
		{
			return false;
		}

		// Only the first matching curio is checked. A missing curios inventory or no match gives
		// false.
		return CuriosApi.getCuriosInventory(player)
				.flatMap(handler -> handler.findFirstCurio(
						(Predicate<ItemStack>) stack -> stack.is(ModItems.DRAGON_SOUL.get())
				))
				.map(result -> result.slotContext().visible())
				.orElse(false);
	}
}

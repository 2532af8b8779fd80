/*
 * Client item hooks for the Deep Abyss Trident. They cover a lazily built custom renderer, a check
 * that lets the item pass as the vanilla trident, and a throwing arm pose while the item is in
 * use.
 */
package net.solvolin.yetrealm.client;

import net.solvolin.yetrealm.client.renderer.DeepAbyssTridentItemRenderer;
import net.solvolin.yetrealm.item.custom.DeepAbyssTridentItem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

public class DeepAbyssTridentClientExtensions implements IClientItemExtensions
{
	public static final DeepAbyssTridentClientExtensions INSTANCE = new DeepAbyssTridentClientExtensions();

	private BlockEntityWithoutLevelRenderer renderer;

	private DeepAbyssTridentClientExtensions()
	{
	}

	@Override
	public BlockEntityWithoutLevelRenderer getCustomRenderer()
	{
		// Built on the first call and reused by later calls.
		if (this.renderer == null)
		{
			Minecraft minecraft = Minecraft.getInstance();
			this.renderer = new DeepAbyssTridentItemRenderer(minecraft.getBlockEntityRenderDispatcher(), minecraft.getEntityModels());
		}

		return this.renderer;
	}

	/**
	 * What DeepAbyssTridentItemRendererMixin hands ItemRenderer's "is this the trident" checks to: the stack is the item,
	 * and a Deep Abyss Trident also counts as the vanilla trident.
	 */
	public static boolean usesTridentModel(ItemStack stack, Item item)
	{
		// && binds tighter than ||, so the result is true when the stack is the queried item, or
		// when the queried item is the vanilla trident and the stack holds a DeepAbyssTridentItem.
		return stack.is(item) || item == Items.TRIDENT && stack.getItem() instanceof DeepAbyssTridentItem;
	}

	@Nullable
	@Override
	public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack)
	{
		// THROW_SPEAR applies only while the entity is using an item with ticks left, in this
		// hand, and the stack is a DeepAbyssTridentItem. Otherwise null is returned and no pose is
		// chosen here.
		return entity.isUsingItem()
				&& entity.getUseItemRemainingTicks() > 0
				&& entity.getUsedItemHand() == hand
				&& stack.getItem() instanceof DeepAbyssTridentItem
				? HumanoidModel.ArmPose.THROW_SPEAR
				: null;
	}
}

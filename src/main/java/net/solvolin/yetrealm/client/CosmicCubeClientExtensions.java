/*
 * Hands out one shared INSTANCE whose custom item renderer is a CosmicCubeItemRenderer, built from
 * the client's block entity dispatcher and entity models on first request and reused afterwards.
 */
package net.solvolin.yetrealm.client;

import net.solvolin.yetrealm.client.renderer.CosmicCubeItemRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class CosmicCubeClientExtensions implements IClientItemExtensions
{
	public static final CosmicCubeClientExtensions INSTANCE = new CosmicCubeClientExtensions();

	private BlockEntityWithoutLevelRenderer renderer;

	private CosmicCubeClientExtensions()
	{
	}

	@Override
	public BlockEntityWithoutLevelRenderer getCustomRenderer()
	{
		// Built on the first call only. Later calls return the same renderer.
		if (this.renderer == null)
		{
			Minecraft minecraft = Minecraft.getInstance();
			this.renderer = new CosmicCubeItemRenderer(minecraft.getBlockEntityRenderDispatcher(), minecraft.getEntityModels());
		}

		return this.renderer;
	}
}

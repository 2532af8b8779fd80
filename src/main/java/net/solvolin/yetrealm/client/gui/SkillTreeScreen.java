/*
 * Draws the player's skill tree as a graph you can drag and zoom, and turns clicks into requests
 * sent to the server. Each frame, render reads the player's id-to-level map and draws parent links
 * first, then node bases, borders, icons, level text and lock marks, then a guide paper at the
 * tree origin, and last one tooltip in screen space. mouseClicked maps the cursor into tree space
 * with the same inverse transform as render, so the two must change together. The view (scroll and
 * zoom) is kept in static fields: onClose writes them, init reads them once per instance, and the
 * reset keys overwrite them.
 */
package net.solvolin.yetrealm.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.solvolin.yetrealm.attachment.ModAttachments;
import net.solvolin.yetrealm.client.ModKeyMappings;
import net.solvolin.yetrealm.network.packet.PacketBulkSkillTreeAction;
import net.solvolin.yetrealm.network.packet.PacketUnlockSkill;
import net.solvolin.yetrealm.skill.SkillNode;
import net.solvolin.yetrealm.skill.SkillTreeRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class SkillTreeScreen extends Screen {

    // --- 视角设置 ---
    private static final double DEFAULT_SCROLL_X = -2;

    /**
     * Default view offset, in tree units, applied after zoom, so at the default zoom of 0.6 an X
     * offset of -2 moves the tree 1.2 screen pixels left.
     */
    private static final double DEFAULT_SCROLL_Y = 0;
    private static final float DEFAULT_ZOOM = 0.6f;
    /**
     * Both border textures are drawn whole as 24x24 images by renderNodeBorder.
     */
    private static final ResourceLocation SKILL_NODE_BORDER_TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/gui/skill_node_border.png");
    private static final ResourceLocation SKILL_NODE_BORDER_MASTERED_TEXTURE = ResourceLocation.fromNamespaceAndPath("yetrealm", "textures/gui/skill_node_border_gold.png");
    private static final int NODE_FRAME_SIZE = 26;
    private static final int NODE_FRAME_HALF = NODE_FRAME_SIZE / 2;
    /**
     * 24 * 1.0833334 is about 26, so this scale stretches the 24-unit border texture to
     * NODE_FRAME_SIZE.
     */
    private static final float NODE_BORDER_SCALE = 1.0833334f;
    private static final int NODE_BORDER_OFFSET_X = 1;
    private static final int NODE_BORDER_OFFSET_Y = 1;
    /**
     * Each link starts this far from the parent's centre and stops this far short of the child's,
     * so links between nodes 30 or fewer units apart are not drawn at all.
     */
    private static final int CONNECTION_NODE_GAP = 15;
    /**
     * Colours are ARGB ints with alpha in the high byte, as GuiGraphics.fill expects; each state
     * has a base colour for the line body and an accent colour for its top half.
     */
    private static final int CONNECTION_SHADOW_COLOR = 0x66000000;
    private static final int LOCKED_CONNECTION_COLOR = 0x88606A6F;
    private static final int LOCKED_CONNECTION_ACCENT = 0xAA7B878C;
    private static final int AVAILABLE_CONNECTION_COLOR = 0xCC1CB7B8;
    private static final int AVAILABLE_CONNECTION_ACCENT = 0xE864E7E8;
    private static final int MASTERED_CONNECTION_COLOR = 0xDDBB8624;
    private static final int MASTERED_CONNECTION_ACCENT = 0xFFFFD870;

    private static final boolean NODE_ICON_BASE_ENABLED = true;
    /**
     * One shared drop-shadow colour, then three palettes (normal, locked, mastered) of outer,
     * inner, highlight and shade colours picked by renderNodeIconBase.
     */
    private static final int NODE_BASE_SHADOW_COLOR = 0x99000000;
    private static final int NODE_BASE_NORMAL_OUTER = 0xCC10292F;
    private static final int NODE_BASE_NORMAL_INNER = 0xDD142227;
    private static final int NODE_BASE_NORMAL_HIGHLIGHT = 0x991EE4E8;
    private static final int NODE_BASE_NORMAL_SHADE = 0x99132024;
    private static final int NODE_BASE_LOCKED_OUTER = 0xCC202528;
    private static final int NODE_BASE_LOCKED_INNER = 0xDD171A1D;
    private static final int NODE_BASE_LOCKED_HIGHLIGHT = 0x88768083;
    private static final int NODE_BASE_LOCKED_SHADE = 0xAA0A0C0E;
    private static final int NODE_BASE_MASTERED_OUTER = 0xCCA5691E;
    private static final int NODE_BASE_MASTERED_INNER = 0xDD33230F;
    private static final int NODE_BASE_MASTERED_HIGHLIGHT = 0xAAFFD86A;
    private static final int NODE_BASE_MASTERED_SHADE = 0xAA3B2409;
    /**
     * Static, so the last view outlives this screen instance and is shared by every instance
     * opened later; only onClose and the reset keys write these.
     */
    private static double savedScrollX = DEFAULT_SCROLL_X;
    private static double savedScrollY = DEFAULT_SCROLL_Y;
    private static float savedZoom = DEFAULT_ZOOM;
    /**
     * Used only by mouseDragged; zooming never changes the scroll values.
     */
    private static final double MAX_SCROLL_RANGE = 2000.0; // 视角移动范围限制

    // 当前视角
    private double scrollX = 0;
    /**
     * Scroll values are in tree units, because render applies this translate after the zoom scale.
     */
    private double scrollY = 0;
    private float zoom = DEFAULT_ZOOM;

    // 拖拽状态
    private boolean isDragging = false;
    /**
     * init runs again when the window is resized; this flag makes only the first init copy the
     * saved view, so a resize keeps the current pan and zoom.
     */
    private boolean viewRestored = false;

    public SkillTreeScreen() {
        super(Component.translatable("gui.yetrealm.skill_tree.title"));
    }

    @Override
    protected void init() {
        super.init();
        if (!viewRestored) {
            scrollX = savedScrollX;
            scrollY = savedScrollY;
            zoom = savedZoom;
            viewRestored = true;
        }
    }

    /**
     * Saving happens here, so the saved view only changes when the screen closes through this
     * method (the toggle key in keyPressed also calls it).
     */
    @Override
    public void onClose() {
        savedScrollX = scrollX;
        savedScrollY = scrollY;
        savedZoom = zoom;
        super.onClose();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);

        // 动画时钟 (用于升级节点的脉冲效果)
        long currentTime = System.currentTimeMillis();
        // A sine with a 200 ms divisor, mapped from [-1, 1] to [0, 1]; one full pulse takes about
        // 2π·200 ≈ 1257 ms.
        float breath = (float) Math.sin(currentTime / 200.0) * 0.5f + 0.5f;

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // 获取玩家数据
        LocalPlayer player = Minecraft.getInstance().player;
        // Returning here happens before any pushPose, so the pose stack stays balanced; only the
        // background is drawn when there is no player.
        if (player == null) return;

        // Ids missing from this map count as level 0 everywhere through getOrDefault.
        Map<String, Integer> skills = player.getData(ModAttachments.SKILL_LEVELS);
        boolean isCreative = player.isCreative();

        // The three transforms give screen = centre + zoom * (tree + scroll); for example, with
        // width 400, zoom 0.6 and scrollX -2, a node at x = 50 lands at 200 + 0.6 * 48 = 228.8.
        guiGraphics.pose().pushPose();
        // 移动到屏幕中心
        guiGraphics.pose().translate(centerX, centerY, 0);
        // 应用缩放
        guiGraphics.pose().scale(zoom, zoom, 1.0f);
        // 应用拖动偏移 (相对于中心)
        guiGraphics.pose().translate(scrollX, scrollY, 0);

        // 计算鼠标在树空间的相对位置 (用于悬停检测)
        double relMouseX = (mouseX - centerX) / zoom - scrollX;
        // The inverse of the pose transform; with centreX 200, zoom 0.6 and scrollX -2, a mouse at
        // 230 gives 30 / 0.6 + 2 = 52 in tree units.
        double relMouseY = (mouseY - centerY) / zoom - scrollY;

        // === 1. 渲染连接线 ===
        for (SkillNode node : SkillTreeRegistry.NODES.values()) {
            // Links are drawn in a pass before the nodes so that node bases and icons cover the
            // line ends.
            int currentLevel = skills.getOrDefault(node.id, 0);
            boolean isChildMaxed = currentLevel >= node.maxLevel;

            for (String pid : node.parentIds) {
                // Parent ids that are not in the registry are skipped, so no link is drawn for
                // them.
                SkillNode parent = SkillTreeRegistry.NODES.get(pid);
                if (parent != null) {
                    int parentLvl = skills.getOrDefault(parent.id, 0);
                    boolean isParentMaxed = parentLvl >= parent.maxLevel;
                    // The state depends on the parent and child levels, e.g. a maxed parent with
                    // an unmaxed child gives AVAILABLE.
                    renderConnection(guiGraphics, parent.x, parent.y, node.x, node.y,
                            connectionState(isParentMaxed, isChildMaxed));
                }
            }
        }

        // === 2. 渲染节点 ===
        SkillNode hoveredNode = null;

        for (SkillNode node : SkillTreeRegistry.NODES.values()) {
            int currentLevel = skills.getOrDefault(node.id, 0);
            boolean isMaxLevel = currentLevel >= node.maxLevel;
            boolean hasAnyLevel = currentLevel > 0;
            // True when every known parent is at max level; a node with no parents is always
            // unlockable.
            boolean isUnlockable = isUnlockable(node, skills); // 只需要父节点满级即可

            // This per-node push holds the node position and the pulse scale; it is popped before
            // the text so the level text does not pulse.
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(node.x, node.y, 0);

            // 升级时的脉冲动画
            if (hasAnyLevel) {
                // Any node with at least one level scales between 1.0 and 1.1 with the shared
                // breath value, so all levelled nodes pulse in step.
                float scale = 1.0f + 0.1f * breath;
                guiGraphics.pose().scale(scale, scale, 1.0f);
            }

            // 绘制背景
            renderNodeIconBase(guiGraphics, isMaxLevel, isUnlockable || currentLevel > 0);
            // Drawn after the base so the border texture sits over the filled rectangles.
            renderNodeBorder(guiGraphics, isMaxLevel);

            // 绘制图标 (16x16)
            if (currentLevel == 0 && !isUnlockable) {
                // Only nodes that are both unlevelled and blocked by a parent are tinted grey.
                RenderSystem.setShaderColor(0.4f, 0.4f, 0.4f, 1.0f); // 未解锁灰色
            } else {
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            }

            // An item icon takes precedence over a texture icon; a node with neither gets no icon.
            if (!node.iconStack.isEmpty()) {
                guiGraphics.renderItem(node.iconStack, -7, -7);
            } else if (node.iconTexture != null) {
                RenderSystem.setShaderTexture(0, node.iconTexture);
                guiGraphics.blit(node.iconTexture, -7, -7, 0, 0, 16, 16, 16, 16);
            }

            // Resetting the tint here keeps the grey from spreading to the level text and to later
            // nodes.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

            guiGraphics.pose().popPose(); // End Node Flat Transform

            // === 文本渲染 ===
            // 等级文字
            guiGraphics.pose().pushPose();
            // The level text sits 10 units below the node centre at 0.7 scale, e.g. "2/5" for
            // level 2 of 5.
            guiGraphics.pose().translate(node.x, node.y + 10, 0);
            guiGraphics.pose().scale(0.7f, 0.7f, 1.0f);
            String levelText = currentLevel + "/" + node.maxLevel;
            // 颜色: 满级金, 已解锁绿, 未解锁白
            int textColor = isMaxLevel ? 0xFFFFD700 : (hasAnyLevel ? 0xFF00FF00 : 0xFFFFFF);
            // Gold when maxed, green for any partial level, and the third colour for level 0.
            guiGraphics.drawCenteredString(this.font, levelText, 0, 0, textColor);
            guiGraphics.pose().popPose();

            // 禁止符号 (未解锁时)
            if (!isUnlockable && currentLevel == 0) {
                // The raised z of 200 and the disabled depth test draw the red "x" over the icon;
                // depth testing and blending are restored right after.
                RenderSystem.enableBlend();
                RenderSystem.disableDepthTest();
                guiGraphics.pose().pushPose();
                guiGraphics.pose().translate(node.x, node.y - 4, 200);
                guiGraphics.drawCenteredString(this.font, "x", 0, 0, 0xFF5555);
                guiGraphics.pose().popPose();
                RenderSystem.enableDepthTest();
                RenderSystem.disableBlend();
            }

            // 悬停检测 (16x16 区域)
            if (relMouseX >= node.x - 8 && relMouseX <= node.x + 8 &&
                    relMouseY >= node.y - 8 && relMouseY <= node.y + 8) {
                // The hit box is a fixed 16x16 square that ignores the pulse scale; if boxes
                // overlap, the node visited last keeps the hover.
                hoveredNode = node;
            }
        }

        // === GUIDE PAPER ===
        guiGraphics.pose().pushPose();
        // 原点(0,0)处绘制帮助纸张
        guiGraphics.pose().translate(0, 0, 0);
        // 居中绘制物品 (因为 renderItem 默认通常是从左上角绘制 16x16，我们想要它在 0,0 居中)
        // renderItem(stack, x, y) 是绘制在 x,y 开始的地方。
        // 为了居中，我们要绘制在 -8, -8
        guiGraphics.renderItem(new ItemStack(Items.PAPER), -8, -8);
        // The guide paper is drawn centred on the tree origin, so it pans and zooms with the
        // nodes.
        guiGraphics.pose().popPose();

        // 简单的帮助说明检测
        boolean isHoveringPaper = relMouseX >= -8 && relMouseX <= 8 && relMouseY >= -8 && relMouseY <= 8;
        // 恢复变换以绘制 Tooltip
        guiGraphics.pose().popPose();

        // Render Guide Tooltip if hovering
        if (isHoveringPaper) {
            // Hovering the paper takes priority, so a node placed at the origin shows the guide
            // instead of its own tooltip.
            List<Component> guideTooltip = new ArrayList<>();
            guideTooltip.add(Component.translatable("tooltip.yetrealm.skill_tree.guide.title").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            guideTooltip.add(Component.translatable("tooltip.yetrealm.skill_tree.guide.1").withStyle(ChatFormatting.GRAY));
            guideTooltip.add(Component.translatable("tooltip.yetrealm.skill_tree.guide.2").withStyle(ChatFormatting.GRAY));
            guideTooltip.add(Component.translatable("tooltip.yetrealm.skill_tree.guide.3").withStyle(ChatFormatting.GRAY));
            guideTooltip.add(Component.translatable("tooltip.yetrealm.skill_tree.guide.4").withStyle(ChatFormatting.GRAY));
            guideTooltip.add(Component.translatable("tooltip.yetrealm.skill_tree.guide.5").withStyle(ChatFormatting.GRAY));
            // Tooltips are drawn after the last popPose, so they use raw screen coordinates and
            // are not zoomed.
            guiGraphics.renderTooltip(this.font, guideTooltip.stream().map(Component::getVisualOrderText).toList(), mouseX, mouseY);
        } else if (hoveredNode != null) {
            renderSkillTooltip(guiGraphics, mouseX, mouseY, hoveredNode, skills, isCreative);
        }
    }

    /**
     * 渲染连接 (简洁扁平化)
     * - 无方向箭头
     * - 细高光线 (状态色，不同亮度)
     * - 连接状态: 未激活(灰) / 待解锁(蓝) / 已掌握(金)
     */
    private void renderConnection(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, ConnectionState state) {
        // The inputs are tree coordinates of the two node centres; the line is drawn along +x in a
        // frame rotated to face the child.
        double dx = x2 - x1;
        double dy = y2 - y1;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);

        // 短距离不画线
        if (distance <= 30.0F) return;

        // 计算角度
        float angle = (float) (Math.atan2(dy, dx) * 180.0 / Math.PI);

        // 计算有效绘制范围
        int start = CONNECTION_NODE_GAP;
        // For a distance of 100 the line runs from 15 to 85; just above 30 (e.g. 30.4, rounded to
        // 30) the plain result would be 15, so the max makes it at least 2 units long (15 to 17).
        int end = Math.max(start + 2, Math.round(distance) - CONNECTION_NODE_GAP);

        // Blending is enabled for the translucent ARGB fills and disabled again after the pop.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x1, y1, 0);
        // atan2 gives the direction in degrees around the z axis; a child straight below its
        // parent gives 90°, which turns +x downward on screen.
        guiGraphics.pose().mulPose(Axis.ZP.rotationDegrees(angle));

        // 绘制简洁状态线
        drawSimpleConnection(guiGraphics, start, end, state);

        guiGraphics.pose().popPose();
        RenderSystem.disableBlend();
    }

    /**
     * Both maxed gives MASTERED; a maxed parent alone gives AVAILABLE; an unmaxed parent gives
     * LOCKED even when the child itself is maxed.
     */
    private static ConnectionState connectionState(boolean isParentMaxed, boolean isChildMaxed) {
        if (isParentMaxed && isChildMaxed) return ConnectionState.MASTERED;
        return isParentMaxed ? ConnectionState.AVAILABLE : ConnectionState.LOCKED;
    }

    /**
     * 简洁扁平化
     * 去除方向箭头，用高光线颜色区分状态
     */
    private static void drawSimpleConnection(GuiGraphics guiGraphics, int start, int end, ConnectionState state) {
        int baseColor = switch (state) {
            case LOCKED -> LOCKED_CONNECTION_COLOR;
            case AVAILABLE -> AVAILABLE_CONNECTION_COLOR;
            case MASTERED -> MASTERED_CONNECTION_COLOR;
        };
        // The three fills below build the line from bottom to top: a shadow band from y 1 to 3,
        // widened by one unit at each end; a 2-unit body from y -1 to 1; and the accent, which
        // repaints only the top row from y -1 to 0.
        int accentColor = switch (state) {
            case LOCKED -> LOCKED_CONNECTION_ACCENT;
            case AVAILABLE -> AVAILABLE_CONNECTION_ACCENT;
            case MASTERED -> MASTERED_CONNECTION_ACCENT;
        };

        // 阴影
        guiGraphics.fill(start - 1, 1, end + 1, 3, CONNECTION_SHADOW_COLOR);
        // 主线
        guiGraphics.fill(start, -1, end, 1, baseColor);
        // 高光
        guiGraphics.fill(start, -1, end, 0, accentColor);
    }

    /**
     * The tint is reset first so a colour left over from the caller cannot recolour the border
     * texture.
     */
    private static void renderNodeBorder(GuiGraphics guiGraphics, boolean isMaxLevel) {
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(NODE_BORDER_OFFSET_X, NODE_BORDER_OFFSET_Y, 0.0f);
        guiGraphics.pose().scale(NODE_BORDER_SCALE, NODE_BORDER_SCALE, 1.0f);

        // 满级使用金色边框，否则使用普通灰色边框
        ResourceLocation borderTexture = isMaxLevel ? SKILL_NODE_BORDER_MASTERED_TEXTURE : SKILL_NODE_BORDER_TEXTURE;

        // Before scaling the texture covers -12 to 12; after the 1.0833334 scale and the +1 offset
        // it covers about -12 to 14 on each axis.
        guiGraphics.blit(borderTexture, -12, -12, 0.0F, 0.0F, 24, 24, 24, 24);
        guiGraphics.pose().popPose();
    }

    /**
     * Mastered takes precedence over availability; the caller counts a node as available when it
     * is unlockable or already has a level.
     */
    private static void renderNodeIconBase(GuiGraphics guiGraphics, boolean isMaxLevel, boolean isAvailable) {
        int outerColor;
        int innerColor;
        int highlightColor;
        int shadeColor;

        if (isMaxLevel) {
            outerColor = NODE_BASE_MASTERED_OUTER;
            innerColor = NODE_BASE_MASTERED_INNER;
            highlightColor = NODE_BASE_MASTERED_HIGHLIGHT;
            shadeColor = NODE_BASE_MASTERED_SHADE;
        } else if (!isAvailable) {
            outerColor = NODE_BASE_LOCKED_OUTER;
            innerColor = NODE_BASE_LOCKED_INNER;
            highlightColor = NODE_BASE_LOCKED_HIGHLIGHT;
            shadeColor = NODE_BASE_LOCKED_SHADE;
        } else {
            outerColor = NODE_BASE_NORMAL_OUTER;
            innerColor = NODE_BASE_NORMAL_INNER;
            highlightColor = NODE_BASE_NORMAL_HIGHLIGHT;
            shadeColor = NODE_BASE_NORMAL_SHADE;
        }

        RenderSystem.enableBlend();
        // With NODE_FRAME_HALF = 13: the shadow spans x -9..10 and y -8..10, the outer box -9..9,
        // the inner box -8..8, the highlight is the top row (y -8..-7) and left column, and the
        // shade is the bottom row (y 7..8) and right column.
        guiGraphics.fill(-NODE_FRAME_HALF + 4, -NODE_FRAME_HALF + 5, NODE_FRAME_HALF - 3, NODE_FRAME_HALF - 3, NODE_BASE_SHADOW_COLOR);
        guiGraphics.fill(-NODE_FRAME_HALF + 4, -NODE_FRAME_HALF + 4, NODE_FRAME_HALF - 4, NODE_FRAME_HALF - 4, outerColor);
        guiGraphics.fill(-NODE_FRAME_HALF + 5, -NODE_FRAME_HALF + 5, NODE_FRAME_HALF - 5, NODE_FRAME_HALF - 5, innerColor);
        guiGraphics.fill(-NODE_FRAME_HALF + 5, -NODE_FRAME_HALF + 5, NODE_FRAME_HALF - 5, -NODE_FRAME_HALF + 6, highlightColor);
        guiGraphics.fill(-NODE_FRAME_HALF + 5, -NODE_FRAME_HALF + 5, -NODE_FRAME_HALF + 6, NODE_FRAME_HALF - 5, highlightColor);
        guiGraphics.fill(-NODE_FRAME_HALF + 5, NODE_FRAME_HALF - 6, NODE_FRAME_HALF - 5, NODE_FRAME_HALF - 5, shadeColor);
        guiGraphics.fill(NODE_FRAME_HALF - 6, -NODE_FRAME_HALF + 5, NODE_FRAME_HALF - 5, NODE_FRAME_HALF - 5, shadeColor);
        RenderSystem.disableBlend();
    }

    /**
     * Chosen per link by connectionState and mapped to colours by drawSimpleConnection.
     */
    private enum ConnectionState {
        LOCKED,     // 父节点未满级
        AVAILABLE,  // 父节点满级，子节点可解锁/升级
        MASTERED    // 父子节点均满级
    }

    /**
     * The tooltip is built in this order: name, level, bonuses or the passive line, the extra
     * line, then either the upgrade requirements or the maxed line.
     */
    private void renderSkillTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY, SkillNode node, Map<String, Integer> skills, boolean isCreative) {
        int lvl = skills.getOrDefault(node.id, 0);
        boolean isMax = lvl >= node.maxLevel;

        List<Component> tooltip = new ArrayList<>();
        if (isMax) {
            // copy() styles a new component, so the node's own name component is left unstyled for
            // other users.
            tooltip.add(node.name.copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            tooltip.add(Component.translatable("tooltip.yetrealm.skill.mastered").withStyle(ChatFormatting.YELLOW));
        } else {
            tooltip.add(node.name.copy().withStyle(ChatFormatting.BLUE));
        }

        // The level line always shows current and max, e.g. 2 and 5.
        tooltip.add(Component.translatable("tooltip.yetrealm.skill.level", lvl, node.maxLevel).withStyle(ChatFormatting.GRAY));

        // 只显示属性有效且加值非零的加成
        if (node.hasAttributeBonuses()) {
            // Tracks whether at least one bonus line was added, so the passive line can stand in
            // when none is.
            boolean addedBonusInfo = false;
            for (SkillNode.AttributeBonus bonus : node.bonuses) {
                // Bonuses with a null attribute or zero amount are skipped; appendBonusTooltip
                // dereferences the attribute and would fail on null.
                if (bonus.attribute() != null && bonus.amountPerLevel() != 0) {
                    addedBonusInfo = true;
                    appendBonusTooltip(tooltip, bonus, lvl, isMax);
                }
            }

            // 如果有属性 ID 但都是无效的，或者属性加值是 0，显示被动效果做兜底
            if (!addedBonusInfo) {
                tooltip.add(Component.translatable("tooltip.yetrealm.skill.passive").withStyle(ChatFormatting.LIGHT_PURPLE));
            }
        } else {
            tooltip.add(Component.translatable("tooltip.yetrealm.skill.passive").withStyle(ChatFormatting.LIGHT_PURPLE));
        }

        // Added for every node, but it only writes a line for one id.
        appendSkillExtraTooltip(tooltip, node);

        // The upgrade section appears only while the node is below max level.
        if (lvl < node.maxLevel) {
            if (isCreative) {
                // In creative mode the bypass note is added, but costs and requirements are still
                // listed below it.
                tooltip.add(Component.translatable("tooltip.yetrealm.skill.creative_bypass"));
            }
            tooltip.add(Component.translatable("tooltip.yetrealm.skill.upgrade_req").withStyle(ChatFormatting.YELLOW));

            if (node.cost != null) {
                // The cost shown is for the next level, lvl + 1.
                tooltip.addAll(node.cost.getTooltip(lvl + 1));
            }
            if (node.requirement != null) {
                tooltip.addAll(node.requirement.getTooltip());
            }

            // The red parent warning uses the same rule that greys out the icon.
            if (!isUnlockable(node, skills)) {
                tooltip.add(Component.translatable("tooltip.yetrealm.skill.need_parents_max").withStyle(ChatFormatting.RED));
            }
        } else {
            tooltip.add(Component.translatable("tooltip.yetrealm.skill.maxed").withStyle(ChatFormatting.GOLD));
        }

        guiGraphics.renderTooltip(this.font, tooltip.stream().map(Component::getVisualOrderText).toList(), mouseX, mouseY);
    }

    /**
     * Matches one hard-coded node id and adds its extra line; all other nodes get nothing.
     */
    private static void appendSkillExtraTooltip(List<Component> tooltip, SkillNode node) {
        if ("chest_node".equals(node.id)) {
            tooltip.add(Component.translatable("tooltip.yetrealm.skill.chest_node.extra")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }

    // 方便复用的显示逻辑
    private static void appendBonusTooltip(List<Component> tooltip, SkillNode.AttributeBonus bonus, int level, boolean isMax) {
        // The attribute's description id is used as a translation key for the attribute name.
        Component attrName = Component.translatable(bonus.attribute().value().getDescriptionId());
        // Multiplier operations always show as percentages, even when displayAsPercent is false.
        boolean isMultiplier = bonus.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE || bonus.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
        // 如果是乘法或者强制百分比，显示为 %
        boolean displayAsPercent = bonus.displayAsPercent() || isMultiplier;
        // Only positive amounts get a "+"; negative values carry their own minus from formatting,
        // and zero amounts never reach this method.
        String sign = bonus.amountPerLevel() > 0 ? "+" : "";
        String suffix = displayAsPercent ? "%" : "";

        // 显示当前加成 (仅在 Lv > 0 显示)
        if (level > 0) {
            double currentBonus = level * bonus.amountPerLevel();
            double displayVal = displayAsPercent ? currentBonus * 100.0 : currentBonus;
            // Whole values print without decimals and others with two; amount 2 at level 3 prints
            // "6", amount 0.5 at level 3 prints "1.50". String.format uses the default locale, so
            // the decimal separator can vary.
            String valStr = (displayVal == (long) displayVal) ? String.format("%d", (long) displayVal) : String.format("%.2f", displayVal);

            tooltip.add(Component.translatable("tooltip.yetrealm.skill.current_bonus").append(attrName)
                    .append(" " + sign + valStr + suffix)
                    .withStyle(ChatFormatting.GREEN));
        }

        // 显示下一级加成 (仅在未满级显示)
        if (!isMax) {
            // This is the total bonus at the next level, not the increase; amount 2 at level 3
            // shows 8.
            double nextBonus = (level + 1) * bonus.amountPerLevel();
            double nextDisplayVal = displayAsPercent ? nextBonus * 100.0 : nextBonus;
            String nextValStr = (nextDisplayVal == (long) nextDisplayVal) ? String.format("%d", (long) nextDisplayVal) : String.format("%.2f", nextDisplayVal);

            tooltip.add(Component.translatable("tooltip.yetrealm.skill.next_bonus").append(attrName)
                    .append(" " + sign + nextValStr + suffix)
                    .withStyle(ChatFormatting.AQUA));
        }
    }

    // === 交互 ===

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Must match the inverse transform in render, or clicks land on different nodes than hover
        // shows.
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        double relMouseX = (mouseX - centerX) / zoom - scrollX;
        double relMouseY = (mouseY - centerY) / zoom - scrollY;

        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return false;

        Map<String, Integer> skills = player.getData(ModAttachments.SKILL_LEVELS);

        // Check Paper Click
        boolean isHoveringPaper = relMouseX >= -8 && relMouseX <= 8 && relMouseY >= -8 && relMouseY <= 8;
        // Ctrl is read once here and used both for the bulk paper action and as the last packet
        // argument.
        boolean isCtrlDown = Screen.hasControlDown();

        // 创造模式 + Ctrl + 点击纸张：批量操作 (仅限左键和右键)
        if (isHoveringPaper && player.isCreative() && isCtrlDown && (button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT)) {
            // The flag is true for a left click and false for a right click; the request only
            // applies in creative with Ctrl held.
            PacketDistributor.sendToServer(new PacketBulkSkillTreeAction(button == GLFW.GLFW_MOUSE_BUTTON_LEFT));
            // A higher pitch for left and a lower one for right, so the two bulk actions sound
            // different.
            player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 1.0F, button == GLFW.GLFW_MOUSE_BUTTON_LEFT ? 1.25F : 0.75F);
            return true;
        }

        // 点击天赋节点
        for (SkillNode node : SkillTreeRegistry.NODES.values()) {
            // Same inclusive 16x16 hit box as render's hover test; the loop stops at the first
            // node whose box contains the click.
            if (relMouseX >= node.x - 8 && relMouseX <= node.x + 8 &&
                    relMouseY >= node.y - 8 && relMouseY <= node.y + 8) {

                int currentLevel = skills.getOrDefault(node.id, 0);

                // === 左键: 升级 ===
                if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                    // The client only checks the max level; all other rules are left to the server
                    // that receives the packet.
                    if (currentLevel < node.maxLevel) {
                        // 传递 Ctrl 键状态给 Packet (最后一个参数)
                        PacketDistributor.sendToServer(new PacketUnlockSkill(node.id, true, isCtrlDown));
                        // The click sound plays when the request is sent, whatever the server
                        // decides.
                        player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 1.0F, 1.0F);
                    }
                }
                // === 右键: 降级 ===
                else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
                    // 只要等级大于0，就允许尝试降级
                    if (currentLevel > 0) {
                        // 传递 Ctrl 键状态给 Packet
                        PacketDistributor.sendToServer(new PacketUnlockSkill(node.id, false, isCtrlDown));
                        player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 1.0F, 1.0F);
                    }
                }
                // Any click inside a node box is consumed, even when nothing was sent (a maxed
                // node, level 0, or another button).
                return true;
            }
        }

        // 左键拖拽开启：拦截处理并返回 true
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // A drag only starts from a left click on empty space, since node and paper clicks
            // return earlier.
            isDragging = true;
            return true; // 阻止事件传递给父类
        }

        // 其他情况（如右键）：传递给父类
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // 松开左键时结束拖拽
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Clearing the flag on left release stops a later drag from panning until a new click
            // on empty space.
            isDragging = false;
        }

        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The check on isDragging ignores drags that began on a node, the paper, or outside this
        // screen.
        if (isDragging && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // 考虑缩放对移动速度的影响
            scrollX += dragX / zoom;
            // Dividing by zoom keeps the tree under the cursor; at zoom 0.5 a 10-pixel drag moves
            // 20 tree units, which is 10 pixels on screen.
            scrollY += dragY / zoom;

            // 应用宽松的边界限制
            scrollX = Mth.clamp(scrollX, -MAX_SCROLL_RANGE, MAX_SCROLL_RANGE);
            // The clamp bounds the offset to ±2000 tree units on each axis.
            scrollY = Mth.clamp(scrollY, -MAX_SCROLL_RANGE, MAX_SCROLL_RANGE);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Inside this method scrollX and scrollY are the wheel deltas, not the view fields; only
        // vertical wheel movement zooms.
        if (scrollY != 0) {
            // 支持鼠标滚轮缩放视角，方便观察整棵树
            this.zoom = Mth.clamp(this.zoom + (float) (scrollY * 0.1f), 0.2f, 3.0f);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * A node is unlockable when every parent found in the registry is at max level; unknown parent
     * ids do not block it.
     */
    private boolean isUnlockable(SkillNode node, Map<String, Integer> skills) {
        for (String pid : node.parentIds) {
            SkillNode parent = SkillTreeRegistry.NODES.get(pid);
            // 父节点存在且等级没满时不可解锁 (找不到的父节点忽略)
            if (parent != null && skills.getOrDefault(pid, 0) < parent.maxLevel) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 按下 H 键 (72)、空格 (32) 或回车键 (257 / 小键盘 335) 回到原位
        if (keyCode == 72 || keyCode == 32 || keyCode == 257 || keyCode == 335) {
            // The reset writes both the live view and the saved statics, so the default view holds
            // even across instances.
            scrollX = DEFAULT_SCROLL_X; // 恢复默认 X
            scrollY = DEFAULT_SCROLL_Y; // 恢复默认 Y
            zoom = DEFAULT_ZOOM;    // 恢复默认缩放
            savedScrollX = DEFAULT_SCROLL_X;
            savedScrollY = DEFAULT_SCROLL_Y;
            savedZoom = DEFAULT_ZOOM;
            return true;
        }
        // 再次按下技能树快捷键关闭
        if (ModKeyMappings.OPEN_SKILL_TREE.matches(keyCode, scanCode)) {
            // Closing through onClose saves the current view before the screen goes away.
            this.onClose();
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind this screen, so skill data can change
        // while it is open.
        return false;
    }
}

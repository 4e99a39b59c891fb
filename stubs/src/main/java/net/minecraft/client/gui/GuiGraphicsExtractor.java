// Stand-in for Minecraft: the GUI draw-call collector; drawn text is recorded (in DRAWN, its screen position in DRAWN_AT), fills and coloured blits in PAINTED.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    public static final List<String> DRAWN = new ArrayList<>();
    public static final List<float[]> DRAWN_AT = new ArrayList<>();
    // fills and coloured blits, as "fill X0 Y0 X1 Y1 #AARRGGBB" and "blit TEXTURE X Y W H #AARRGGBB"
    public static final List<String> PAINTED = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public int guiWidth() {
        return window().getGuiScaledWidth();
    }

    public int guiHeight() {
        return window().getGuiScaledHeight();
    }

    private static Window window() {
        return Minecraft.getInstance().getWindow();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * Colour and shadow go unused here and only the string and its place are recorded, while
     * Minecraft draws the text with them.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        record(text, x, y);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        record(text.getString(), x, y);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        record(text.text(), x, y);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        record(text, x - font.width(text) / 2, y);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    private void record(String text, int x, int y) {
        DRAWN.add(text);
        DRAWN_AT.add(new float[] {pose.m00 * x + pose.m10 * y + pose.m20, pose.m01 * x + pose.m11 * y + pose.m21});
    }

    /**
     * The tooltip is recorded at once as text at x, y, while Minecraft draws it after the frame,
     * in a box offset from that point.
     */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        record(text.getString(), x, y);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        PAINTED.add(String.format("fill %d %d %d %d #%08X", x0, y0, x1, y1, color));
    }

    /**
     * This and the other empty draw calls below record and draw nothing, while Minecraft draws
     * them, and a scissor here does not clip later fills.
     */
    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight, int color) {
        PAINTED.add(String.format("blit %s %d %d %d %d #%08X", texture, x, y, width, height, color));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
            int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight,
            int color) {
        PAINTED.add(String.format("blit %s %d %d %d %d #%08X", texture, x, y, width, height, color));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int spriteWidth, int spriteHeight,
            int u, int v, int x, int y, int width, int height) {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }
}

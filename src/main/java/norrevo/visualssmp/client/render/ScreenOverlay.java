/*
 * Draws on-screen effect layers and the hint text for the sky editor or selection tool.
 * extractSelection stacks hint lines at the top centre, each on a dark backdrop. extract walks the
 * active effects three times so that image and vignette layers end up under full-screen flashes,
 * and flashes under blink eyelids. In each pass an effect's opacity is its alpha at the partial
 * tick times its strength, and any effect with alpha of 0.001 or less is skipped.
 */
package norrevo.visualssmp.client.render;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.effect.Colors;
import norrevo.visualssmp.client.effect.EffectInstance;
import norrevo.visualssmp.client.effect.EffectKind;
import norrevo.visualssmp.client.effect.EffectManager;
import norrevo.visualssmp.client.world.SelectionTool;
import norrevo.visualssmp.client.world.SkyEditor;

/** Отрисовка оверлей-эффектов и подсказок выделения в интерфейсе. */
public final class ScreenOverlay {

    private static final Identifier VIGNETTE = NoMoreVisuals.id("textures/gui/vignette.png");

    private ScreenOverlay() {}

    /**
     * Подсказка редактора неба или инструмента выделения по центру сверху;
     * если строк нет, ничего не рисует.
     */
    public static void extractSelection(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        // While the sky editor is active, its lines replace the selection tool's.
        List<String> lines = SkyEditor.active()
                ? SkyEditor.hudLines()
                : SelectionTool.hudLines();
        if (lines.isEmpty()) return;

        Font font = Minecraft.getInstance().font;
        int w = graphics.guiWidth();
        int y = 6;
        for (String line : lines) {
            int lw = font.width(line);
            // The backdrop pads the text by 5 px on each side and spans from 3 px above to 10 px
            // below the line's y.
            graphics.fill(w / 2 - lw / 2 - 5, y - 3, w / 2 + lw / 2 + 5, y + 10, 0xB0101219);
            // Only the first row, at y = 6, gets the lilac tint; the rows below are drawn in
            // near-white, 14 px apart.
            graphics.text(font, line, w / 2 - lw / 2, y, y == 6 ? 0xFFD6CCFF : 0xFFE9ECF5, false);
            y += 14;
        }
    }

    public static void extract(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (EffectManager.active().isEmpty()) return;
        // The partial tick lets alpha and blink timing move smoothly between game ticks.
        float partial = deltaTracker.getGameTimeDeltaPartialTick(false);
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();

        // 1) слои — под вспышками и шторками
        for (EffectInstance e : EffectManager.active()) {
            float a = e.alpha(partial);
            if (a <= 0.001F) continue;
            switch (e.kind) {
                case IMAGE -> drawImage(graphics, e, a, w, h);
                // The vignette texture is stretched over the whole GUI and tinted with the effect
                // colour.
                case VIGNETTE -> graphics.blit(RenderPipelines.GUI_TEXTURED, VIGNETTE,
                        0, 0, 0, 0, w, h, w, h,
                        Colors.argb(a * e.strength, e.color));
                default -> {}
            }
        }
        // 2) вспышки — поверх слоёв
        for (EffectInstance e : EffectManager.active()) {
            float a = e.alpha(partial);
            if (a <= 0.001F || e.kind != EffectKind.FLASH) continue;
            graphics.fill(0, 0, w, h, Colors.argb(a * e.strength, e.color));
        }
        // 3) моргание — веки сверху и снизу

        for (EffectInstance e : EffectManager.active()) {
            float a = e.alpha(partial);
            if (a <= 0.001F || e.kind != EffectKind.BLINK) continue;
            // Multiplying by alpha means a fading blink effect also closes the lids less far.
            float cover = blinkCover(e.age() + partial, e.speed) * a;
            // With h = 240 and cover 0.5, each lid is 60 px, one from the top and one from the
            // bottom; cover 1 gives 120 px each, so they meet in the middle.
            int lid = Math.round((h / 2f) * cover);
            if (lid > 0) {
                graphics.fill(0, 0, w, lid, 0xFF000000);
                graphics.fill(0, h - lid, w, h, 0xFF000000);
            }
        }

    }

    /** Картинка эффекта: позиция/размер в % экрана, прозрачность — сила × альфа. */
    private static void drawImage(GuiGraphicsExtractor graphics, EffectInstance e,
            float a, int w, int h) {
        ImageCache.Image image = ImageCache.resolve(e.texture);
        if (image == null) return;
        // Rect values are percentages of the GUI: with w = 400 and rectX = 25, x = 100.
        int x = Math.round(w * e.rectX / 100f);
        int y = Math.round(h * e.rectY / 100f);
        int iw = Math.max(1, Math.round(w * e.rectW / 100f));
        int ih = Math.max(1, Math.round(h * e.rectH / 100f));
        // Свои картинки (file:) — один кадр; у ресурсных берём первый из
        // вертикальных кадров текстуры.
        int frames = image.id().getNamespace().equals("no-more-visuals")
                ? 1 : ImageCache.frames(image.id());
        // The region is 1×1 of a texture sized 1×frames, so only the top 1/frames slice is drawn,
        // stretched to iw×ih.
        graphics.blit(RenderPipelines.GUI_TEXTURED, image.id(),
                x, y, 0, 0, iw, ih, 1, 1, 1, frames,
                Colors.argb(a * e.strength, 0xFFFFFF));
    }

    /**
     * Доля закрытия век в цикле из {@code period} тиков: 4 тика закрытие,
     * до 7-го тика закрыто, до 12-го открытие, дальше открыто; со сглаживанием.
     */
    private static float blinkCover(float time, int period) {
        // With period 40 and time 42, t = 2, so the raw cover is 0.5.
        float t = time % period;
        float cover;
        if (t < 4) cover = t / 4f;                 // закрытие
        else if (t < 7) cover = 1f;                // закрыто
        else if (t < 12) cover = 1f - (t - 7) / 5f; // открытие
        else cover = 0f;
        // The smoothstep curve gives 0.25·(3 − 0.5) = 0.625 × 0.25 = 0.15625 for a raw cover of
        // 0.25, while 0 and 1 stay unchanged.
        return cover * cover * (3f - 2f * cover);  // ease
    }

}

package norrevo.visualssmp.client.gui.menu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.config.ModConfig;
import norrevo.visualssmp.client.gui.NmvHubScreen;

/**
 * «Аналоговый» вид главного меню: стеклянные кнопки вдоль левого края,
 * тёмная подложка с полосами помех. Кнопки остаются ванильными виджетами,
 * рисуется только обвязка (заливка, акцент, помехи). При включённом
 * параллаксе кнопки, логотип и помехи слегка смещаются за курсором.
 */
public final class RadioMenu {

    /** Логотип меню: текстура и её размер в пикселях. */
    public record Logo(Identifier id, int w, int h) {
    }

    /**
     * The trailing null entry selects the stock Minecraft logo; logo() wraps the config index over
     * all four slots, so a new texture must go before it to keep that choice reachable.
     */
    public static final Logo[] LOGOS = {
            new Logo(NoMoreVisuals.id("textures/gui/title/minecrafter.png"), 1024, 421),
            new Logo(NoMoreVisuals.id("textures/gui/title/visual_logo.png"), 1024, 512),
            new Logo(NoMoreVisuals.id("textures/gui/title/old.png"), 1024, 412),
            null
    };

    private static final int AMBER = 0xFFFFB347;
    private static final Random RANDOM = new Random();
    /**
     * Base positions per widget, before parallax offset; before() rewrites each widget from here
     * every frame, so a widget missing from this map stays put while a stale one keeps being
     * moved.
     */
    private static final Map<AbstractWidget, int[]> BASE = new HashMap<>();
    private static int leftX;
    private static int buttonsTop;
    /**
     * Shared start time for the scanline drift, noise band and logo glitch; layout() resets it so
     * the cycles restart with each new menu.
     */
    private static long started = System.nanoTime();

    private RadioMenu() {
    }

    public static boolean active() {
        return Boolean.TRUE.equals(ModConfig.newMenu);
    }

    public static boolean onTitle() {
        return active() && Minecraft.getInstance().gui.screen() instanceof TitleScreen;
    }

    /** Текущий логотип; null — стандартный рисуется LogoRenderer. */
    public static Logo logo() {
        // floorMod keeps any stored index, even negative, inside the array: with 4 entries, -1
        // maps to 3 (the stock logo) and 5 maps to 1.
        return LOGOS[Math.floorMod(ModConfig.logo, LOGOS.length)];
    }

    /** Сдвигает колонку кнопок к левому краю и запоминает их базовые позиции;
     *  нижние служебные виджеты не трогает. */
    public static void layout(Screen screen, List<? extends AbstractWidget> widgets, Runnable addDiscord) {
        // Cleared first so widgets from a previous layout or screen size stop being repositioned
        // by parallax.
        BASE.clear();
        started = System.nanoTime();
        int width = screen.width;
        int height = screen.height;
        // Column starts at 8% of the width but never nearer than 16 px to the edge; at width 854
        // this is 68.
        leftX = Math.max(16, Math.round(width * 0.08f));
        // Vanilla centers a 200-px column at width/2 - 100; at width 854 that is 327, so dx = 68 -
        // 327 = -259.
        int dx = leftX - (width / 2 - 100); // центр 200-px колонки → левый край

        // Stays MAX_VALUE when every widget is skipped; after() treats that as "no buttons" and
        // falls back to h/4 + 48.
        buttonsTop = Integer.MAX_VALUE;
        for (AbstractWidget w : widgets) {
            // Anything starting in the bottom 12 px is neither moved nor added to BASE, so
            // parallax leaves it alone.
            if (w.getY() >= height - 12) continue; // нижние служебные виджеты пропускаем
            w.setX(w.getX() + dx);
            // Recorded after the shift, so parallax offsets apply around the new left-aligned
            // spot.
            BASE.put(w, new int[]{w.getX(), w.getY()});
            buttonsTop = Math.min(buttonsTop, w.getY());
        }
    }

    /** Ищет кнопку «Сетевая игра» среди виджетов; null, если её нет. */
    public static AbstractWidget multiplayer(List<? extends AbstractWidget> widgets) {
        for (AbstractWidget w : widgets) {
            // Matched by translation key, not visible text, so it works in any language.
            if (w instanceof Button && w.getMessage().getContents() instanceof TranslatableContents t
                    && t.getKey().equals("menu.multiplayer")) {
                return w;
            }
        }
        return null;
    }

    /** Заменяет кнопку «Realms» кнопкой «Настройки мода» того же размера. */
    public static void replaceRealms(Screen screen, List<AbstractWidget> widgets) {
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget w = widgets.get(i);
            if (w instanceof Button && w.getMessage().getContents() instanceof TranslatableContents t
                    && t.getKey().equals("menu.online")) {
                // The replacement copies the old bounds, so the column layout is unchanged; only
                // the first match is replaced.
                AbstractWidget replacement = Button.builder(Component.literal("Настройки мода"),
                        b -> Minecraft.getInstance().gui.setScreen(new NmvHubScreen(screen)))
                        .bounds(w.getX(), w.getY(), w.getWidth(), w.getHeight()).build();
                widgets.set(i, replacement);
                return;
            }
        }
    }

    /**
     * For widgets added after layout(), so parallax moves them too; calling it before they are
     * positioned records the wrong base.
     */
    public static void remember(AbstractWidget w) {
        BASE.put(w, new int[]{w.getX(), w.getY()});
    }

    /** Положение курсора, нормированное в [-1, 1]; нули при выключенном параллаксе. */
    public static float[] mouse(Screen screen, int mouseX, int mouseY) {
        // Also guards the division by width; height is not checked, so a zero height with nonzero
        // width would divide by zero into NaN before clamping.
        if (!ModConfig.parallax || screen.width <= 0) return new float[]{0, 0};
        return new float[]{
                Mth.clamp((float) mouseX / screen.width * 2 - 1, -1, 1),
                Mth.clamp((float) mouseY / screen.height * 2 - 1, -1, 1)
        };
    }

    /** Между фоном и кнопками: стекло левой колонки + помеха. Кнопки
     *  предварительно смещаются по парралаксу. */
    public static void before(GuiGraphicsExtractor g, Screen screen, int mouseX, int mouseY) {
        float[] m = mouse(screen, mouseX, mouseY);
        // Moves against the cursor, by at most 4 px horizontally and 3 px vertically.
        int ox = Math.round(-m[0] * 4);
        int oy = Math.round(-m[1] * 3);
        // Runs every frame before widgets draw, so hit-testing and drawing use the offset
        // position.
        for (Map.Entry<AbstractWidget, int[]> e : BASE.entrySet()) {
            e.getKey().setPosition(e.getValue()[0] + ox, e.getValue()[1] + oy);
        }

        int w = screen.width;
        int h = screen.height;
        float t = (System.nanoTime() - started) / 1_000_000_000f;

        // Стеклистая подложка левой колонки (от затемнения фона к свободному).
        for (int i = 0; i < 24; i++) {
            // 24 strips of width/40 each cover the left 60% of the screen.
            int x0 = i * w / 40;
            // Alpha fades from 150 at the edge toward 0: strip 12 gets 75, strip 23 gets about 6.
            int alpha = Math.round(150f * (1f - i / 24f));
            g.fill(x0, 0, (i + 1) * w / 40, h, alpha << 24);
        }

        if (ModConfig.menuEffects) interference(g, w, h, t, m);
    }

    /** Аналоговая помеха: сканлайны, зерно и пролетающая полоса шума. */
    public static void interference(GuiGraphicsExtractor g, int w, int h, float t, float[] m) {
        int shift = Math.round(m[1] * 2); // строки плывут за курсором по Y

        // Сканлайны, медленно сползающие со временем.
        for (int y = (int) (t * 12) % 3 + shift; y < h; y += 3) {
            g.fill(0, y, w, y + 1, 0x16000000);
        }

        // Случайное зерно, смещённое за курсором по X.
        int dots = w * h / 900;
        for (int i = 0; i < dots; i++) {
            // Math.max(1, …) prevents nextInt throwing on a zero-sized screen.
            int x = RANDOM.nextInt(Math.max(1, w));
            int y = RANDOM.nextInt(Math.max(1, h));
            int a = 20 + RANDOM.nextInt(40);
            g.fill(x + Math.round(m[0] * 6), y, x + Math.round(m[0] * 6) + 1, y + 1, (a << 24) | 0xD8D8D8);
        }

        // Пролетающая полоса помех раз в ~7с.
        float cycle = t % 7f;
        if (cycle < 0.6f) {
            // Over 0.6 s the band sweeps from 15 px above the top to 15 px below the bottom.
            int bandY = Math.round(cycle / 0.6f * (h + 30)) - 15;
            for (int i = 0; i < 40; i++) {
                int x = RANDOM.nextInt(Math.max(1, w));
                int len = 6 + RANDOM.nextInt(40);
                // Start and end rows are drawn separately, so a streak can be up to 12 rows tall
                // or collapse to nothing.
                g.fill(x, bandY + RANDOM.nextInt(12), x + len, bandY + RANDOM.nextInt(12) + 1, 0x40FFFFFF);
            }
            g.fill(0, bandY, w, bandY + 12, 0x18FFFFFF);
        }
    }

    /** После виджетов: логотип вплотную над кнопками. */
    public static void after(GuiGraphicsExtractor g, Screen screen, int mouseX, int mouseY, float partialTick) {
        float[] m = mouse(screen, mouseX, mouseY);
        int w = screen.width;
        int h = screen.height;
        float t = (System.nanoTime() - started) / 1_000_000_000f;
        int lx = leftX + Math.round(-m[0] * 6);
        // Logo bottom sits 10 px above the highest button, shifted by up to ±4 px with the cursor.
        int lyBottom = (buttonsTop == Integer.MAX_VALUE ? h / 4 + 48 : buttonsTop) - 10 + Math.round(-m[1] * 4);

        Logo logo = logo();
        if (logo != null) {
            // Width is capped at 240 and kept 10 px off the right edge.
            int lw = Math.min(240, w - lx - 10);
            int lh = Math.round((float) (lw * logo.h()) / logo.w());
            // Keeps the logo from running off the top: height shrinks to the room left, at least
            // 16, and width is scaled back to the aspect ratio.
            if (lh > lyBottom - 6) { // прижмём по высоте до видимого края
                lh = Math.max(16, lyBottom - 6);
                lw = Math.round((float) (lh * logo.w()) / logo.h());
            }
            int ly = lyBottom - lh;
            // For the first 0.12 s of every 5-second cycle the logo shakes by -1, 0 or 1 px.
            int jitter = t % 5f < 0.12f ? RANDOM.nextInt(3) - 1 : 0; // глитч ~раз в 5с
            g.blit(logo.id(), lx + jitter, ly, lx + jitter + lw, ly + lh, 0, 1, 0, 1);
        } else {
            // Стандартный логотип Minecraft.
            g.blit(LogoRenderer.MINECRAFT_LOGO, lx, lyBottom - 44, lx + 256, lyBottom - 44 + 64,
                    0.0F, 1.0F, 0.0F, 1.0F);
        }
    }

    /** «Стеклянная» кнопка: полупрозрачная тёмная заливка, янтарный акцент
     *  слева, при наведении — стрелка перед текстом. */
    public static void button(GuiGraphicsExtractor g, AbstractWidget b, boolean hovered) {
        Font font = Minecraft.getInstance().font;
        int x = b.getX();
        int y = b.getY();
        int w = b.getWidth();
        int h = b.getHeight();
        boolean active = b.active;

        g.fill(x, y, x + w, y + h, hovered && active ? 0xD0281E12 : 0xB0100C08);
        g.fill(x, y + h - 1, x + w, y + h, 0x60FFB347);
        // The accent widens from 1 to 3 px on hover, and only for active buttons.
        g.fill(x, y, x + (hovered && active ? 3 : 1), y + h, active ? AMBER : 0xFF555555);

        if (b instanceof DiscordButton) return; // у DiscordButton текст не рисуется

        Component text = b.getMessage();
        int color = !active ? 0xFF6A6A6A : hovered ? 0xFFFFE0B0 : 0xFFE8DCC8;
        int tw = font.width(text);
        // Wide buttons get left-aligned text with room for the arrow; narrow ones have their text
        // centred.
        if (w >= 60) {
            String arrow = hovered && active ? "▸ " : "";
            // The arrow is an empty string when not hovered, so the text offset is then exactly 7
            // px.
            g.text(font, arrow, x + 7, y + (h - 8) / 2, AMBER, false);
            g.text(font, text, x + 7 + font.width(arrow), y + (h - 8) / 2, color, false);
        } else {
            g.text(font, text, x + (w - tw) / 2, y + (h - 8) / 2, color, false);
        }
    }
}

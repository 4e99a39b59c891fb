/*
 * Draws a settings menu styled as a teletext page on a television screen, where clicking a row
 * cycles one config value. init rebuilds the row list and computes the cabinet and screen
 * rectangles from the window size. mouseClicked and teletext both place rows through rowY, so
 * click areas line up with drawn rows. Each click runs that row's next action and saves the
 * config; closing saves again and returns to the parent screen. Drawing uses the seconds elapsed
 * since openedAt: for the first 0.45 s a band grows out from the centre line, and only then is the
 * menu text drawn.
 */
package norrevo.visualssmp.client.gui;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import norrevo.visualssmp.client.config.ModConfig;
import norrevo.visualssmp.client.world.WorldState;

/**
 * Меню настроек в стиле телетекста на экране телевизора;
 * открывается эффектом CRT-включения.
 */
public class VisualsConfigScreen extends Screen {
    private static final int PHOSPHOR = 0xFF7CFFA0;
    private static final int YELLOW = 0xFFFFE34D;
    private static final int CYAN = 0xFF3CE6F0;
    private static final Random RANDOM = new Random();
    private final Screen parent;
    /**
     * Set once per instance, so a later call to init does not restart the switch-on animation.
     */
    private final long openedAt = System.nanoTime();

    // элемент телетекст-меню: либо заголовок раздела, либо действие-строка
    private record Option(String label, Supplier<String> value, Runnable next) {}
    /**
     * In the rows built by init, exactly one of header or option is non-null; header rows are
     * drawn but never react to clicks.
     */
    private record Line(String header, Option option) {}
    private final List<Line> lines = new ArrayList<>();

    // прямоугольники корпуса (t*) и экрана (s*), считаются в init
    private int tx, ty, tw, th, sx, sy, sw, sh;

    public VisualsConfigScreen(Screen parent) {
        super(Component.literal("Визуалы и звуки"));
        this.parent = parent;
    }

    private static String onOff(boolean v) { return v ? "ВКЛ" : "ВЫКЛ"; }

    @Override
    protected void init() {
        // Clearing first keeps repeated init calls from adding the rows twice.
        lines.clear();
        lines.add(new Line("ОКРУЖЕНИЕ", null));
        // floorMod keeps the displayed index in 0..2 even for a negative stored value, e.g. -1
        // maps to index 2; the action cycles 0, 1, 2, 0 and then calls WorldState.resync.
        lines.add(new Line(null, new Option("Хэллоуинская тема (небо, туман)", () -> new String[]{"ПОЛНАЯ", "МЯГКАЯ", "ВЫКЛ"}[Math.floorMod(ModConfig.halloweenTheme, 3)], () -> { ModConfig.halloweenTheme = (ModConfig.halloweenTheme + 1) % 3; WorldState.resync(); })));
        lines.add(new Line("ЗВУК", null));
        lines.add(new Line(null, new Option("Кастомная музыка дождя", () -> onOff(ModConfig.rainMusic()), () -> ModConfig.RAIN_MUSIC.set(!ModConfig.rainMusic()))));
        lines.add(new Line("МЕНЮ", null));
        // Boolean.TRUE.equals treats a null newMenu as off, and toggling from null sets it to
        // true.
        lines.add(new Line(null, new Option("Новое меню «Радио»", () -> onOff(Boolean.TRUE.equals(ModConfig.newMenu)), () -> ModConfig.newMenu = !Boolean.TRUE.equals(ModConfig.newMenu))));
        lines.add(new Line(null, new Option("Движение от мыши", () -> onOff(ModConfig.parallax), () -> ModConfig.parallax = !ModConfig.parallax)));
        lines.add(new Line(null, new Option("Панорама сервера", () -> onOff(ModConfig.panorama), () -> ModConfig.panorama = !ModConfig.panorama)));
        // The displayed name wraps with floorMod over LOGO_NAMES, and the action steps to the next
        // name, returning to the first after the last.
        lines.add(new Line(null, new Option("Логотип", () -> ModConfig.LOGO_NAMES[Math.floorMod(ModConfig.logo, ModConfig.LOGO_NAMES.length)].toUpperCase(), () -> ModConfig.logo = (ModConfig.logo + 1) % ModConfig.LOGO_NAMES.length)));
        lines.add(new Line(null, new Option("Полосы и помехи в меню", () -> onOff(ModConfig.menuEffects), () -> ModConfig.menuEffects = !ModConfig.menuEffects)));
        lines.add(new Line("СЕТЕВАЯ ИГРА", null));
        lines.add(new Line(null, new Option("Стиль меню (свой фон, въезд)", () -> onOff(ModConfig.multiplayerStyle), () -> ModConfig.multiplayerStyle = !ModConfig.multiplayerStyle)));
        lines.add(new Line(null, new Option("Закреплённый No More Return", () -> onOff(ModConfig.pinServer), () -> ModConfig.pinServer = !ModConfig.pinServer)));

        // The cabinet is at most 380 by 250 and keeps a 10 px margin on smaller windows, e.g.
        // width 320 gives tw 300 and tx 10.
        tw = Math.min(380, this.width - 20);
        th = Math.min(250, this.height - 20);
        tx = (this.width - tw) / 2;
        ty = (this.height - th) / 2;
        sx = tx + 12;
        sy = ty + 12;
        // 12 px on the left plus 70 px on the right are taken from the cabinet width, leaving room
        // for the knob panel; tw 380 gives sw 298.
        sw = tw - 12 - 70;
        sh = th - 24;
    }

    @Override
    public void onClose() {
        ModConfig.save();
        this.minecraft.setScreenAndShow(this.parent);
    }

    // метрики строк телетекста
    private int rowY(int i) { int step = Math.max(10, Math.min(13, (sh - 44) / Math.max(1, lines.size()))); return sy + 22 + i * step; }
    /**
     * Both buttons are 12 px tall, starting 18 px above the screen bottom.
     */
    private int buttonsY() { return sy + sh - 18; }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0) {
            for (int i = 0; i < lines.size(); i++) {
                Line line = lines.get(i);
                int y = rowY(i);
                // This hit area, from 2 px above the row to 10 px below, is the same rectangle
                // teletext highlights on hover.
                if (line.option() != null && event.x() >= sx + 4 && event.x() < sx + sw - 4 && event.y() >= y - 2 && event.y() < y + 10) {
                    line.option().next().run();
                    // Saving on every change means nothing is lost if the screen is left without
                    // onClose.
                    ModConfig.save();
                    return true;
                }
            }
            int by = buttonsY();
            if (event.y() >= by && event.y() < by + 12) {
                if (event.x() >= sx + 6 && event.x() < sx + 6 + 70) { this.onClose(); return true; }            // НАЗАД
                if (event.x() >= sx + sw - 76 && event.x() < sx + sw - 6) { this.onClose(); return true; }        // ГОТОВО
            }
        }
        // Other mouse buttons and clicks outside any row or button go to the default handling.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // Seconds since the screen was created; this drives the knobs, the LED and the switch-on
        // effect.
        float t = (System.nanoTime() - openedAt) / 1.0e9f;

        // корпус телевизора
        g.fill(tx + 4, ty + 4, tx + tw + 4, ty + th + 4, 0x80000000);
        g.fill(tx, ty, tx + tw, ty + th, 0xFF3A2E26);
        g.fill(tx + 2, ty + 2, tx + tw - 2, ty + 4, 0xFF5C4A3C);
        g.fill(tx + 2, ty + th - 4, tx + tw - 2, ty + th - 2, 0xFF241C17);

        // экран
        g.fill(sx - 4, sy - 4, sx + sw + 4, sy + sh + 4, 0xFF1A1512);

        // правая панель с ручками
        int px = sx + sw + 14;
        // The first knob turns steadily with time; the second turns the other way, more slowly,
        // starting one radian off.
        knob(g, px + 22, sy + 22, t * 0.3f);
        knob(g, px + 22, sy + 62, -t * 0.2f + 1f);
        for (int i = 0; i < 8; i++) g.fill(px + 6, sy + 96 + i * 6, px + 40, sy + 98 + i * 6, 0xFF241C17);
        // мигающий индикатор
        boolean led = (int) (t * 1.5f) % 2 == 0;
        // The LED switches whenever floor(t * 1.5) changes parity, which happens about every 0.67
        // s.
        g.fill(px + 18, sy + sh - 14, px + 26, sy + sh - 8, led ? 0xFFFF3020 : 0xFF601010);
        g.text(this.font, "NMR", px + 12, sy + sh - 2, 0xFF8A7360, false);

        // CRT-включение: экран схлопывается во вспышку и разворачивается
        float on = Mth.clamp(t / 0.45f, 0f, 1f);
        // on rises linearly from 0 to 1 over 0.45 s and is squared for an easing curve, with at
        // least 2 px kept. At t = 0.225, on is 0.5 and visible is sh / 4, about 56 px when sh is
        // 226.
        int visible = Math.max(2, Math.round(sh * on * on));
        int cy = sy + sh / 2;
        int top = cy - visible / 2;
        // This dark fill covers the whole screen, so the area outside the growing band stays dark.
        g.fill(sx, sy, sx + sw, sy + sh, 0xFF050807);
        // Everything drawn until disableScissor is clipped to the band centred on cy.
        g.enableScissor(sx, top, sx + sw, top + visible);
        // телетекстный фон
        g.fill(sx, sy, sx + sw, sy + sh, 0xFF0A120E);
        // Menu text appears only once the band has reached full height; before that, only the
        // bright centre line shows.
        if (on >= 1f) {
            teletext(g, mouseX, mouseY, t);
        } else {
            g.fill(sx, cy - 1, sx + sw, cy + 1, 0xFFE0FFE8); // белая линия включения
        }
        // скан-строки и случайная вспышка помех
        for (int y = sy + (int) (t * 20) % 2; y < sy + sh; y += 2) g.fill(sx, y, sx + sw, y + 1, 0x28000000);
        // On about one frame in thirty, a faint full-screen flash is added.
        if (RANDOM.nextInt(30) == 0) g.fill(sx, sy, sx + sw, sy + sh, 0x10FFFFFF);
        // виньетка
        g.fill(sx, sy, sx + sw, sy + 6, 0x40000000);
        g.fill(sx, sy + sh - 6, sx + sw, sy + sh, 0x40000000);
        g.fill(sx, sy, sx + 6, sy + sh, 0x40000000);
        g.fill(sx + sw - 6, sy, sx + sw, sy + sh, 0x40000000);
        // Must pair with the enableScissor above, or later drawing would stay clipped to the
        // screen band.
        g.disableScissor();
    }

    private void teletext(GuiGraphicsExtractor g, int mouseX, int mouseY, float t) {
        // шапка
        g.fill(sx + 4, sy + 4, sx + sw - 4, sy + 15, CYAN);
        g.text(this.font, "P100  ВИЗУАЛЫ И ЗВУКИ", sx + 8, sy + 6, 0xFF000000, false);
        LocalTime now = LocalTime.now();
        // The clock is read on every frame, so the seconds keep ticking while the menu is open.
        String clock = String.format("%02d:%02d:%02d", now.getHour(), now.getMinute(), now.getSecond());
        g.text(this.font, clock, sx + sw - 8 - this.font.width(clock), sy + 6, 0xFF000000, false);

        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            int y = rowY(i);
            if (line.header() != null) {
                g.text(this.font, line.header(), sx + 8, y, YELLOW, false);
                // The rule starts just past the header text and runs to the right edge of the
                // screen.
                g.fill(sx + 12 + this.font.width(line.header()), y + 4, sx + sw - 8, y + 5, 0x60FFE34D);
                continue;
            }
            Option o = line.option();
            boolean hover = mouseX >= sx + 4 && mouseX < sx + sw - 4 && mouseY >= y - 2 && mouseY < y + 10;
            if (hover) g.fill(sx + 4, y - 2, sx + sw - 4, y + 10, PHOSPHOR);
            int color = hover ? 0xFF000000 : PHOSPHOR;
            g.text(this.font, (hover ? "> " : "  ") + o.label(), sx + 8, y, color, false);
            // The supplier is called on every frame, so the text in brackets shows the current
            // config value right after a click.
            String value = "[" + o.value().get() + "]";
            g.text(this.font, value, sx + sw - 8 - this.font.width(value), y, hover ? 0xFF000000 : 0xFFFFFFFF, false);
        }

        // кнопки
        int by = buttonsY();
        g.fill(sx + 6, by, sx + 76, by + 12, 0xFFE0302A);
        g.text(this.font, "◄ НАЗАД", sx + 12, by + 2, 0xFFFFFFFF, false);
        g.fill(sx + sw - 76, by, sx + sw - 6, by + 12, 0xFF2EBE48);
        g.text(this.font, "ГОТОВО", sx + sw - 66, by + 2, 0xFF000000, false);
        String hint = "клик — сменить";
        // The hint is centred between the two buttons but is not a click target.
        g.text(this.font, hint, sx + sw / 2 - this.font.width(hint) / 2, by + 2, 0x807CFFA0, false);
    }

    /**
     * The disc is filled one row at a time with half-width floor(sqrt(r² - y²)): 12 at the centre
     * row, 0 at y = ±12, and the upper half lighter. Pointer dots run from radius 2 to 10 along
     * angle.
     */
    private void knob(GuiGraphicsExtractor g, int cx, int cy, float angle) {
        int r = 12;
        for (int y = -r; y <= r; y++) {
            int half = (int) Math.sqrt(r * r - y * y);
            g.fill(cx - half, cy + y, cx + half + 1, cy + y + 1, y < 0 ? 0xFF6A574A : 0xFF4A3C32);
        }
        for (int i = 2; i < r - 1; i++) {
            int px = cx + Math.round(Mth.cos(angle) * i), py = cy + Math.round(Mth.sin(angle) * i);
            g.fill(px, py, px + 1, py + 1, 0xFFE8D8C0);
        }
    }
}

/*
 * Builds a settings menu that mixes working toggles for the mod's windows with disabled entries,
 * and animates both with procedural magenta and black checker effects. The toggles, the
 * sample-paper button and the done button go into the infected list, whose edges infect eats away
 * each frame. frozen adds buttons to two index-parallel lists that extractRenderState covers with
 * broken and relabels. A frozen press stores its label and time in shared fields, and frozenShown,
 * consulted by both init and the render loop, keeps the notice for two seconds. init clears the
 * lists first because it runs again on every resize and rebuilds all widgets.
 */
package norrevo.visualssmp.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import norrevo.visualssmp.client.config.ModConfig;
import norrevo.visualssmp.client.net.ClientNet;

/** «GUI» в настройках: переключатели окон мода и недоступные («замороженные») пункты. */
public class GuiSettingsScreen extends Screen {
    private final Screen parent;
    /**
     * Animation start; each frame derives t in seconds from it.
     */
    private final long openedAt;
    /** Рабочие кнопки, которые рисуются с «заражённым» краем. */
    private final List<AbstractWidget> infected = new ArrayList<>();
    /** Недоступные пункты: поверх рисуется битая текстура. */
    private final List<Button> frozen = new ArrayList<>();
    /**
     * Label of the button at the same index in frozen, used to restore its text.
     */
    private final List<String> frozenLabels = new ArrayList<>();
    /** Последний нажатый недоступный пункт и время нажатия. */
    private String frozenHit;
    /**
     * Shared by all frozen buttons, so pressing another one moves the notice to that button.
     */
    private long frozenAt;

    public GuiSettingsScreen(Screen parent) {
        super(Component.literal("GUI"));
        this.parent = parent;
        this.openedAt = System.nanoTime();
    }

    private Button toggle(String label, BooleanSupplier get,
            Consumer<Boolean> set, int x, int y, int w) {
        Button b = Button.builder(text(label, get.getAsBoolean()), btn -> {
            // Flips the value through the supplier, saves the config and calls
            // ClientNet.sendPrefs, and only then refreshes the caption from the new value.
            set.accept(!get.getAsBoolean());
            ModConfig.save();
            ClientNet.sendPrefs();
            btn.setMessage(text(label, get.getAsBoolean()));
        }).bounds(x, y, w, 20).build();
        addRenderableWidget(b);
        infected.add(b);
        return b;
    }

    /** Подпись недоступного пункта после нажатия. */
    private static final Component FROZEN = Component.literal("ЗАМОРОЖЕНО").withColor(0x7F_D4_FF);

    private void frozen(String label, int x, int y, int w) {
        // The initial caption uses frozenShown, so a notice pressed less than 2 s before a resize
        // survives the rebuild.
        Button b = Button.builder(frozenShown(label) ? FROZEN : Component.literal(label).withColor(0xB0_B0_B0),
                btn -> {
                    frozenHit = label;
                    frozenAt = System.nanoTime();
                    // The shared FROZEN instance is set so the render loop can recognise it by
                    // reference.
                    btn.setMessage(FROZEN);
                }).bounds(x, y, w, 20).build();
        addRenderableWidget(b);
        frozen.add(b);
        frozenLabels.add(label);
    }

    /** «ЗАМОРОЖЕНО» показывается 2 секунды после нажатия. */
    private boolean frozenShown(String label) {
        // Only the most recent frozen label matches; frozenHit is null until the first press, and
        // equals with null gives false.
        return label.equals(frozenHit) && System.nanoTime() - frozenAt < 2_000_000_000L;
    }

    private static Component text(String label, boolean on) {
        return Component.literal(label + ": " + (on ? "Вкл." : "Выкл."));
    }

    @Override
    protected void init() {
        infected.clear();
        frozen.clear();
        frozenLabels.clear();
        int w = 220;
        int x = width / 2 - w / 2;
        // Rows are 24 px apart from a top no higher than 40 px; the sample pair sits 28 px below
        // the last row and done 32 px below that.
        int y = Math.max(40, height / 2 - 70);
        frozen("Катсцены", x, y, w);
        toggle("Бумага с текстом", () -> ModConfig.paperGui,
                v -> ModConfig.paperGui = v, x, y + 24, w);
        frozen("Гайд по мобам", x, y + 48, w);
        toggle("Звук звёзд", () -> ModConfig.starSounds,
                v -> ModConfig.starSounds = v, x, y + 72, w);
        frozen("[BETA] Кастомные интеграции", x, y + 96, w);
        // The sample paper screen gets this screen as the parent to return to.
        Button paper = Button.builder(Component.literal("Бумага (пример)"),
                b -> minecraft.setScreenAndShow(PaperScreen.sample(this))
        ).bounds(x, y + 124, w / 2 - 2, 20).build();
        addRenderableWidget(paper);
        infected.add(paper);
        frozen("Гайд (пример)", x + w / 2 + 2, y + 124, w / 2 - 2);
        Button done = Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 50, y + 156, 100, 20).build();
        addRenderableWidget(done);
        infected.add(done);
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        float t = (System.nanoTime() - openedAt) / 1_000_000_000f;
        // Headers are clamped to at least 16 and 28 px so they stay visible on short windows.
        graphics.centeredText(font, title, this.width / 2, Math.max(16, this.height / 2 - 96), 0xFF_FF_FF_FF);
        graphics.centeredText(font, Component.literal("§7окна мода"), this.width / 2,
                Math.max(28, this.height / 2 - 84), 0xFF_FF_FF_FF);
        // У каждой кнопки своё зерно шума, а по его чётности — заражаемый край.
        int i = 0;
        for (AbstractWidget w : infected) {
            // Seeds are 31, 62, 93, 124; since 31 is odd, a seed's parity equals i's, so the first
            // and third infected buttons decay on the left and the second and fourth on the right.
            infect(graphics, w.getX(), w.getY(), w.getWidth(), w.getHeight(), 31 * ++i, t);
        }
        // Недоступные пункты: вернуть подпись по истечении времени, нарисовать битую текстуру и подпись.
        for (int k = 0; k < frozen.size(); k++) {
            Button b = frozen.get(k);
            String label = frozenLabels.get(k);
            // The reference comparison detects the notice caption, which reverts to the grey label
            // once 2 s have passed.
            if (!frozenShown(label) && b.getMessage() == FROZEN) {
                b.setMessage(Component.literal(label).withColor(0xB0_B0_B0));
            }
            // Drawn after super, so the texture hides the normal button and the caption is then
            // drawn on top of it.
            broken(graphics, b.getX(), b.getY(), b.getWidth(), b.getHeight(), t);
            graphics.centeredText(font, b.getMessage(), b.getX() + b.getWidth() / 2,
                    b.getY() + (b.getHeight() - 8) / 2, 0xFF_FF_FF_FF);
        }
    }

    /** Битая текстура: шахматка магента/чёрный, часть клеток мигает инверсией. */
    public static void broken(GuiGraphicsExtractor graphics, int x, int y, int w, int h, float t) {
        final int cell = 4;
        // Cells are 4 px, and Math.min clips them at the right and bottom edges when the size is
        // not a multiple of 4.
        for (int cy = 0; cy < h; cy += cell) {
            for (int cx = 0; cx < w; cx += cell) {
                boolean magenta = (cx / cell + cy / cell) % 2 == 0;
                int c = magenta ? 0xFF_F8_00_F8 : 0xFF_00_00_00;
                // псевдошум: ~3% ячеек инвертируются, картина меняется трижды в секунду
                if (noise(cx / cell, cy / cell, (int) (t * 3)) > 0.97f) {
                    // The noise seed is int(t·3), giving a new pattern every third of a second,
                    // and values above 0.97 swap the colours.
                    c = magenta ? 0xFF_00_00_00 : 0xFF_F8_00_F8;
                }
                graphics.fill(x + cx, y + cy, x + Math.min(w, cx + cell),
                        y + Math.min(h, cy + cell), c);
            }
        }
        // тёмная подложка под подпись
        graphics.fill(x + w / 2 - 44, y + h / 2 - 6, x + w / 2 + 44, y + h / 2 + 6, 0xB0_00_00_00);
    }

    /** «Заражение» кнопки: шахматка магента/чёрный разъедает один край,
     *  граница неровная по шуму и слегка дышит со временем. */
    public static void infect(GuiGraphicsExtractor graphics, int x, int y, int w, int h, int seed, float t) {
        final int cell = 2;
        // A small per-button sway of ±0.02 is added to density, its phase shifted by the seed.
        float breathe = 0.02f * Mth.sin(t * 2 + seed);
        boolean right = (seed & 1) == 0;
        for (int cy = 0; cy < h; cy += cell) {
            for (int cx = 0; cx < w; cx += cell) {
                // 1 у заражаемого края → 0 у противоположного
                float u = right ? (float) cx / w : 1f - (float) cx / w;
                float v = (float) cy / h;
                // плотность заражения: больше нуля — клетка закрашена
                float n = noise(cx / cell, cy / cell, seed);
                // The linear term crosses zero at u = 0.82, so roughly the outer 18% is filled,
                // about 40 px of a 220 px button; noise adds up to ±0.3, the row sine ±0.15 and
                // breathe ±0.02, so the boundary shifts by up to about ±0.14 in u.
                float density = (u - 0.82f) * 3.4f + (n - 0.5f) * 0.6f + 0.15f * Mth.sin(v * 6 + seed) + breathe;
                if (density > 0) {
                    int c = 0xFF_00_00_00; // чёрный
                    // Filled cells are 2 px, but the checker uses 4 px blocks, so each block holds
                    // four cells of one colour.
                    boolean magenta = ((cx / 4) + (cy / 4)) % 2 == 0;
                    graphics.fill(x + cx, y + cy, x + Math.min(w, cx + cell), y + Math.min(h, cy + cell),
                            magenta ? 0xFF_F8_00_F8 : c);
                }
            }
        }
    }

    /** Хэш клетки в [0,1] для детерминированной псевдослучайности. */
    private static float noise(int x, int y, int seed) {
        // Integer products wrap on overflow as part of the mixing; the same coordinates and seed
        // always give the same value.
        int h = x * 374761393 + y * 668265263 + seed * 2147483647;
        h = (h ^ (h >>> 13)) * 1274126177;
        // The low 16 bits divided by 65535 give a value from 0 to 1 inclusive.
        return ((h ^ (h >>> 16)) & 0xFFFF) / 65535f;
    }
}

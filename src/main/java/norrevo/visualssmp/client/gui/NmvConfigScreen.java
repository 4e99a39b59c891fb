package norrevo.visualssmp.client.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import norrevo.visualssmp.client.config.ModConfig;

/**
 * Config screen: the settings are split over three paper sheets, each with a tab sticking
 * out of the top edge. The active sheet lies in front and unfolds when it is opened; the
 * others rest behind it.
 */
public class NmvConfigScreen extends Screen {
    private static final String DONATE = "https://donate.example/r/samplemaker";
    private static final int LOGO_W = 512, LOGO_H = 198;
    private final Screen parent;

    private static final int ORANGE = 0xFFF57D07, ORANGE_LIGHT = 0xFFFF9E2C;

    private static final String[] TABS = {"Основное", "Особые окна", "Своё оформление · бета"};
    /**
     * Static, so the chosen tab survives closing and reopening the screen. It is only changed by
     * selectTab or by clicking a tab.
     */
    private static int tab = 0;
    /** Top of the tab content, relative to the sheet. */
    private static final int TOP = 50;

    /** Selects the tab to show, clamped to the valid range. */
    public static void selectTab(int index) { tab = Math.max(0, Math.min(TABS.length - 1, index)); }
    /**
     * Start time of the unfold animation. It is reset whenever another tab is chosen, so each
     * sheet unfolds again.
     */
    private long openedAt = System.nanoTime();

    /** Class-level so mouseClicked/draw can see what init laid out. */
    private int px, py, pw, ph;
    private int cardX, cardY, cardW, cardH;
    /** Clickable/measured file tabs sticking out the top of the sheet. */
    private final int[] earX = new int[TABS.length], earW = new int[TABS.length];

    public NmvConfigScreen(Screen parent) {
        super(Component.literal("No More Visuals"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The panel is at most 340×300 and shrinks to leave 15 px and 12 px margins on small
        // windows.
        pw = Math.min(340, this.width - 30);
        ph = Math.min(300, this.height - 24);
        px = (this.width - pw) / 2;
        // Shifted 8 px down so the 14 px tabs above the sheet's top edge still fit on screen.
        py = (this.height - ph) / 2 + 8;

        // Tabs are laid out left to right, each 16 px wider than its label with a 3 px gap. Labels
        // 40 and 60 px wide give tabs at px+6 and px+65. mouseClicked and ear rely on these
        // arrays.
        int ex = px + 6;
        for (int i = 0; i < TABS.length; i++) {
            earW[i] = this.font.width(TABS[i]) + 16;
            earX[i] = ex;
            ex += earW[i] + 3;
        }

        int bx = px + 16, bw = pw - 32, y = py + TOP + 10;
        // With a zero width, overCard never matches, so clicks are not captured by the card area.
        cardW = 0; // no donation card laid out
        switch (tab) {
            case 0 -> {
                addRenderableWidget(new Choice(bx, y, bw, "Стрелки",
                        new String[]{"обычные", "к краю модели", "нет"},
                        ModConfig.arrowMode, v -> ModConfig.arrowMode = v));
                addRenderableWidget(new Choice(bx, y + 24, bw, "Кружок",
                        new String[]{"впереди", "позади существа", "нет"},
                        ModConfig.markerMode, v -> ModConfig.markerMode = v));
            }
            case 1 -> {
                addRenderableWidget(toggle(bx, y, bw, "Окно-схема моба",
                        () -> ModConfig.previewWindow, v -> ModConfig.previewWindow = v));
                addRenderableWidget(toggle(bx, y + 24, bw, "Скрыть «В руках» у мобов",
                        () -> ModConfig.hideHands, v -> ModConfig.hideHands = v));
                // second group, below its "Движение" heading
                addRenderableWidget(toggle(bx, y + 34 + 24, bw, "Плавное движение листков",
                        () -> ModConfig.smooth, v -> ModConfig.smooth = v));
                addRenderableWidget(new Percent(bx, y + 34 + 48, bw, "Плавность",
                        ModConfig.smoothness, 0f, 1f, v -> ModConfig.smoothness = v));
            }
            default -> {
                // "своё оформление" (beta): paper, ink and line style, previewed on the sample sheet
                int half = (bw - 6) / 2;
                addRenderableWidget(new Choice(bx, y, half, "Бумага",
                        ModConfig.PAPER_NAMES, ModConfig.paper, v -> ModConfig.paper = v));
                addRenderableWidget(new Choice(bx + half + 6, y, half, "Чернила",
                        ModConfig.INK_NAMES, ModConfig.ink, v -> ModConfig.ink = v));
                addRenderableWidget(new Choice(bx, y + 24, half, "Линии",
                        ModConfig.LINE_NAMES, ModConfig.line, v -> ModConfig.line = v));
                addRenderableWidget(new Percent(bx + half + 6, y + 24, half, "Плотность",
                        ModConfig.opacity, 0.3f, 1f, v -> ModConfig.opacity = v));
                addRenderableWidget(new Percent(bx, y + 48, half, "Ширина",
                        ModConfig.widthScale, 0.7f, 1.5f, v -> ModConfig.widthScale = v));
                addRenderableWidget(toggle(bx + half + 6, y + 48, half, "Рваные края",
                        () -> ModConfig.ragged, v -> ModConfig.ragged = v));
                addRenderableWidget(toggle(bx, y + 72, half, "Черты у заголовка",
                        () -> ModConfig.titleRules, v -> ModConfig.titleRules = v));
                addRenderableWidget(toggle(bx + half + 6, y + 72, half, "Миллиметровка",
                        () -> ModConfig.grid, v -> ModConfig.grid = v));
                addRenderableWidget(Button.builder(Component.literal("Сброс по умолчанию"),
                                b -> { ModConfig.resetStyle(); rebuildWidgets(); })
                        .bounds(px + 16, py + ph - 28, 130, 20).build());
            }
        }

        addRenderableWidget(Button.builder(Component.literal("Готово"), b -> onClose())
                .bounds(px + pw - 16 - 90, py + ph - 28, 90, 20).build());
        // On the third tab the reset button takes this same spot at px+16 in the footer, so the
        // back button is left out there.
        if (tab != 2)
            addRenderableWidget(Button.builder(Component.literal("← Назад"), b -> onClose())
                    .bounds(px + 16, py + ph - 28, 70, 20).build());
    }

    private static Button toggle(int x, int y, int w, String label,
                                 java.util.function.BooleanSupplier get,
                                 java.util.function.Consumer<Boolean> set) {
        return Button.builder(toggleText(label, get.getAsBoolean()), b -> {
                    // Flips whatever the getter reports now, saves at once, then re-reads the
                    // getter so the label matches the stored state.
                    set.accept(!get.getAsBoolean());
                    ModConfig.save();
                    b.setMessage(toggleText(label, get.getAsBoolean()));
                }).bounds(x, y, w, 20)
                .build();
    }

    private static net.minecraft.network.chat.Component toggleText(String label, boolean on) {
        // § colour codes: green for on, red for off.
        return net.minecraft.network.chat.Component.literal(label + ": " + (on ? "§2вкл" : "§4выкл"));
    }

    /** A slider that steps through a list of labelled options. */
    private static final class Choice extends net.minecraft.client.gui.components.AbstractSliderButton {
        private final String label;
        private final String[] options;
        private final java.util.function.IntConsumer apply;

        Choice(int x, int y, int w, String label, String[] options, int value,
               java.util.function.IntConsumer apply) {
            // The stored index is clamped into the option range before it becomes a 0..1 position.
            // With a single option it is always 0. With three options, index 2 maps to 1.0.
            super(x, y, w, 20, net.minecraft.network.chat.Component.empty(),
                    options.length <= 1 ? 0 : (double) net.minecraft.util.Mth.clamp(value, 0, options.length - 1)
                            / (options.length - 1));
            this.label = label;
            this.options = options;
            this.apply = apply;
            updateMessage();
        }

        private int index() {
            // Rounds the slider position to the nearest option. With three options, a value of 0.4
            // gives round(0.8) = 1, the middle option.
            return (int) Math.round(value * (options.length - 1));
        }

        @Override
        protected void updateMessage() {
            setMessage(net.minecraft.network.chat.Component.literal(label + ": " + options[index()]));
        }

        @Override
        protected void applyValue() {
            // Snaps the slider back onto the chosen option so the handle rests on a step. With
            // three options, 0.4 becomes 1/2 = 0.5. The index is then handed to the config and
            // saved.
            value = (double) index() / (options.length - 1);
            apply.accept(index());
            ModConfig.save();
        }
    }

    /** A real draggable slider mapping the bar to a percentage, saved to config on change. */
    private static final class Percent extends net.minecraft.client.gui.components.AbstractSliderButton {
        private final String label;
        private final float min, max;
        private final java.util.function.Consumer<Float> apply;

        Percent(int x, int y, int w, String label, float value, float min, float max,
                java.util.function.Consumer<Float> apply) {
            super(x, y, w, 20, net.minecraft.network.chat.Component.empty(),
                    net.minecraft.util.Mth.clamp((value - min) / (max - min), 0f, 1f));
            this.label = label;
            this.min = min;
            this.max = max;
            this.apply = apply;
            updateMessage();
        }

        private float current() {
            // Inverse of the constructor mapping: position 0.5 in 0.7..1.5 gives 1.1.
            return min + (float) value * (max - min);
        }

        @Override
        protected void updateMessage() {
            // The label shows the config value itself times 100, not the slider position. Width
            // 1.2 in 0.7..1.5 reads "120%".
            setMessage(net.minecraft.network.chat.Component.literal(
                    label + ": " + Math.round(current() * 100) + "%"));
        }

        @Override
        protected void applyValue() {
            apply.accept(current());
            ModConfig.save();
        }
    }

    @Override
    public void onClose() {
        this.minecraft.setScreenAndShow(parent);
    }

    private boolean overCard(double mx, double my) {
        // Half-open bounds, so a point on the right or bottom edge is outside.
        return cardW > 0 && mx >= cardX && mx < cardX + cardW && my >= cardY && my < cardY + cardH;
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0) {
            if (overCard(event.x(), event.y())) {
                net.minecraft.client.gui.screens.ConfirmLinkScreen.confirmLinkNow(this, DONATE, true);
                return true;
            }
            for (int i = 0; i < TABS.length; i++) { // pick another file
                // The hit box is the tab strip from py-14 to py, the same area ear draws. The tab
                // already open is skipped, so clicking it does nothing here.
                if (i != tab && event.x() >= earX[i] && event.x() < earX[i] + earW[i]
                        && event.y() >= py - 14 && event.y() < py) {
                    tab = i;
                    openedAt = System.nanoTime();
                    // Runs init again so the widget set matches the new tab.
                    rebuildWidgets();
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Refreshes the paper style first, so edits made on the third tab show on every sheet in
        // this frame.
        norrevo.visualssmp.client.world.SpyglassInfo.refreshStyle();

        // the backdrop: the other files resting behind the active one...
        for (int i = TABS.length - 1; i >= 0; i--)
            if (i != tab) {
                // Depth grows with the distance from the active tab. With tab 0 active, sheets 1
                // and 2 get d=2 and d=3, so they sit 10 and 15 px right and 6 and 9 px up.
                int d = 1 + (i < tab ? tab - i : i - tab);
                norrevo.visualssmp.client.world.SpyglassInfo.paper(g, px + d * 5, py - d * 3, pw, ph, 0.85f, 60 + i);
            }
        for (int i = 0; i < TABS.length; i++)
            if (i != tab) ear(g, i, false, mouseX, mouseY);

        // ...and the chosen file unfolding over 300 ms after it was opened
        float progress = net.minecraft.util.Mth.clamp((System.nanoTime() - openedAt) / 1_000_000f / 300f, 0f, 1f);
        // Quadratic ease-out: fast at first, slowing at the end. Progress 0.5 gives 0.75.
        float ease = 1f - (1f - progress) * (1f - progress);
        // The sheet grows from 30% to full height and is never under 8 px.
        int hh = Math.max(8, Math.round(ph * (0.3f + 0.7f * ease)));
        norrevo.visualssmp.client.world.SpyglassInfo.paper(g, px, py, pw, hh, Math.max(0.3f, ease), 42 + tab);
        ear(g, tab, true, mouseX, mouseY); // its tab, forward and brighter
        // Returning here also skips super.extractRenderState, so the widgets are not drawn until
        // the sheet is almost fully open.
        if (ease < 0.99f) return; // not opened — the sheet's picture is all there is yet

        // Config colours are plain RGB, so full alpha is ORed in.
        int ink = 0xFF000000 | norrevo.visualssmp.client.config.ModConfig.inkColor();
        int muted = 0xFF000000 | norrevo.visualssmp.client.config.ModConfig.labelColor();
        int cx = px + pw / 2;

        // ---- title with rules on either side ----
        String head = "ОСОБАЯ ТРУБА";
        int hw = this.font.width(head);
        // The two rules stop hw+8 px from the centre. The title is drawn at scale 2, so its
        // on-screen half-width equals hw.
        g.fill(px + 14, py + 19, cx - hw - 8, py + 20, ink);
        g.fill(cx + hw + 8, py + 19, px + pw - 14, py + 20, ink);
        int ts = 2;
        g.pose().pushMatrix();
        g.pose().translate(cx, py + 14);
        g.pose().scale(ts, ts);
        // Coordinates here are in scaled space. -hw/2 and -2 become -hw and -4 on screen.
        g.text(this.font, head, -hw / 2, -2, ink, false);
        g.pose().popMatrix();

        String version = "версия " + net.fabricmc.loader.api.FabricLoader.getInstance()
                .getModContainer("no-more-visuals")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("?")
                + " · сервер NO MORE RETURN";
        g.text(this.font, version, cx - this.font.width(version) / 2, py + 35, muted, false);

        // Alpha 0x55 makes this rule fainter than the title rules.
        g.fill(px + 14, py + TOP - 4, px + pw - 14, py + TOP - 3,
                0x55000000 | norrevo.visualssmp.client.config.ModConfig.inkColor()); // rule under the header

        switch (tab) {
            case 0 -> {
                g.text(this.font, "Подзорная труба", px + 16, py + TOP, ink, false);
                String hint = "Музыка и меню — в разделе «Визуалы и звуки»";
                g.text(this.font, hint, cx - this.font.width(hint) / 2, py + TOP + 64,
                        muted, false);
            }
            case 1 -> {
                g.text(this.font, "Окна", px + 16, py + TOP, ink, false);
                // TOP+57 puts this heading in the gap above the second widget group, which starts
                // at TOP+68, 10 px lower than a plain 24 px row step would place it.
                g.text(this.font, "Движение", px + 16, py + TOP + 57, ink, false);
                String hint = "Схема — моб на миллиметровке со стрелкой скорости";
                g.text(this.font, hint, cx - this.font.width(hint) / 2,
                        py + ph - 52, muted, false);
            }
            default -> {
                // live sample sheet showing the selected style
                g.text(this.font, "Как выглядят листки", px + 16, py + TOP, ink, false);
                drawSample(g);
            }
        }

        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    /** One file tab at the sheet's top edge: the active one is taller and opaque,
     *  the rear ones brighten when hovered. */
    private void ear(net.minecraft.client.gui.GuiGraphicsExtractor g, int i, boolean active,
                     int mx, int my) {
        boolean hot = !active && mx >= earX[i] && mx < earX[i] + earW[i]
                && my >= py - 14 && my < py;
        int h = active ? 16 : 14;
        // same paper as the sheet so it reads as a part of the file
        norrevo.visualssmp.client.world.SpyglassInfo.paper(g, earX[i], py - 14, earW[i], h, active ? 1f : hot ? 1f : 0.85f,
                80 + i);
        // Active tab label in ink colour, rear tabs in the muted label colour, both fully opaque.
        int c = 0xFF000000 | (active ? norrevo.visualssmp.client.config.ModConfig.inkColor() : norrevo.visualssmp.client.config.ModConfig.labelColor());
        g.text(this.font, TABS[i], earX[i] + 8, py - 14 + 4, c, false);
    }

    /** A miniature sheet previewing the current style, centred between the widgets and the
     *  footer buttons; skipped when there's no room for it. */
    private void drawSample(net.minecraft.client.gui.GuiGraphicsExtractor g) {
        // Uses the same 0.7..1.5 range as the width slider: 150 px at 1.0, 225 px at 1.5.
        int w = Math.round(150 * net.minecraft.util.Mth.clamp(norrevo.visualssmp.client.config.ModConfig.widthScale, 0.7f, 1.5f));
        w = Math.min(w, pw - 32); // never wider than the panel's content area
        int h = 46, x = px + pw / 2 - w / 2;
        // Starts below room for eight 12 px rows under the widgets and ends 34 px above the
        // bottom, clear of the footer buttons at ph-28.
        int top = py + TOP + 10 + 12 * 8 + 6, bot = py + ph - 34; // below the widgets, above the buttons
        // Too little room: no sample is drawn rather than overlapping widgets or buttons.
        if (bot - top < h) return;
        int y = top + (bot - top - h) / 2;
        norrevo.visualssmp.client.world.SpyglassInfo.paper(g, x, y, w, h, 1f, 5);
        int ink = 0xFF000000 | norrevo.visualssmp.client.config.ModConfig.inkColor();
        String title = "Образец";
        int tw = this.font.width(title), cx = x + w / 2;
        if (norrevo.visualssmp.client.config.ModConfig.titleRules) {
            g.fill(x + 9, y + 11, cx - tw / 2 - 5, y + 12, ink);
            g.fill(cx + tw / 2 + 5, y + 11, x + w - 9, y + 12, ink);
        }
        g.text(this.font, title, cx - tw / 2, y + 7, ink, false);
        g.text(this.font, "Вид: ", x + 9, y + 22, 0xFF000000 | norrevo.visualssmp.client.config.ModConfig.labelColor(), false);
        g.text(this.font, "звезда", x + 9 + this.font.width("Вид: "), y + 22, ink, false);
        g.text(this.font, "Здесь будут записи", x + 9, y + 32, ink, false);
        // dashed line in the line colour, left of the sheet
        int lc = 0xF0000000 | norrevo.visualssmp.client.config.ModConfig.lineColor();
        // Seven 4 px dashes, 6 px apart, spanning x-46 to x-6.
        for (int i = 0; i < 40; i += 6) g.fill(x - 46 + i, y + 12, x - 42 + i, y + 13, lc);
    }

    /** The donation card with a pulsing heart. */
    private void drawCard(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my) {
        boolean hover = overCard(mx, my);
        float t = (System.nanoTime() - openedAt) / 1_000_000_000f;
        int x = cardX, y = cardY - (hover ? 1 : 0), w = cardW, h = cardH; // pops 1px on hover

        // small lead-in above the card
        String hint = "Мод бесплатный — спасибо за любую поддержку!";
        g.text(this.font, hint, px + pw / 2 - this.font.width(hint) / 2, cardY - 12,
                0xFF000000 | norrevo.visualssmp.client.config.ModConfig.labelColor(), false);

        // breathing outer glow: ORANGE at varying alpha
        int glow = Math.round(0x46 + 0x3C * (0.5f + 0.5f * net.minecraft.util.Mth.sin(t * 3.0f)));
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, (glow << 24) | 0xF57D07);
        g.fill(x + 2, y + 2, x + w + 2, y + h + 2, 0x55000000); // hard shadow

        // body: two flat halves, brighter on hover
        g.fill(x, y, x + w, y + h, hover ? ORANGE_LIGHT : ORANGE);
        // The lower half is overdrawn with a darker shade to give the two-tone body.
        g.fill(x, y + h / 2, x + w, y + h, hover ? 0xFFFF8F1A : 0xFFE86F00); // bottom shade
        g.outline(x, y, w, h, 0xFF8A3E00); // dark burnt border

        // heart tile
        int hx = x + 20, hy = y + h / 2;
        g.fill(hx - 13, hy - 13, hx + 13, hy + 13, 0x33FFFFFF);
        // heartbeat: scales up by as much as 18%
        float beat = 1.0f + 0.18f * Math.max(0f, net.minecraft.util.Mth.sin(t * 6.0f));
        float s = 1.6f * beat;
        g.pose().pushMatrix();
        g.pose().translate(hx, hy);
        g.pose().scale(s, s);
        g.text(this.font, "❤", -this.font.width("❤") / 2, -4, 0xFFFFFFFF, false);
        g.pose().popMatrix();

        // text — shadowed so the orange can't eat it
        g.text(this.font, "Поддержать автора", x + 42, y + 9, 0xFFFFFFFF, true);
        g.text(this.font, "DonationAlerts · samplemaker", x + 42, y + 22, 0xFFFFE6C7, false);
        // arrow
        g.text(this.font, hover ? "→" : "›", x + w - 14, y + h / 2 - 4, 0xFFFFFFFF, true);
    }
}

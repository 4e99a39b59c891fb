/*
 * Shows a landing menu of five clickable tiles whose rectangles init stores in the cards array,
 * which mouseClicked reads for hit tests and extractRenderState reads for drawing. Tiles 0, 1, 2
 * and 4 open other screens with this hub as their parent, and tile 3 asks to open the support
 * link. Each frame, the seconds since opening drive an eased slide-in for the logo and a staggered
 * appearance of the tiles. Each tile has its own drawing method with hover and time-based
 * animation.
 */
package norrevo.visualssmp.client.gui;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.world.SpyglassInfo;

/**
 * Hub screen: tiles leading to the mod's settings screens, the changelog
 * and the support link.
 */
public class NmvHubScreen extends Screen {
    /**
     * Used only through ConfirmLinkScreen, so the player confirms before the link is opened.
     */
    private static final String DONATE = "https://www.donationalerts.com/r/nmvauthor";
    /**
     * Shared generator for the star specks in visualsCard; they land on new random spots every
     * frame, which makes them flicker.
     */
    private static final Random RANDOM = new Random();
    private static final Identifier SPYGLASS =
            Identifier.withDefaultNamespace("textures/item/spyglass.png");

    private final Screen parent;
    /**
     * Start time in nanoseconds; extractRenderState turns the elapsed time into seconds that drive
     * the opening animation and every looping tile effect.
     */
    private final long openedAt = System.nanoTime();
    /**
     * Rectangles indexed by tile number stay all zero until init fills them; over() then finds no
     * hit, because a zero width or height leaves an empty range.
     */
    private final int[][] cards = new int[5][4]; // x, y, w, h

    public NmvHubScreen(Screen parent) {
        super(Component.literal("No More Visuals"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Layout is centred and capped at 360 pixels wide; for a 400×300 screen w = 360, x = 20,
        // top = max(60, 80) = 80 and cw = 175, so the top tiles sit at x 20 and 205, the GUI strip
        // at y 148, and the support and news tiles at y 184.
        int w = Math.min(360, width - 30);
        int x = (width - w) / 2;
        // top stays at least 60, leaving room for the 46-pixel logo that extractRenderState places
        // 64 pixels above it.
        int top = Math.max(60, height / 2 - 70);
        int cw = (w - 10) / 2;
        int ch = 58;

        cards[0] = new int[]{x, top, cw, ch};          // настройки клиента
        cards[1] = new int[]{x + cw + 10, top, cw, ch};// визуалы и звуки
        cards[2] = new int[]{x, top + ch + 10, w, 26}; // gui-тема
        // The bottom row splits roughly 56 to 44 with an 8-pixel gap, and the news tile takes the
        // remainder, so both together always span exactly w; at w = 360 the widths are 202 and
        // 150.
        int sw = Math.round(w * 0.56f);
        cards[3] = new int[]{x, top + ch + 46, sw, 34};// поддержать
        cards[4] = new int[]{x + sw + 8, top + ch + 46, w - sw - 8, 34}; // что нового

        // The Done button sits 12 pixels below the bottom row but is pulled up to 26 pixels above
        // the screen's bottom on short windows; in the example above it lands at y 230.
        addRenderableWidget(Button.builder(Component.literal("Готово"),
                        b -> onClose())
                .bounds(width / 2 - 50, Math.min(height - 26, top + ch + 92), 100, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(parent);
    }

    /**
     * Half-open test: the left and top edges count as inside, and the right and bottom edges do
     * not.
     */
    private boolean over(int i, double mx, double my) {
        int[] c = cards[i];
        return mx >= c[0] && mx < c[0] + c[2] && my >= c[1] && my < c[1] + c[3];
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        // Only the left button opens tiles; the tiles never overlap, so the order of these checks
        // does not matter, and clicks outside them fall through to inherited handling such as the
        // Done button.
        if (event.button() == 0) {
            if (over(0, event.x(), event.y())) {
                minecraft.setScreenAndShow(new NmvConfigScreen(this));
                return true;
            }
            if (over(1, event.x(), event.y())) {
                minecraft.setScreenAndShow(new VisualsConfigScreen(this));
                return true;
            }
            if (over(2, event.x(), event.y())) {
                minecraft.setScreenAndShow(new GuiSettingsScreen(this));
                return true;
            }
            if (over(4, event.x(), event.y())) {
                minecraft.setScreenAndShow(new ChangelogScreen(this));
                return true;
            }
            if (over(3, event.x(), event.y())) {
                ConfirmLinkScreen.confirmLinkNow(this, DONATE, true);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The inherited pass runs first, so the logo, labels and tiles drawn below end up on top
        // of it.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // Runs every frame before any tile is drawn, so tubeCard's SpyglassInfo.paper call comes
        // after it in the same frame.
        SpyglassInfo.refreshStyle();
        // Elapsed seconds; the opening lasts 0.4 seconds and easeOutCubic front-loads it, e.g. at
        // t = 0.2, open = 0.5 and ease = 1 − 0.125 = 0.875.
        float t = (System.nanoTime() - openedAt) / 1_000_000_000f;
        float open = Mth.clamp(t / 0.4f, 0f, 1f);
        float ease = 1f - (1f - open) * (1f - open) * (1f - open); // easeOutCubic

        // Null skips the notice; otherwise it is centred 12 pixels above the bottom edge in
        // orange.
        String newer = norrevo.visualssmp.client.update.ModUpdate.newer();
        if (newer != null) {
            String text = "Есть новая версия: " + newer;
            int nw = font.width(text);
            g.text(font, text, width / 2 - nw / 2, height - 12, 0xFFFF8A1E, true);
        }

        // логотип режима по центру, над плитками
        var logo = norrevo.visualssmp.client.gui.menu.RadioMenu.LOGOS[1];
        int lh = 46;
        // The logo texture's aspect ratio is kept at a fixed height of 46, so a 2:1 logo becomes
        // 92 pixels wide.
        int lw = Math.round(lh * (float) logo.w() / logo.h());
        // The logo ends 18 pixels above the first tile and starts 10 pixels higher, sliding down
        // as ease reaches 1.
        int ly = cards[0][1] - lh - 18 - Math.round((1f - ease) * 10);
        g.blit(logo.id(), width / 2 - lw / 2, ly, width / 2 - lw / 2 + lw, ly + lh,
                0f, 1f, 0f, 1f);
        // Reads this mod's own version from Fabric's metadata and shows a question mark if the
        // container is not found.
        var ownVer = net.fabricmc.loader.api.FabricLoader.getInstance()
                .getModContainer("no-more-visuals")
                .map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse("?");
        String version = "настройки клиента · " + ownVer;
        int vw = font.width(version);
        g.text(font, version, width / 2 - vw / 2, ly + lh + 4, 0xFFB8B8B8, true);

        for (int i = 0; i < 5; i++) {
            // Tiles appear one after another: tile i starts once ease passes 0.18·i/1.6, so tile 4
            // begins at ease 0.45 and, at ease 1, still has k = 0.88 and rests 2 pixels low.
            float k = Mth.clamp(ease * 1.6f - i * 0.18f, 0f, 1f); // каскад появления
            // Tiles whose cascade has not started are skipped entirely, so the earliest frames
            // show only the logo and labels.
            if (k <= 0f) continue;
            boolean hover = over(i, mouseX, mouseY);
            int[] c = cards[i];
            int x = c[0];
            // A tile starts 14 pixels low and rises as k grows; hovering lifts it 2 more pixels
            // while shadow() doubles its offset.
            int y = c[1] + Math.round((1f - k) * 14f) - (hover ? 2 : 0);
            switch (i) {
                case 0 -> tubeCard(g, x, y, c[2], c[3], hover, t);
                case 1 -> visualsCard(g, x, y, c[2], c[3], hover, t);
                case 2 -> guiCard(g, x, y, c[2], c[3], hover, t);
                case 3 -> supportCard(g, x, y, c[2], c[3], hover, t);
                // i only runs to 4, so the default branch is the news tile.
                default -> newsCard(g, x, y, c[2], c[3], hover, t);
            }
        }
    }

    private void shadow(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hover) {
        // Hovered tiles get a shadow twice as far out (4 instead of 2 pixels) and darker (alpha
        // 0x70 instead of 0x50).
        int d = hover ? 4 : 2;
        g.fill(x + d, y + d, x + w + d, y + h + d, hover ? 0x70000000 : 0x50000000);
    }

    private void tubeCard(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hover, float t) {
        shadow(g, x, y, w, h, hover);
        // плитка — та же бумага, что у подзорной трубы
        SpyglassInfo.paper(g, x, y, w, h, 1f, 11);

        // надпись и подзорная труба, покачивающаяся (при наведении сильнее)
        int ink = 0xFF000000 | norrevo.visualssmp.client.config.ModConfig.inkColor();
        int muted = 0xFF000000 | norrevo.visualssmp.client.config.ModConfig.labelColor();
        g.text(font, "Особая труба", x + 10, y + 12, ink, false);
        g.fill(x + 10, y + 22, x + 10 + font.width("Особая труба"), y + 23, ink);
        g.text(font, "листки, стрелки,", x + 10, y + 29, muted, false);
        g.text(font, "своё оформление", x + 10, y + 39, muted, false);

        // Swing is an angle in radians: idle it rocks ±0.08 with phase rate 1.5, and hovered it
        // rocks ±0.25 with rate 4.
        float swing = Mth.sin(t * (hover ? 4f : 1.5f)) * (hover ? 0.25f : 0.08f);
        g.pose().pushMatrix();
        // The pivot sits 26 pixels in from the right edge at mid-height, and the spyglass is drawn
        // as a 32-pixel square centred on it, so it turns in place; popMatrix restores the pose
        // for later tiles.
        g.pose().translate(x + w - 26, y + h / 2f);
        g.pose().rotate(swing);
        g.blit(SPYGLASS, -16, -16, 16, 16, 0f, 1f, 0f, 1f);
        g.pose().popMatrix();
    }

    private void visualsCard(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hover, float t) {
        shadow(g, x, y, w, h, hover);
        // рамка и фон плитки
        g.fill(x, y, x + w, y + h, 0xFF2D2F8F);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, 0xFF5A5FD8);
        g.fill(x + 3, y + 3, x + w - 3, y + h - 3, hover ? 0xFF8E3FA6 : 0xFF7A3594);
        // полосы-сканлайны
        for (int sy = y + 3; sy < y + h - 3; sy += 2) {
            g.fill(x + 3, sy, x + w - 3, sy + 1, 0x22000000);
        }
        // звёзды
        for (int i = 0; i < 18; i++) {
            // Math.max keeps the nextInt bound at least 1, since nextInt rejects zero or negative
            // bounds on very small tiles.
            int px = x + 4 + RANDOM.nextInt(Math.max(1, w - 8));
            int py = y + 4 + RANDOM.nextInt(Math.max(1, h - 8));
            g.fill(px, py, px + 1, py + 1, 0x50FFFFFF);
        }
        // виньетка
        g.fill(x + 3, y + 3, x + w - 3, y + 6, 0x30000000);
        g.fill(x + 3, y + h - 6, x + w - 3, y + h - 3, 0x30000000);
        g.text(font, "Визуалы и звуки", x + 10, y + 12, 0xFFFFFFFF, true);
        g.text(font, "небо, меню,", x + 10, y + 29, 0xFFE6C8F0, false);
        g.text(font, "панорама, музыка", x + 10, y + 39, 0xFFE6C8F0, false);
        // искорки
        sparkle(g, x + w - 22, y + 16, 0.5f + 0.5f * Mth.sin(t * 3f), 4);
        sparkle(g, x + w - 34, y + 36, 0.5f + 0.5f * Mth.sin(t * 3f + 2f), 3);
        sparkle(g, x + w - 14, y + 40, 0.5f + 0.5f * Mth.sin(t * 3f + 4f), 2);
    }

    private void sparkle(GuiGraphicsExtractor g, int cx, int cy, float k, int r) {
        // k from 0 to 1 maps alpha from 120 to 255 and arm length from 0.6r to 1.2r; for r = 4, k
        // = 0 gives len 2 and k = 1 gives len 5 (4.8 rounded).
        int a = Math.round(120f + 135f * k);
        int color = (a << 24) | 0xFFA030;
        int len = Math.max(1, Math.round(r * (0.6f + 0.6f * k)));
        // Horizontal and vertical arms, each 2·len + 1 pixels long, cross at (cx, cy), and that
        // centre pixel is then painted solid white.
        g.fill(cx - len, cy, cx + len + 1, cy + 1, color);
        g.fill(cx, cy - len, cx + 1, cy + len + 1, color);
        g.fill(cx, cy, cx + 1, cy + 1, 0xFFFFFFFF);
    }

    private static final Identifier GUI_ICON = NoMoreVisuals.id("textures/gui/gui_icon.png");

    private void guiCard(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hover, float t) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(hover ? "widget/button_highlighted" : "widget/button"), x, y, w, h);
        g.blit(GUI_ICON, x + 6, y + h / 2 - 8, x + 22, y + h / 2 + 8, 0f, 1f, 0f, 1f);
        String text = "GUI — окна мода";
        int tw = font.width(text);
        g.text(font, text, x + w / 2 - tw / 2, y + h / 2 - 4, hover ? 0xFFFFFFA0 : 0xFFFFFFFF, true);
        GuiSettingsScreen.infect(g, x, y, w, h, 8, t);
    }

    private void newsCard(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hover, float t) {
        shadow(g, x, y, w, h, hover);
        g.fill(x, y, x + w, y + h, 0xFFC9C4B4);
        g.fill(x + 3, y + 3, x + w - 3, y + h - 3, hover ? 0xFF16341F : 0xFF102418);

        // The changelog is loaded every frame this tile is drawn, and only the first entry's
        // version and first change are shown.
        java.util.List<ChangelogScreen.Entry> entries = ChangelogScreen.load();
        String head = entries.isEmpty() ? "Что нового" : "Что нового · " + entries.get(0).version();
        g.text(font, head, x + 7, y + 7, 0xFF7CFF9A, false);
        if (!entries.isEmpty() && !entries.get(0).changes().isEmpty()) {
            String line = entries.get(0).changes().get(0);
            // Drops one character at a time until the text plus an ellipsis fits within the tile
            // minus 7 pixels of padding per side, never going below 4 characters; the ellipsis is
            // added even when nothing was cut.
            while (font.width(line + "…") > w - 14 && line.length() > 4) {
                line = line.substring(0, line.length() - 1); // ужать до ширины плитки
            }
            g.text(font, line + "…", x + 7, y + 19, 0xFF3E9A56, false);
        }
        // t·2 truncated alternates between even and odd every half second, so the cursor shows for
        // 0.5 s and hides for 0.5 s.
        if ((int) (t * 2) % 2 == 0) { // тихий мигающий курсор
            g.fill(x + w - 10, y + h - 9, x + w - 5, y + h - 7, 0xFF7CFF9A);
        }
    }

    private void supportCard(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean hover, float t) {
        // лёгкое свечение вокруг
        int glow = Math.round(70f + 60f * (0.5f + 0.5f * Mth.sin(t * 3f)));
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, (glow << 24) | 0xFFC21A);
        shadow(g, x, y, w, h, hover);
        // двухцветная заливка: верхняя и нижняя половины
        g.fill(x, y, x + w, y + h, hover ? 0xFFFF9030 : 0xFFFF7F27);
        // The lower half overdraws the first fill in a slightly darker orange.
        g.fill(x, y + h / 2, x + w, y + h, hover ? 0xFFFF8420 : 0xFFF27018);
        g.outline(x, y, w, h, 0xFFFFC21A);

        // сердечко, что пульсирует
        float beat = 1f + 0.2f * Math.max(0f, Mth.sin(t * 6f));
        g.pose().pushMatrix();
        g.pose().translate(x + 22, y + h / 2f);
        // The glyph is centred on the translated origin, so scaling grows it around its own
        // centre, from 1.8 to 2.16 times normal size.
        g.pose().scale(1.8f * beat, 1.8f * beat);
        g.text(font, "❤", -font.width("❤") / 2, -4, 0xFFE8231E, false);
        g.pose().popMatrix();

        String text = "Поддержите меня!";
        int tw = font.width(text);
        g.text(font, text, x + w / 2 - tw / 2, y + h / 2 - 8, 0xFFFFE34D, true);
        String sub = "DonationAlerts · nmvauthor";
        int sw = font.width(sub);
        g.text(font, sub, x + w / 2 - sw / 2, y + h / 2 + 3, 0xFFFFF0D0, false);
    }
}

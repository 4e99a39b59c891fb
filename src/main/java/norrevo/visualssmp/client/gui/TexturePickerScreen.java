/*
 * Scans the loaded resources for PNG textures, then shows them as a scrollable thumbnail grid
 * filtered by category or by resource pack and by a search string. Picking a cell stores its id
 * through VisualsScreen.setTexture and returns to the parent screen. Everything is laid out in its
 * own logical coordinates, scaled by k, and every incoming mouse event is divided by k to match.
 * Rendering rebuilds the hits list each frame, and mouseClicked tests clicks against that list, so
 * clicks land on what was last drawn. The screen closes outright on the first tick where
 * ClientState.admin is false.
 */
package norrevo.visualssmp.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import norrevo.visualssmp.client.ClientState;
import norrevo.visualssmp.client.render.ImageCache;

/**
 * Визуальный выбор текстуры: сетка изображений из загруженных ресурсов
 * с фильтрами по паку и категории и поиском по имени.
 * Рисуется в собственном интерфейсном масштабе, чтобы на любом
 * разрешении всё помещалось.
 */
public class TexturePickerScreen extends Screen {
    private static final int PANEL = 0xF0101219, CARD = 0xFF181B25, CARD_HOVER = 0xFF20242F;
    private static final int BORDER = 0xFF262B38, TEXT = 0xFFE9ECF5, MUTED = 0xFF8A91A5, FAINT = 0xFF565D6F;
    private static final int ACCENT = 0xFF8B5CF6, ACCENT_SOFT = 0x338B5CF6;

    private enum Filter {
        PACKS("Из паков"), ITEMS("Предметы"), BLOCKS("Блоки"),
        ENTITIES("Сущности"), GUI("Интерфейс"), ALL("Все");
        final String title;
        Filter(String title) { this.title = title; }
    }

    private static final int CELL = 40, THUMB = 32;

    /**
     * search holds the lower-cased full id, built once so filtering needs no per-keystroke
     * conversion.
     */
    private record Entry(Identifier id, String pack, boolean custom, String search) {}
    /**
     * A clickable rectangle in logical coordinates paired with what clicking it does.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    /** Эти поля переживают пересоздание пикера. */
    private static Filter filter = Filter.PACKS;
    /**
     * Static like filter, so the typed search survives closing and reopening the picker.
     */
    private static String query = "";

    private final Screen parent;
    private final List<Entry> all = new ArrayList<>();
    private final List<Entry> shown = new ArrayList<>();
    private final List<Hit> hits = new ArrayList<>();
    private int scroll, scrollMax;
    private float k = 1f;               // коэффициент интерфейсного масштаба
    private int vw, vh;                 // логический размер экрана
    /**
     * Panel rectangle in logical coordinates.
     */
    private int px, py, pw, ph;

    public TexturePickerScreen(Screen parent) {
        super(Component.literal("Текстуры"));
        this.parent = parent;
    }

    @Override public boolean isPauseScreen() { return false; }
    /**
     * Goes to no screen at all, not to the parent, as soon as the flag is false on any tick.
     */
    @Override public void tick() { if (!ClientState.admin) minecraft.setScreenAndShow(null); }

    @Override public void onClose() { minecraft.setScreenAndShow(parent); }

    private void collect() {
        all.clear();
        ImageCache.clearFrames();
        Map<Identifier, Resource> found = minecraft.getResourceManager()
                .listResources("textures", id -> id.getPath().endsWith(".png"));
        for (var e : found.entrySet()) {
            Identifier id = e.getKey();
            String pack = e.getValue().sourcePackId();
            all.add(new Entry(id, pack, isCustomPack(pack), id.toString().toLowerCase(Locale.ROOT)));
        }
        // Comparing !custom puts custom-pack entries first because false sorts before true; ties
        // break alphabetically by id.
        all.sort(Comparator.<Entry, Boolean>comparing(en -> !en.custom()).thenComparing(en -> en.id().toString()));
    }

    /** Кастомный пак — любой источник, кроме ванили, Fabric и загруженных модов. */
    private static boolean isCustomPack(String pack) {
        // A null, "vanilla", "fabric" or "fabric-…" source is never custom; any other id counts
        // unless a loaded mod has that same id.
        if (pack == null || pack.equals("vanilla") || pack.equals("fabric") || pack.startsWith("fabric-")) return false;
        return !FabricLoader.getInstance().isModLoaded(pack);
    }

    private void refilter() {
        shown.clear();
        String q = query.trim().toLowerCase(Locale.ROOT);
        for (Entry e : all) {
            if (!matches(e)) continue;
            if (!q.isEmpty() && !e.search().contains(q)) continue;
            shown.add(e);
        }
        // Each refilter returns to the top, including filter clicks and every search keystroke.
        scroll = 0;
    }

    private static boolean matches(Entry e) {
        String path = e.id().getPath();
        return switch (filter) {
            // Only the pack filter looks at where a texture came from; the others test the path
            // prefix whatever pack supplied it.
            case PACKS -> e.custom();
            case ITEMS -> path.startsWith("textures/item/");
            case BLOCKS -> path.startsWith("textures/block/");
            case ENTITIES -> path.startsWith("textures/entity/");
            case GUI -> path.startsWith("textures/gui/");
            case ALL -> true;
        };
    }

    /** Интерфейсный масштаб: целый масштаб не больше гуи-масштаба, при котором панель 700×430 помещается в окно. */
    private void computeScale() {
        int guiScale = Math.max(1, minecraft.getWindow().getGuiScale());
        // How many whole times the 700×430 panel fits into the window in pixels, e.g. 1920×1080
        // gives min(2.74, 2.51) → 2.
        int fit = (int) Math.floor(Math.min(minecraft.getWindow().getWidth() / 700.0, minecraft.getWindow().getHeight() / 430.0));
        int scale = Math.max(1, Math.min(guiScale, fit));
        // With gui scale 4 and fit 2, scale is 2 and k = 0.5, so a 480×270 GUI screen becomes a
        // 960×540 logical one.
        k = (float) scale / guiScale;
        vw = Math.round(width / k);
        vh = Math.round(height / k);
    }

    @Override
    protected void init() {
        // Resources are scanned only once per picker; a resize reruns init but reuses the list.
        if (all.isEmpty()) collect();
        computeScale();
        // Panel is at most 680×410 and keeps a 10-unit margin on each side of the logical screen.
        pw = Math.min(680, vw - 20);
        ph = Math.min(410, vh - 20);
        px = (vw - pw) / 2;
        py = (vh - ph) / 2;

        EditBox search = new EditBox(font, px + pw - 190, py + 9, 160, 14, Component.empty());
        search.setMaxLength(128);
        search.setValue(query);
        search.setHint(Component.literal("поиск: totem, shard…"));
        // Writes the static query so the text persists beyond this instance.
        search.setResponder(v -> { query = v; refilter(); });
        addRenderableWidget(search);
        setInitialFocus(search);
        refilter();
    }

    private int gridX() { return px + 10; }
    private int gridY() { return py + 54; }
    private int gridW() { return pw - 20; }
    /**
     * Leaves 54 units above for the title and filter row and 30 below for the footer.
     */
    private int gridH() { return ph - 54 - 30; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int realMouseX, int realMouseY, float partialTick) {
        // Mouse converted into the same logical coordinates everything below is drawn in.
        int mx = Math.round(realMouseX / k), my = Math.round(realMouseY / k);
        g.pose().pushMatrix();
        g.pose().scale(k, k);
        // Hit areas are recreated every frame, so filters, cells and buttons are clickable only
        // where they were last drawn.
        hits.clear();
        g.fill(px, py, px + pw, py + ph, PANEL);
        g.outline(px, py, pw, ph, BORDER);

        // Заголовок
        g.text(font, "Текстуры", px + 12, py + 12, TEXT, false);
        g.text(font, shown.size() + " из " + all.size(), px + 12 + font.width("Текстуры  "), py + 12, FAINT, false);
        button(g, mx, my, px + pw - 26, py + 8, 18, 16, "✕", this::onClose);

        // Фильтры
        int fx = px + 10;
        for (Filter f : Filter.values()) {
            int w = font.width(f.title) + 12;
            boolean active = f == filter, hovered = in(mx, my, fx, py + 30, w, 15);
            g.fill(fx, py + 30, fx + w, py + 45, active ? ACCENT_SOFT : (hovered ? CARD_HOVER : CARD));
            g.outline(fx, py + 30, w, 15, active ? ACCENT : BORDER);
            g.text(font, f.title, fx + 6, py + 34, active ? TEXT : MUTED, false);
            hits.add(new Hit(fx, py + 30, w, 15, () -> { filter = f; refilter(); }));
            fx += w + 4;
        }

        // Сетка
        int gx = gridX(), gy = gridY(), gw = gridW(), gh = gridH();
        g.fill(gx, gy, gx + gw, gy + gh, 0x40000000);
        g.outline(gx, gy, gw, gh, BORDER);
        int cols = Math.max(1, (gw - 8) / CELL);
        int rows = (shown.size() + cols - 1) / cols;
        // Content height is rows×CELL plus 8 of padding, e.g. 100 entries at 15 columns are 7 rows
        // = 288, which fits a grid of 326 so scrollMax is 0.
        scrollMax = Math.max(0, rows * CELL + 8 - gh);
        // Pulls the offset back when the filtered list shrinks below it.
        scroll = Math.min(scroll, scrollMax);

        Entry hovered = null;
        g.enableScissor(gx + 1, gy + 1, gx + gw - 1, gy + gh - 1);
        // Starts at the first row still partly visible, allowing for the 4-unit top padding, e.g.
        // scroll 100 gives (96)/40 = row 2, index 2×cols.
        int first = Math.max(0, (scroll - 4) / CELL) * cols;
        for (int i = first; i < shown.size(); i++) {
            int col = i % cols, row = i / cols;
            int cx = gx + 4 + col * CELL, cy = gy + 4 + row * CELL - scroll;
            if (cy > gy + gh) break;
            Entry e = shown.get(i);
            boolean selected = e.id().toString().equals(VisualsScreen.texture());
            // The second test keeps cells clipped away by the scissor from reacting to the mouse.
            boolean over = in(mx, my, cx, cy, CELL - 2, CELL - 2) && in(mx, my, gx, gy, gw, gh);
            g.fill(cx, cy, cx + CELL - 2, cy + CELL - 2, selected ? ACCENT_SOFT : (over ? CARD_HOVER : CARD));
            if (selected || over) g.outline(cx, cy, CELL - 2, CELL - 2, selected ? ACCENT : 0xFF3A4152);

            int frames = ImageCache.frames(e.id());
            int tx = cx + (CELL - 2 - THUMB) / 2, ty = cy + (CELL - 2 - THUMB) / 2;
            // Samples a 1×1 region of a texture treated as 1 wide and frames tall, so only the top
            // 1/frames of the image is scaled into the 32×32 thumbnail.
            g.blit(RenderPipelines.GUI_TEXTURED, e.id(), tx, ty, 0f, 0f, THUMB, THUMB, 1, 1, 1, frames, 0xFFFFFFFF);
            if (over) {
                hovered = e;
                // hits — в логических координатах; mouseClicked переводит клик в них же
                int top = Math.max(cy, gy);
                // A hit exists only for the hovered cell and is clipped to the grid's visible
                // vertical range.
                hits.add(new Hit(cx, top, CELL - 2, Math.min(cy + CELL - 2, gy + gh) - top, () -> pick(e)));
            }
        }
        g.disableScissor();

        if (shown.isEmpty()) {
            g.text(font, filter == Filter.PACKS
                            ? "Нет текстур из ресурспаков — серверный пак ещё не загружен?"
                            : "Ничего не найдено", gx + 10, gy + 10, FAINT, false);
        }

        // Подвал: текстура под курсором или текущая + Назад
        int sy = py + ph - 20;
        if (hovered != null) {
            String info = hovered.id() + "   ·   " + hovered.pack();
            // Truncated to leave 120 units on the right for the Back button.
            g.text(font, fit(info, pw - 120), px + 12, sy + 5, TEXT, false);
        } else {
            g.text(font, fit("Текущая: " + VisualsScreen.texture(), pw - 120), px + 12, sy + 5, MUTED, false);
        }
        button(g, mx, my, px + pw - 90, sy, 80, 16, "Назад", this::onClose);

        // Widgets such as the search box are drawn in the same scaled pose with the logical mouse
        // position.
        super.extractRenderState(g, mx, my, partialTick);
        g.pose().popMatrix();
    }

    private void button(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int h, String label, Runnable action) {
        boolean hovered = in(mx, my, x, y, w, h);
        g.fill(x, y, x + w, y + h, hovered ? CARD_HOVER : CARD);
        g.outline(x, y, w, h, BORDER);
        g.centeredText(font, label, x + w / 2, y + (h - 8) / 2, TEXT);
        hits.add(new Hit(x, y, w, h, action));
    }

    private void pick(Entry e) {
        VisualsScreen.setTexture(e.id().toString());
        onClose();
    }

    private MouseButtonEvent scaled(MouseButtonEvent e) {
        // Keeps the button info and maps the position into logical coordinates.
        return new MouseButtonEvent(e.x() / k, e.y() / k, e.buttonInfo());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        MouseButtonEvent e = scaled(event);
        if (e.button() == 0)
            for (int i = hits.size() - 1; i >= 0; i--) {
                Hit h = hits.get(i);
                if (h.contains(e.x(), e.y())) { h.action().run(); return true; }
            }
        // Unmatched clicks go to the widgets already scaled, which keeps the search box's hit
        // testing consistent.
        return super.mouseClicked(e, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return super.mouseReleased(scaled(event));
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Drag deltas are divided by k like the position.
        return super.mouseDragged(scaled(event), dx / k, dy / k);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        super.mouseMoved(mouseX / k, mouseY / k);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amountX, double amountY) {
        // One wheel notch scrolls exactly one cell height, clamped to the last frame's scrollMax.
        scroll = Math.max(0, Math.min(scrollMax, scroll - (int) Math.round(amountY * CELL)));
        return true;
    }

    private String fit(String text, int width) {
        if (font.width(text) <= width) return text;
        // Cuts the text short enough that the appended ellipsis still fits within width.
        return font.plainSubstrByWidth(text, Math.max(0, width - font.width("…"))) + "…";
    }

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}

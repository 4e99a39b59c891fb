/*
 * Lists every sound the client's sound manager has registered, split into a "minecraft" namespace
 * tab and a tab for all other namespaces, and narrowed by a search box. Clicking a row sets the
 * selection, a double click or the preview button plays it at the chosen volume, and the choose
 * and no-sound buttons hand an id and volume to the callback before returning to the parent. The
 * fields selected, custom and scroll are shared between the widget callbacks, the mouse handlers
 * and rendering. Switching tabs rebuilds all widgets through init, which carries the typed query
 * over.
 */
package norrevo.visualssmp.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** Пикер звука: список из реально зарегистрированных SoundEvent'ов + превью. */
public class SoundPickerScreen extends Screen {
    private static final int PANEL = 0xF0101219, CARD = 0xFF181B25, CARD_HOVER = 0xFF20242F;
    private static final int BORDER = 0xFF262B38, TEXT = 0xFFE9ECF5, MUTED = 0xFF8A91A5, ACCENT = 0xFF3DE0FF;
    private static final int ROW = 13;

    private final Screen parent;
    private final BiConsumer<String, Float> done;
    /**
     * An empty string means "no sound"; it is rendered as such and makes preview do nothing.
     */
    private String selected;
    private float volume;
    private boolean custom;
    private EditBox search;
    private final List<Identifier> all = new ArrayList<>(), shown = new ArrayList<>();
    private int scroll;
    private SoundInstance playing;
    private int lx, ly, lw, lh;

    public SoundPickerScreen(Screen parent, String current, float volume, BiConsumer<String, Float> done) {
        super(Component.literal("Звук звезды"));
        this.parent = parent;
        this.done = done;
        this.selected = current == null ? "" : current;
        this.volume = volume;
        // Opens on the custom tab when the current id is outside the vanilla namespace, e.g.
        // "mymod:ding" gives true, while "minecraft:block.note_block.bell" or "" gives false.
        this.custom = !selected.isEmpty() && !selected.startsWith("minecraft:");
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    protected void init() {
        all.clear();
        all.addAll(minecraft.getSoundManager().getAvailableSounds());
        // Sorting by the full "namespace:path" string keeps each namespace's sounds together in
        // alphabetical order.
        all.sort((a, b) -> a.toString().compareTo(b.toString()));

        int pw = Math.min(360, width - 20), x = (width - pw) / 2;
        int y = 18;
        // init runs again on every rebuild and replaces the EditBox, so the old box's text is read
        // first and restored below.
        String query = search == null ? "" : search.getValue();
        search = new EditBox(font, x + 8, y + 22, pw - 16, 16, Component.literal("Поиск"));
        search.setHint(Component.literal("Поиск звука…"));
        search.setValue(query);
        // Any edit resets scrolling to the top, because the old offset may exceed the new, shorter
        // list.
        search.setResponder(s -> { scroll = 0; filter(); });
        addRenderableWidget(search);

        // The §b formatting code colours the label of the active tab; each tab's action flips
        // custom and rebuilds so both labels and the list follow.
        addRenderableWidget(Button.builder(Component.literal(custom ? "Оригинальные" : "§bОригинальные"),
                b -> { custom = false; scroll = 0; rebuildWidgets(); }).bounds(x + 8, y + 42, pw / 2 - 10, 16).build());
        addRenderableWidget(Button.builder(Component.literal(custom ? "§bКастомные" : "Кастомные"),
                b -> { custom = true; scroll = 0; rebuildWidgets(); }).bounds(x + pw / 2 + 2, y + 42, pw / 2 - 10, 16).build());

        lx = x + 8;
        ly = y + 62;
        lw = pw - 16;
        // The list takes the remaining height but at least 52; the 58 reserved below holds the
        // slider row (ly+lh+6) and the action row 22 below it.
        lh = Math.max(52, height - ly - 58);

        int by = ly + lh + 6;
        addRenderableWidget(new AbstractSliderButton(x + 8, by, pw / 2 - 10, 18,
                Component.empty(), volume) {
            { updateMessage(); }
            @Override protected void updateMessage() { setMessage(Component.literal("Громкость: " + Math.round(value * 100) + "%")); }
            // The slider only stores the value; it takes effect in preview and in the callbacks of
            // the action buttons.
            @Override protected void applyValue() { volume = (float) value; }
        });
        addRenderableWidget(Button.builder(Component.literal("▶ Послушать"), b -> preview())
                .bounds(x + pw / 2 + 2, by, pw / 2 - 10, 18).build());
        int bw = (pw - 32) / 3;
        // Passes selected as is, so confirming with nothing chosen reports "" just like the
        // no-sound button.
        addRenderableWidget(Button.builder(Component.literal("Выбрать"), b -> { done.accept(selected, volume); onClose(); })
                .bounds(x + 8, by + 22, bw, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Без звука"), b -> { done.accept("", volume); onClose(); })
                .bounds(x + 16 + bw, by + 22, bw, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Отмена"), b -> onClose())
                .bounds(x + 24 + 2 * bw, by + 22, bw, 18).build());
        filter();
    }

    private void filter() {
        shown.clear();
        String q = search == null ? "" : search.getValue().toLowerCase(Locale.ROOT).trim();
        for (Identifier id : all) {
            boolean vanilla = id.getNamespace().equals("minecraft");
            // On the original tab this drops every non-vanilla id, and on the custom tab every
            // vanilla one.
            if (vanilla == custom) continue;
            if (!q.isEmpty() && !id.toString().contains(q)) continue;
            shown.add(id);
        }
    }

    private void preview() {
        if (selected.isEmpty()) return;
        // Stops the previous preview so repeated clicks don't stack overlapping sounds.
        if (playing != null) minecraft.getSoundManager().stop(playing);
        Identifier id = Identifier.tryParse(selected);
        // A stored id that doesn't parse is silently not played.
        if (id == null) return;
        // Volume is floored at 0.01, so a 0% slider still produces an audible-attempt preview
        // rather than a zero-volume instance.
        playing = SimpleSoundInstance.forUI(SoundEvent.createVariableRangeEvent(id), 1.0f, Math.max(0.01f, volume));
        minecraft.getSoundManager().play(playing);
    }

    @Override public void onClose() {
        if (playing != null) minecraft.getSoundManager().stop(playing);
        minecraft.setScreenAndShow(parent);
    }

    /**
     * One row of the list height is held back for the count line, e.g. lh=130 gives 130/13-1 = 9
     * rows; never fewer than 1.
     */
    private int rows() { return Math.max(1, lh / ROW - 1); }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontal, double vertical) {
        int max = Math.max(0, shown.size() - rows());
        // Each wheel notch moves three rows, clamped to 0..size-rows; with 50 sounds and 9 rows
        // the offset stays within 0..41.
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(vertical) * 3));
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDouble) {
        if (event.button() == 0 && event.x() >= lx && event.x() < lx + lw && event.y() >= ly && event.y() < ly + rows() * ROW) {
            // The row under the cursor plus the scroll offset, e.g. y = ly+27 with scroll 5 gives
            // index 5+2 = 7.
            int i = scroll + (int) ((event.y() - ly) / ROW);
            if (i >= 0 && i < shown.size()) {
                selected = shown.get(i).toString();
                if (isDouble) preview();
                return true;
            }
        }
        return super.mouseClicked(event, isDouble);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int pw = Math.min(360, width - 20), x = (width - pw) / 2;
        g.fill(x, 14, x + pw, height - 6, PANEL);
        g.outline(x, 14, pw, height - 20, BORDER);
        g.text(font, "Звук звезды", x + 8, 22, ACCENT, false);
        String sel = selected.isEmpty() ? "без звука" : selected;
        g.text(font, sel, x + pw - 8 - font.width(sel), 22, MUTED, false);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        int rows = rows();
        for (int r = 0; r < rows; r++) {
            int i = scroll + r;
            if (i >= shown.size()) break;
            Identifier id = shown.get(i);
            int ry = ly + r * ROW;
            boolean hover = mouseX >= lx && mouseX < lx + lw && mouseY >= ry && mouseY < ry + ROW;
            // The highlight compares full ids, so a vanilla and a custom sound with the same path
            // are never confused.
            boolean on = id.toString().equals(selected);
            g.fill(lx, ry, lx + lw, ry + ROW - 1, on ? 0x553DE0FF : (hover ? CARD_HOVER : CARD));
            // The vanilla tab shows only the path since its namespace is always minecraft; the
            // custom tab needs the namespace to tell mods apart.
            g.text(font, custom ? id.toString() : id.getPath(), lx + 4, ry + 2, on ? 0xFFFFFFFF : TEXT, false);
        }
        if (shown.isEmpty()) g.text(font, "Ничего не нашлось", lx + 4, ly + 4, MUTED, false);
        String count = shown.size() + " звуков · двойной клик — послушать";
        // Drawn in the row that rows() reserves directly under the last visible row.
        g.text(font, count, lx, ly + rows * ROW + 2, MUTED, false);
    }
}

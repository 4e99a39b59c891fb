/*
 * Shows the text stored in the held paper's lore, either as paged read-only lines or in a
 * multi-line edit box, over a ruled sheet that slides up when opened. openFromHand gathers the
 * lines and builds the screen, and init sizes the sheet and picks widgets by mode. In read mode,
 * extractRenderState re-wraps the lines to the sheet width every frame and shows one page. In edit
 * mode, send splits the box text into chunks of at most 60 characters and passes them to ClientNet
 * as a paper_write message, except for the preview built by sample, which only closes.
 */
package norrevo.visualssmp.client.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;

import norrevo.visualssmp.client.net.ClientNet;

/**
 * Чтение и запись текста на бумаге: линованный лист с тенью, выезжающий
 * при открытии. Длинные строки переносятся по ширине листа. Текст берётся
 * из Lore бумаги в руке.
 */
public class PaperScreen extends Screen {
    /** CustomModelData бумаги с текстом. */
    public static final int TEXT_MODEL = 5010;
    /**
     * A read page holds 14 wrapped lines spaced 9 pixels apart, giving 126 pixels of text.
     */
    private static final int LINES_PER_PAGE = 14;
    private static final int MAX_CHARS = 60;

    private static final int PAPER = 0xFFF6F3EA;
    private static final int PAPER_EDGE = 0xFFE4DFD2;
    private static final int RULE = 0xFFC9D8E6;
    private static final int MARGIN = 0xFFE6A6A6;
    private static final int INK = 0xFF2B2A33;

    private final Screen parent;
    private final boolean edit;
    private final List<Component> lines;
    /**
     * Lore lines joined with newlines to prefill the edit box; lines "a", "" and "b" become a,
     * blank, b on three rows.
     */
    private final String initial;
    private final boolean sample; // образец в настройках — сохранять нельзя
    private MultiLineEditBox box;
    /**
     * Zero-based page index in read mode, kept between 0 and pages() − 1 by the arrow buttons.
     */
    private int page;

    private final long openedAt = System.nanoTime();
    /**
     * Sheet position and size, set by init and used for widget placement, wrap width and drawing.
     */
    private int px, py, pw, ph;

    private PaperScreen(Screen parent, boolean edit, List<Component> lines, boolean sample) {
        super(Component.literal("Бумага"));
        this.parent = parent;
        this.edit = edit;
        this.lines = lines;
        this.sample = sample;
        StringBuilder b = new StringBuilder();
        for (Component c : lines) {
            if (!b.isEmpty()) b.append('\n');
            b.append(c.getString());
        }
        this.initial = b.toString();
    }

    /** Образец листа для превью из настроек. */
    public static PaperScreen sample(Screen parent) {
        List<Component> lines = new ArrayList<>();
        for (String s : new String[]{"Это обычный лист бумаги.", "",
                "ПКМ в воздух бумагой с текстом —",
                "прочитать, Shift + ПКМ — написать.", "",
                "Текст ложится на бумагу, его видят все,",
                "кто её возьмёт в руки."}) {
            lines.add(Component.literal(s));
        }
        // Opened read-only with the sample flag set, so it never sends anything.
        return new PaperScreen(parent, false, lines, true);
    }

    /** Обычная бумага или бумага с текстом. */
    public static boolean isPaper(ItemStack stack) {
        // Paper qualifies only when its model value reads as 0 (no value) or equals TEXT_MODEL
        // exactly.
        return stack.is(Items.PAPER)
                && (model(stack) == 0 || model(stack) == TEXT_MODEL);
    }

    public static int model(ItemStack stack) {
        // Only the first float is read and rounded, so 5010.0 or 5009.6 both give 5010; a missing
        // component or missing first float gives 0.
        CustomModelData cmd = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        Float f = cmd == null ? null : cmd.getFloat(0);
        return f == null ? 0 : Math.round(f);
    }

    /** Читаем текст из ванильного Lore бумаги и открываем экран. */
    public static void openFromHand(boolean edit) {
        Minecraft minecraft = Minecraft.getInstance();
        // Only the main hand is checked, and nothing opens without a player or when the held item
        // fails isPaper.
        if (minecraft.player == null) return;
        ItemStack stack = minecraft.player.getMainHandItem();
        if (!isPaper(stack)) return;
        List<Component> lines = new ArrayList<>();
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) lines.addAll(lore.lines());
        // Trailing blank lore lines are dropped, so the reader shows no empty tail and the edit
        // box starts without extra newlines.
        while (!lines.isEmpty() && lines.get(lines.size() - 1).getString().isBlank()) {
            lines.remove(lines.size() - 1);
        }
        // No parent is passed, so closing hands null to setScreenAndShow.
        minecraft.setScreenAndShow(new PaperScreen(null, edit, lines, false));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // The sheet is capped at 240×220, centred and shifted 10 pixels up but never above y 8;
        // the buttons go 6 pixels below its bottom.
        pw = Math.min(240, width - 40);
        ph = Math.min(220, height - 50);
        px = (width - pw) / 2;
        py = Math.max(8, (height - ph) / 2 - 10);
        int by = py + ph + 6;
        if (edit) {
            // The box starts 22 pixels in, just right of the margin line at x + 18, and draws no
            // background, so the ruled sheet shows through.
            box = MultiLineEditBox.builder()
                    .setX(px + 22).setY(py + 14)
                    .setShowBackground(false).setShowDecorations(false)
                    .setTextColor(INK).setTextShadow(false).setCursorColor(INK)
                    .setPlaceholder(Component.literal("Пиши здесь…"))
                    .build(font, pw - 32, ph - 26, Component.literal("Текст"));
            box.setCharacterLimit(2400);
            box.setValue(initial);
            addRenderableWidget(box);
            setInitialFocus(box);
            addRenderableWidget(Button.builder(Component.literal("Готово"),
                            b -> send()).bounds(width / 2 - 102, by, 100, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Отмена"),
                            b -> onClose()).bounds(width / 2 + 2, by, 100, 20).build());
        } else {
            addRenderableWidget(Button.builder(Component.literal("◀"),
                            b -> page = Math.max(0, page - 1))
                    .bounds(width / 2 - 102, by, 20, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Закрыть"),
                            b -> onClose()).bounds(width / 2 - 78, by, 156, 20).build());
            addRenderableWidget(Button.builder(Component.literal("▶"),
                            b -> page = Math.min(pages() - 1, page + 1))
                    .bounds(width / 2 + 82, by, 20, 20).build());
        }
    }

    private List<FormattedCharSequence> wrapped() {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (Component c : lines) {
            // Every call re-wraps each line to the sheet width minus 34, and getString drops any
            // lore styling; when split returns nothing for a blank line, EMPTY keeps it as a gap.
            List<FormattedCharSequence> w = font.split(Component.literal(c.getString()), pw - 34);
            if (w.isEmpty()) out.add(FormattedCharSequence.EMPTY);
            else out.addAll(w);
        }
        return out;
    }

    private int pages() {
        // Ceiling division with a floor of one page: 30 wrapped lines give (30 + 13) / 14 = 3
        // pages, and no lines still give 1.
        return Math.max(1, (wrapped().size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
    }

    private void send() {
        if (!sample) {
            JsonObject o = ClientNet.message("paper_write");
            JsonArray arr = new JsonArray();
            // The −1 limit keeps trailing empty strings, so blank lines at the end of the box are
            // sent too.
            for (String line : box.getValue().split("\n", -1)) {
                // строки длиннее MAX_CHARS режем по последнему пробелу,
                // чтобы не рвать слова
                while (line.length() > MAX_CHARS) {
                    // Cuts at the last space at index 60 or earlier, or hard at 60 when none
                    // exists past index 0; a 70-character line whose last such space is at 55
                    // sends 55 characters, then the 14 after that space. cut is always positive,
                    // so the loop ends.
                    int cut = line.lastIndexOf(' ', MAX_CHARS);
                    cut = cut <= 0 ? MAX_CHARS : cut;
                    arr.add(line.substring(0, cut));
                    line = line.substring(cut).stripLeading();
                }
                arr.add(line);
            }
            o.add("lines", arr);
            ClientNet.send(o);
        }
        // Closes in every case, so both the sample and a sent text return to the parent.
        onClose();
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The slide-in lasts 0.25 seconds; halfway through, ease = 0.75 and the sheet sits 3
        // pixels below its resting place.
        float t = Mth.clamp((System.nanoTime() - openedAt) / 250_000_000f, 0f, 1f);
        float ease = 1f - (1f - t) * (1f - t); // easeOutQuad
        int lift = Math.round((1f - ease) * 12);

        int x = px, y = py + lift;
        g.fill(x + 4, y + 5, x + pw + 4, y + ph + 5, 0x40000000); // тень
        g.fill(x, y, x + pw, y + ph, PAPER);
        g.fill(x, y + ph - 3, x + pw, y + ph, PAPER_EDGE); // загиб
        // Rules are drawn every 9 pixels from 22 pixels down, matching the text line spacing, and
        // stop 6 pixels above the bottom.
        for (int ly = y + 22; ly < y + ph - 6; ly += 9) {
            g.fill(x + 6, ly, x + pw - 6, ly + 1, RULE);   // тетрадные линейки
        }
        g.fill(x + 18, y + 4, x + 19, y + ph - 4, MARGIN); // поле

        // Widgets are drawn after the sheet so the edit box and buttons sit on it; the read-mode
        // text follows afterwards.
        super.extractRenderState(g, mouseX, mouseY, partialTick); // виджеты

        if (!edit) {
            List<FormattedCharSequence> w = wrapped();
            // Shows up to 14 lines starting at page·14, clipped at the end of the wrapped list.
            int from = page * LINES_PER_PAGE;
            for (int i = from; i < Math.min(w.size(), from + LINES_PER_PAGE); i++) {
                g.text(font, w.get(i), x + 22, y + 14 + (i - from) * 9, INK, false);
            }
            if (w.isEmpty()) {
                g.text(font, "Бумага пустая", x + 22, y + 14, 0xFF9A96A0, false);
            }
            // The page counter is right-aligned 8 pixels in from the sheet's right edge.
            String p = (page + 1) + " / " + pages();
            g.text(font, p, x + pw - 8 - font.width(p), y + ph - 12, 0xFF9A96A0, false);
        }
    }
}

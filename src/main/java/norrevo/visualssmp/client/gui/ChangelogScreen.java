/*
 * Shows the newest changelog entry as text typed out on a green tube screen inside a box that
 * turns toward the cursor, lists older versions below it, and opens the screen given to the
 * constructor when closed. load reads the bundled JSON once per screen instance, while pending and
 * markSeen compare the current version with the one stored in the config and store it there. init
 * marks the version seen as soon as the screen is laid out. Each frame extractRenderState advances
 * the smoothed rotation, draws the case through face and the text through content, and records
 * where the new-version notice was drawn so mouseClicked can hit-test it.
 */
package norrevo.visualssmp.client.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2f;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.config.ModConfig;
import norrevo.visualssmp.client.update.ModUpdate;

/**
 * "Что нового" — список изменений мода на экране-кинескопе в корпусе,
 * который поворачивается вслед за курсором.
 */
public class ChangelogScreen extends Screen {
    /**
     * One changelog record; title is empty when the JSON omits it, and changes keeps the file's
     * order.
     */
    public record Entry(String version, String title, List<String> changes) {}

    /**
     * Screen opened by onClose, so closing moves forward to it rather than back.
     */
    private final Screen next;
    private final List<Entry> entries;
    /**
     * Start time in nanoseconds; the appear animation and the typing are both measured from it.
     */
    private final long openedAt;
    /** Сглаженный поворот коробки. */
    private float yaw;
    /**
     * Smoothed tilt, eased toward the cursor the same way as yaw.
     */
    private float pitch;
    /**
     * Horizontal span and baseline of the new-version notice from the last frame; mouseClicked
     * reads them, and until the notice is drawn they stay zero, so the span is empty and no click
     * matches.
     */
    private int newerX0, newerX1, newerY;

    public ChangelogScreen(Screen next) {
        super(Component.literal("Что нового"));
        this.next = next;
        this.entries = load();
        this.openedAt = System.nanoTime();
    }

    /** Разобрать changelog.json из ресурсов мода: массив записей, новейшие сверху. */
    public static List<Entry> load() {
        List<Entry> out = new ArrayList<>();
        // A missing resource yields an empty list, which content shows as the empty-list message.
        try (InputStream in = ChangelogScreen.class.getResourceAsStream("/assets/no-more-visuals/changelog.json")) {
            if (in == null) return out;
            JsonArray arr = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            // Entries keep file order; content treats index 0 as the current release.
            for (JsonElement e : arr) {
                JsonObject o = e.getAsJsonObject();
                List<String> changes = new ArrayList<>();
                // "changes" is required: without it the lookup fails and parsing stops, keeping
                // only the entries read before it.
                for (JsonElement c : o.getAsJsonArray("changes")) changes.add(c.getAsString());
                out.add(new Entry(o.get("version").getAsString(),
                        o.has("title") ? o.get("title").getAsString() : "", changes));
            }
        } catch (Exception e) {
            // Any parse error is logged and the entries collected so far are returned, so the
            // screen still opens.
            NoMoreVisuals.LOGGER.warn("Не прочитать changelog.json: {}", e.toString());
        }
        return out;
    }

    /** Пора ли показать: текущая версия отличается от последней показанной. */
    public static boolean pending() {
        return !ModUpdate.current().equals(ModConfig.seenChangelog);
    }

    /** Запомнить текущую версию как показанную. */
    public static void markSeen() {
        ModConfig.seenChangelog = ModUpdate.current();
        ModConfig.save();
    }

    @Override
    protected void init() {
        // Marking on layout means the changelog is no longer pending even if the player leaves at
        // once; init also runs again on resize, which saves the same version again.
        markSeen();
        addRenderableWidget(Button.builder(Component.literal("Дальше"), b -> onClose())
                .bounds(width / 2 - 60, height - 28, 120, 20).build());
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(next);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The hit box runs from 2 px above the notice baseline to 10 px below it, about one text
        // line, and counts only while a newer version is known.
        if (event.button() == 0 && ModUpdate.newer() != null
                && event.y() >= newerY - 2 && event.y() < newerY + 10
                && event.x() >= newerX0 && event.x() < newerX1) {
            // The link opens through the confirmation screen, with this screen as its parent.
            ConfirmLinkScreen.confirmLinkNow(this,
                    "https://www.curseforge.com/minecraft/mc-mods/no-more-visuals/files/all?page=1&pageSize=20&showAlphaFiles=hide",
                    true);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private static final int CASE = 0xFF_C9_C4_B4;      // корпус
    private static final int CASE_DARK = 0xFF_8E_88_76; // тень: низ / сторона
    private static final int CASE_TOP = 0xFF_DA_D5_C6;  // свет сверху
    private static final int CASE_EDGE = 0xFF_6E_68_58; // контур вокруг экрана
    private static final int SCREEN = 0xFF_0B_14_0E;
    private static final int PHOSPHOR = 0xFF_7C_FF_9A;  // зелёный «кинескоп»
    private static final int PHOSPHOR_DIM = 0xFF_3E_9A_56;
    /** Цвет надписи о новой версии. */
    public static final int ORANGE = 0xFF_FF_8A_1E;

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Seconds since opening; appear reaches 1 after 0.7 s and ease is a cubic ease-out of it,
        // e.g. at 0.35 s appear 0.5 gives ease 0.875.
        float t = (System.nanoTime() - openedAt) / 1_000_000_000f;
        float appear = Mth.clamp(t / 0.7f, 0f, 1f);
        float ease = 1f - (1f - appear) * (1f - appear) * (1f - appear);

        // Курсор ведёт коробку: -1..1 по осям экрана → рыскание/тангаж.
        float wantYaw = Mth.clamp((mouseX - width / 2f) / (width / 2f), -1f, 1f) * 0.45f;
        // The tilt range is 0.15, a third of the 0.45 yaw range, so vertical mouse motion tilts
        // the box less.
        float wantPitch = Mth.clamp((mouseY - height / 2f) / (height / 2f), -1f, 1f) * 0.15f;
        // Пока коробка появляется, к повороту добавляется сдвиг, сходящий на ноль.
        yaw += (wantYaw + (1f - ease) * 1.2f - yaw) * 0.15f;
        // Each frame closes 15% of the remaining gap, so the smoothing is per frame rather than
        // per second; at open the extra 1.2 on yaw swings the box in from the side and fades out
        // as ease reaches 1.
        pitch += (wantPitch - pitch) * 0.15f;

        // The screen area is capped at 320 by 190 and shrinks with the window, keeping 70 px of
        // horizontal and 100 px of vertical margin.
        int w = Math.min(320, width - 70);
        int h = Math.min(190, height - 100);
        float cx = width / 2f;
        // The centre sits in the area above the bottom 40 px, which holds the button and the
        // notice, and starts 40 px lower, rising as ease reaches 1.
        float cy = (height - 40) / 2f + (1f - ease) * 40f + 6f;
        // Глубина корпуса и смещение задних граней по повороту.
        float depth = h * 0.32f;
        // Offset of the back edges: with h 190, depth is 60.8, so at yaw 0.45 ox ≈ 60.8 × 0.435 ×
        // 1.4 ≈ 37, and at pitch 0 oy ≈ −25.5, pushing the back up and to the right.
        float ox = depth * Mth.sin(yaw) * 1.4f;
        float oy = -depth * (0.42f - pitch);

        int bezel = 12; // рамка корпуса вокруг экрана
        graphics.pose().pushMatrix();
        // Shifting by half the offset centres the front face together with its visible depth; the
        // box then scales from 0.6 to 1 as it appears.
        graphics.pose().translate(cx - ox / 2f, cy - oy / 2f);
        graphics.pose().scale(0.6f + 0.4f * ease, 0.6f + 0.4f * ease);
        float x0 = -w / 2f - bezel, x1 = w / 2f + bezel;
        float y0 = -h / 2f - bezel, y1 = h / 2f + bezel;

        // Боковая грань — с той стороны, куда повёрнута коробка; затем верхняя.
        float sx = ox >= 0 ? x1 : x0;
        // Side and top are drawn before the front face so the front covers their seams.
        face(graphics, sx, y0, 0, y1 - y0, ox, oy, CASE_DARK);
        face(graphics, x0, y0, x1 - x0, 0, ox, oy, CASE_TOP);

        // Лицевая сторона корпуса; низ — в тени, верх — со светлой кромкой.
        graphics.fill(Math.round(x0), Math.round(y0), Math.round(x1), Math.round(y1), CASE);
        graphics.fill(Math.round(x0), Math.round(y1) - 2, Math.round(x1), Math.round(y1), CASE_DARK);
        graphics.fill(Math.round(x0), Math.round(y0), Math.round(x1), Math.round(y0) + 1, CASE_TOP);

        // Контур и тёмный экран со скан-линиями.
        graphics.fill(-w / 2 - 2, -h / 2 - 2, w / 2 + 2, h / 2 + 2, CASE_EDGE);
        graphics.fill(-w / 2, -h / 2, w / 2, h / 2, SCREEN);
        // Every other row gets a faint translucent dark stripe as a scan line.
        for (int y = -h / 2; y < h / 2; y += 2) graphics.fill(-w / 2, y, w / 2, y + 1, 0x14000000);

        // The text area is inset 8 px left and 7 px top inside the same scaled pose, so it grows
        // with the box.
        content(graphics, -w / 2 + 8, -h / 2 + 7, w - 16, h - 12, t);
        graphics.pose().popMatrix();

        // Widgets such as the continue button are drawn after the pop, outside the box's scaling.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Под корпусом — ссылка на новую версию на CurseForge.
        String newer = ModUpdate.newer();
        if (newer != null) {
            String text = "Есть новая версия: " + newer + " — CurseForge";
            int tw = font.width(text);
            // The centred bounds are stored for mouseClicked; newerY puts the notice 40 px above
            // the bottom, above the button at height − 28.
            newerX0 = width / 2 - tw / 2;
            newerX1 = newerX0 + tw;
            newerY = height - 40;
            graphics.text(font, text, newerX0, newerY, ORANGE, true);
        }
    }

    /** Повёрнутая грань коробки: квадрат fill, растянутый матрицей в параллелограмм. */
    private static void face(GuiGraphicsExtractor graphics, float x, float y,
            float ex, float ey, float ox, float oy, int color) {
        // Edge vectors a and b start at corner (x,y): for the top face (ex ≠ 0) a is the width
        // along x and b the depth offset, and for the side face a is the depth offset and b the
        // height along y.
        float ax = ex != 0 ? ex : ox, ay = ex != 0 ? 0 : oy;
        float bx = ex != 0 ? ox : 0, by = ex != 0 ? oy : ey;
        // A negative determinant would mirror the square; swapping the edges keeps the mapping
        // orientation-preserving while covering the same parallelogram.
        if (ax * by - ay * bx < 0) {
            float tx = ax, ty = ay; ax = bx; ay = by; bx = tx; by = ty;
        }
        graphics.pose().pushMatrix();
        // Columns a/64 and b/64 map the 64×64 fill below onto the parallelogram, and (x,y) is the
        // translation.
        graphics.pose().mul(new Matrix3x2f(ax / 64, ay / 64, bx / 64, by / 64, x, y));
        graphics.fill(0, 0, 64, 64, color);
        graphics.pose().popMatrix();
    }

    /** Текст табло с постепенной «печатью» строк. */
    private void content(GuiGraphicsExtractor graphics, int x, int y, int w, int h, float t) {
        int bottom = y + h;
        // Typing runs at 90 characters a second, but lines are revealed whole, each costing 40
        // characters.
        int chars = (int) (t * 90); // сколько символов уже «напечатано»

        if (entries.isEmpty()) {
            graphics.text(font, "Список обновлений пуст", x, y, PHOSPHOR, false);
            return;
        }
        Entry cur = entries.get(0);
        graphics.text(font, "> No More Visuals " + cur.version()
                + (cur.title().isEmpty() ? "" : " — " + cur.title()), x, y, PHOSPHOR, false);
        y += 13;
        int shown = 0;
        for (String c : cur.changes()) {
            for (FormattedCharSequence line : font.split(Component.literal("• " + c), w)) {
                // Wrapping stops once fewer than 22 px remain; the outer loop keeps running, but
                // every later change breaks here at once.
                if (y > bottom - 22) break;
                // Line k appears once chars exceeds 40k, e.g. the third line (shown 80) at about
                // 0.9 s; the first unrevealed line ends the method, so the earlier-versions list
                // and the cursor wait until every line that fits is shown.
                int len = Math.max(0, Math.min(40, chars - shown));
                if (len <= 0) return;
                graphics.text(font, line, x, y, PHOSPHOR, false);
                shown += 40;
                y += 10;
            }
        }
        y += 4;
        // Earlier versions need at least 10 px left; each takes one 10 px row, indented 6 px,
        // until 8 px from the bottom.
        if (entries.size() > 1 && y < bottom - 10) {
            graphics.text(font, "Раньше:", x, y, PHOSPHOR_DIM, false);
            y += 10;
            for (int i = 1; i < entries.size() && y < bottom - 8; i++, y += 10) {
                Entry e = entries.get(i);
                graphics.text(font, e.version() + (e.title().isEmpty() ? "" : " — " + e.title()), x + 6, y, PHOSPHOR_DIM, false);
            }
        }
        // The cursor blinks 450 ms on and 450 ms off at the bottom-left of the text area.
        if ((System.nanoTime() / 450_000_000L) % 2 == 0) {
            graphics.fill(x, bottom - 4, x + 6, bottom - 2, PHOSPHOR);
        }
    }
}

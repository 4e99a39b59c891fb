/*
 * Edits one sky object, found by entry id and index through SkyEditor, in a panel whose widgets
 * wrap into rows to fit the window width. init copies the object's toggle-style settings into
 * screen fields once, guarded by loaded. It then builds text boxes, each paired with a lambda that
 * writes the box text back, and buttons that flip the screen fields. Finally it sizes and centres
 * the panel and shifts everything into it. save runs every field lambda on the live object, copies
 * the screen fields over, turns "in N seconds" inputs into absolute entry times, and then either
 * sends the entry or marks it changed.
 */
package norrevo.visualssmp.client.gui;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import norrevo.visualssmp.client.ClientState;
import norrevo.visualssmp.client.effect.Colors;
import norrevo.visualssmp.client.world.SkyEditor;
import norrevo.visualssmp.client.world.SkyObject;
import norrevo.visualssmp.client.world.WorldEntry;

/**
 * Редактор объекта на небе; поля раскладываются рядами под ширину окна.
 */
public class SkyEditScreen extends Screen {
    private static final int PANEL = 0xF0101219, BORDER = 0xFF262B38;
    private static final int TEXT = 0xFFE9ECF5, MUTED = 0xFF8A91A5;
    private static final int FAINT = 0xFF565D6F, ACCENT = 0xFF3DE0FF;

    /**
     * Pairs of stored value and shown title; title() and next() search it, and the array order is
     * the order the button cycles through.
     */
    private static final String[][] PATH_MODES = {
            {"bounce", "туда-обратно"}, {"loop", "по кругу"}, {"once", "один раз"}};
    /**
     * The index into this array is the kind field, and save() switches on the same index: 0 star,
     * 1 comet, 2 star that later turns into a comet.
     */
    private static final String[] KINDS = {"Звезда", "Комета", "Звезда → комета"};

    private final String entryId;
    private final int index;

    /**
     * A Field keeps its box together with the code that writes the box text into the object when
     * saving.
     */
    private record Field(EditBox box, BiConsumer<SkyObject, String> apply) {}
    /**
     * A Label is text already placed on screen; extractRenderState draws it with its own colour.
     */
    private record Label(String text, int x, int y, int color) {}

    private final List<Field> fields = new ArrayList<>();
    private final List<Label> labels = new ArrayList<>();

    /**
     * init runs again on resize and when a child screen returns. Because of this flag, toggled
     * values survive those reruns, while box values are reread from the object each time.
     */
    private boolean loaded;
    private int kind;
    /**
     * Set by the path buttons and only acted on in save(), which clears the path and resets the
     * flag.
     */
    private boolean clearPath;
    private String pathMode;
    private String onEnd;
    private boolean image, renamable;
    /**
     * cometIn, lifeIn and msgIn are zeroed at the start of save() and then filled by their field
     * lambdas, so a blank box means 0.
     */
    private float cometIn; // «станет кометой через», с (для «звезда → комета»)
    private float lifeIn;  // «исчезнет через», с (0 — выключено)
    private boolean waves;
    private boolean msgCipher;
    private int msgLevel;
    private boolean msgPending;
    private float msgIn; // «придёт через», с
    private String sound;
    private float soundVol;
    private String oldMsg; // исходное сообщение — чтобы понимать «менялось ли»

    /** 0 — пусто, 1–4 — уровни, которые перебирает кнопка «Видно». */
    private static final String[] LEVELS = {
            "", "характеристика I", "характеристика II", "характеристика III",
            "компактный скоп"};

    /**
     * cx and cy are the layout cursor; cy counts from the top of the content until init shifts
     * everything into the panel.
     */
    private int px, py, pw, ph, left, right, cx, cy;

    public SkyEditScreen(String entryId, int index) {
        super(Component.literal("Звезда"));
        this.entryId = entryId;
        this.index = index;
    }

    /**
     * Looks the entry up again on every call, so an entry that has been removed or shrunk yields
     * null instead of a stale object.
     */
    private SkyObject object() {
        WorldEntry e = SkyEditor.entryById(entryId);
        return e != null && index < e.points.size() ? e.points.get(index) : null;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        // Closes the screen as soon as the admin flag drops or the object no longer resolves.
        if (!ClientState.admin || object() == null) onClose();
    }

    @Override
    protected void init() {
        fields.clear();
        labels.clear();
        WorldEntry e = SkyEditor.entryById(entryId);
        SkyObject o = object();
        // If the object is missing, the screen stays empty and tick() closes it.
        if (e == null || o == null) return;
        float now = e.time();
        if (!loaded) {
            loaded = true;
            // The kind is worked out from the object. For example, with now=100, comet set and
            // cometAfter=130, the kind is 2 and the field shows 30.
            if (o.shape == SkyObject.Shape.COMET) kind = 1;
            else kind = (o.comet && o.cometAfter > now) ? 2 : (o.comet ? 1 : 0);
            pathMode = o.pathMode;
            onEnd = o.onEnd;
            renamable = o.renamable;
            waves = o.waves;
            msgCipher = o.msgCipher;
            msgLevel = o.msgLevel;
            msgPending = o.msgPending;
            sound = o.sound;
            soundVol = o.soundVol;
            oldMsg = o.msg;
        }
        image = o.shape == SkyObject.Shape.IMAGE;
        float cometInNow = o.comet && o.cometAfter > now ? o.cometAfter - now : 0f;
        // An overdue life shows as 1 rather than 0 or less, because 0 in this field means off. For
        // example, life=105 at now=110 shows 1.
        float lifeInNow = o.life > 0 ? Math.max(1, o.life - now) : 0f;

        // The panel is at most 460 wide and keeps at least 6 pixels free on each side.
        pw = Math.min(460, width - 12);
        px = (width - pw) / 2;
        left = px + 10;
        right = px + pw - 10;
        cx = left;
        cy = 0;

        labeled("Имя", 110, 40, o.name, (x, v) -> x.name = v.trim());
        button(renamable ? "Переименовываемая: да" : "Переименовываемая: нет", 136, b -> {
            renamable = !renamable;
            b.setMessage(Component.literal(renamable ? "Переименовываемая: да" : "Переименовываемая: нет"));
        });
        // Если объект уже изучен — показываем кем.
        if (!o.studiedBy.isEmpty()) {
            String by = "изучена — " + o.studiedBy;
            text(place(font.width(by)), cy + 5, by);
        }
        row();
        // The description box takes the rest of the current row but is never narrower than 110.
        int descW = right - cx - font.width("Описание") - 4;
        labeled("Описание", Math.max(110, descW), 256, o.desc, (x, v) -> x.desc = v.trim());
        row();

        // An unparsable main colour leaves the old one; the second colour is written with -1 as
        // the parse fallback and is shown blank when below 0.
        labeled("Цвет", 56, 7, Colors.hex(o.color), (x, v) -> {
            int c = Colors.parse(v, -1);
            if (c >= 0) x.color = c;
        });
        labeled("и", 56, 7, o.color2 >= 0 ? Colors.hex(o.color2) : "", (x, v) -> x.color2 = Colors.parse(v, -1));
        number("туда-обратно за, с", o.colorPeriod, (x, v) -> x.colorPeriod = Math.max(0f, v));
        row();
        number("Мигает раз в, с", o.blink, (x, v) -> x.blink = Math.max(0, v));
        number("Размер", o.size, (x, v) -> x.size = Math.max(0.2f, Math.min(60f, v)));
        number("Поворот°", o.rot, (x, v) -> x.rot = v);
        number("Вращение°/с", o.spin, (x, v) -> x.spin = v);

        section("Путь");
        // save(false) comes first because closing the screen throws away unsaved box text; path
        // drawing is then handed to SkyEditor.
        button(o.hasPath() ? "Добавить точки" : "Проложить взглядом", 110, b -> {
            save(false);
            onClose();
            SkyEditor.beginPath();
        });
        if (o.hasPath()) {
            button("Заново", 50, b -> {
                clearPath = true;
                save(false);
                onClose();
                SkyEditor.beginPath();
            });
            button("Убрать", 50, b -> {
                // This only marks the path for removal; it is cleared on the next save, and Отмена
                // discards the mark.
                clearPath = true;
                b.setMessage(Component.literal("§7убран"));
            });
        }
        text(place(font.width("точек: 00")), cy + 5, "точек: " + o.path.size());

        number("Скорость°/с", o.speed, (x, v) -> x.speed = Math.max(0f, Math.min(90f, v)));
        button(title(PATH_MODES, pathMode), 76, b -> {
            pathMode = next(PATH_MODES, pathMode);
            b.setMessage(Component.literal(title(PATH_MODES, pathMode)));
        });

        if (!image) {
            section("Вид");
            button(KINDS[kind], 100, b -> {
                kind = (kind + 1) % KINDS.length;
                b.setMessage(Component.literal(KINDS[kind]));
            });
            // This writes to the screen field instead of the object; save() turns it into
            // cometAfter.
            number("станет кометой через, с", cometInNow, (x, v) -> cometIn = Math.max(0f, v));
            number("Хвост", o.tail, (x, v) -> x.tail = Math.max(0f, Math.min(40f, v)));
            number("Угол хвоста°", o.angle, (x, v) -> x.angle = v);
        }

        section("Волны");
        button(waves ? "Волны: да" : "Волны: нет", 76, b -> {
            waves = !waves;
            b.setMessage(Component.literal(waves ? "Волны: да" : "Волны: нет"));
        });
        number("Длина волны", o.waveLength, (x, v) -> x.waveLength = Math.max(0.3f, Math.min(20f, v)));
        number("Колец", o.waveCount, (x, v) -> x.waveCount = Math.max(1, Math.min(8, Math.round(v))));

        section("Сообщение");
        int msgW = right - cx - font.width("Текст") - 4;
        labeled("Текст", Math.max(110, msgW), 256, o.msg, (x, v) -> x.msg = v.trim());
        row();
        button(msgCipher ? "Шифр: знаки" : "Шифр: нет", 80, b -> {
            msgCipher = !msgCipher;
            b.setMessage(Component.literal(msgCipher ? "Шифр: знаки" : "Шифр: нет"));
        });
        button("Видно: " + LEVELS[msgLevel], 160, b -> {
            // Cycles 1→2→3→4→1; level 0 (empty) can be loaded from the object but is never reached
            // by pressing.
            msgLevel = msgLevel % 4 + 1;
            b.setMessage(Component.literal("Видно: " + LEVELS[msgLevel]));
        });
        float msgInNow = o.msgAt > now ? o.msgAt - now : 0f;
        number("придёт через, с", msgInNow, (x, v) -> msgIn = Math.max(0f, v));
        button(msgPending ? "Видно ожидание: да" : "Видно ожидание: нет", 120, b -> {
            msgPending = !msgPending;
            b.setMessage(Component.literal(msgPending ? "Видно ожидание: да" : "Видно ожидание: нет"));
        });

        section("Звук");
        button(sound.isEmpty() ? "Звук: нет" : "Звук: " + shortSound(sound), 200, b -> {
            save(false);
            // The picker gets this screen and a callback that updates only sound and soundVol
            // here; the boxes were saved just before opening it.
            minecraft.setScreenAndShow(new SoundPickerScreen(this, sound, soundVol, (id, vol) -> {
                sound = id;
                soundVol = vol;
            }));
        });
        text(place(font.width("громкость 100%")), cy + 5,
                "громкость " + Math.round(soundVol * 100) + "%");

        section("Исчезнет");
        number("через, с", lifeInNow, (x, v) -> lifeIn = Math.max(0f, v));
        int ow = Math.min(140, right - left);
        // The label reserves room for itself plus the button so both wrap together. cx is then
        // wound back to where the button starts: with the label 40 wide at cx=10, place moves cx
        // to 204, and subtracting 150 gives 54.
        text(place(font.width("и тогда") + 4 + ow), cy + 5, "и тогда");
        cx -= ow + 10;
        addRenderableWidget(Button.builder(Component.literal(onEndTitle(onEnd)), b -> {
            onEnd = nextOnEnd(onEnd);
            b.setMessage(Component.literal(onEndTitle(onEnd)));
        }).bounds(cx, cy, ow, 18).build());
        cx += ow + 10;
        row();
        labels.add(new Label("Время — секунды от сейчас. 0 — выключено.", left, cy + 4, FAINT));
        cy += 12;

        // Высота окна по содержимому, плюс место под кнопки внизу;
        // затем всё разложенное сдвигается внутрь окна.
        int contentH = cy + 20;
        // The height is 26 for the header, plus the content, plus 34 for the bottom buttons,
        // capped at window height minus 8. For example, height 300 and contentH 200 give ph=260,
        // py=20 and shift=44.
        ph = Math.min(height - 8, 26 + contentH + 34);
        py = Math.max(4, (height - ph) / 2);
        int shift = py + 24;
        // Only widgets created so far are shifted; the bottom buttons added later already use
        // absolute coordinates.
        for (GuiEventListener child : children()) {
            if (child instanceof AbstractWidget widget) widget.setY(widget.getY() + shift);
        }
        List<Label> moved = new ArrayList<>();
        // Labels are records and cannot be changed, so shifted copies replace them.
        for (Label l : labels) moved.add(new Label(l.text(), l.x(), l.y() + shift, l.color()));
        labels.clear();
        labels.addAll(moved);
        // Three equal buttons with 10-pixel margins and gaps, so the width is (pw-40)/3.
        int bw = (pw - 40) / 3, by = py + ph - 26;
        addRenderableWidget(Button.builder(Component.literal("Сохранить"), b -> {
            save(true);
            onClose();
        }).bounds(px + 10, by, bw, 18).build());
        addRenderableWidget(Button.builder(Component.literal("§cУдалить"), b -> {
            // Deletes right away without applying any edits from the boxes.
            WorldEntry entry = SkyEditor.entryById(entryId);
            if (entry != null) SkyEditor.deleteObject(entry, index);
            onClose();
        }).bounds(px + 20 + bw, by, bw, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Отмена"), b -> onClose())
                .bounds(px + 30 + 2 * bw, by, bw, 18).build());
    }

    // -- раскладка рядами --

    private void row() {
        // Moves to a new row only if something is already on the current one, so repeated calls
        // never leave blank rows.
        if (cx > left) {
            cx = left;
            cy += 21;
        }
    }

    private int place(int w) {
        // Wraps when the item would pass the right edge, unless the row is empty; an item too wide
        // for a whole row is placed anyway and overflows.
        if (cx > left && cx + w > right) {
            cx = left;
            cy += 21;
        }
        int x = cx;
        cx += w + 10;
        return x;
    }

    private void section(String title) {
        row();
        // Adds 3 pixels of extra space above a section title.
        cy += 3;
        int x = place(font.width(title));
        labels.add(new Label(title, x, cy + 5, ACCENT));
    }

    private void button(String label, int w, Button.OnPress press) {
        int x = place(w);
        addRenderableWidget(Button.builder(Component.literal(label), press)
                .bounds(x, cy, w, 18).build());
    }

    private void labeled(String label, int boxW, int max, String value, BiConsumer<SkyObject, String> apply) {
        int lw = font.width(label);
        // One slot holds the label, a 4-pixel gap and the box; max limits how many characters the
        // box accepts.
        int x = place(lw + 4 + boxW);
        text(x, cy + 5, label);
        EditBox box = new EditBox(font, x + lw + 4, cy + 1, boxW, 16, Component.empty());
        box.setMaxLength(max);
        box.setValue(value);
        addRenderableWidget(box);
        fields.add(new Field(box, apply));
    }

    private void number(String label, float value, BiConsumer<SkyObject, Float> apply) {
        labeled(label, 40, 8, fmt(value), (x, v) -> {
            try {
                // A comma is accepted as the decimal point and a blank box counts as 0. Text that
                // does not parse skips apply, so the target value stays unchanged.
                apply.accept(x, v.isBlank() ? 0f : Float.parseFloat(v.trim().replace(',', '.')));
            } catch (NumberFormatException ignored) {
            }
        });
    }

    /** Применяет поля к объекту; send — отправить сразу, иначе только отметить изменение. */
    private void save(boolean send) {
        WorldEntry e = SkyEditor.entryById(entryId);
        SkyObject o = object();
        if (e == null || o == null) return;
        cometIn = 0f;
        lifeIn = 0f;
        msgIn = 0f;
        // Field lambdas run in the order the boxes were created and write straight into the live
        // object.
        for (Field f : fields) f.apply().accept(o, f.box().getValue());
        float now = e.time();
        if (clearPath) {
            o.path.clear();
            clearPath = false;
        }
        o.pathMode = pathMode;
        o.onEnd = onEnd;
        o.renamable = renamable;
        // A lifeIn of 0 turns the timeout off; otherwise it becomes absolute, so 20 at now=100
        // gives 120.
        o.life = lifeIn > 0 ? now + lifeIn : 0;
        o.waves = waves;
        o.msgCipher = msgCipher;
        o.msgLevel = msgLevel;
        o.msgPending = msgPending;
        // «придёт через N» двигает момент сообщения; без него сообщение приходит сейчас,
        // если текст изменился или оно ещё ожидало.
        if (msgIn > 0) o.msgAt = now + msgIn;
        else if (!o.msg.equals(oldMsg) || o.msgAt > now) o.msgAt = now;
        oldMsg = o.msg;
        o.sound = sound;
        o.soundVol = soundVol;
        // Image objects keep their comet settings untouched. Kind 2 delays the comet by at least
        // one second, so 0 typed in the box still gives now+1.
        if (!image) switch (kind) {
            case 1 -> {
                o.cometAfter = 0f;
                o.setComet(true);
            }
            case 2 -> {
                o.cometAfter = now + Math.max(1f, cometIn);
                o.setComet(true);
            }
            default -> {
                o.cometAfter = 0f;
                o.setComet(false);
            }
        }
        // true sends the entry at once; false only marks it changed, as done before leaving for
        // path drawing or the sound picker.
        if (send) SkyEditor.sendNow(e);
        else SkyEditor.changed(e);
    }

    private void text(int x, int y, String text) {
        labels.add(new Label(text, x, y, MUTED));
    }

    /** Путь к звуку для кнопки: без префикса minecraft: и срезанный, чтобы влезть. */
    private static String shortSound(String id) {
        // Removes the 10-character namespace prefix. Names longer than 28 characters keep their
        // last 27 characters behind an ellipsis.
        String s = id.startsWith("minecraft:") ? id.substring(10) : id;
        return s.length() > 28 ? "…" + s.substring(s.length() - 27) : s;
    }

    private static String fmt(float v) {
        // Whole values show with no decimals and others with one, always with a dot whatever the
        // locale: 3.0 shows as "3" and 1.5 as "1.5".
        return v == Math.round(v) ? Integer.toString(Math.round(v)) : String.format(Locale.ROOT, "%.1f", v);
    }

    private static String title(String[][] options, String value) {
        // An unknown value shows the first option's title.
        for (String[] o : options) if (o[0].equals(value)) return o[1];
        return options[0][1];
    }

    private static String next(String[][] options, String value) {
        // From an unknown value the next press gives the first option.
        for (int i = 0; i < options.length; i++) if (options[i][0].equals(value)) return options[(i + 1) % options.length][0];
        return options[0][0];
    }

    /** Варианты «и тогда»: ничего, эффекты (fx:) и небеса (sky:). */
    private static List<String> onEndOptions() {
        // Rebuilt on every press from the current presets; the leading "" means "nothing" and
        // keeps the list from being empty.
        List<String> list = new ArrayList<>();
        list.add("");
        for (JsonObject p : ClientState.PRESETS) if (p.has("name")) list.add("fx:" + p.get("name").getAsString());
        for (String name : ClientState.SKY_PRESETS) list.add("sky:" + name);
        return list;
    }

    private static String nextOnEnd(String current) {
        List<String> list = onEndOptions();
        // An unknown current value gives index -1, so (−1+1) % size picks "", the first entry.
        int i = list.indexOf(current == null ? "" : current);
        return list.get((i + 1) % list.size());
    }

    private static String onEndTitle(String spec) {
        if (spec == null || spec.isEmpty()) return "ничего";
        if (spec.startsWith("sky:")) return "небо: " + spec.substring(4);
        // Any value without the sky: prefix is taken to have a 3-character fx: prefix.
        String name = spec.substring(3);
        // Uses the preset's title when there is one, otherwise the raw name.
        for (JsonObject p : ClientState.PRESETS) if (p.has("name") && p.get("name").getAsString().equals(name) && p.has("title")) {
            return "эффект: " + p.get("title").getAsString();
        }
        return "эффект: " + name;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Panel, header and labels are drawn first; super then draws the widgets on top.
        graphics.fill(px, py, px + pw, py + ph, PANEL);
        graphics.outline(px, py, pw, ph, BORDER);

        WorldEntry e = SkyEditor.entryById(entryId);
        SkyObject o = object();
        String head = e == null || o == null ? "Звезда" : SkyEditor.describe(e, o);
        graphics.text(font, head, px + 10, py + 9, TEXT, false);
        // Right-aligned in the header, showing movement and how long the entry has been in the
        // sky.
        String hint = (e != null && e.moving ? "плывёт с небом" : "стоит на месте")
                + (e == null ? "" : " · в небе " + age(e.time()));
        graphics.text(font, hint, px + pw - 10 - font.width(hint), py + 9, MUTED, false);

        for (Label l : labels) graphics.text(font, l.text(), l.x(), l.y(), l.color(), false);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private static String age(float seconds) {
        // For example, 125 gives "2 мин 5 с" and 3725 gives "1 ч 2 мин".
        int s = Math.round(seconds);
        if (s < 60) return s + " с";
        if (s < 3600) return s / 60 + " мин " + s % 60 + " с";
        return s / 3600 + " ч " + (s % 3600) / 60 + " мин";
    }
}

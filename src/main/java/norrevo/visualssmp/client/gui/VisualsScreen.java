/*
 * Draws and drives a non-pausing effects panel that closes itself once ClientState.admin turns
 * false, and turns the choices made in it into Gson messages sent through ClientNet. Each frame is
 * drawn in a virtual coordinate space scaled by k. While drawing, it refills the lists of
 * clickable Hit rectangles and Slider tracks, which the mouse handlers then test, so a click acts
 * on the layout of the last drawn frame. Text input uses EditBox widgets that init creates for the
 * current tab; rebuildWidgets recreates them whenever a choice changes which boxes exist. Settings
 * live in static fields, so they survive reopening and can be set from other screens through the
 * public static methods. The Effects, Presets and Players tabs send per-player messages with
 * targets and timing, while Blocks, Targets and Sky wrap an entry in a world_add message with a
 * duration in seconds.
 */
package norrevo.visualssmp.client.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import norrevo.visualssmp.client.ClientState;
import norrevo.visualssmp.client.effect.Colors;
import norrevo.visualssmp.client.effect.EffectKind;
import norrevo.visualssmp.client.net.ClientNet;
import norrevo.visualssmp.client.render.ImageCache;
import norrevo.visualssmp.client.world.SelectionTool;
import norrevo.visualssmp.client.world.SpyglassInfo;
import norrevo.visualssmp.client.world.WorldEntry;
import norrevo.visualssmp.client.world.WorldState;

/**
 * Static fields hold the user's settings and are shared by every instance; the instance fields
 * hold layout, hit lists and drag state, which init and each frame recompute.
 */
public class VisualsScreen extends Screen {

    // --- палитра: тёмная, фиолетовый акцент ---
    private static final int PANEL       = 0xF0101219;
    /**
     * Colours are ARGB ints whose top byte is alpha, so the panel and sidebar are slightly
     * see-through while cards, borders and text are opaque.
     */
    private static final int SIDEBAR     = 0xF00B0D13;
    private static final int CARD        = 0xFF181B25;
    private static final int CARD_HOVER  = 0xFF20242F;
    private static final int BORDER      = 0xFF262B38;
    private static final int TEXT        = 0xFFE9ECF5;
    private static final int MUTED       = 0xFF8A91A5;
    private static final int FAINT       = 0xFF565D6F;
    private static final int ACCENT      = 0xFF8B5CF6;
    private static final int ACCENT_HOVER= 0xFF9D74F8;
    /**
     * Same RGB as ACCENT with a low alpha; selected rows and active chips use it as the fill
     * behind a solid ACCENT edge.
     */
    private static final int ACCENT_SOFT = 0x338B5CF6;
    private static final int DANGER      = 0xFFEF4444;
    private static final int GOOD        = 0xFF34D399;

    /**
     * Swatches are plain RGB with no alpha byte, the same form in which color, blockColor,
     * targetColor and the SelectionTool colours are stored. A direct equality test therefore marks
     * the selected swatch, and drawing ORs in 0xFF000000 to make it opaque.
     */
    private static final int[] SWATCHES = {
            0xFFFFFF, 0xFF4038, 0xFF9A3D, 0xFFE14D,
            0x59FF59, 0x3DDC97, 0x3DC6FF, 0x4D73FF,
            0x8B5CF6, 0xFF5CC8, 0x7A4A2A, 0x111111
    };
    /**
     * Fixes the top-to-bottom order of the effect editor rows. paramY, paramsBottom and
     * renderEffects all walk this array and skip what the current kind lacks, so reordering it
     * moves both the drawn rows and the EditBoxes that initEffectBoxes places.
     */
    private static final EffectKind.Param[] PARAM_ORDER = {
            EffectKind.Param.COLOR, EffectKind.Param.BLOCK, EffectKind.Param.ENTITY,
            EffectKind.Param.TEXTURE, EffectKind.Param.RECT, EffectKind.Param.STRENGTH,
            EffectKind.Param.NEAR, EffectKind.Param.FAR, EffectKind.Param.SPEED
    };
    /**
     * Rows are {chip label, block id}; picking one writes the id into blockId and rebuilds widgets
     * so the id box shows it.
     */
    private static final String[][] QUICK_BLOCKS = {
            {"Доски", "minecraft:oak_planks"},
            {"Стекло", "minecraft:glass"},
            {"Незерак", "minecraft:netherrack"}
    };
    /**
     * "player" and "*" are stored and sent exactly like registry ids; the ENTITY row's label lists
     * them as accepted values.
     */
    private static final String[][] QUICK_ENTITIES = {
            {"Игроки", "player"}, {"Зомби", "minecraft:zombie"},
            {"Корова", "minecraft:cow"}, {"Все", "*"}
    };
    /**
     * LIST_W is the width of the effect list on the Effects tab; editorX and editorW place the
     * parameter editor to its right with a 12-unit gap.
     */
    private static final int LIST_W = 150;
    /**
     * Width of the left navigation column; init shifts the content area right by it plus 12.
     */
    private static final int SIDE_W = 110;

    /**
     * Declaration order is both the sidebar order and the index space that selectTab clamps into.
     */
    private enum Tab {
        EFFECTS("Эффекты"), PRESETS("Пресеты"), PLAYERS("Игроки"), ACTIVE("Активное"),
        BLOCKS("Блоки"), SKY("Небо"), TARGETS("Цели");
        final String title;
        Tab(String t) { title = t; }
    }

    /**
     * Chooses the fill, border and text colours in button(); GHOST has no border and fills only
     * while hovered.
     */
    private enum Style { PRIMARY, SECONDARY, DANGER, GHOST }

    // состояние среди открытий экрана
    private static Tab tab = Tab.EFFECTS;
    /**
     * currentEffect copies only the values whose parameter the chosen kind has, so the rest stay
     * stored for when another kind is picked.
     */
    private static EffectKind kind = EffectKind.SKY_COLOR;
    private static int color = 0x8B5CF6;
    private static float strength = 0.8F;
    /**
     * near and far are distances in blocks; speed is a tick count kept between 20 and 200 by its
     * slider, and secs() shows it divided by 20.
     */
    private static float near = 0F, far = 24F, speed = 80F;
    /**
     * Percentages held as whole numbers from 0 to 100 by the RECT sliders and sent as the x, y, w
     * and h fields.
     */
    private static float rectX = 25, rectY = 25, rectW = 50, rectH = 50;
    private static String blockId = "minecraft:oak_planks";
    private static String entityId = "player";
    /**
     * One path shared by the Effects parameters, the Blocks end-texture option, the Sky texture
     * and image options and the texture()/setTexture accessors, so a path set on one tab appears
     * on the others.
     */
    private static String texture = "file:image.png";
    private static String presetTitle = "";
    /**
     * Tick counts: fadeIn and fadeOut run from 0 to 200, which is 10 seconds. duration runs from 0
     * to 2400 in steps of 20, and 0 is shown as "∞".
     */
    private static int fadeIn = 20, duration = 200, fadeOut = 40;
    /**
     * When true, messages target everyone online; when false, they target the names in SELECTED,
     * and putTargets refuses to send with an empty set.
     */
    private static boolean targetAll = true;
    /**
     * The LinkedHashSet keeps player names unique and in the order they were ticked; the Players
     * tab edits it and putTargets sends it.
     */
    private static final Set<String> SELECTED = new LinkedHashSet<>();
    /**
     * Effects collected by the "+ в пресет" button until savePreset sends them; the list is
     * cleared only when that send succeeds.
     */
    private static final List<JsonObject> DRAFT = new ArrayList<>();
    /**
     * Index into ClientState.PRESETS; renderPresets pulls it back into range when the list
     * shrinks.
     */
    private static int presetIndex;

    /**
     * In this table and the option tables after it, the first column is the value stored and sent,
     * the second is the chip label, and a third column, where present, is a description line.
     * title() maps a value back to its label.
     */
    private static final String[][] BLOCK_SELECT = {
            {"blocks", "Вручную"}, {"type", "Тип блока"}, {"zone", "Зона"}
    };
    private static final String[][] BLOCK_FX = {
            {"static", "Помехи", "Шум старого телевизора на гранях"},
            {"shake", "Тряска", "Блок дрожит"},
            {"random", "Рандом", "Блок выглядит случайным другим и меняется"},
            {"end", "ЭндЭффект", "Как портал в Энд: звёзды или своя картинка «в глубине»"},
            {"tint", "Окраска", "Светится своим цветом и мерцает"},
            {"replace", "Замена", "Выглядит как другой блок"},
            {"aura", "Аура", "Кто подошёл к блокам — на нём эффект с вкладки «Эффекты» (видит только он)"},
            {"describe", "Описание", "Имя и описание постройки: их видно в подзорную трубу с «Характеристикой»"}
    };
    private static final String[][] END_VARIANTS = {
            {"portal", "Портал"}, {"gateway", "Шлюз"}, {"texture", "Своя картинка"}
    };
    private static final String[][] QUICK_REPLACE = {
            {"Алмаз", "minecraft:diamond_block"}, {"Стекло", "minecraft:glass"},
            {"Тыква", "minecraft:carved_pumpkin"}, {"Незерак", "minecraft:netherrack"}
    };
    private static final String[][] SKY_FX = {
            {"noise", "Помехи неба", "Шум телевизора поверх неба"},
            {"texture", "Своё небо", "Картинка на всё небо, ночью темнее"},
            {"dots", "Точки", "Звёзды своего цвета — ставятся взглядом"},
            {"image", "Картинка", "Картинка в выбранном месте неба"},
            {"comet", "Комета", "Квадратная голова и хвост, тающий в темноту"}
    };
    private static final String[][] SKY_MODES = {
            {"static", "Статичный"}, {"moving", "Движется со звёздами"}
    };
    private static final String[][] SKY_TIMES = {
            {"any", "Всегда"}, {"day", "Только днём"}, {"night", "Только ночью"}
    };
    /**
     * Durations in seconds, from 5 seconds to 86400, a full day. The duration slider picks an
     * index, so its steps widen toward the long end. Index 16 is 3600, one hour.
     */
    private static final int[] DURATIONS = {5, 10, 15, 20, 30, 40, 60, 90, 120, 180, 300, 600,
            900, 1200, 1800, 2700, 3600, 7200, 10800, 14400, 18000, 21600, 28800, 36000,
            43200, 54000, 64800, 75600, 86400};
    /**
     * Blocks tab settings; blockSelect, blockFx and endVariant hold first-column values from the
     * tables above and are compared with equals.
     */
    private static String blockSelect = "blocks", blockTypeId = "minecraft:stone", blockFx = "static";
    /**
     * blockStrength is shared by the static, shake, end-texture visibility and tint sliders.
     * blockInterval is seconds from 0.2 to 5.0 shared by the random and tint sliders. auraRadius
     * is whole blocks from 1 to 16.
     */
    private static float blockStrength = 0.8F, blockInterval = 1.0F, auraRadius = 4.0F;
    private static String buildName = "", buildDesc = "";
    private static int blockColor = 0xFF7A1A;
    private static String endVariant = "portal", replaceId = "minecraft:diamond_block";
    /**
     * blockForever and blockDurationIndex also serve the Targets tab, because its renderDuration
     * call passes true and applyTarget sends with them.
     */
    private static boolean blockForever = true;
    private static int blockDurationIndex = 16; // 1 час
    /**
     * Sky tab settings; skyForever and skyDurationIndex are kept apart from the block duration
     * pair.
     */
    private static String skyFx = "dots", skyMode = "static", skyTime = "night";
    private static float skyStrength = 0.8F;
    private static boolean skyDark = true, skyForever = true;
    private static String skyPresetName = "";
    private static int skyDurationIndex = 16;
    /**
     * targetOn selects which TARGET_BY table targetByOptions offers.
     */
    private static final String[][] TARGET_ON = {
            {"player", "Игрок"}, {"mob", "Моб"}, {"block", "Блок"}
    };
    private static final String[][] TARGET_BY_PLAYER = {
            {"all", "Все игроки"}, {"name", "По нику"}, {"uuid", "По UUID"}
    };
    private static final String[][] TARGET_BY_MOB = {
            {"all", "Все мобы"}, {"type", "Тип моба"}, {"name", "По имени"}, {"uuid", "По UUID"}
    };
    private static final String[][] TARGET_BY_BLOCK = {
            {"pos", "Координаты"}, {"type", "Тип блока"}
    };
    private static final String[][] TARGET_VIEWERS = {
            {"all", "Все"}, {"only", "Только выбранные"}, {"except", "Все, кроме"},
            {"self", "Каждый на себе"}
    };
    private static final String[][] TARGET_FX = {
            {"glow", "Свечение", "Контур своего цвета, виден сквозь стены (у блоков — светящаяся рамка)"},
            {"static", "Помехи", "Тело или блок — шум старого телевизора"},
            {"end", "ЭндЭффект", "Как портал в Энд: внутри звёздное небо"},
            {"tint", "Окраска", "Светится своим цветом и мерцает"},
            {"shake", "Тряска", "Дрожит на месте"},
            {"none", "Только аура", "Сама цель обычная — работает лишь аура вокруг"}
    };
    private static final String[][] TARGET_POST = {
            {"grayscale", "Чёрно-белое"}, {"sepia", "Сепия"}, {"invert", "Негатив"},
            {"pale", "Бледность"}, {"dark", "Тьма"}, {"bright", "Пересвет"}, {"heat", "Марево"}
    };
    private static final String[][] TARGET_END = {
            {"portal", "Портал"}, {"gateway", "Шлюз"}
    };
    /**
     * targetValue is free text whose meaning follows targetBy: a nick or mob name, a UUID, a type
     * id, or "x y z" for a block position.
     */
    private static String targetOn = "player", targetBy = "all", targetValue = "";
    private static String targetViewers = "all", targetNicks = "";
    /**
     * Holds a value from either TARGET_FX or TARGET_POST; the two chip rows on the Targets tab
     * write to this same field.
     */
    private static String targetFx = "glow";
    private static int targetColor = 0x4FD8F0;
    private static float targetStrength = 0.8F;
    private static String targetVariant = "portal";
    /**
     * Kept as a whole number from 0 to 50 by its slider; the code tests it against 0.5 to decide
     * whether an aura exists.
     */
    private static float targetAura = 0F; // 0 — без ауры
    private static String targetAuraPost = "grayscale";
    private static boolean targetAuraParticles = true;
    /**
     * Header message and its expiry in epoch milliseconds; notice sets both and extractRenderState
     * draws the text until the time passes.
     */
    private static String noticeText = "";
    private static long noticeUntil;

    /**
     * Clickable rectangle with half-open bounds: the right and bottom edges are excluded, so two
     * touching rectangles never both match one point.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Track area of a slider; contains widens it by 3 units on each side so the knob can be
     * grabbed at either end.
     */
    private record Slider(int x, int y, int w, int h, Consumer<Float> setter) {
        boolean contains(double mx, double my) {
            return mx >= x - 3 && mx < x + w + 3 && my >= y && my < y + h;
        }

        /**
         * Maps the mouse x to a 0–1 fraction of the track. Example: x 100, w 200, mouse at 150
         * gives 0.25; a mouse at 90 gives a negative fraction clamped to 0.
         */
        void apply(double mx) {
            setter.accept(clamp01((float) ((mx - x) / w)));
        }
    }

    /**
     * Emptied and refilled on every frame in draw order; mouseClicked reads them, so they describe
     * what was last drawn.
     */
    private final List<Hit> hits = new ArrayList<>();
    private final List<Slider> sliders = new ArrayList<>();
    /**
     * Slider grabbed by the last left click; mouseDragged feeds it the mouse x until mouseReleased
     * sets this back to null.
     */
    private Slider dragging;
    /**
     * scroll is shared by the list tabs and reset by switchTab; each list renderer sets scrollMax
     * from the height it just drew.
     */
    private int scroll, scrollMax;
    private int px, py, pw, ph; // окно в виртуальных координатах
    private int cx, cy, cw, ch; // деловая область
    /**
     * Hex colour box of the current tab, or null when the tab has none; swatch clicks copy their
     * colour into it.
     */
    private EditBox hexBox;
    // доля GUI-масштаба, с которой рисуется экран (см. computeScale)
    private float k = 1F;
    /**
     * Screen size divided by k; init fits the panel into these virtual dimensions.
     */
    private int vw, vh;

    /**
     * The title component passed to Screen.
     */
    public VisualsScreen() {
        super(Component.literal("No More Visuals"));
    }

    // --- API для других экранов ---

    /** Переключить вкладку извне. */
    public static void selectTab(int index) {
        // Clamps the index into the enum range: -1 gives EFFECTS and 99 gives TARGETS. Widgets are
        // not rebuilt here, so the new tab's boxes appear at the next init.
        tab = Tab.values()[Math.max(0, Math.min(Tab.values().length - 1, index))];
    }

    /** Выбрать эффект блоков извне. */
    public static void selectBlockFx(String value) {
        // The value is not checked against BLOCK_FX; a value missing from it highlights no chip
        // and draws no parameter row, because renderBlocks falls through to its empty default.
        blockFx = value;
    }

    /** Выбрать эффект на вкладке «Эффекты». */
    public static void selectEffect(EffectKind next) {
        // Only stored; the editor rows and their boxes follow at the next init.
        kind = next;
    }

    /** Текущий путь текстуры/файла из полей параметров. */
    public static String texture() {
        return texture;
    }

    /** Подставить путь текстуры; null — пустая строка. */
    public static void setTexture(String value) {
        // Open text boxes keep their old text until the next init recreates them from this field.
        texture = value == null ? "" : value;
    }

    /** Показать короткое сообщение в шапке. */
    public static void notice(String text) {
        // A later call replaces the text and restarts the four-second window.
        noticeText = text == null ? "" : text;
        noticeUntil = System.currentTimeMillis() + 4000L;
    }

    /**
     * Returning false keeps the game running while the panel is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        // Checked on every tick, so losing the admin flag while the panel is open closes it.
        if (!ClientState.admin) {
            onClose();
        }
    }

    /** Виртуальный GUI-масштаб: целый масштаб не больше GUI-масштаба, при котором
     *  панель 700×430 влезает в окно; картинка уменьшается на k, а координаты
     *  мыши пересчитываются. */
    private void computeScale() {
        // Example: a 1920×1080 framebuffer at GUI scale 4 gives fit 2 (1080/430 ≈ 2.5), so scale
        // is 2 and k is 0.5, and the 480×270 scaled screen becomes 960×540 virtual units. A window
        // smaller than 700×430 pixels gives fit 0, which is raised to scale 1. When fit is at
        // least the GUI scale, k stays 1.
        int guiScale = Math.max(1, minecraft.getWindow().getGuiScale());
        int fbW = minecraft.getWindow().getWidth();
        int fbH = minecraft.getWindow().getHeight();
        int fit = (int) Math.floor(Math.min(fbW / 700.0, fbH / 430.0));
        int scale = Math.max(1, Math.min(guiScale, fit));
        k = (float) scale / guiScale;
        vw = Math.round(width / k);
        vh = Math.round(height / k);
    }

    /**
     * Runs when the screen opens, on resize and on every rebuildWidgets. It recomputes scale and
     * layout before creating the tab's boxes, so the boxes land on the current coordinates.
     */
    @Override
    protected void init() {
        computeScale();
        // Panel of at most 680×410 with at least 10 units of margin on each side. In a 960×540
        // virtual space this gives px 140, py 65, a content width cw of 548 and a content height
        // ch of 362.
        pw = Math.min(680, vw - 20);
        ph = Math.min(410, vh - 20);
        px = (vw - pw) / 2;
        py = (vh - ph) / 2;
        cx = px + SIDE_W + 12;
        cy = py + 38;
        cw = pw - SIDE_W - 22;
        ch = ph - 48;
        // Cleared before the tab's init method runs, so a tab without a hex box never leaves a
        // stale box for swatch handlers to write into.
        hexBox = null;
        // Called on every init, including tab switches and each rebuild caused by picking a chip.
        SelectionTool.stop();
        // Only the tabs listed here have text boxes; Players and Active create none.
        if (tab == Tab.EFFECTS) {
            initEffectBoxes();
        } else if (tab == Tab.PRESETS) {
            initPresetBoxes();
        } else if (tab == Tab.BLOCKS) {
            initBlockBoxes();
        } else if (tab == Tab.SKY) {
            initSkyBoxes();
        } else if (tab == Tab.TARGETS) {
            initTargetBoxes();
        }
    }

    /**
     * Left edge of the parameter editor, just right of the effect list.
     */
    private int editorX() {
        return cx + LIST_W + 12;
    }

    /**
     * With cw 548 the editor is 386 wide.
     */
    private int editorW() {
        return cw - LIST_W - 12;
    }

    /**
     * Height each editor row takes. Label-plus-box or label-plus-swatch rows need 36, RECT needs
     * 50 for two slider rows, and the sliders need 28.
     */
    private static int paramHeight(EffectKind.Param p) {
        return switch (p) {
            case COLOR, BLOCK, ENTITY -> 36;
            case RECT -> 50;
            case TEXTURE -> 32;
            default -> 28;
        };
    }

    // вертикальные позиции параметров накапливаются только по наличию параметра
    private int paramY(EffectKind.Param target) {
        // Example: for a kind having only COLOR and STRENGTH, COLOR starts at cy+34 and STRENGTH
        // at cy+70. Asking for a parameter the kind lacks returns the bottom, the same value as
        // paramsBottom.
        int y = cy + 34;
        for (EffectKind.Param p : PARAM_ORDER) {
            if (!kind.has(p)) {
                continue;
            }
            if (p == target) {
                return y;
            }
            y += paramHeight(p);
        }
        return y;
    }

    /**
     * Sum of the heights of the rows present; renderEffects places the timing sliders just below
     * it.
     */
    private int paramsBottom() {
        int y = cy + 34;
        for (EffectKind.Param p : PARAM_ORDER) {
            if (kind.has(p)) {
                y += paramHeight(p);
            }
        }
        return y;
    }

    /**
     * Boxes sit 12 units below the same paramY rows that renderParam labels, so the two must
     * change together. The hex box starts after the twelve swatches, at 12 × 17 + 4 units.
     */
    private void initEffectBoxes() {
        int ex = editorX();
        if (kind.has(EffectKind.Param.COLOR)) {
            int y = paramY(EffectKind.Param.COLOR) + 12;
            hexBox = box(ex + SWATCHES.length * 17 + 4, y, 62, 7, Colors.hex(color),
                    s -> {
                        // Parsing with -1 as the fallback means unparsable or half-typed text
                        // leaves the stored colour unchanged.
                        int c = Colors.parse(s, -1);
                        if (c >= 0) {
                            color = c;
                        }
                    });
        }
        if (kind.has(EffectKind.Param.BLOCK)) {
            // The responder runs on every edit, so blockId always holds the trimmed box text.
            box(ex, paramY(EffectKind.Param.BLOCK) + 12, 170, 64, blockId, s -> blockId = s.trim());
        }
        if (kind.has(EffectKind.Param.ENTITY)) {
            box(ex, paramY(EffectKind.Param.ENTITY) + 12, 150, 64, entityId, s -> entityId = s.trim());
        }
        if (kind.has(EffectKind.Param.TEXTURE)) {
            box(ex, paramY(EffectKind.Param.TEXTURE) + 12, textureBoxW(), 128, texture,
                    s -> texture = s.trim());
        }
    }

    /**
     * Capped at 240 and leaves 110 units for the "Выбрать…" button and preview. With an editor
     * width of 386 the raw value is 276, so the cap applies.
     */
    private int textureBoxW() {
        return Math.min(240, editorW() - 110);
    }

    /**
     * The title box lines up with the "Новый пресет" block that renderPresets draws at the same
     * dy.
     */
    private void initPresetBoxes() {
        int dx = cx + 182;
        int dy = cy + ch / 2 + 8;
        box(dx, dy + 24, 170, 40, presetTitle, s -> presetTitle = s)
                .setHint(Component.literal("название пресета"));
    }

    /**
     * Creates a 14-high box with a length cap, sets its text before attaching the responder so the
     * initial value does not fire it, and registers it as a renderable widget.
     * super.extractRenderState then draws it, and rebuildWidgets removes it.
     */
    private EditBox box(int x, int y, int w, int maxLength, String value,
                        Consumer<String> responder) {
        EditBox edit = new EditBox(font, x, y, w, 14, Component.empty());
        edit.setMaxLength(maxLength);
        edit.setValue(value);
        edit.setResponder(responder);
        return addRenderableWidget(edit);
    }

    /**
     * The pose is scaled by k, so every coordinate below is in virtual units. hits and sliders are
     * emptied here and refilled in draw order, which mouseClicked depends on when it searches them
     * in reverse.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int realMouseX, int realMouseY, float partialTick) {
        // всё рисуем в виртуальных координатах
        int mouseX = Math.round(realMouseX / k);
        int mouseY = Math.round(realMouseY / k);
        g.pose().pushMatrix();
        g.pose().scale(k, k);
        hits.clear();
        sliders.clear();
        g.fill(px, py, px + pw, py + ph, PANEL);
        g.outline(px, py, pw, ph, BORDER);

        // боковая навигация
        g.fill(px + 1, py + 1, px + SIDE_W, py + ph - 1, SIDEBAR);
        // One-unit vertical divider between the sidebar and the content.
        g.fill(px + SIDE_W, py + 1, px + SIDE_W + 1, py + ph - 1, BORDER);
        g.text(font, "NO MORE", px + 12, py + 12, ACCENT, false);
        g.text(font, "VISUALS", px + 12 + font.width("NO MORE "), py + 12, TEXT, false);
        g.text(font, "панель эффектов", px + 12, py + 23, FAINT, false);
        // Tab rows are 20 high, spaced 24 apart, starting 46 units below the panel top.
        int ty = py + 46;
        for (Tab t : Tab.values()) {
            boolean selected = t == tab;
            boolean hovered = in(mouseX, mouseY, px + 6, ty, SIDE_W - 12, 20);
            if (selected) {
                g.fill(px + 6, ty, px + SIDE_W - 6, ty + 20, ACCENT_SOFT);
                g.fill(px + 6, ty, px + 8, ty + 20, ACCENT);
            } else if (hovered) {
                g.fill(px + 6, ty, px + SIDE_W - 6, ty + 20, 0x14FFFFFF);
            }
            g.text(font, t.title, px + 16, ty + 6, selected ? TEXT : MUTED, false);
            Tab target = t;
            hits.add(new Hit(px + 6, ty, SIDE_W - 12, 20, () -> switchTab(target)));
            ty += 24;
        }
        // Counts from ClientState shown as "modded / online".
        String modded = ClientState.MODDED_PLAYERS.size() + " / "
                + ClientState.ONLINE_PLAYERS.size();
        g.text(font, "с модом", px + 12, py + ph - 42, FAINT, false);
        g.text(font, modded, px + 12, py + ph - 31, GOOD, false);
        g.text(font, "N — эта панель", px + 12, py + ph - 16, FAINT, false);

        // шапка деловой области
        g.text(font, tab.title, cx, py + 14, TEXT, false);
        g.fill(cx, py + 30, px + pw - 10, py + 31, BORDER);
        // The close button is registered early, so any later hit that overlaps it wins, since
        // clicks search from the end.
        button(g, mouseX, mouseY, px + pw - 26, py + 8, 18, 16, "✕", Style.GHOST, this::onClose);
        // The notice box is placed left of the close button, its width being the text plus 16.
        if (System.currentTimeMillis() < noticeUntil && !noticeText.isEmpty()) {
            int nw = font.width(noticeText) + 16;
            int nx = px + pw - 34 - nw;
            g.fill(nx, py + 8, nx + nw, py + 24, 0xE00E241C);
            g.outline(nx, py + 8, nw, 16, GOOD);
            g.text(font, noticeText, nx + 8, py + 12, GOOD, false);
        }

        // Each tab renderer adds its own hits and sliders; the EditBox widgets are drawn
        // afterwards by super, on top of them.
        switch (tab) {
            case EFFECTS -> renderEffects(g, mouseX, mouseY);
            case PRESETS -> renderPresets(g, mouseX, mouseY);
            case PLAYERS -> renderPlayers(g, mouseX, mouseY);
            case ACTIVE -> renderActive(g, mouseX, mouseY);
            case BLOCKS -> renderBlocks(g, mouseX, mouseY);
            case SKY -> renderSky(g, mouseX, mouseY);
            case TARGETS -> renderTargets(g, mouseX, mouseY);
        }
        // super gets the virtual mouse position, so widget hover matches where the widgets are
        // drawn.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.pose().popMatrix();
    }

    // --- вкладка «Эффекты» ---

    private void renderEffects(GuiGraphicsExtractor g, int mx, int my) {
        // The list is clipped by the scissor, and its first row is shifted up by scroll.
        int lx = cx, ly = cy, lh = ch;
        g.fill(lx, ly, lx + LIST_W, ly + lh, 0x40000000);
        g.outline(lx, ly, LIST_W, lh, BORDER);
        g.enableScissor(lx + 1, ly + 1, lx + LIST_W - 1, ly + lh - 1);
        int y = ly + 6 - scroll;
        EffectKind.Category last = null;
        // Inside this loop k names the effect kind and hides the scale field of the same name.
        for (EffectKind k : EffectKind.values()) {
            // A header is drawn whenever the category changes from the previous kind, with 6 extra
            // units before each group after the first; grouping relies on EffectKind.values()
            // listing kinds of one category together.
            if (k.category != last) {
                if (last != null) {
                    y += 6;
                }
                last = k.category;
                g.text(font, k.category.title.toUpperCase(Locale.ROOT), lx + 10, y + 2,
                        FAINT, false);
                y += 14;
            }
            boolean selected = k == kind;
            // Rows outside the list are still drawn, but clipped, and receive no Hit. A partly
            // visible row gets a Hit cut to the list: a row at ly−5 is clickable only from ly to
            // ly+11.
            boolean visible = y + 16 > ly && y < ly + lh;
            boolean hovered = visible && in(mx, my, lx, y, LIST_W, 16)
                    && my >= ly && my < ly + lh;
            if (selected) {
                g.fill(lx + 4, y, lx + LIST_W - 4, y + 16, ACCENT_SOFT);
                g.fill(lx + 4, y, lx + 6, y + 16, ACCENT);
            } else if (hovered) {
                g.fill(lx + 4, y, lx + LIST_W - 4, y + 16, 0x14FFFFFF);
            }
            g.text(font, k.title, lx + 13, y + 4, selected ? TEXT : MUTED, false);
            if (visible) {
                EffectKind target = k;
                int top = Math.max(y, ly);
                hits.add(new Hit(lx, top, LIST_W, Math.min(y + 16, ly + lh) - top,
                        () -> selectKind(target)));
            }
            y += 17;
        }
        g.disableScissor();
        // Unscrolled content height beyond the list plus 6 units of bottom padding. Example:
        // content ending 100 units below the list bottom gives scrollMax 106.
        scrollMax = Math.max(0, (y + scroll) - ly - lh + 6);

        // редактор параметров
        int ex = editorX(), ew = editorW();
        g.text(font, kind.title, ex, cy, TEXT, false);
        g.text(font, fit(kind.description, ew), ex, cy + 12, MUTED, false);
        for (EffectKind.Param p : PARAM_ORDER) {
            if (kind.has(p)) {
                renderParam(g, mx, my, p, ex, paramY(p), ew);
            }
        }

        // ползунки плавности
        int ty = paramsBottom() + 4;
        // Three equal columns with 10-unit gaps; an editor 386 wide gives columns 118 wide.
        int col = (ew - 20) / 3;
        // The slider covers 0–200 ticks. Example: t 0.25 stores 50 ticks, shown as "2.5 с".
        slider(g, mx, my, ex, ty, col, "Появление", secs(fadeIn), fadeIn / 200F,
                t -> fadeIn = Math.round(t * 200));
        // Rounds to whole seconds before multiplying by 20. Example: t 0.5 stores 1200 ticks,
        // shown as "60.0 с"; t 0 stores 0, shown as "∞".
        slider(g, mx, my, ex + col + 10, ty, col, "Длится",
                duration == 0 ? "∞" : secs(duration), duration / 2400F,
                t -> duration = Math.round(t * 120) * 20);
        slider(g, mx, my, ex + 2 * (col + 10), ty, col, "Затухание",
                secs(fadeOut), fadeOut / 200F, t -> fadeOut = Math.round(t * 200));

        // цели + кнопки снизу
        renderTargets(g, mx, my, ex, ty + 34);
        // The action buttons sit 20 units above the content bottom; "Снять все" is right-aligned
        // to the editor edge.
        int by = cy + ch - 20;
        button(g, mx, my, ex, by, 84, 18, "Применить", Style.PRIMARY, this::applyCurrent);
        button(g, mx, my, ex + 88, by, 84, 18, "+ в пресет", Style.SECONDARY, this::addToDraft);
        button(g, mx, my, ex + 176, by, 84, 18, "Снять этот", Style.SECONDARY, this::removeCurrent);
        button(g, mx, my, ex + ew - 104, by, 104, 18, "Снять все", Style.DANGER, this::clearTargets);
    }

    /**
     * Draws one editor row at y; the slider setters round to the steps the fields are kept in.
     */
    private void renderParam(GuiGraphicsExtractor g, int mx, int my, EffectKind.Param p,
                             int x, int y, int w) {
        switch (p) {
            case COLOR -> {
                g.text(font, "Цвет", x, y, MUTED, false);
                int sy = y + 12;
                for (int i = 0; i < SWATCHES.length; i++) {
                    int sx = x + i * 17;
                    int c = SWATCHES[i];
                    // ORing in 0xFF000000 makes the RGB swatch opaque.
                    g.fill(sx, sy, sx + 14, sy + 14, 0xFF000000 | c);
                    g.outline(sx - 1, sy - 1, 16, 16, c == color ? 0xFFFFFFFF : BORDER);
                    // A swatch click also rewrites the hex box text, so the box matches the chosen
                    // colour.
                    hits.add(new Hit(sx, sy, 14, 14, () -> {
                        color = c;
                        if (hexBox != null) {
                            hexBox.setValue(Colors.hex(c));
                        }
                    }));
                }
                // Preview of the current colour, placed right of the 62-wide hex box.
                int pvx = x + SWATCHES.length * 17 + 72;
                g.fill(pvx, sy, pvx + 14, sy + 14, 0xFF000000 | color);
                g.outline(pvx - 1, sy - 1, 16, 16, 0xFFFFFFFF);
            }
            case BLOCK -> {
                g.text(font, "Блок (id)", x, y, MUTED, false);
                int bx = x + 178;
                for (String[] quick : QUICK_BLOCKS) {
                    String id = quick[1];
                    // A chip is active when its id equals blockId; rebuilding widgets makes the id
                    // box show the picked id.
                    chip(g, mx, my, bx, y + 11, quick[0], id.equals(blockId),
                            () -> { blockId = id; rebuildWidgets(); });
                    bx += font.width(quick[0]) + 18;
                }
            }
            case ENTITY -> {
                g.text(font, "Кто (id моба, player или *)", x, y, MUTED, false);
                int bx = x + 158;
                for (String[] quick : QUICK_ENTITIES) {
                    String id = quick[1];
                    chip(g, mx, my, bx, y + 11, quick[0], id.equals(entityId),
                            () -> { entityId = id; rebuildWidgets(); });
                    bx += font.width(quick[0]) + 18;
                }
            }
            case RECT -> {
                // Two half-width columns and two rows 24 apart; an editor 386 wide gives columns
                // 183 wide.
                int half = (w - 20) / 2;
                slider(g, mx, my, x, y, half, "X", Math.round(rectX) + "%", rectX / 100F,
                        t -> rectX = Math.round(t * 100));
                slider(g, mx, my, x + half + 10, y, half, "Y", Math.round(rectY) + "%",
                        rectY / 100F, t -> rectY = Math.round(t * 100));
                slider(g, mx, my, x, y + 24, half, "Ширина", Math.round(rectW) + "%",
                        rectW / 100F, t -> rectW = Math.round(t * 100));
                slider(g, mx, my, x + half + 10, y + 24, half, "Высота", Math.round(rectH) + "%",
                        rectH / 100F, t -> rectH = Math.round(t * 100));
            }
            case TEXTURE -> {
                g.text(font, fit("Картинка: текстура игры/пака или file:имя.png из .minecraft/no-more-visuals/images", w),
                        x, y, MUTED, false);
                int bx = x + textureBoxW() + 6;
                // Opens TexturePickerScreen and hands it this screen.
                button(g, mx, my, bx, y + 11, 76, 16, "Выбрать…", Style.SECONDARY,
                        () -> minecraft.setScreenAndShow(new TexturePickerScreen(this)));
                // превью только для текстуры из ресурсов, не для файла
                Identifier preview = texture.startsWith("file:") ? null
                        : Identifier.tryParse(texture);
                // A preview appears only for a resource id whose path ends in .png; file: paths
                // and text that Identifier.tryParse rejects show none.
                if (preview != null && preview.getPath().endsWith(".png")) {
                    int frames = ImageCache.frames(preview);
                    g.fill(bx + 80, y + 10, bx + 98, y + 28, CARD);
                    g.blit(RenderPipelines.GUI_TEXTURED, preview, bx + 81, y + 11,
                            0.0F, 0.0F, 16, 16, 1, 1, 1, frames, -1);
                }
            }
            case STRENGTH -> slider(g, mx, my, x, y, w - 10, "Сила",
                    Math.round(strength * 100) + "%", strength, t -> strength = t);
            // Whole blocks from 0 to 128.
            case NEAR -> slider(g, mx, my, x, y, w - 10, "Туман начинается",
                    Math.round(near) + " бл.", near / 128F, t -> near = Math.round(t * 128));
            // Range 1–512 blocks: t 0 gives 1 and t 1 gives 512, and the knob position (far − 1) /
            // 511 is the inverse.
            case FAR -> slider(g, mx, my, x, y, w - 10, "Туман сплошной",
                    Math.round(far) + " бл.", (far - 1F) / 511F, t -> far = 1F + Math.round(t * 511));
            // Ticks from 20 to 200; the default 80 puts the knob at one third.
            case SPEED -> slider(g, mx, my, x, y, w - 10, "Моргает раз в",
                    secs(Math.round(speed)), (speed - 20F) / 180F, t -> speed = 20F + Math.round(t * 180));
        }
    }

    /**
     * Two chips for the targetAll flag; the second shows how many players SELECTED holds.
     */
    private void renderTargets(GuiGraphicsExtractor g, int mx, int my, int x, int y) {
        g.text(font, "Кому:", x, y + 4, MUTED, false);
        int chipX = x + font.width("Кому:") + 8;
        chip(g, mx, my, chipX, y, "Всем онлайн", targetAll, () -> targetAll = true);
        chipX += font.width("Всем онлайн") + 18;
        chip(g, mx, my, chipX, y, "Выбранным (" + SELECTED.size() + ")", !targetAll,
                () -> targetAll = false);
    }

    // --- вкладка «Пресеты» ---

    private void renderPresets(GuiGraphicsExtractor g, int mx, int my) {
        // The preset list is 170 wide, with rows 30 high spaced 32 apart.
        int lw = 170;
        int lx = cx, ly = cy, lh = ch;
        g.fill(lx, ly, lx + lw, ly + lh, 0x40000000);
        g.outline(lx, ly, lw, lh, BORDER);
        List<JsonObject> presets = ClientState.PRESETS;
        // Clamps the index after the list shrinks; an empty list gives 0, and the preview below is
        // skipped when the list is empty.
        if (presetIndex >= presets.size()) {
            presetIndex = Math.max(0, presets.size() - 1);
        }
        g.enableScissor(lx + 1, ly + 1, lx + lw - 1, ly + lh - 1);
        int y = ly + 4 - scroll;
        for (int i = 0; i < presets.size(); i++) {
            JsonObject p = presets.get(i);
            boolean selected = i == presetIndex;
            boolean visible = y + 30 > ly && y < ly + lh;
            if (selected) {
                g.fill(lx + 4, y, lx + lw - 4, y + 30, ACCENT_SOFT);
                g.fill(lx + 4, y, lx + 6, y + 30, ACCENT);
            } else if (visible && in(mx, my, lx, y, lw, 30)) {
                g.fill(lx + 4, y, lx + lw - 4, y + 30, 0x14FFFFFF);
            }
            // The title falls back to the preset's name, then to "?".
            g.text(font, fit(str(p, "title", str(p, "name", "?")), lw - 20),
                    lx + 13, y + 5, selected ? TEXT : MUTED, false);
            // The effect count comes from the "effects" array, or 0 without one; the "builtin"
            // flag adds a suffix.
            int count = p.has("effects") ? p.getAsJsonArray("effects").size() : 0;
            String sub = count + " эфф." + (bool(p, "builtin") ? " · встроенный" : "");
            g.text(font, sub, lx + 13, y + 17, FAINT, false);
            if (visible) {
                int index = i;
                int top = Math.max(y, ly);
                hits.add(new Hit(lx, top, lw, Math.min(y + 30, ly + lh) - top,
                        () -> presetIndex = index));
            }
            y += 32;
        }
        if (presets.isEmpty()) {
            g.text(font, "Пресетов нет", lx + 10, ly + 10, FAINT, false);
        }
        g.disableScissor();
        scrollMax = Math.max(0, (y + scroll) - ly - lh + 4);

        // предпросмотр выбранного пресета + выдача
        int dx = cx + lw + 12, dw = cw - lw - 12;
        // The preview lists at most five effects, then "…и ещё N" with the remainder.
        if (!presets.isEmpty()) {
            JsonObject p = presets.get(presetIndex);
            g.text(font, fit(str(p, "title", "?"), dw), dx, cy, TEXT, false);
            g.text(font, "id: " + str(p, "name", "?") + "   " + timing(p), dx, cy + 12,
                    FAINT, false);
            int ey = cy + 28;
            int shown = 0;
            if (p.has("effects")) {
                for (JsonElement el : p.getAsJsonArray("effects")) {
                    if (shown == 5) {
                        g.text(font, "…и ещё " + (p.getAsJsonArray("effects").size() - 5),
                                dx, ey, FAINT, false);
                        break;
                    }
                    effectLine(g, el.getAsJsonObject(), dx, ey);
                    ey += 12;
                    shown++;
                }
            }
            // Give and delete sit in the upper half; delete is offered only for presets without
            // the builtin flag.
            int by = cy + ch / 2 - 44;
            renderTargets(g, mx, my, dx, by);
            button(g, mx, my, dx, by + 22, 90, 18, "Выдать", Style.PRIMARY,
                    () -> givePreset(p));
            if (!bool(p, "builtin")) {
                button(g, mx, my, dx + 96, by + 22, 80, 18, "Удалить", Style.DANGER,
                        () -> deletePreset(p));
            }
        }

        // сборка нового пресета из черновика
        int dy = cy + ch / 2 + 8;
        // Divider above the draft section in the lower half.
        g.fill(dx, dy - 6, dx + dw, dy - 5, BORDER);
        g.text(font, "Новый пресет", dx, dy, TEXT, false);
        g.text(font, fit("эффекты — кнопкой «+ в пресет» во вкладке «Эффекты»", dw),
                dx, dy + 11, FAINT, false);
        int draftY = dy + 44;
        // Up to five draft rows are shown, each with a ✕ that removes that index; hits are rebuilt
        // every frame, so the index matches the drawn row.
        for (int i = 0; i < DRAFT.size() && i < 5; i++) {
            effectLine(g, DRAFT.get(i), dx + 14, draftY);
            int index = i;
            button(g, mx, my, dx, draftY - 2, 11, 11, "✕", Style.GHOST,
                    () -> DRAFT.remove(index));
            draftY += 12;
        }
        if (DRAFT.size() > 5) {
            g.text(font, "…и ещё " + (DRAFT.size() - 5), dx + 14, draftY, FAINT, false);
        }
        if (DRAFT.isEmpty()) {
            g.text(font, "черновик пуст", dx, draftY, FAINT, false);
        }
        int by = cy + ch - 20;
        button(g, mx, my, dx, by, 128, 18, "Сохранить пресет", Style.PRIMARY, this::savePreset);
        button(g, mx, my, dx + 134, by, 80, 18, "Очистить", Style.SECONDARY, DRAFT::clear);
        // Shows the timing that savePreset will attach through putTiming.
        g.text(font, fit("тайминги из вкладки «Эффекты»: " + secs(fadeIn) + " / "
                + (duration == 0 ? "∞" : secs(duration)) + " / " + secs(fadeOut), dw),
                dx, by - 12, FAINT, false);
    }

    /**
     * One-line summary of an effect object. An unknown type shows its raw type text, a "color"
     * field adds an 8×8 square (white if unparsable), and strength and block are appended when
     * present.
     */
    private void effectLine(GuiGraphicsExtractor g, JsonObject fx, int x, int y) {
        EffectKind k = EffectKind.byId(str(fx, "type", ""));
        int textX = x;
        if (fx.has("color")) {
            g.fill(x, y, x + 8, y + 8,
                    0xFF000000 | Colors.parse(str(fx, "color", "#FFFFFF"), 0xFFFFFF));
            textX += 12;
        }
        String name = k == null ? str(fx, "type", "?") : k.title;
        if (fx.has("strength")) {
            name += "  " + Math.round(fx.get("strength").getAsFloat() * 100) + "%";
        }
        if (fx.has("block")) {
            name += "  " + str(fx, "block", "");
        }
        g.text(font, name, textX, y, MUTED, false);
    }

    // --- вкладка «Игроки» ---

    private void renderPlayers(GuiGraphicsExtractor g, int mx, int my) {
        // Ticks set SELECTED, which Effects and Presets send to when "Выбранным" is active.
        g.text(font, "Отмеченные получают эффекты с целью «Выбранным».", cx, cy, MUTED, false);
        // Replaces the selection with every player known to have the mod.
        button(g, mx, my, cx, cy + 14, 110, 16, "Все с модом", Style.SECONDARY, () -> {
            SELECTED.clear();
            SELECTED.addAll(ClientState.MODDED_PLAYERS);
        });
        button(g, mx, my, cx + 116, cy + 14, 80, 16, "Сбросить",
                Style.GHOST, SELECTED::clear);
        int lx = cx, ly = cy + 38, lw = cw, lh = ch - 38;
        g.fill(lx, ly, lx + lw, ly + lh, 0x40000000);
        g.outline(lx, ly, lw, lh, BORDER);
        List<String> online = ClientState.ONLINE_PLAYERS;
        // Returns before the scissor is enabled, so nothing is left to disable.
        if (online.isEmpty()) {
            g.text(font, "Сервер ещё не прислал список игроков", lx + 10, ly + 10, FAINT, false);
            return;
        }
        g.enableScissor(lx + 1, ly + 1, lx + lw - 1, ly + lh - 1);
        int y = ly + 4 - scroll;
        for (String name : online) {
            // Rows are 20 high, spaced 22 apart.
            boolean visible = y + 20 > ly && y < ly + lh;
            boolean modded = ClientState.MODDED_PLAYERS.contains(name);
            boolean selected = SELECTED.contains(name);
            if (visible && in(mx, my, lx, y, lw, 20)) {
                g.fill(lx + 4, y, lx + lw - 4, y + 20, 0x10FFFFFF);
            }
            g.outline(lx + 10, y + 5, 10, 10, selected ? ACCENT : BORDER);
            if (selected) {
                g.fill(lx + 12, y + 7, lx + 18, y + 13, ACCENT);
            }
            g.text(font, name, lx + 28, y + 6, modded ? TEXT : FAINT, false);
            String badge = modded ? "мод" : "без мода";
            int badgeX = lx + 28 + font.width(name) + 8;
            g.text(font, badge, badgeX, y + 6, modded ? GOOD : FAINT, false);
            if (visible) {
                // The toggle area stops 106 units short of the right edge so it does not cover the
                // remove button there.
                hits.add(new Hit(lx + 4, Math.max(y, ly), lw - 110, 20, () -> {
                    // remove returns false when the name was absent, in which case it is added, so
                    // a click toggles the name.
                    if (!SELECTED.remove(name)) {
                        SELECTED.add(name);
                    }
                }));
                // The clear-effects button is drawn only for modded players in visible rows.
                if (modded) {
                    button(g, mx, my, lx + lw - 104, y + 2, 96, 16, "Снять эффекты",
                            Style.GHOST, () -> clearPlayer(name));
                }
            }
            y += 22;
        }
        g.disableScissor();
        scrollMax = Math.max(0, (y + scroll) - ly - lh + 4);
    }

    // --- вкладка «Активное» ---

    private void renderActive(GuiGraphicsExtractor g, int mx, int my) {
        // World entries from WorldState come first, then the long-running player effects from
        // ClientState.
        g.text(font, "Мировые эффекты и всё, что выдано дольше 40 секунд.", cx, cy, MUTED, false);
        button(g, mx, my, cx, cy + 14, 90, 16, "Обновить", Style.SECONDARY,
                () -> ClientNet.send(ClientNet.message("request_sync")));
        button(g, mx, my, cx + cw - 150, cy + 14, 150, 16, "Снять всё в мире", Style.DANGER,
                () -> {
                    ClientNet.send(ClientNet.message("world_clear"));
                });
        int lx = cx, ly = cy + 38, lw = cw, lh = ch - 38;
        g.fill(lx, ly, lx + lw, ly + lh, 0x40000000);
        g.outline(lx, ly, lw, lh, BORDER);
        List<WorldEntry> world = WorldState.entries();
        List<JsonObject> players = ClientState.LONG_EFFECTS;
        // Returns before the scissor is enabled when both lists are empty.
        if (world.isEmpty() && players.isEmpty()) {
            g.text(font, "Сейчас ничего долгого не действует", lx + 10, ly + 10, FAINT, false);
            return;
        }
        g.enableScissor(lx + 1, ly + 1, lx + lw - 1, ly + lh - 1);
        int y = ly + 4 - scroll;
        for (WorldEntry e : world) {
            // The category label comes from the entry kind, with "На всех" for any kind other than
            // BLOCK and SKY.
            String kind = switch (e.kind) {
                case BLOCK -> "Блоки";
                case SKY -> "Небо";
                default -> "На всех";
            };
            // Remaining ticks are divided by 20 into seconds for longTime.
            String left = e.forever() ? "навсегда"
                    : "осталось " + longTime(e.remainingTicks() / 20);
            String id = e.id;
            // Each row's remove action sends world_remove with the entry's id.
            y = activeRow(g, mx, my, lx, ly, lw, lh, y, kind, e.label, left,
                    () -> {
                        JsonObject message = ClientNet.message("world_remove");
                        message.addProperty("id", id);
                        ClientNet.send(message);
                    });
        }
        for (JsonObject o : players) {
            // A missing "remaining" field becomes -1, shown as "пока не снимут".
            int seconds = o.has("remaining") ? o.get("remaining").getAsInt() : -1;
            String left = seconds < 0 ? "пока не снимут" : "ещё ~" + longTime(seconds);
            String id = str(o, "id", "");
            int count = o.has("players") ? o.get("players").getAsInt() : 0;
            y = activeRow(g, mx, my, lx, ly, lw, lh, y, "Игроки: " + count,
                    str(o, "label", id), left, () -> {
                        JsonObject message = ClientNet.message("long_remove");
                        message.addProperty("id", id);
                        ClientNet.send(message);
                    });
        }
        g.disableScissor();
        scrollMax = Math.max(0, (y + scroll) - ly - lh + 4);
    }

    /**
     * Draws one 26-high row and returns the y of the next row, 28 lower. The remaining-time text
     * turns green when it starts with "навсегда" or "пока", which are the texts for entries
     * without an end.
     */
    private int activeRow(GuiGraphicsExtractor g, int mx, int my, int lx, int ly, int lw, int lh,
                          int y, String kind, String label, String left, Runnable remove) {
        boolean visible = y + 26 > ly && y < ly + lh;
        if (visible && in(mx, my, lx, y, lw, 26)) {
            g.fill(lx + 4, y, lx + lw - 4, y + 26, 0x10FFFFFF);
        }
        g.text(font, kind, lx + 10, y + 4, ACCENT_HOVER, false);
        g.text(font, fit(label, lw - 200), lx + 10, y + 15, TEXT, false);
        // Right-aligned 96 units from the list edge, so the text ends before the remove button.
        g.text(font, left, lx + lw - 96 - font.width(left), y + 9,
                left.startsWith("навсегда") || left.startsWith("пока") ? GOOD : MUTED, false);
        // The button is left out while its top is above the list, where it would cover the header.
        if (visible && y + 5 >= ly) {
            button(g, mx, my, lx + lw - 82, y + 5, 74, 16, "Снять", Style.DANGER, remove);
        }
        return y + 28;
    }

    // --- вкладка «Блоки» ---

    private int blockParamsY() {
        // Parameter rows start 92 units below the content top, under the selection row and the
        // effect chips.
        return cy + 92;
    }

    /**
     * Which boxes exist depends on blockSelect, blockFx and endVariant, so every chip that changes
     * one of them calls rebuildWidgets. Positions mirror those used by renderBlocks.
     */
    private void initBlockBoxes() {
        if (blockSelect.equals("type")) {
            box(cx, cy + 32, 170, 64, blockTypeId, v -> blockTypeId = v.trim());
        }
        int py = blockParamsY();
        if (blockFx.equals("end") && endVariant.equals("texture")) {
            box(cx, py + 34, textureBoxW(), 128, texture, v -> texture = v.trim());
        }
        if (blockFx.equals("replace")) {
            box(cx, py + 12, 170, 64, replaceId, v -> replaceId = v.trim());
        }
        if (blockFx.equals("describe")) {
            // The name and description are stored untrimmed; applyDescribe trims them when
            // sending.
            box(cx, py + 12, 260, 64, buildName, v -> buildName = v);
            box(cx, py + 44, cw - 10, 300, buildDesc, v -> buildDesc = v);
        }
        if (blockFx.equals("tint")) {
            // The hex box goes right of the swatches that the tint case of renderBlocks draws at
            // py + 12.
            hexBox = box(cx + SWATCHES.length * 17 + 4, py + 12, 62, 7, Colors.hex(blockColor),
                    v -> {
                        int c = Colors.parse(v, -1);
                        if (c >= 0) {
                            blockColor = c;
                        }
                    });
        }
    }

    private void renderBlocks(GuiGraphicsExtractor g, int mx, int my) {
        int x = cx, y = cy;
        g.text(font, "Какие блоки", x, y + 3, MUTED, false);
        int chipX = x + 80;
        for (String[] opt : BLOCK_SELECT) {
            String value = opt[0];
            chip(g, mx, my, chipX, y, opt[1], blockSelect.equals(value), () -> {
                blockSelect = value;
                rebuildWidgets();
            });
            chipX += font.width(opt[1]) + 18;
        }
        int ry = y + 30;
        // The second row depends on the selection mode; any value other than type or zone shows
        // the manual-selection controls.
        switch (blockSelect) {
            case "type" -> {
                button(g, mx, my, x + 176, ry + 1, 100, 16, "Под прицелом",
                        Style.SECONDARY, this::pickTypeFromCrosshair);
                g.text(font, "все такие блоки рядом с игроками (до 64 блоков)",
                        x + 284, ry + 5, FAINT, false);
            }
            case "zone" -> {
                // The text steps through no corners, one corner, and a full zone with its volume,
                // checking zoneA and then zoneB.
                String corners = SelectionTool.zoneA == null ? "углы не выбраны"
                        : SelectionTool.zoneB == null ? "выбран один угол"
                        : "зона " + SelectionTool.zoneVolume() + " бл.";
                g.text(font, corners, x, ry + 5,
                        SelectionTool.zoneB == null ? MUTED : GOOD, false);
                button(g, mx, my, x + 150, ry + 1, 130, 16, "Отметить в мире", Style.SECONDARY,
                        () -> SelectionTool.start(SelectionTool.Mode.ZONE));
                button(g, mx, my, x + 286, ry + 1, 80, 16, "Сбросить", Style.GHOST,
                        SelectionTool::clearZone);
            }
            default -> {
                g.text(font, "выбрано блоков: " + SelectionTool.MANUAL.size(),
                        x, ry + 5, SelectionTool.MANUAL.isEmpty() ? MUTED : GOOD, false);
                button(g, mx, my, x + 150, ry + 1, 130, 16, "Выбрать в мире",
                        Style.SECONDARY,
                        () -> SelectionTool.start(SelectionTool.Mode.BLOCKS));
                button(g, mx, my, x + 286, ry + 1, 80, 16, "Сбросить", Style.GHOST,
                        SelectionTool::clearBlocks);
            }
        }
        // The description shown is taken from the BLOCK_FX row whose value matches blockFx, or
        // empty if none does.
        int fy = cy + 56;
        g.text(font, "Эффект", x, fy + 3, MUTED, false);
        chipX = x + 50;
        String description = "";
        for (String[] opt : BLOCK_FX) {
            String value = opt[0];
            if (blockFx.equals(value)) {
                description = opt[2];
            }
            chip(g, mx, my, chipX, fy, opt[1], blockFx.equals(value), () -> {
                blockFx = value;
                rebuildWidgets();
            });
            chipX += font.width(opt[1]) + 18;
        }
        g.text(font, fit(description, cw - 50), x + 50, fy + 20, FAINT, false);
        int py = blockParamsY();
        int w = cw - 10;
        switch (blockFx) {
            case "static" -> slider(g, mx, my, x, py, w, "Сила помех",
                    Math.round(blockStrength * 100) + "%", blockStrength,
                    t -> blockStrength = t);
            case "shake" -> slider(g, mx, my, x, py, w, "Сила тряски",
                    Math.round(blockStrength * 100) + "%", blockStrength,
                    t -> blockStrength = t);
            // Tenths of a second from 0.2 to 5.0: t 0.5 gives 2.6 seconds.
            case "random" -> slider(g, mx, my, x, py, w, "Смена раз в",
                    String.format(Locale.ROOT, "%.1f с", blockInterval), (blockInterval - 0.2F) / 4.8F,
                    t -> blockInterval = Math.round((0.2F + t * 4.8F) * 10) / 10F);
            case "end" -> {
                int vx = x;
                for (String[] opt : END_VARIANTS) {
                    String value = opt[0];
                    chip(g, mx, my, vx, py, opt[1], endVariant.equals(value), () -> {
                        endVariant = value;
                        rebuildWidgets();
                    });
                    vx += font.width(opt[1]) + 18;
                }
                if (endVariant.equals("texture")) {
                    g.text(font, "Картинка (file:имя.png или текстура пака)", x, py + 23, MUTED, false);
                    button(g, mx, my, x + textureBoxW() + 6, py + 33, 76, 16, "Выбрать…",
                            Style.SECONDARY,
                            () -> minecraft.setScreenAndShow(new TexturePickerScreen(this)));
                    slider(g, mx, my, x, py + 56, w, "Видимость",
                            Math.round(blockStrength * 100) + "%", blockStrength,
                            t -> blockStrength = t);
                }
            }
            case "tint" -> {
                g.text(font, "Цвет", x, py, MUTED, false);
                int sy = py + 12;
                for (int i = 0; i < SWATCHES.length; i++) {
                    int sx = x + i * 17;
                    int c = SWATCHES[i];
                    g.fill(sx, sy, sx + 14, sy + 14, 0xFF000000 | c);
                    g.outline(sx - 1, sy - 1, 16, 16, c == blockColor ? 0xFFFFFFFF : BORDER);
                    hits.add(new Hit(sx, sy, 14, 14, () -> {
                        blockColor = c;
                        if (hexBox != null) {
                            hexBox.setValue(Colors.hex(c));
                        }
                    }));
                }
                slider(g, mx, my, x, py + 34, (w - 10) / 2, "Сила",
                        Math.round(blockStrength * 100) + "%", blockStrength,
                        t -> blockStrength = t);
                // Shown as the rate 1 / interval: an interval of 0.5 shows "2.0".
                slider(g, mx, my, x + (w - 10) / 2 + 10, py + 34, (w - 10) / 2, "Мерцание",
                        String.format(Locale.ROOT, "%.1f", 1F / blockInterval), (blockInterval - 0.2F) / 4.8F,
                        t -> blockInterval = Math.round((0.2F + t * 4.8F) * 10) / 10F);
            }
            case "describe" -> {
                g.text(font, "Имя постройки", x, py, MUTED, false);
                g.text(font, "Описание", x, py + 32, MUTED, false);
                int ly = py + 66;
                List<JsonObject> builds = SpyglassInfo.landmarks();
                g.text(font, builds.isEmpty() ? "описанных построек нет" : "Описанные постройки:",
                        x, ly + 4, FAINT, false);
                // Landmark chips run left to right after the heading and wrap to a new row 18
                // lower when the next chip would pass the right edge.
                int lx = x + (builds.isEmpty() ? 0
                        : font.width("Описанные постройки:") + 8);
                for (JsonObject b : builds) {
                    String id = b.has("id") ? b.get("id").getAsString() : "";
                    String label = (b.has("name") ? b.get("name").getAsString() : id) + "  ✕";
                    int chipW = font.width(label) + 12;
                    if (lx + chipW > x + cw - 10) {
                        lx = x;
                        ly += 18;
                    }
                    // Clicking a landmark chip sends landmark_remove with its id.
                    chip(g, mx, my, lx, ly, label, false, () -> {
                        JsonObject message = ClientNet.message("landmark_remove");
                        message.addProperty("id", id);
                        ClientNet.send(message);
                    });
                    lx += chipW + 6;
                }
            }
            case "aura" -> {
                g.text(font, "Эффект: ", x, py, MUTED, false);
                // The aura carries the Effects tab's current kind and values, through
                // currentEffect in applyBlocks.
                g.text(font, kind.title + " — настройте его на вкладке «Эффекты»",
                        x + font.width("Эффект: "), py, TEXT, false);
                // Whole blocks from 1 to 16; t 0.5 gives round(8.5), which is 9.
                slider(g, mx, my, x, py + 16, w, "Радиус",
                        String.format(Locale.ROOT, "%.0f бл.", auraRadius), (auraRadius - 1F) / 15F,
                        t -> auraRadius = Math.round(1F + t * 15F));
            }
            case "replace" -> {
                g.text(font, "Как какой блок выглядит (id)", x, py, MUTED, false);
                int bx = x + 178;
                for (String[] quick : QUICK_REPLACE) {
                    String id = quick[1];
                    chip(g, mx, my, bx, py + 11, quick[0], id.equals(replaceId),
                            () -> { replaceId = id; rebuildWidgets(); });
                    bx += font.width(quick[0]) + 18;
                }
            }
            default -> {
            }
        }
        // Passing true makes this row read and write the block duration fields.
        renderDuration(g, mx, my, cy + ch - 64, true);
        int by = cy + ch - 20;
        button(g, mx, my, x, by, 110, 18, "Применить", Style.PRIMARY, this::applyBlocks);
        // world_clear limited to block entries by the "kind" field.
        button(g, mx, my, x + cw - 140, by, 140, 18, "Снять все блоки", Style.DANGER, () -> {
            JsonObject message = ClientNet.message("world_clear");
            message.addProperty("kind", "block");
            ClientNet.send(message);
        });
    }

    // --- вкладка «Цели» ---

    private int skyParamsY() {
        // Sky parameter rows start 40 units below the content top, under the effect chips and
        // their description.
        return cy + 40;
    }

    /**
     * The sky preset row sits 108 units above the content bottom, above the duration and action
     * rows.
     */
    private int skyPresetsY() {
        return cy + ch - 108;
    }

    /**
     * Any targetOn other than mob or block gets the player table.
     */
    private static String[][] targetByOptions() {
        return switch (targetOn) {
            case "mob" -> TARGET_BY_MOB;
            case "block" -> TARGET_BY_BLOCK;
            default -> TARGET_BY_PLAYER;
        };
    }

    /**
     * Placeholder text for the value box; "all" and unknown modes get an empty hint.
     */
    private static String targetHint() {
        return switch (targetBy) {
            case "name" -> targetOn.equals("player") ? "ник игрока" : "имя моба (как на бирке)";
            case "uuid" -> "UUID";
            case "type" -> targetOn.equals("block") ? "minecraft:stone" : "minecraft:zombie (можно через запятую)";
            case "pos" -> "x y z (пусто — блоки, выбранные в мире)";
            default -> "";
        };
    }

    /** Слова через пробел/запятую/точку с запятой — ники и координаты. */
    private static List<String> words(String text) {
        // Example: " a, b;;c " gives [a, b, c]; a leading separator yields an empty first part,
        // which isBlank drops.
        List<String> out = new ArrayList<>();
        for (String part : text.split("[,;\\s]+")) {
            if (!part.isBlank()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    /**
     * The value box is hidden for "all", the nick box exists only for the only and except viewer
     * modes, and the hex box exists only for glow and tint. Positions must match the rows in
     * renderTargets.
     */
    private void initTargetBoxes() {
        int x = cx + 80;
        if (!targetBy.equals("all")) {
            box(x, cy + 44, 200, 128, targetValue, v -> targetValue = v.trim())
                    .setHint(Component.literal(targetHint()));
        }
        if (targetViewers.equals("only") || targetViewers.equals("except")) {
            box(x, cy + 92, 260, 256, targetNicks, v -> targetNicks = v)
                    .setHint(Component.literal("ники через запятую"));
        }
        if (targetFx.equals("glow") || targetFx.equals("tint")) {
            hexBox = box(cx + SWATCHES.length * 17 + 4, cy + 178, 62, 7, Colors.hex(targetColor),
                    v -> {
                        int c = Colors.parse(v, -1);
                        if (c >= 0) {
                            targetColor = c;
                        }
                    });
        }
    }

    /**
     * Draws a row of chips; a pick calls the consumer and then rebuildWidgets, because any of
     * these choices can change which boxes exist.
     */
    private void chips(GuiGraphicsExtractor g, int mx, int my, int x, int y,
                       String[][] options, String current, Consumer<String> pick) {
        for (String[] opt : options) {
            String value = opt[0];
            chip(g, mx, my, x, y, opt[1], current.equals(value), () -> {
                pick.accept(value);
                rebuildWidgets();
            });
            x += font.width(opt[1]) + 18;
        }
    }

    private void renderTargets(GuiGraphicsExtractor g, int mx, int my) {
        int x = cx, y = cy, w = cw - 10;
        g.text(font, "На кого", x, y + 4, MUTED, false);
        // Changing the target kind resets the selection mode to the first option of the new table
        // and clears the value; switching to block gives "pos".
        chips(g, mx, my, x + 80, y, TARGET_ON, targetOn, v -> {
            targetOn = v;
            targetBy = targetByOptions()[0][0];
            targetValue = "";
        });
        g.text(font, "Какие", x, y + 26, MUTED, false);
        chips(g, mx, my, x + 80, y + 22, targetByOptions(), targetBy, v -> targetBy = v);
        if (!targetBy.equals("all")) {
            button(g, mx, my, x + 286, y + 43, 100, 16, "Под прицелом",
                    Style.SECONDARY, this::pickTargetFromCrosshair);
            // With "pos" and an empty value, applyTarget uses the blocks picked in the world, so
            // their count is shown.
            if (targetBy.equals("pos") && targetValue.isBlank()) {
                g.text(font, "выбрано: " + SelectionTool.MANUAL.size(), x + 394, y + 47,
                        SelectionTool.MANUAL.isEmpty() ? FAINT : GOOD, false);
            }
        } else {
            g.text(font, targetOn.equals("player") ? "все игроки на сервере"
                    : "все мобы (живые существа)", x + 80, y + 48, FAINT, false);
        }
        g.text(font, "Кто видит", x, y + 74, MUTED, false);
        chips(g, mx, my, x + 80, y + 70, TARGET_VIEWERS, targetViewers, v -> targetViewers = v);
        if (targetViewers.equals("self")) {
            g.text(font, fit("каждый видит эффект только на себе (и аура — только своя)",
                    w - 80), x + 80, y + 96, FAINT, false);
        } else if (targetViewers.equals("all")) {
            g.text(font, "все игроки с модом", x + 80, y + 96, FAINT, false);
        }
        // эффект на цели и пост-эффекты выбираются в одно поле targetFx
        g.text(font, "Эффект", x, y + 120, MUTED, false);
        // The effect and post-effect rows both write targetFx, so at most one chip across the two
        // rows is active.
        chips(g, mx, my, x + 80, y + 116, TARGET_FX, targetFx, v -> targetFx = v);
        g.text(font, "Пост-эффект", x, y + 138, MUTED, false);
        chips(g, mx, my, x + 80, y + 134, TARGET_POST, targetFx, v -> targetFx = v);
        // A value found in TARGET_FX supplies its own description; otherwise the text is built
        // from the post-effect title.
        String description = "";
        for (String[] opt : TARGET_FX) {
            if (opt[0].equals(targetFx)) {
                description = opt[2];
            }
        }
        if (description.isEmpty()) {
            description = "Цель — " + title(TARGET_POST, targetFx).toLowerCase(Locale.ROOT)
                    + ", а мир вокруг обычный";
        }
        g.text(font, fit(description, w - 80), x + 80, y + 153, FAINT, false);
        int py = y + 166;
        // Post-effect values fall to the default branch, which shows a strength slider.
        switch (targetFx) {
            case "glow", "tint" -> {
                g.text(font, "Цвет", x, py, MUTED, false);
                for (int i = 0; i < SWATCHES.length; i++) {
                    int sx = x + i * 17;
                    int c = SWATCHES[i];
                    g.fill(sx, py + 12, sx + 14, py + 26, 0xFF000000 | c);
                    g.outline(sx - 1, py + 11, 16, 16, c == targetColor ? 0xFFFFFFFF : BORDER);
                    hits.add(new Hit(sx, py + 12, 14, 14, () -> {
                        targetColor = c;
                        if (hexBox != null) {
                            hexBox.setValue(Colors.hex(c));
                        }
                    }));
                }
                if (targetFx.equals("tint")) {
                    // The tint strength slider fills the width left of the edge after the swatches
                    // and hex box.
                    int sx = x + SWATCHES.length * 17 + 80;
                    slider(g, mx, my, sx, py + 6, x + w - sx, "Сила",
                            Math.round(targetStrength * 100) + "%", targetStrength,
                            t -> targetStrength = t);
                }
            }
            case "static", "shake" -> slider(g, mx, my, x, py + 4, w,
                    targetFx.equals("static") ? "Сила помех" : "Сила тряски",
                    Math.round(targetStrength * 100) + "%", targetStrength, t -> targetStrength = t);
            case "end" -> chips(g, mx, my, x, py + 8, TARGET_END, targetVariant,
                    v -> targetVariant = v);
            case "none" -> {
            }
            default -> slider(g, mx, my, x, py + 4, w, "Сила пост-эффекта",
                    Math.round(targetStrength * 100) + "%", targetStrength, t -> targetStrength = t);
        }

        // аура: квадрат вокруг цели, внутри которого мир в пост-эффекте
        int ay = y + 206;
        // Whole blocks from 0 to 50; 0 is shown as "нет".
        slider(g, mx, my, x, ay, w,
                "Аура — квадрат вокруг цели, радиус от центра",
                targetAura < 0.5F ? "нет" : String.format(Locale.ROOT, "%.0f бл.", targetAura),
                targetAura / 50F, t -> targetAura = Math.round(t * 50));
        // The background and particle options are drawn only while a radius is set.
        if (targetAura >= 0.5F) {
            g.text(font, "Фон в ауре", x, ay + 28, MUTED, false);
            chips(g, mx, my, x + 80, ay + 24, TARGET_POST, targetAuraPost,
                    v -> targetAuraPost = v);
            chip(g, mx, my, x + 80, ay + 44,
                    targetAuraParticles ? "Частицы: вкл" : "Частицы: выкл",
                    targetAuraParticles, () -> targetAuraParticles = !targetAuraParticles);
            g.text(font, "мир внутри квадрата — в пост-эффекте, экран обычный",
                    x + 170, ay + 48, FAINT, false);
        }

        // Passing true shares the duration with the Blocks tab.
        renderDuration(g, mx, my, cy + ch - 64, true);
        int by = cy + ch - 20;
        button(g, mx, my, x, by, 110, 18, "Применить", Style.PRIMARY, this::applyTarget);
        button(g, mx, my, x + cw - 140, by, 140, 18, "Снять все цели", Style.DANGER, () -> {
            JsonObject message = ClientNet.message("world_clear");
            message.addProperty("kind", "target");
            ClientNet.send(message);
        });
    }

    /**
     * Reads minecraft.hitResult, the world object under the crosshair from before the panel
     * opened. It fills targetOn, targetBy and targetValue, then rebuilds widgets so the value box
     * shows the result.
     */
    private void pickTargetFromCrosshair() {
        HitResult hit = minecraft.hitResult;
        if (hit instanceof EntityHitResult eh) {
            Entity entity = eh.getEntity();
            if (entity instanceof Player p) {
                targetOn = "player";
                // A player keeps UUID mode if it was chosen; every other mode becomes name mode.
                targetBy = targetBy.equals("uuid") ? "uuid" : "name";
                targetValue = targetBy.equals("uuid") ? p.getUUID().toString() : p.getName().getString();
            } else {
                targetOn = "mob";
                // A mob keeps type, name or UUID mode; "all" becomes UUID mode.
                if (!targetBy.equals("type") && !targetBy.equals("name") && !targetBy.equals("uuid")) {
                    targetBy = "uuid";
                }
                targetValue = switch (targetBy) {
                    case "type" -> BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
                    // In name mode a mob without a custom name gives an empty value, which
                    // applyTarget then rejects.
                    case "name" -> entity.getCustomName() != null ? entity.getCustomName().getString() : "";
                    default -> entity.getUUID().toString();
                };
            }
        } else if (hit instanceof BlockHitResult bh && hit.getType() == HitResult.Type.BLOCK
                && minecraft.level != null) {
            targetOn = "block";
            BlockPos pos = bh.getBlockPos();
            // Type mode stores the block's registry id; any other mode switches to "pos" with "x y
            // z".
            if (targetBy.equals("type")) {
                targetValue = BuiltInRegistries.BLOCK
                        .getKey(minecraft.level.getBlockState(pos).getBlock()).toString();
            } else {
                targetBy = "pos";
                targetValue = pos.getX() + " " + pos.getY() + " " + pos.getZ();
            }
        } else {
            notice("Наведитесь на игрока, моба или блок перед открытием панели");
            return;
        }
        rebuildWidgets();
    }

    /**
     * Builds the target, viewers and effect objects into a world entry; every early return shows a
     * notice and sends nothing.
     */
    private void applyTarget() {
        JsonObject target = new JsonObject();
        target.addProperty("on", targetOn);
        target.addProperty("by", targetBy);
        String what;
        if (targetOn.equals("block")) {
            // Without a level the overworld id is used; a manual block selection replaces it with
            // SelectionTool.dimension.
            String world = minecraft.level == null ? "minecraft:overworld"
                    : minecraft.level.dimension().identifier().toString();
            if (targetBy.equals("type")) {
                if (targetValue.isBlank()) {
                    notice("Укажите тип блока");
                    return;
                }
                target.addProperty("value", targetValue);
                what = "все " + targetValue.replace("minecraft:", "");
            } else {
                JsonArray positions = new JsonArray();
                if (!targetValue.isBlank()) {
                    // Only the first three words are used, each floored: "10.7 64 -5.2" becomes
                    // [10, 64, -6].
                    List<String> parts = words(targetValue);
                    try {
                        JsonArray p = new JsonArray();
                        for (int i = 0; i < 3; i++) {
                            p.add((int) Math.floor(Double.parseDouble(parts.get(i))));
                        }
                        positions.add(p);
                    } catch (RuntimeException e) {
                        notice("Координаты — три числа, например 10 64 -5");
                        return;
                    }
                } else {
                    if (SelectionTool.MANUAL.isEmpty()) {
                        notice("Впишите координаты или выберите блоки в мире");
                        return;
                    }
                    SelectionTool.MANUAL.forEach(p -> positions.add(xyz(p)));
                    world = SelectionTool.dimension;
                }
                target.add("positions", positions);
                // A single position is labelled with the typed text, or with the first selected
                // block when nothing was typed.
                what = positions.size() == 1 ? "блок " + (targetValue.isBlank()
                        ? SelectionTool.fmt(SelectionTool.MANUAL.iterator().next()) : targetValue)
                        : positions.size() + " бл.";
            }
            target.addProperty("world", world);
        } else {
            // Players and mobs need a value unless the mode is "all".
            if (!targetBy.equals("all")) {
                if (targetValue.isBlank()) {
                    notice("Впишите, кого именно");
                    return;
                }
                target.addProperty("value", targetValue);
            }
            what = switch (targetBy) {
                case "all" -> targetOn.equals("player") ? "все игроки" : "все мобы";
                // A UUID is cut to its first 8 characters in the label.
                case "uuid" -> (targetOn.equals("player") ? "игрок " : "моб ")
                        + targetValue.substring(0, Math.min(8, targetValue.length())) + "…";
                default -> targetValue;
            };
        }

        JsonObject viewers = new JsonObject();
        viewers.addProperty("mode", targetViewers);
        JsonArray nicks = new JsonArray();
        // Nicks are parsed and sent for every viewer mode, but an empty list is refused only for
        // the only and except modes.
        words(targetNicks).forEach(nicks::add);
        if ((targetViewers.equals("only") || targetViewers.equals("except")) && nicks.isEmpty()) {
            notice("Впишите ники: кто видит или кто не видит");
            return;
        }
        viewers.add("players", nicks);

        JsonObject fx = new JsonObject();
        // Colour, strength and variant are sent whatever the effect type.
        fx.addProperty("type", targetFx);
        fx.addProperty("color", Colors.hex(targetColor));
        // Rounded to two decimals: 0.8347 becomes 0.83.
        fx.addProperty("strength", (float) Math.round(targetStrength * 100) / 100);
        fx.addProperty("variant", targetVariant);

        JsonObject entry = new JsonObject();
        entry.addProperty("kind", "target");
        entry.add("target", target);
        entry.add("viewers", viewers);
        entry.add("effect", fx);
        // The aura is added when the radius is at least 0.5; "none" without an aura is refused,
        // since it would carry no visible effect.
        if (targetAura >= 0.5F) {
            JsonObject aura = new JsonObject();
            aura.addProperty("radius", targetAura);
            aura.addProperty("post", targetAuraPost);
            aura.addProperty("particles", targetAuraParticles);
            entry.add("aura", aura);
        } else if (targetFx.equals("none")) {
            notice("«Только аура» — задайте радиус ауры");
            return;
        }
        // title() returns the value itself when it finds no match, so an unchanged result means
        // targetFx is a post-effect value.
        String fxTitle = title(TARGET_FX, targetFx);
        if (fxTitle.equals(targetFx)) {
            fxTitle = title(TARGET_POST, targetFx);
        }
        entry.addProperty("label", fxTitle + " · " + what
                + (targetAura >= 0.5F ? " · аура " + Math.round(targetAura) : ""));
        // Uses the block duration pair, the same one shown by the Targets tab's duration row.
        sendWorld(entry, blockForever, blockDurationIndex);
    }

    /**
     * Needs a loaded level and a crosshair hit of type BLOCK; otherwise only a notice is shown.
     */
    private void pickTypeFromCrosshair() {
        if (minecraft.level == null || !(minecraft.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK) {
            notice("Наведитесь на блок перед открытием панели");
            return;
        }
        Block block = minecraft.level.getBlockState(hit.getBlockPos()).getBlock();
        blockTypeId = BuiltInRegistries.BLOCK.getKey(block).toString();
        rebuildWidgets();
    }

    /**
     * "describe" branches off to applyDescribe, which sends a landmark rather than a world entry.
     */
    private void applyBlocks() {
        if (blockFx.equals("describe")) {
            applyDescribe();
            return;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("kind", "block");
        JsonObject select = new JsonObject();
        select.addProperty("mode", blockSelect);
        // Defaults to the current dimension; the zone and manual modes replace it with
        // SelectionTool.dimension, and type mode keeps it.
        select.addProperty("world", minecraft.level == null ? "minecraft:overworld"
                : minecraft.level.dimension().identifier().toString());
        String what;
        switch (blockSelect) {
            case "type" -> {
                if (blockTypeId.isBlank()) {
                    notice("Укажите тип блока");
                    return;
                }
                select.addProperty("block", blockTypeId);
                what = "все " + blockTypeId.replace("minecraft:", "");
            }
            case "zone" -> {
                if (SelectionTool.zoneA == null || SelectionTool.zoneB == null) {
                    notice("Отметьте два угла зоны");
                    return;
                }
                select.add("from", xyz(SelectionTool.zoneA));
                select.add("to", xyz(SelectionTool.zoneB));
                select.addProperty("world", SelectionTool.dimension);
                what = "зона " + SelectionTool.zoneVolume() + " бл.";
            }
            default -> {
                if (SelectionTool.MANUAL.isEmpty()) {
                    notice("Сначала выберите блоки в мире");
                    return;
                }
                JsonArray positions = new JsonArray();
                SelectionTool.MANUAL.forEach(p -> positions.add(xyz(p)));
                select.add("positions", positions);
                select.addProperty("world", SelectionTool.dimension);
                what = SelectionTool.MANUAL.size() + " бл.";
            }
        }
        JsonObject fx = new JsonObject();
        fx.addProperty("type", blockFx);
        fx.addProperty("strength", (float) Math.round(blockStrength * 100) / 100);
        // Sends the rate 1 / interval to two decimals: an interval of 0.3 gives round(333.3) /
        // 100, which is 3.33.
        fx.addProperty("speed", Math.round(100F / blockInterval) / 100F);
        switch (blockFx) {
            case "end" -> {
                fx.addProperty("variant", endVariant);
                if (endVariant.equals("texture")) {
                    fx.addProperty("texture", texture);
                }
            }
            case "tint" -> fx.addProperty("color", Colors.hex(blockColor));
            case "replace" -> fx.addProperty("block", replaceId);
            // The aura wraps a fresh currentEffect from the Effects tab together with the radius.
            case "aura" -> {
                JsonArray effects = new JsonArray();
                effects.add(currentEffect());
                fx.add("effects", effects);
                fx.addProperty("radius", auraRadius);
            }
            default -> {
            }
        }
        entry.add("select", select);
        entry.add("effect", fx);
        // The label pairs the effect's chip title with a short description of the selection.
        entry.addProperty("label", title(BLOCK_FX, blockFx) + " · " + what);
        sendWorld(entry, blockForever, blockDurationIndex);
    }

    /**
     * Needs a name and refuses type mode. A manual selection is reduced to its bounding box:
     * blocks at (1,5,3) and (4,2,7) give from (1,2,3) to (4,5,7).
     */
    private void applyDescribe() {
        if (buildName.isBlank()) {
            notice("Напишите имя постройки");
            return;
        }
        BlockPos a;
        BlockPos b;
        switch (blockSelect) {
            case "zone" -> {
                if (SelectionTool.zoneA == null || SelectionTool.zoneB == null) {
                    notice("Отметьте два угла зоны");
                    return;
                }
                a = SelectionTool.zoneA;
                b = SelectionTool.zoneB;
            }
            case "type" -> {
                notice("Описание — только для выбранных блоков или зоны");
                return;
            }
            default -> {
                if (SelectionTool.MANUAL.isEmpty()) {
                    notice("Сначала выберите блоки в мире");
                    return;
                }
                // Starting from the extreme int values means the first block sets every bound.
                int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
                int[] max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
                for (BlockPos p : SelectionTool.MANUAL) {
                    min[0] = Math.min(min[0], p.getX());
                    min[1] = Math.min(min[1], p.getY());
                    min[2] = Math.min(min[2], p.getZ());
                    max[0] = Math.max(max[0], p.getX());
                    max[1] = Math.max(max[1], p.getY());
                    max[2] = Math.max(max[2], p.getZ());
                }
                a = new BlockPos(min[0], min[1], min[2]);
                b = new BlockPos(max[0], max[1], max[2]);
            }
        }
        JsonObject message = ClientNet.message("landmark_add");
        // The world comes from SelectionTool.dimension for both zone and manual selections.
        message.addProperty("world", SelectionTool.dimension);
        message.add("from", xyz(a));
        message.add("to", xyz(b));
        message.addProperty("name", buildName.trim());
        message.addProperty("desc", buildDesc.trim());
        ClientNet.send(message);
    }

    /**
     * Packs a position as a three-element [x, y, z] JSON array.
     */
    private static JsonArray xyz(BlockPos p) {
        JsonArray a = new JsonArray();
        a.add(p.getX());
        a.add(p.getY());
        a.add(p.getZ());
        return a;
    }

    // --- вкладка «Небо» ---

    private void initSkyBoxes() {
        // The preset name box exists for every sky effect; the other boxes depend on skyFx.
        box(cx + 80, skyPresetsY(), 120, 40, skyPresetName, v -> skyPresetName = v.trim());
        int py = skyParamsY();
        if (skyFx.equals("texture") || skyFx.equals("image")) {
            box(cx, py + 12, textureBoxW(), 128, texture, v -> texture = v.trim());
        }
        // Only the dot and comet options get a hex box, and each writes its own SelectionTool
        // colour.
        if (skyFx.equals("dots")) {
            hexBox = box(cx + SWATCHES.length * 17 + 4, py + 12, 62, 7,
                    Colors.hex(SelectionTool.dotColor), v -> {
                        int c = Colors.parse(v, -1);
                        if (c >= 0) {
                            SelectionTool.dotColor = c;
                        }
                    });
        }
        if (skyFx.equals("comet")) {
            hexBox = box(cx + SWATCHES.length * 17 + 4, py + 12, 62, 7,
                    Colors.hex(SelectionTool.cometColor), v -> {
                        int c = Colors.parse(v, -1);
                        if (c >= 0) {
                            SelectionTool.cometColor = c;
                        }
                    });
        }
    }

    private void renderSky(GuiGraphicsExtractor g, int mx, int my) {
        int x = cx, y = cy, w = cw - 10;
        int chipX = x;
        String description = "";
        for (String[] opt : SKY_FX) {
            String value = opt[0];
            if (skyFx.equals(value)) {
                description = opt[2];
            }
            chip(g, mx, my, chipX, y, opt[1], skyFx.equals(value), () -> {
                skyFx = value;
                rebuildWidgets();
            });
            chipX += font.width(opt[1]) + 18;
        }
        g.text(font, fit(description, cw), x, y + 20, FAINT, false);
        int py = skyParamsY();
        // Each case draws its own rows; "dots", "image" and "comet" end with the mode and time
        // chips 86 units down.
        switch (skyFx) {
            case "noise" -> slider(g, mx, my, x, py, w, "Сила помех",
                    Math.round(skyStrength * 100) + "%", skyStrength, t -> skyStrength = t);
            case "texture" -> {
                g.text(font, "Картинка неба (file:имя.png или текстура пака)", x, py, MUTED, false);
                button(g, mx, my, x + textureBoxW() + 6, py + 11, 76, 16, "Выбрать…",
                        Style.SECONDARY,
                        () -> minecraft.setScreenAndShow(new TexturePickerScreen(this)));
                slider(g, mx, my, x, py + 34, w, "Видимость",
                        Math.round(skyStrength * 100) + "%", skyStrength, t -> skyStrength = t);
                chip(g, mx, my, x, py + 62, "Ночью темнее", skyDark,
                        () -> skyDark = !skyDark);
            }
            case "dots" -> {
                g.text(font, "Цвет новых точек", x, py, MUTED, false);
                int sy = py + 12;
                for (int i = 0; i < SWATCHES.length; i++) {
                    int sx = x + i * 17;
                    int c = SWATCHES[i];
                    g.fill(sx, sy, sx + 14, sy + 14, 0xFF000000 | c);
                    g.outline(sx - 1, sy - 1, 16, 16, c == SelectionTool.dotColor ? 0xFFFFFFFF : BORDER);
                    hits.add(new Hit(sx, sy, 14, 14, () -> {
                        SelectionTool.dotColor = c;
                        if (hexBox != null) {
                            hexBox.setValue(Colors.hex(c));
                        }
                    }));
                }
                // Tenths from 0.3 to 6.0: t 0.5 gives 3.2.
                slider(g, mx, my, x, py + 34, (w - 10) / 2, "Размер новых точек",
                        String.format(Locale.ROOT, "%.1f", SelectionTool.dotSize), (SelectionTool.dotSize - 0.3F) / 5.7F,
                        t -> SelectionTool.dotSize = Math.round((0.3F + t * 5.7F) * 10) / 10F);
                slider(g, mx, my, x + (w - 10) / 2 + 10, py + 34, (w - 10) / 2, "Яркость",
                        Math.round(skyStrength * 100) + "%", skyStrength, t -> skyStrength = t);
                g.text(font, "точек: " + SelectionTool.DOTS.size(), x, py + 66,
                        SelectionTool.DOTS.isEmpty() ? MUTED : GOOD, false);
                button(g, mx, my, x + 70, py + 62, 130, 16, "Ставить в небе",
                        Style.SECONDARY, () -> SelectionTool.start(SelectionTool.Mode.SKY_DOTS));
                button(g, mx, my, x + 206, py + 62, 80, 16, "Очистить", Style.GHOST,
                        SelectionTool::clearDots);
                renderSkyModeTime(g, mx, my, x, py + 86);
            }
            case "image" -> {
                g.text(font, "Картинка (file:имя.png или текстура пака)", x, py, MUTED, false);
                button(g, mx, my, x + textureBoxW() + 6, py + 11, 76, 16, "Выбрать…",
                        Style.SECONDARY,
                        () -> minecraft.setScreenAndShow(new TexturePickerScreen(this)));
                // Whole units from 2 to 50.
                slider(g, mx, my, x, py + 34, (w - 10) / 2, "Размер",
                        String.format(Locale.ROOT, "%.0f", SelectionTool.imageSize), (SelectionTool.imageSize - 2F) / 48F,
                        t -> SelectionTool.imageSize = Math.round(2F + t * 48F));
                slider(g, mx, my, x + (w - 10) / 2 + 10, py + 34, (w - 10) / 2, "Видимость",
                        Math.round(skyStrength * 100) + "%", skyStrength, t -> skyStrength = t);
                g.text(font, SelectionTool.imageSet ? "место выбрано" : "место не выбрано",
                        x, py + 66, SelectionTool.imageSet ? GOOD : MUTED, false);
                button(g, mx, my, x + 100, py + 62, 150, 16, "Выбрать место в небе",
                        Style.SECONDARY, () -> {
                            // Both sky buttons start the same SKY_IMAGE mode; placingComet records
                            // which of the two effects the chosen spot is for.
                            SelectionTool.placingComet = false;
                            SelectionTool.start(SelectionTool.Mode.SKY_IMAGE);
                        });
                renderSkyModeTime(g, mx, my, x, py + 86);
            }
            case "comet" -> {
                g.text(font, "Цвет головы", x, py, MUTED, false);
                int sy = py + 12;
                for (int i = 0; i < SWATCHES.length; i++) {
                    int sx = x + i * 17;
                    int c = SWATCHES[i];
                    g.fill(sx, sy, sx + 14, sy + 14, 0xFF000000 | c);
                    g.outline(sx - 1, sy - 1, 16, 16, c == SelectionTool.cometColor ? 0xFFFFFFFF : BORDER);
                    hits.add(new Hit(sx, sy, 14, 14, () -> {
                        SelectionTool.cometColor = c;
                        if (hexBox != null) {
                            hexBox.setValue(Colors.hex(c));
                        }
                    }));
                }
                int third = (w - 20) / 3;
                slider(g, mx, my, x, py + 34, third, "Размер",
                        String.format(Locale.ROOT, "%.1f", SelectionTool.cometSize), (SelectionTool.cometSize - 0.5F) / 5.5F,
                        t -> SelectionTool.cometSize = Math.round((0.5F + t * 5.5F) * 10) / 10F);
                slider(g, mx, my, x + third + 10, py + 34, third, "Хвост",
                        String.format(Locale.ROOT, "%.0f", SelectionTool.cometTail), SelectionTool.cometTail / 20F,
                        t -> SelectionTool.cometTail = Math.round(t * 20F));
                // Steps of 5 degrees from 0 to 360: t 0.5 gives 180°.
                slider(g, mx, my, x + 2 * (third + 10), py + 34, third, "Угол хвоста",
                        Math.round(SelectionTool.cometAngle) + "°", SelectionTool.cometAngle / 360F,
                        t -> SelectionTool.cometAngle = Math.round(t * 72F) * 5F);
                g.text(font, SelectionTool.imageSet ? "место выбрано" : "место не выбрано",
                        x, py + 66, SelectionTool.imageSet ? GOOD : MUTED, false);
                button(g, mx, my, x + 100, py + 62, 150, 16, "Выбрать место в небе",
                        Style.SECONDARY, () -> {
                            SelectionTool.placingComet = true;
                            SelectionTool.start(SelectionTool.Mode.SKY_IMAGE);
                        });
                renderSkyModeTime(g, mx, my, x, py + 86);
            }
            default -> {
            }
        }

        // пресеты неба
        int sp = skyPresetsY();
        // Saving sends only the name; an empty name shows a notice instead.
        g.text(font, "Пресет неба", x, sp + 4, MUTED, false);
        button(g, mx, my, x + 206, sp - 1, 120, 16, "Сохранить небо",
                Style.SECONDARY, () -> {
                    if (skyPresetName.isEmpty()) {
                        notice("Напишите имя пресета");
                        return;
                    }
                    JsonObject message = ClientNet.message("sky_preset_save");
                    message.addProperty("name", skyPresetName);
                    ClientNet.send(message);
                });
        g.text(font, "1 + N — редактор неба", x + 334, sp + 4, FAINT, false);
        int pcx = x, pcy = sp + 20;
        if (ClientState.SKY_PRESETS.isEmpty()) {
            g.text(font, "сохранённых пресетов неба нет — клик по пресету добавит его в небо",
                    x, pcy + 4, FAINT, false);
        }
        for (String name : ClientState.SKY_PRESETS) {
            // Width of a name chip plus its ✕ chip; the loop stops at the first pair that would
            // pass the right edge, so later presets are not drawn.
            int pairW = font.width(name) + 12 + font.width("✕") + 12;
            if (pcx + pairW > x + w) {
                break;
            }
            chip(g, mx, my, pcx, pcy, name, false, () -> {
                JsonObject message = ClientNet.message("sky_preset_apply");
                message.addProperty("name", name);
                ClientNet.send(message);
            });
            pcx += font.width(name) + 12;
            chip(g, mx, my, pcx, pcy, "✕", false, () -> {
                JsonObject message = ClientNet.message("sky_preset_delete");
                message.addProperty("name", name);
                ClientNet.send(message);
            });
            // Adds the ✕ chip width plus 6 units of gap before the next pair.
            pcx += font.width("✕") + 18;
        }

        // Passing false makes this row use the sky duration fields.
        renderDuration(g, mx, my, cy + ch - 64, false);
        int by = cy + ch - 20;
        button(g, mx, my, x, by, 110, 18, "Применить", Style.PRIMARY, this::applySky);
        button(g, mx, my, x + cw - 140, by, 140, 18, "Снять всё небо", Style.DANGER, () -> {
            JsonObject message = ClientNet.message("world_clear");
            message.addProperty("kind", "sky");
            ClientNet.send(message);
        });
    }

    /**
     * These chips create no boxes, so unlike chips() they set the field without rebuilding
     * widgets.
     */
    private void renderSkyModeTime(GuiGraphicsExtractor g, int mx, int my, int x, int y) {
        g.text(font, "Режим", x, y + 4, MUTED, false);
        int chipX = x + 50;
        for (String[] opt : SKY_MODES) {
            String value = opt[0];
            chip(g, mx, my, chipX, y, opt[1], skyMode.equals(value), () -> skyMode = value);
            chipX += font.width(opt[1]) + 18;
        }
        g.text(font, "Когда", x, y + 24, MUTED, false);
        chipX = x + 50;
        for (String[] opt : SKY_TIMES) {
            String value = opt[0];
            chip(g, mx, my, chipX, y + 20, opt[1], skyTime.equals(value), () -> skyTime = value);
            chipX += font.width(opt[1]) + 18;
        }
    }

    /**
     * Builds the sky object for the chosen effect; dots, image and comet are refused until points
     * or a spot have been placed.
     */
    private void applySky() {
        JsonObject entry = new JsonObject();
        entry.addProperty("kind", "sky");
        JsonObject sky = new JsonObject();
        sky.addProperty("type", skyFx);
        sky.addProperty("strength", (float) Math.round(skyStrength * 100) / 100);
        String what = title(SKY_FX, skyFx);
        switch (skyFx) {
            case "noise" -> {
            }
            case "texture" -> {
                sky.addProperty("texture", texture);
                sky.addProperty("dark", skyDark);
            }
            case "dots" -> {
                if (SelectionTool.DOTS.isEmpty()) {
                    notice("Сначала поставьте точки в небе");
                    return;
                }
                JsonArray points = new JsonArray();
                for (WorldEntry.SkyPoint p : SelectionTool.DOTS) {
                    JsonObject o = new JsonObject();
                    // Angles are rounded to one decimal: 12.345 becomes 12.3.
                    o.addProperty("yaw", (float) Math.round(p.yaw() * 10) / 10);
                    o.addProperty("pitch", (float) Math.round(p.pitch() * 10) / 10);
                    o.addProperty("color", Colors.hex(p.color()));
                    o.addProperty("size", p.size());
                    points.add(o);
                }
                sky.add("points", points);
                what += " (" + points.size() + ")";
            }
            case "image" -> {
                if (!SelectionTool.imageSet) {
                    notice("Сначала выберите место в небе");
                    return;
                }
                sky.addProperty("texture", texture);
                sky.addProperty("yaw", (float) Math.round(SelectionTool.imageYaw * 10) / 10);
                sky.addProperty("pitch", (float) Math.round(SelectionTool.imagePitch * 10) / 10);
                sky.addProperty("size", SelectionTool.imageSize);
            }
            case "comet" -> {
                if (!SelectionTool.imageSet) {
                    notice("Сначала выберите место в небе");
                    return;
                }
                sky.addProperty("color", Colors.hex(SelectionTool.cometColor));
                sky.addProperty("yaw", (float) Math.round(SelectionTool.imageYaw * 10) / 10);
                sky.addProperty("pitch", (float) Math.round(SelectionTool.imagePitch * 10) / 10);
                sky.addProperty("size", SelectionTool.cometSize);
                sky.addProperty("tail", SelectionTool.cometTail);
                sky.addProperty("angle", SelectionTool.cometAngle);
            }
            default -> {
            }
        }
        // Effects placed in the sky also carry mode, time and the star angle read at the moment of
        // applying, rounded to two decimals.
        if (skyFx.equals("dots") || skyFx.equals("image") || skyFx.equals("comet")) {
            sky.addProperty("mode", skyMode);
            sky.addProperty("time", skyTime);
            sky.addProperty("anchor", (float) Math.round(SelectionTool.currentStarAngle() * 100) / 100);
            what += " · " + title(SKY_TIMES, skyTime).toLowerCase(Locale.ROOT);
        }
        entry.add("sky", sky);
        entry.addProperty("label", what);
        sendWorld(entry, skyForever, skyDurationIndex);
    }

    // --- длительность для вкладок «Блоки», «Цели» и «Небо» ---

    private void renderDuration(GuiGraphicsExtractor g, int mx, int my, int y, boolean blocks) {
        // true selects the block pair, used by Blocks and Targets; false selects the sky pair.
        boolean forever = blocks ? blockForever : skyForever;
        int index = blocks ? blockDurationIndex : skyDurationIndex;
        g.text(font, "Сколько", cx, y + 4, MUTED, false);
        chip(g, mx, my, cx + 56, y, "Навсегда", forever, () -> {
            if (blocks) {
                blockForever = true;
            } else {
                skyForever = true;
            }
        });
        chip(g, mx, my, cx + 56 + font.width("Навсегда") + 18, y, "На время", !forever,
                () -> {
                    if (blocks) {
                        blockForever = false;
                    } else {
                        skyForever = false;
                    }
                });
        if (!forever) {
            int sx = cx + 220;
            // The slider moves over DURATIONS indexes: t 0.5 gives round(14.0), which is index 14,
            // 1800 seconds, shown as "30 мин".
            slider(g, mx, my, sx, y, cw - 230, "Длится", longTime(DURATIONS[index]),
                    (float) index / (DURATIONS.length - 1), t -> {
                        int i = Math.round(t * (DURATIONS.length - 1));
                        if (blocks) {
                            blockDurationIndex = i;
                        } else {
                            skyDurationIndex = i;
                        }
                    });
        } else {
            g.text(font, "пока не снимут (вкладка «Активное»)", cx + 220, y + 4, FAINT, false);
        }
    }

    /**
     * Sends 0 seconds for "forever", otherwise the chosen duration; the notice appears only when
     * ClientNet.send reports success.
     */
    private void sendWorld(JsonObject entry, boolean forever, int durationIndex) {
        JsonObject message = ClientNet.message("world_add");
        message.add("entry", entry);
        message.addProperty("seconds", forever ? 0 : DURATIONS[durationIndex]);
        if (ClientNet.send(message)) {
            notice("Отправлено: " + str(entry, "label", ""));
        }
    }

    /**
     * Returns the label for a value, or the value itself when no row matches.
     */
    private static String title(String[][] options, String value) {
        for (String[] o : options) {
            if (o[0].equals(value)) {
                return o[1];
            }
        }
        return value;
    }

    /**
     * Examples: 45 gives "45 с", 90 gives "1 мин 30 с", 3600 gives "1 ч", and 3725 gives "1 ч 2
     * мин", since seconds are dropped past an hour.
     */
    private static String longTime(int seconds) {
        if (seconds < 60) {
            return seconds + " с";
        }
        if (seconds < 3600) {
            int m = seconds / 60, s = seconds % 60;
            return s == 0 ? m + " мин" : m + " мин " + s + " с";
        }
        int h = seconds / 3600, m = seconds % 3600 / 60;
        return m == 0 ? h + " ч" : h + " ч " + m + " мин";
    }

    /**
     * Draws the button and registers its Hit; a fill or border of 0 means none and is skipped.
     */
    private void button(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int h,
                        String label, Style style, Runnable action) {
        boolean hovered = in(mx, my, x, y, w, h);
        int fill, border, text;
        switch (style) {
            case PRIMARY -> {
                fill = hovered ? ACCENT_HOVER : ACCENT;
                border = fill;
                text = 0xFFFFFFFF;
            }
            case DANGER -> {
                fill = hovered ? 0x40EF4444 : 0x1AEF4444;
                border = DANGER;
                text = 0xFFFCA5A5;
            }
            case GHOST -> {
                fill = hovered ? 0x22FFFFFF : 0;
                border = 0;
                text = hovered ? TEXT : MUTED;
            }
            default -> {
                fill = hovered ? CARD_HOVER : CARD;
                border = BORDER;
                text = TEXT;
            }
        }
        if (fill != 0) {
            g.fill(x, y, x + w, y + h, fill);
        }
        if (border != 0) {
            g.outline(x, y, w, h, border);
        }
        // (h − 8) / 2 centres an 8-high line vertically; for h 18 the text starts 5 units down.
        g.centeredText(font, label, x + w / 2, y + (h - 8) / 2, text);
        hits.add(new Hit(x, y, w, h, action));
    }

    /**
     * A chip is 15 high and its label width plus 12 wide; callers advance by the label width plus
     * 18, leaving 6 units between chips.
     */
    private void chip(GuiGraphicsExtractor g, int mx, int my, int x, int y, String label,
                      boolean active, Runnable action) {
        int w = font.width(label) + 12;
        boolean hovered = in(mx, my, x, y, w, 15);
        g.fill(x, y, x + w, y + 15,
                active ? ACCENT_SOFT : hovered ? CARD_HOVER : CARD);
        g.outline(x, y, w, 15, active ? ACCENT : BORDER);
        g.text(font, label, x + 6, y + 4, active ? TEXT : MUTED, false);
        hits.add(new Hit(x, y, w, 15, action));
    }

    /**
     * The label sits at the left and the value at the right; the track is 3 high at y + 13 with
     * the knob at the clamped fraction, and the grab area runs from y + 7 to y + 22.
     */
    private void slider(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w,
                        String label, String value, float t, Consumer<Float> setter) {
        g.text(font, label, x, y, MUTED, false);
        g.text(font, value, x + w - font.width(value), y, TEXT, false);
        int ty = y + 13;
        g.fill(x, ty, x + w, ty + 3, 0xFF252A37);
        int fx = x + Math.round(w * clamp01(t));
        g.fill(x, ty, fx, ty + 3, ACCENT);
        boolean hovered = in(mx, my, x - 3, ty - 5, w + 6, 13);
        int knob = hovered ? 0xFFFFFFFF : 0xFFD6CCFF;
        g.fill(fx - 3, ty - 3, fx + 3, ty + 6, knob);
        sliders.add(new Slider(x, ty - 6, w, 15, setter));
    }

    /**
     * Resets scroll because each list tab measures from its own top, and rebuilds widgets so the
     * new tab's boxes are created.
     */
    private void switchTab(Tab next) {
        tab = next;
        scroll = 0;
        rebuildWidgets();
    }

    /**
     * Rebuilding is needed because the new kind can have different parameters and therefore
     * different boxes.
     */
    private void selectKind(EffectKind next) {
        kind = next;
        rebuildWidgets();
    }

    /**
     * Builds a new object holding only the parameters the current kind has; for a kind with COLOR
     * and STRENGTH it holds type, color and strength rounded to two decimals.
     */
    private JsonObject currentEffect() {
        JsonObject o = new JsonObject();
        o.addProperty("type", kind.id);
        if (kind.has(EffectKind.Param.COLOR)) {
            o.addProperty("color", Colors.hex(color));
        }
        if (kind.has(EffectKind.Param.STRENGTH)) {
            o.addProperty("strength", (float) Math.round(strength * 100) / 100);
        }
        if (kind.has(EffectKind.Param.NEAR)) {
            o.addProperty("near", near);
        }
        if (kind.has(EffectKind.Param.FAR)) {
            o.addProperty("far", far);
        }
        if (kind.has(EffectKind.Param.SPEED)) {
            o.addProperty("speed", Math.round(speed));
        }
        if (kind.has(EffectKind.Param.BLOCK)) {
            o.addProperty("block", blockId);
        }
        if (kind.has(EffectKind.Param.ENTITY)) {
            o.addProperty("entity", entityId);
        }
        if (kind.has(EffectKind.Param.TEXTURE)) {
            o.addProperty("texture", texture);
        }
        if (kind.has(EffectKind.Param.RECT)) {
            o.addProperty("x", rectX);
            o.addProperty("y", rectY);
            o.addProperty("w", rectW);
            o.addProperty("h", rectH);
        }
        return o;
    }

    /**
     * Adds "all", or the names in SELECTED, and returns false after a notice when the selection is
     * empty; callers send only on true.
     */
    private boolean putTargets(JsonObject message) {
        if (targetAll) {
            message.addProperty("targets", "all");
            return true;
        }
        if (SELECTED.isEmpty()) {
            notice("Никто не выбран — вкладка «Игроки»");
            return false;
        }
        message.add("targets", ClientNet.names(SELECTED));
        return true;
    }

    /**
     * The values are tick counts, with a duration of 0 shown elsewhere as "∞".
     */
    private void putTiming(JsonObject message) {
        message.addProperty("fadeIn", fadeIn);
        message.addProperty("duration", duration);
        message.addProperty("fadeOut", fadeOut);
    }

    /**
     * The id "gui-" plus the kind id is the same one removeCurrent sends, so the two pair up per
     * effect kind.
     */
    private void applyCurrent() {
        JsonObject message = ClientNet.message("gui_apply");
        JsonArray effects = new JsonArray();
        effects.add(currentEffect());
        message.add("effects", effects);
        message.addProperty("label", kind.title);
        message.addProperty("id", "gui-" + kind.id);
        putTiming(message);
        if (putTargets(message) && ClientNet.send(message)) {
            notice("Отправлено: " + kind.title);
        }
    }

    /**
     * currentEffect builds a new object on each call, so later edits on the Effects tab leave
     * drafted entries unchanged.
     */
    private void addToDraft() {
        DRAFT.add(currentEffect());
        notice("В черновике пресета: " + DRAFT.size());
    }

    /**
     * Sends only the id and the targets; the current parameter values are not included.
     */
    private void removeCurrent() {
        JsonObject message = ClientNet.message("gui_remove");
        message.addProperty("id", "gui-" + kind.id);
        if (putTargets(message) && ClientNet.send(message)) {
            notice("Снято: " + kind.title);
        }
    }

    /**
     * gui_clear with the current targets and no id.
     */
    private void clearTargets() {
        JsonObject message = ClientNet.message("gui_clear");
        if (putTargets(message) && ClientNet.send(message)) {
            notice("Эффекты сняты");
        }
    }

    /**
     * Targets this one name whatever targetAll and SELECTED hold.
     */
    private void clearPlayer(String name) {
        JsonObject message = ClientNet.message("gui_clear");
        message.add("targets", ClientNet.names(List.of(name)));
        if (ClientNet.send(message)) {
            notice("Сняты эффекты: " + name);
        }
    }

    /**
     * Sends the preset's name together with the current targets.
     */
    private void givePreset(JsonObject preset) {
        JsonObject message = ClientNet.message("gui_preset");
        message.addProperty("name", str(preset, "name", ""));
        if (putTargets(message) && ClientNet.send(message)) {
            notice("Выдан пресет: " + str(preset, "title", ""));
        }
    }

    /**
     * Sends the deletion with no notice and without checking the send result.
     */
    private void deletePreset(JsonObject preset) {
        JsonObject message = ClientNet.message("preset_delete");
        message.addProperty("name", str(preset, "name", ""));
        ClientNet.send(message);
    }

    /**
     * The slug is lower-cased, each run of characters other than a–z, 0–9 and underscore becomes
     * "_", and underscores are trimmed from both ends: "My Preset!" becomes "my_preset".
     */
    private void savePreset() {
        String title = presetTitle.trim();
        if (DRAFT.isEmpty()) {
            notice("Черновик пуст");
            return;
        }
        if (title.isEmpty()) {
            notice("Введите название");
            return;
        }
        String slug = title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]+", "_")
                .replaceAll("^_+|_+$", "");
        if (slug.isEmpty()) {
            // A title with no Latin letters or digits leaves an empty slug, so a name is built
            // from the current milliseconds modulo one million.
            slug = "preset_" + System.currentTimeMillis() % 1_000_000L;
        }
        JsonObject preset = new JsonObject();
        preset.addProperty("name", slug);
        preset.addProperty("title", title);
        JsonArray effects = new JsonArray();
        DRAFT.forEach(effects::add);
        preset.add("effects", effects);
        putTiming(preset);
        JsonObject message = ClientNet.message("preset_save");
        message.add("preset", preset);
        // On success the draft and title are cleared, and widgets are rebuilt so the title box
        // shows empty.
        if (ClientNet.send(message)) {
            DRAFT.clear();
            presetTitle = "";
            rebuildWidgets();
        }
    }

    // --- ввод ---

    /** Событие мыши — в виртуальных координатах (см. computeScale). */
    private MouseButtonEvent scaled(MouseButtonEvent event) {
        // Divides the position by k and keeps the button info, putting the event in the same space
        // as the hits.
        return new MouseButtonEvent(event.x() / k, event.y() / k, event.buttonInfo());
    }

    /**
     * For the left button, slider tracks are tested first, then hits from last drawn to first. Any
     * other click, or a miss, goes to super with the scaled event, so EditBoxes get focus at
     * matching coordinates.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent realEvent, boolean doubleClick) {
        MouseButtonEvent event = scaled(realEvent);
        if (event.button() == 0) {
            double mx = event.x(), my = event.y();
            for (Slider slider : sliders) {
                if (slider.contains(mx, my)) {
                    dragging = slider;
                    slider.apply(mx);
                    return true;
                }
            }
            // последние отрисованные элементы — поверх
            for (int i = hits.size() - 1; i >= 0; i--) {
                Hit hit = hits.get(i);
                if (hit.contains(mx, my)) {
                    hit.action().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * While a slider is held, only the mouse x matters; otherwise the deltas are also scaled for
     * super.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent realEvent, double dragX, double dragY) {
        MouseButtonEvent event = scaled(realEvent);
        if (dragging != null) {
            dragging.apply(event.x());
            return true;
        }
        return super.mouseDragged(event, dragX / k, dragY / k);
    }

    /**
     * Releasing any button ends a slider drag.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent realEvent) {
        dragging = null;
        return super.mouseReleased(scaled(realEvent));
    }

    /**
     * Widget hover in super uses virtual coordinates, like everything else on this screen.
     */
    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        // координаты мыши передаются в виртуальном масштабе
        super.mouseMoved(mouseX / k, mouseY / k);
    }

    /**
     * Each wheel notch moves 14 units, and scrolling up lowers scroll; the result is clamped to
     * the range from 0 to scrollMax.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scroll = Math.max(0, Math.min(scrollMax, scroll - (int) Math.round(scrollY * 14)));
        return true;
    }

    // --- мелочи ---

    private String fit(String text, int width) {
        // Cuts text to fit the width with room left for "…", so the result including the ellipsis
        // is no wider than width.
        if (font.width(text) <= width) {
            return text;
        }
        return font.plainSubstrByWidth(text, Math.max(0, width - font.width("…"))) + "…";
    }

    /**
     * Same half-open test as Hit.contains, used for hover checks.
     */
    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Limits slider fractions to the range from 0 to 1.
     */
    private static float clamp01(float v) {
        return Math.max(0F, Math.min(1F, v));
    }

    /**
     * Ticks to seconds with one decimal: 30 gives "1.5 с".
     */
    private static String secs(int ticks) {
        return String.format(Locale.ROOT, "%.1f с", ticks / 20F);
    }

    /**
     * Missing timing fields count as 0, and a duration of 0 is shown as "∞".
     */
    private static String timing(JsonObject p) {
        int in = p.has("fadeIn") ? p.get("fadeIn").getAsInt() : 0;
        int dur = p.has("duration") ? p.get("duration").getAsInt() : 0;
        int out = p.has("fadeOut") ? p.get("fadeOut").getAsInt() : 0;
        return secs(in) + " / " + (dur == 0 ? "∞" : secs(dur)) + " / " + secs(out);
    }

    /**
     * Returns the fallback when the key is missing or holds an array, object or null.
     */
    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : fallback;
    }

    /**
     * False when the key is missing or not a primitive.
     */
    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() && o.get(key).getAsBoolean();
    }
}

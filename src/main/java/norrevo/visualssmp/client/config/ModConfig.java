/*
 * Client settings are kept in static fields and stored as a JSON file in the Fabric config
 * directory. load() fills the fields from that file, keeping the current value for any missing or
 * unreadable key and converting older keys. save() rewrites the whole file from every field, so
 * code that changes a field calls save() afterwards. Rain music is an OptionInstance whose change
 * callback saves and starts or stops the music, guarded by the loading flag. Paper-style colours
 * are kept as indexes into colour tables, wrapped with floorMod and blended with mix().
 */
package norrevo.visualssmp.client.config;

import net.minecraft.client.OptionInstance;
import net.minecraft.network.chat.Component;

import norrevo.visualssmp.NoMoreVisuals;

/**
 * Настройки клиента — файл config/no-more-visuals.json.
 */
public final class ModConfig {

    private ModConfig() {
    }

    private static final java.nio.file.Path FILE =
            net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().resolve("no-more-visuals.json");

    /**
     * True only while load() sets RAIN_MUSIC, so the option callback neither saves nor touches the
     * music. The finally block in load() resets it even if parsing fails.
     */
    private static boolean loading;

    /** Музыка во время дождя. Сохраняется в файл сразу. */
    public static final OptionInstance<Boolean> RAIN_MUSIC = OptionInstance.createBoolean(
            "options.no-more-visuals.rain_music",
            OptionInstance.cachedConstantTooltip(Component.translatable("options.no-more-visuals.rain_music.tooltip")),
            false,
            value -> {
                // Any change made outside load() writes the file at once, then resumes or stops
                // the rain music to match the new value.
                if (loading) {
                    return;
                }
                save();
                if (value) {
                    norrevo.visualssmp.client.effect.RainVisuals.resumeMusic();
                } else {
                    norrevo.visualssmp.client.sound.RainMusic.stop();
                }
            });

    public static boolean rainMusic() {
        return RAIN_MUSIC.get();
    }

    /** Стрелки подзорной трубы; 2 — выкл. */
    public static int arrowMode = 0;
    /** Метка подзорной трубы; 2 — выкл. */
    public static int markerMode = 0;

    public static boolean previewWindow = false;

    public static boolean hideHands = false;

    public static boolean smooth = true;

    public static float smoothness = 0.5F;

    public static int halloweenTheme = 0;

    /** null — меню ещё не выбрано. */
    public static Boolean newMenu = null;

    public static boolean parallax = true;
    public static boolean panorama = true;
    public static boolean menuEffects = true;
    public static boolean multiplayerStyle = true;
    public static boolean pinServer = true;

    /** Логотип: индекс в LOGO_NAMES. */
    public static int logo = 0;
    /**
     * load() remaps logo indexes from files older than logoVersion 2, so reordering this array
     * would also need a new logoVersion and a new mapping.
     */
    public static final String[] LOGO_NAMES = {"Default", "ModLogo", "Nostalgic", "Minecraft"};
    public static final String DISCORD = "https://discord.gg/example";
    public static boolean paperGui = true;
    public static boolean starSounds = true;
    /** Последняя версия, чей «Что нового» уже показали. */
    public static String seenChangelog = "";

    /** Бумажный стиль окон мода. */
    public static int paper = 0;
    public static int ink = 0;
    public static int line = 0;
    public static float opacity = 0.96F;
    public static float widthScale = 1.0F;
    /** Рваные края. */
    public static boolean ragged = true;
    public static boolean titleRules = true;
    public static boolean grid = false;

    public static final String[] PAPER_NAMES = {"пергамент", "белая", "чертёжная", "мятная", "тёмная"};
    private static final int[] PAPER_COLORS = {0xE6D6B4, 0xF4F1EA, 0xDDE8F0, 0xDCEBDD, 0x2A2620};

    public static final String[] INK_NAMES = {"чернила", "графит", "синие", "красные", "светлые"};
    private static final int[] INK_COLORS = {0x2B1D10, 0x30343A, 0x1E3A6E, 0x7A1E14, 0xEDE6D6};

    /** Цвет линий. */
    public static final String[] LINE_NAMES = {"белые", "чернильные", "оранжевые", "голубые", "зелёные"};
    private static final int[] LINE_COLORS = {0xF2EADB, 0x2B1D10, 0xE0662A, 0x5FB7E8, 0x58B060};

    /**
     * floorMod wraps any stored index into the table, negative or too large: paper = 7 gives 7 mod
     * 5 = 2, and paper = -1 gives 4.
     */
    public static int paperColor() {
        return PAPER_COLORS[java.lang.Math.floorMod(paper, PAPER_COLORS.length)];
    }

    /** Цвет края бумаги: светлая бумага темнеет к краю, тёмная — светлеет. */
    public static int paperEdgeColor() {
        int c = paperColor();
        // Index 4 is the dark paper, also when a stored index wraps to it, so its edge is mixed
        // 8% toward white; every other paper is mixed 10% toward black.
        return c == PAPER_COLORS[4] ? mix(c, 0xFFFFFF, 0.08F) : mix(c, 0x000000, 0.10F);
    }

    /**
     * Wrapped the same way as paperColor, so an out-of-range ink index still picks an entry.
     */
    public static int inkColor() {
        return INK_COLORS[java.lang.Math.floorMod(ink, INK_COLORS.length)];
    }

    /** Вторичный текст: спокойнее заголовка, смесь чернил и бумаги. */
    public static int labelColor() {
        // With t = 0.42 the label colour lies 42% of the way from ink to paper, so it stays closer
        // to the ink than to the paper.
        return mix(inkColor(), paperColor(), 0.42F);
    }

    public static int lineColor() {
        return LINE_COLORS[java.lang.Math.floorMod(line, LINE_COLORS.length)];
    }

    /** Сброс стиля к значениям по умолчанию. */
    public static void resetStyle() {
        // Only the window-style fields are reset; menu, spyglass and sound settings keep their
        // values. The file is saved immediately.
        paper = 0;
        ink = 0;
        line = 0;
        opacity = 0.96F;
        widthScale = 1.0F;
        ragged = true;
        titleRules = true;
        grid = false;
        save();
    }

    /** Линейное смешение двух RGB (0..1 → a..b), для полутонов от чернил и бумаги. */
    public static int mix(int a, int b, float t) {
        // Each 8-bit channel is blended separately and rounded, and any alpha byte is dropped. For
        // example, mixing 0x000000 with 0xFFFFFF at t = 0.5 gives 127.5, rounded to 128 per
        // channel. Callers here pass t between 0 and 1.
        int r = Math.round(((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = Math.round(((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = Math.round((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return (r << 16) | (g << 8) | bl;
    }

    public static void load() {
        // A missing file leaves every field at its declared default.
        if (!java.nio.file.Files.isRegularFile(FILE)) {
            return;     // первый запуск: пишем файл при первой правке
        }
        // A read error, or a top level that is not an object, is logged and ends loading at that
        // point. Fields already read keep their new values, and later ones keep what they had.
        // rainMusic, the legacy keys and seenChangelog are read without the fallback helpers, so a
        // wrong type there also ends the load.
        try {
            com.google.gson.JsonObject o = com.google.gson.JsonParser
                    .parseString(java.nio.file.Files.readString(FILE, java.nio.charset.StandardCharsets.UTF_8))
                    .getAsJsonObject();
            if (o.has("rainMusic")) {
                loading = true;     // колбэк настройки не сохраняет файл во время загрузки
                RAIN_MUSIC.set(o.get("rainMusic").getAsBoolean());
            }
            // старые ключи: «выкл» → режим 2
            if (o.has("spyglassMarker") && !o.get("spyglassMarker").getAsBoolean()) {
                markerMode = 2;
            }
            if (o.has("spyglassVectors") && !o.get("spyglassVectors").getAsBoolean()) {
                arrowMode = 2;
            }
            arrowMode = intOr(o, "arrowMode", arrowMode);
            markerMode = intOr(o, "markerMode", markerMode);
            previewWindow = boolOr(o, "previewWindow", previewWindow);
            hideHands = boolOr(o, "hideHands", hideHands);
            smooth = boolOr(o, "smooth", smooth);
            smoothness = floatOr(o, "smoothness", smoothness);
            paper = intOr(o, "paper", paper);
            ink = intOr(o, "ink", ink);
            line = intOr(o, "line", line);
            opacity = floatOr(o, "opacity", opacity);
            widthScale = floatOr(o, "widthScale", widthScale);
            ragged = boolOr(o, "ragged", ragged);
            titleRules = boolOr(o, "titleRules", titleRules);
            grid = boolOr(o, "grid", grid);
            halloweenTheme = intOr(o, "halloweenTheme", halloweenTheme);
            if (o.has("newMenu")) {
                // newMenu stays null when the key is absent. A present but non-boolean value
                // becomes true.
                newMenu = boolOr(o, "newMenu", true);
            }
            parallax = boolOr(o, "parallax", parallax);
            panorama = boolOr(o, "panorama", panorama);
            logo = intOr(o, "logo", logo);
            // старый формат: логотип 2 убран, следующие сдвинуты на один
            if (intOr(o, "logoVersion", 1) < 2) logo = logo == 2 ? 0 : logo > 2 ? logo - 1 : logo;
            menuEffects = boolOr(o, "menuEffects", menuEffects);
            multiplayerStyle = boolOr(o, "multiplayerStyle", multiplayerStyle);
            pinServer = boolOr(o, "pinServer", pinServer);
            paperGui = boolOr(o, "paperGui", paperGui);
            starSounds = boolOr(o, "starSounds", starSounds);
            seenChangelog = o.has("seenChangelog") ? o.get("seenChangelog").getAsString() : seenChangelog;
        } catch (java.io.IOException | RuntimeException e) {
            NoMoreVisuals.LOGGER.warn("Не прочитать {}: {}", FILE, e.toString());
        } finally {
            // Runs on every path, including a missing rainMusic key, so later option changes save
            // again.
            loading = false;
        }
    }

    public static void save() {
        // Every field is written on each call, so the file always holds the whole current state
        // rather than just the changed value.
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("rainMusic", RAIN_MUSIC.get());
        o.addProperty("arrowMode", arrowMode);
        o.addProperty("markerMode", markerMode);
        o.addProperty("previewWindow", previewWindow);
        o.addProperty("hideHands", hideHands);
        o.addProperty("smooth", smooth);
        o.addProperty("smoothness", smoothness);
        o.addProperty("paper", paper);
        o.addProperty("ink", ink);
        o.addProperty("line", line);
        o.addProperty("opacity", opacity);
        o.addProperty("widthScale", widthScale);
        o.addProperty("ragged", ragged);
        o.addProperty("titleRules", titleRules);
        o.addProperty("grid", grid);
        o.addProperty("halloweenTheme", halloweenTheme);
        // Omitted while null, so load() leaves newMenu null and the menu-choice screen is offered
        // again.
        if (newMenu != null) {
            o.addProperty("newMenu", newMenu);
        }
        o.addProperty("parallax", parallax);
        o.addProperty("panorama", panorama);
        o.addProperty("logo", logo);
        o.addProperty("logoVersion", 2);
        o.addProperty("menuEffects", menuEffects);
        o.addProperty("multiplayerStyle", multiplayerStyle);
        o.addProperty("pinServer", pinServer);
        o.addProperty("paperGui", paperGui);
        o.addProperty("starSounds", starSounds);
        o.addProperty("seenChangelog", seenChangelog);
        try {
            // The config directory is created if needed; a write failure is only logged, and the
            // fields in memory keep their values.
            java.nio.file.Files.createDirectories(FILE.getParent());
            java.nio.file.Files.writeString(FILE, new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(o),
                    java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            NoMoreVisuals.LOGGER.warn("Не сохранить {}: {}", FILE, e.toString());
        }
    }

    /**
     * These helpers return the fallback when the key is absent or its value cannot be converted,
     * for example a non-numeric string where a number is expected, so one bad entry does not end
     * load().
     */
    private static int intOr(com.google.gson.JsonObject o, String key, int fallback) {
        try {
            return o.has(key) ? o.get(key).getAsInt() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static float floatOr(com.google.gson.JsonObject o, String key, float fallback) {
        try {
            return o.has(key) ? o.get(key).getAsFloat() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean boolOr(com.google.gson.JsonObject o, String key, boolean fallback) {
        try {
            return o.has(key) ? o.get(key).getAsBoolean() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

}

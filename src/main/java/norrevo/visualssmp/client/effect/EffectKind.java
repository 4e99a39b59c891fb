/*
 * Declares the fixed catalogue of visual effects, each with a string id, a category, a display
 * title and description, and the parameters it reads from a request. String ids are resolved
 * through a static map that is filled once when the enum class is initialised. rebuildsChunks
 * singles out three kinds, and EffectInstance relies on it: those kinds start at full level and
 * drop straight to zero on removal instead of fading.
 */
package norrevo.visualssmp.client.effect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every visual effect, declared once with its category and the parameters it carries.
 */
public enum EffectKind {
    // --- Environment ---
    SKY_COLOR("sky_color", Category.ENVIRONMENT, "Цвет неба",
            "Перекрашивает небо и связанный с ним туман", Param.COLOR, Param.STRENGTH),
    FOG_COLOR("fog_color", Category.ENVIRONMENT, "Цвет тумана",
            "Цвет дымки у горизонта и в дали", Param.COLOR, Param.STRENGTH),
    SKY_TINT("sky_tint", Category.ENVIRONMENT, "Оттенок неба",
            "Небо своего цвета, но днём светлое, ночью тёмное", Param.COLOR, Param.STRENGTH),
    FOG_TINT("fog_tint", Category.ENVIRONMENT, "Оттенок тумана",
            "Туман своего цвета с яркостью дня и ночи", Param.COLOR, Param.STRENGTH),
    CLOUD_COLOR("cloud_color", Category.ENVIRONMENT, "Цвет облаков",
            "Облака любого цвета", Param.COLOR, Param.STRENGTH),
    RAIN_COLOR("rain_color", Category.ENVIRONMENT, "Цвет дождя",
            "Струи дождя без смены ресурспака", Param.COLOR, Param.STRENGTH),
    /**
     * This kind, FOLIAGE_COLOR and BLOCK_REPLACE are the three that rebuildsChunks reports, so
     * their instances never blend in gradually.
     */
    GRASS_COLOR("grass_color", Category.ENVIRONMENT, "Цвет травы",
            "Трава и её блоки; чанки перестраиваются", Param.COLOR, Param.STRENGTH),
    FOLIAGE_COLOR("foliage_color", Category.ENVIRONMENT, "Цвет листвы",
            "Листва и лианы; чанки перестраиваются", Param.COLOR, Param.STRENGTH),
    /**
     * Carries NEAR and FAR but no COLOR or STRENGTH; EffectInstance still parses those fields and
     * falls back to white and 1.
     */
    FOG_DISTANCE("fog_distance", Category.ENVIRONMENT, "Дальность тумана",
            "Туман ближе или дальше, в блоках", Param.NEAR, Param.FAR),
    BLOCK_REPLACE("block_replace", Category.ENVIRONMENT, "Замена блоков",
            "Все блоки выглядят как выбранный, только у игрока", Param.BLOCK),
    BLOCK_LIGHT("block_light", Category.ENVIRONMENT, "Свет блоков",
            "Цвет света факелов, ламп, лавы", Param.COLOR, Param.STRENGTH),
    SKY_LIGHT("sky_light", Category.ENVIRONMENT, "Свет неба",
            "Цвет дневного света под открытым небом", Param.COLOR, Param.STRENGTH),
    AMBIENT_LIGHT("ambient_light", Category.ENVIRONMENT, "Свет в темноте",
            "Каким цветом видно там, где света нет", Param.COLOR, Param.STRENGTH),
    ENTITY_TEXTURE("entity_texture", Category.ENVIRONMENT, "Текстура мобов",
            "Моб или игроки с другой текстурой (из ресурспака)", Param.ENTITY, Param.TEXTURE),

    // --- Screen ---
    FLASH("flash", Category.SCREEN, "Вспышка",
            "Экран заливается цветом", Param.COLOR, Param.STRENGTH),
    VIGNETTE("vignette", Category.SCREEN, "Виньетка",
            "Затемнение по краям экрана", Param.COLOR, Param.STRENGTH),
    /**
     * Only SPEED; EffectInstance rounds it and raises anything below 10 to 10, with 80 when the
     * key is absent.
     */
    BLINK("blink", Category.SCREEN, "Моргание",
            "Веки закрываются и открываются", Param.SPEED),
    /**
     * The only kind with RECT, read from keys x, y, w, h with defaults 25, 25, 50, 50.
     */
    IMAGE("image", Category.SCREEN, "Картинка",
            "Изображение поверх экрана", Param.TEXTURE, Param.RECT, Param.STRENGTH),
    // --- Post-effects ---
    GRAYSCALE("grayscale", Category.POST, "Чёрно-белое", "Мир теряет цвет", Param.STRENGTH),
    PALE("pale", Category.POST, "Бледность", "Мир сереет, но тёплый свет остаётся цветным", Param.STRENGTH),
    SEPIA("sepia", Category.POST, "Сепия", "Как старая фотография", Param.STRENGTH),
    BRIGHT("bright", Category.POST, "Пересвет", "Яркое небо, засвеченная камера", Param.STRENGTH),
    DARK("dark", Category.POST, "Тьма", "Картинка проваливается в темноту", Param.STRENGTH),
    INVERT("invert", Category.POST, "Инверсия", "Негатив", Param.STRENGTH),
    GLASSES_3D("glasses3d", Category.POST, "3D-очки", "Красно-голубое раздвоение", Param.STRENGTH),
    HEAT("heat", Category.POST, "Жар", "Марево, воздух дрожит", Param.STRENGTH);

    public enum Category {
        ENVIRONMENT("Окружение"), SCREEN("Экран"), POST("Пост-эффекты");

        public final String title;

        Category(String title) {
            this.title = title;
        }
    }

    /**
     * Names which request keys a kind uses; has() tests membership in a kind's list.
     */
    public enum Param {
        COLOR, STRENGTH, NEAR, FAR, BLOCK, ENTITY, SPEED,
        /** Texture resource path. */
        TEXTURE,
        /** IMAGE: an on-screen rectangle {@code {x,y,w,h}}. */
        RECT
    }

    public enum FogAttribute {
        START,
        END,
        SKY,
        CLOUD
    }

    public final String id;
    public final Category category;
    public final String title;
    public final String description;
    public final List<Param> params;

    /**
     * List.of copies the varargs into an unmodifiable list, and a null element would throw while
     * the enum class initialises.
     */
    EffectKind(String id, Category category, String title, String description, Param... params) {
        this.id = id;
        this.category = category;
        this.title = title;
        this.description = description;
        this.params = List.of(params);
    }

    public boolean has(Param param) {
        return params.contains(param);
    }

    /** True for kinds applied by rebuilding chunks (grass, foliage, block replacement); the rest are blended. */
    public boolean rebuildsChunks() {
        // Compares by identity; a new chunk-rebuilt kind must be added here, or EffectInstance
        // will fade it like a blended kind.
        return this == GRASS_COLOR || this == FOLIAGE_COLOR || this == BLOCK_REPLACE;
    }

    /**
     * Enum constants exist before this static initialiser runs, so values() is complete; a
     * duplicate id would let the later constant overwrite the earlier.
     */
    private static final Map<String, EffectKind> BY_ID = new HashMap<>();

    static {
        for (EffectKind kind : values()) BY_ID.put(kind.id, kind);
    }

    public static EffectKind byId(String id) {
        // Lookup is exact and case-sensitive: byId("heat") gives HEAT, byId("HEAT") gives null, as
        // do null and unknown ids.
        return id == null ? null : BY_ID.get(id);
    }
}

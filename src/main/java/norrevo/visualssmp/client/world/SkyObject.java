package norrevo.visualssmp.client.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;

import org.joml.Vector3f;

import norrevo.visualssmp.client.effect.Colors;

/** Один объект неба: точка, комета или картинка — с путём, анимацией и сценарием. */
public final class SkyObject {

    public enum Shape { DOT, COMET, IMAGE }

    public Shape shape;
    public float yaw, pitch;     // база, градусы
    public int color;            // основной цвет
    public float size;           // размер
    public float rot;            // начальный поворот
    public float spin;           // вращение в секунду

    /** Точки пути кроме базы {@link #yaw}/{@link #pitch}; {@code loop} — кольцом,
     *  {@code once} — до конца и стоп; {@code bounce} — туда-сюда. Пусто — стоит на базе. */
    public final List<float[]> path = new ArrayList<>();
    public float speed;          // градусов в секунду по пути
    public String pathMode;      // once | loop | bounce
    public float blink;          // период мигания, сек (0 — не мигает)
    public int color2;           // -1 — только основной цвет
    public float colorPeriod;    // период переливания, сек (0 — не переливается)
    public boolean comet;        // есть ли хвост
    public float cometAfter;     // через сколько секунд вырастает хвост (0 — сразу)
    public float tail;           // длина хвоста
    public float angle;          // угол
    public String texture;       // только картинка
    public String name;          // имя; пусто — без имени
    public String desc;          // описание
    public String note;          // заметка
    public String studiedBy;     // кто изучил
    public String studiedByUuid; // UUID изучившего
    public long namedDay;        // день, когда дано имя (-1 — не задан)
    public boolean renamable;    // можно ли переименовать

    // --- исчезновение и исход ---
    public float life;           // через сколько секунд исчезает, сек (0 — вечно)
    public String onEnd;         // что происходит при исчезновении

    // --- волны ---
    public boolean waves;        // расходятся ли волны
    public float waveLength;     // длина волны (не меньше 0.3)
    public int waveCount;        // сколько волн (1..8)

    // --- сообщение с неба ---
    public String msg;           // текст; пусто — нет сообщения
    public boolean msgCipher;    // пришло шифром
    public int msgLevel;         // уровень (1..4)
    public float msgAt;          // через сколько секунд появляется, сек
    public boolean msgPending;   // сообщение ждёт показа

    // --- звук ---
    public String sound;         // имя звука
    public float soundVol;       // громкость 0..1

    public static final int MAX_PATH = 32;
    public static final float WAVE_PERIOD = 1.6f;

    public static SkyObject fromJson(JsonObject o, Shape defaultShape, String defaultTexture) {
        SkyObject s = new SkyObject();
        s.shape = defaultShape;
        s.yaw = num(o, "yaw", 0f);
        s.pitch = num(o, "pitch", -45f);
        s.color = Colors.parse(str(o, "color", defaultShape == Shape.COMET ? "#F0604C" : "#FFFFFF"), 0xFFFFFF);
        s.size = Math.max(0.1f, num(o, "size", defaultShape == Shape.IMAGE ? 12f : 1.5f));
        s.rot = num(o, "rot", 0f);
        s.spin = num(o, "spin", 0f);
        // A single object is read as a one-point path; toJson always writes an array, so both
        // forms load the same.
        if (o.has("path") && o.get("path").isJsonObject()) {
            JsonObject p = o.getAsJsonObject("path");
            s.path.add(new float[]{ num(p, "yaw", s.yaw), num(p, "pitch", s.pitch) });
        } else if (o.has("path") && o.get("path").isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray("path")) {
                // Non-object entries are skipped, and points past MAX_PATH are dropped silently
                // rather than failing the load.
                if (!e.isJsonObject() || s.path.size() >= MAX_PATH) continue;
                JsonObject p = e.getAsJsonObject();
                s.path.add(new float[]{ num(p, "yaw", s.yaw), num(p, "pitch", s.pitch) });
            }
        }
        s.speed = Math.max(0f, num(o, "speed", 2.0f));
        s.pathMode = str(o, "pathMode", "bounce");
        s.blink = Math.max(0f, num(o, "blink", 0f));
        // A missing or empty color2 gives 0xFFFFFFFF, which is -1 as an int; every check uses
        // color2 >= 0, so any fallback stays disabled.
        s.color2 = Colors.parse(str(o, "color2", ""), 0xFFFFFFFF); // -1 — только основной
        s.colorPeriod = Math.max(0f, num(o, "colorPeriod", 0f));
        // у картинки комета по умолчанию нет
        s.comet = o.has("comet") ? bool(o, "comet") : (defaultShape == Shape.COMET);
        s.cometAfter = Math.max(0f, num(o, "cometAfter", 0f));
        s.tail = Math.max(0f, num(o, "tail", 8f));
        s.angle = num(o, "angle", 35f);
        s.texture = str(o, "texture", defaultTexture);
        s.name = str(o, "name", "");
        s.desc = str(o, "desc", "");
        s.note = str(o, "note", "");
        s.renamable = bool(o, "renamable");
        s.studiedBy = str(o, "studiedBy", "");
        s.studiedByUuid = str(o, "studiedByUuid", "");
        // namedDay is read through a float, so days above about 16.7 million lose precision; an
        // absent key gives -1, which toJson never writes.
        s.namedDay = o.has("namedDay") ? (long) num(o, "namedDay", 0f) : -1L;
        s.life = Math.max(0f, num(o, "life", 0f));
        s.onEnd = str(o, "onEnd", "");
        s.waves = bool(o, "waves");
        s.waveLength = Math.max(0.3f, num(o, "waveLength", 2f));
        s.waveCount = Math.max(1, Math.min(8, Math.round(num(o, "waveCount", 3f))));
        s.msg = str(o, "msg", "");
        s.msgCipher = bool(o, "msgCipher");
        s.msgLevel = Math.max(1, Math.min(4, Math.round(num(o, "msgLevel", 1f))));
        s.msgAt = Math.max(0f, num(o, "msgAt", 0f));
        s.msgPending = bool(o, "msgPending");
        s.sound = str(o, "sound", "");
        s.soundVol = Math.max(0f, Math.min(1f, num(o, "soundVol", 1f)));
        // картинка остаётся картинкой; иначе форма следует из хвоста
        if (s.shape != Shape.IMAGE)
            s.shape = s.comet && s.cometAfter <= 0f ? Shape.COMET : Shape.DOT;
        return s;
    }

    public void setComet(boolean value) {
        if (shape == Shape.IMAGE) return;
        comet = value;
        // Same rule as in fromJson: COMET only when the tail is immediate, otherwise DOT with
        // cometAt handling the growth.
        shape = value && cometAfter <= 0f ? Shape.COMET : Shape.DOT;
    }

    public void setCometAfter(float seconds) {
        cometAfter = Math.max(0f, seconds);
        // Reapplies the comet flag so the shape follows the new delay.
        setComet(comet);
    }

    /** Простой объект с базовыми полями. */
    public static SkyObject simple(Shape shape, float yaw, float pitch, int color, float size) {
        JsonObject o = new JsonObject();
        o.addProperty("yaw", yaw);
        o.addProperty("pitch", pitch);
        o.addProperty("color", Colors.hex(color));
        o.addProperty("size", size);
        // Goes through fromJson so defaults and clamps match objects loaded from json.
        return fromJson(o, shape, "");
    }

    /** Обратно в json. Необязательное пишется только непустым. */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("yaw", round(yaw));
        o.addProperty("pitch", round(pitch));
        o.addProperty("color", Colors.hex(color));
        o.addProperty("size", round(size));
        if (rot != 0f) o.addProperty("rot", round(rot));
        if (spin != 0f) o.addProperty("spin", round(spin));
        // путь всегда пишется списком точек
        if (hasPath()) {
            JsonArray a = new JsonArray();
            for (float[] wp : path) {
                JsonObject p = new JsonObject();
                p.addProperty("yaw", round(wp[0]));
                p.addProperty("pitch", round(wp[1]));
                a.add(p);
            }
            o.add("path", a);
            o.addProperty("speed", round(speed));
            o.addProperty("pathMode", pathMode);
        }
        if (blink > 0f) o.addProperty("blink", round(blink));
        if (color2 >= 0 && colorPeriod > 0f) {
            o.addProperty("color2", Colors.hex(color2));
            o.addProperty("colorPeriod", round(colorPeriod));
        }
        // An image never writes comet, and on reload the flag falls back to false, since
        // defaultShape is then IMAGE.
        if (shape != Shape.IMAGE) {
            o.addProperty("comet", comet);
            if (comet && cometAfter > 0f) o.addProperty("cometAfter", round(cometAfter));
        }
        // tail and angle are always written, even for dots, so loading does not fall back to
        // different defaults.
        o.addProperty("tail", round(tail));
        o.addProperty("angle", round(angle));
        if (shape == Shape.IMAGE && !texture.isEmpty()) o.addProperty("texture", texture);
        if (!name.isEmpty()) o.addProperty("name", name);
        if (!desc.isEmpty()) o.addProperty("desc", desc);
        if (renamable) o.addProperty("renamable", true);
        if (!note.isEmpty()) o.addProperty("note", note);
        // The UUID and day are written only together with studiedBy, so they are lost on reload if
        // studiedBy is empty.
        if (!studiedBy.isEmpty()) {
            o.addProperty("studiedBy", studiedBy);
            o.addProperty("studiedByUuid", studiedByUuid);
            if (namedDay >= 0L) o.addProperty("namedDay", namedDay);
        }
        if (life > 0f) o.addProperty("life", round(life));
        if (!onEnd.isEmpty()) o.addProperty("onEnd", onEnd);
        if (waves) {
            o.addProperty("waves", true);
            o.addProperty("waveLength", round(waveLength));
            o.addProperty("waveCount", waveCount);
        }
        if (!msg.isEmpty()) {
            o.addProperty("msg", msg);
            if (msgCipher) o.addProperty("msgCipher", true);
            o.addProperty("msgLevel", msgLevel);
            if (msgAt > 0f) o.addProperty("msgAt", round(msgAt));
            if (msgPending) o.addProperty("msgPending", true);
        }
        if (!sound.isEmpty()) {
            o.addProperty("sound", sound);
            o.addProperty("soundVol", round(soundVol));
        }
        return o;
    }

    /** Нужен ли тику: всё, что меняется со временем. */
    public boolean dynamic() {
        // Each clause matches a time-dependent getter below; a new animated field must be added
        // here or it will not be ticked.
        return (hasPath() && speed > 0f) || blink > 0f || spin != 0f
                || (color2 >= 0 && colorPeriod > 0f) || (comet && cometAfter > 0f) || life > 0f || waves;
    }

    /** Ещё не исчез ли объект к моменту {@code timeSec}. */
    public boolean aliveAt(float timeSec) {
        return life <= 0f || timeSec < life;
    }

    /** Есть ли точки пути кроме базы. */
    public boolean hasPath() {
        return !path.isEmpty();
    }

    /** Ломаная пути: база, затем точки; для «loop» из нескольких точек — обратно к базе. */
    public List<Vector3f> route() {
        List<Vector3f> out = new ArrayList<>();
        out.add(SkyFxRenderer.direction(yaw, pitch));
        for (float[] w : path) out.add(SkyFxRenderer.direction(w[0], w[1]));
        // A loop needs at least two path points to close back to the base; with one point the
        // route is base to point, and the modulo in direction restarts it at the base.
        if ("loop".equals(pathMode) && path.size() > 1) out.add(out.get(0));
        return out;
    }

    /** Направление на объект в момент {@code timeSec}: движение со скоростью {@link #speed}
     *  по дугам пути — «loop» по кругу, «once» до последней точки, «bounce» туда и обратно. */
    public Vector3f direction(float timeSec) {
        Vector3f base = SkyFxRenderer.direction(yaw, pitch);
        if (!hasPath() || speed <= 0f) return base;
        List<Vector3f> route = route();
        // route always has at least two entries here because hasPath is true, so arcLen is never
        // empty.
        float[] arcLen = new float[route.size() - 1];
        float total = 0f;
        for (int i = 0; i < arcLen.length; i++) {
            // The dot product is clamped because rounding can push unit vectors slightly past ±1,
            // and acos would then give NaN.
            arcLen[i] = (float) Math.toDegrees(Math.acos(
                    Mth.clamp(route.get(i).dot(route.get(i + 1)), -1f, 1f)));
            total += arcLen[i];
        }
        // A path whose points all sit on the base stays put and avoids a modulo by near-zero.
        if (total < 0.01f) return base;
        float traveled = speed * Math.max(0f, timeSec);
        traveled = switch (pathMode) {
            case "loop" -> traveled % total;
            case "once" -> Math.min(traveled, total);
            // Any unknown pathMode behaves as bounce. Example: total 30°, traveled 40 gives period
            // 40 and position 60 - 40 = 20.
            default -> {                               // bounce
                float period = traveled % (2f * total);
                yield period <= total ? period : 2f * total - period;
            }
        };
        for (int i = 0; i < arcLen.length; i++) {
            // The last arc also catches any leftover left by float drift, so the loop normally
            // returns here.
            if (traveled <= arcLen[i] || i == arcLen.length - 1) {
                // A zero-length arc jumps to its end instead of dividing by almost zero.
                float k = arcLen[i] < 0.01f ? 1f : Mth.clamp(traveled / arcLen[i], 0f, 1f);
                return slerp(route.get(i), route.get(i + 1), k);
            }
            traveled -= arcLen[i];
        }
        return base;
    }

    /** Смещение по пути за четверть секунды; null — объект стоит. */
    public Vector3f motion(float timeSec) {
        if (!hasPath() || speed <= 0f) return null;
        Vector3f now = direction(timeSec), soon = direction(timeSec + 0.25f);
        Vector3f d = soon.sub(now);
        // Null also when the object is momentarily still, for example after reaching the end in
        // once mode.
        return d.lengthSquared() < 1e-9f ? null : d;
    }

    /** Переливание от основного цвета ко второму и обратно с периодом {@link #colorPeriod}. */
    public int colorAt(float timeSec) {
        if (color2 < 0 || colorPeriod <= 0f) return color;
        // The cosine curve starts at 0, so the primary color shows at time 0 and color2 at half
        // the period.
        float k = 0.5f - 0.5f * Mth.cos(timeSec / colorPeriod * (2f * (float) Math.PI));
        return Colors.lerp(color, color2, k);
    }

    /** Яркость мигания от 0.15 до 1.0; 1.0 — не мигает. */
    public float blinkAt(float timeSec) {
        if (blink <= 0f) return 1f;
        // Example: blink 2 s gives brightness 1.0 at t = 0 and 0.15 at t = 1.
        return 0.15f + 0.85f * (0.5f + 0.5f * Mth.cos(timeSec / blink * (2f * (float) Math.PI)));
    }

    /** Начальный поворот + вращение за время. */
    public float rotationAt(float timeSec) {
        return rot + spin * timeSec;
    }

    /** 0.0 — точка; 1.0 — комета. После {@link #cometAfter} хвост вырастает за 2 секунды. */
    public float cometAt(float timeSec) {
        if (shape == Shape.COMET) return 1f;
        if (!comet || cometAfter <= 0f) return 0f;
        // Example: cometAfter 5 gives 0.5 at t = 6 and a full tail from t = 7.
        return Mth.clamp((timeSec - cometAfter) / 2f, 0f, 1f);
    }

    /** Сферическая линейная интерполяция на единичной сфере. t = 0..1. */
    private static Vector3f slerp(Vector3f a, Vector3f b, float t) {
        float dot = Mth.clamp(a.dot(b), -1f, 1f);
        float theta = (float) Math.acos(dot);
        // Nearly equal directions return a copy of a, avoiding division by sin(theta) near zero.
        if (theta < 1e-4f) return new Vector3f(a);
        float sin = Mth.sin(theta);
        // Nearly opposite points have no defined great circle, so the result snaps to the nearer
        // end.
        if (sin < 1e-4f) return new Vector3f(t < 0.5f ? a : b);
        float wa = Mth.sin((1f - t) * theta) / sin;
        float wb = Mth.sin(t * theta) / sin;
        return new Vector3f(a).mul(wa).add(new Vector3f(b).mul(wb)).normalize();
    }

    // --- helpers ---

    private static float round(float v) {
        // Two decimal places keep saved json short; example: 12.3456 becomes 12.35.
        return Math.round(v * 100f) / 100f;
    }

    private static String str(JsonObject o, String k, String def) {
        // Non-primitive values such as objects or arrays fall back to the default instead of
        // throwing.
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : def;
    }

    private static float num(JsonObject o, String k, float def) {
        try {
            // Strings that are not numbers and non-primitive values throw in Gson, so the default
            // is used then.
            return o.has(k) ? o.get(k).getAsFloat() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static boolean bool(JsonObject o, String k) {
        try {
            return o.has(k) && o.get(k).getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }
}

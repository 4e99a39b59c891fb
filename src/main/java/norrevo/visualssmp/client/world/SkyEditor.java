/*
 * Runs the client-side sky editor as static state: whether editing is on, the hovered and selected
 * object references, path-recording mode, and at most one pending unsent entry with its
 * last-change time. Each tick, startTick drains the middle, left and right click queues, while
 * pick is called with the current star angle to update what is hovered and scroll handles the
 * wheel. Every edit goes through changed, which delays sending; flush or sendNow then push the
 * whole entry as a world_update message. toggle turns editing on only for an admin with a player
 * present, and stop flushes pending edits before clearing the state.
 */
package norrevo.visualssmp.client.world;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Vector3f;

import norrevo.visualssmp.client.ClientState;
import norrevo.visualssmp.client.gui.SkyEditScreen;
import norrevo.visualssmp.client.net.ClientNet;

/**
 * First-person editor for the sky: middle click selects the looked-at object,
 * left click moves it to the look direction, the wheel rotates / resizes / sets
 * path speed, and "add path" records waypoints one by one.
 *
 * Objects move in star-sphere coordinates; picking rotates every object with
 * the same sky rotation the renderer uses.
 */
public final class SkyEditor {

    /** Object reference: the star's entry plus its slot in that sky. */
    public record Ref(String entryId, int index) {}

    private static boolean active;
    private static Ref hovered;
    private static Ref selected;
    private static boolean pathMode;

    /**
     * Id of the entry with unsent edits, or null; only one entry is tracked at a time.
     */
    private static String dirtyId;
    private static long dirtySince;

    private SkyEditor() {}

    public static boolean active() { return active; }

    public static Ref hovered() { return hovered; }

    public static Ref selected() { return selected; }

    public static void toggle() {
        if (active) {
            stop();
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (!ClientState.admin || minecraft.player == null) {
            return;
        }
        SelectionTool.stop();
        active = true;
        hint("§bРедактор неба: СКМ по звезде — выбрать, ПКМ — настройки, N — выйти");
    }

    public static void stop() {
        if (!active) {
            return;
        }
        // Flush before clearing so the last edits still reach the server.
        flush();
        active = false;
        hovered = null;
        selected = null;
        pathMode = false;
    }

    /** Handles the editor's key clicks each tick. */
    public static void startTick(Minecraft minecraft) {
        if (!active) {
            return;
        }
        if (minecraft.player == null || minecraft.level == null || !ClientState.admin) {
            stop();
            return;
        }
        // flush edits that stopped changing for 0.4 s
        if (dirtyId != null && System.nanoTime() - dirtySince > 400_000_000L) {
            flush();
        }
        if (minecraft.gui.screen() != null) {
            // an open screen owns the mouse
            return;
        }
        // middle click selects the object under the crosshair
        while (minecraft.options.keyPickItem.consumeClick()) {
            // Clicking with nothing hovered clears the selection, and a new selection never
            // inherits path recording.
            selected = hovered;
            pathMode = false;
            WorldEntry e = entry(selected);
            if (e != null) {
                // entry has already checked that the index is in range, so this get cannot go out
                // of bounds.
                SkyObject o = e.points.get(selected.index());
                hint("§bВыбрано: §f" + describe(e, o) + " §7· колёсико — поворот, ПКМ — настройки");
            }
        }
        while (minecraft.options.keyAttack.consumeClick()) {
            leftClick(minecraft);
        }
        // Right click first ends path recording if it is on; otherwise it opens the settings
        // screen for the selection.
        while (minecraft.options.keyUse.consumeClick()) {
            if (pathMode) {
                pathMode = false;
                WorldEntry pe = entry(selected);
                // The entry may have vanished since recording began, so a missing entry counts as
                // zero waypoints.
                int n = pe == null ? 0 : pe.points.get(selected.index()).path.size();
                hint(n == 0 ? "§7Пути нет" : "§bПуть готов: точек " + n
                        + " §7· скорость — Ctrl + колёсико или в настройках (ПКМ)");
                continue;
            }
            WorldEntry e = entry(selected);
            if (e != null) {
                minecraft.setScreenAndShow(new SkyEditScreen(e.id, selected.index()));
            } else {
                hint("§7Сначала выберите звезду: наведитесь и нажмите колёсико");
            }
        }
    }

    private static void leftClick(Minecraft minecraft) {
        WorldEntry e = entry(selected);
        if (e == null) {
            hint("§7Сначала выберите звезду: наведитесь и нажмите колёсико");
            return;
        }
        SkyObject o = e.points.get(selected.index());
        // The look direction is taken into the entry's sky-local frame, so the yaw and pitch
        // stored below match the renderer.
        Vector3f local = localLook(e);
        float yaw = yawOf(local);
        float pitch = pitchOf(local);
        if (pathMode) {
            if (o.path.size() >= SkyObject.MAX_PATH) {
                hint("§cНе больше 32 точек пути");
                return;
            }
            o.path.add(new float[] {yaw, pitch});
            if (o.speed <= 0f) {
                o.speed = 2f; // a freshly built path needs a speed to take effect
            }
            hint("§bТочка пути " + o.path.size() + " §7· ЛКМ — ещё точка, ПКМ или N — готово");
        } else {
            // moving the object shifts its existing path by the same offset
            for (float[] w : o.path) {
                // Yaw is shifted without wrapping, but pitch is clamped: with the object at yaw
                // 10, pitch 0 moved to yaw 40, pitch 20, a waypoint at (50, 80) becomes (80, 90)
                // because 100 is clamped.
                w[0] += yaw - o.yaw;
                w[1] = Mth.clamp(w[1] + pitch - o.pitch, -90f, 90f);
            }
            o.yaw = yaw;
            o.pitch = pitch;
        }
        changed(e);
    }

    /** Wheel tuning while anything is selected; returns true when consumed. */
    public static boolean scroll(double amount) {
        if (!active || amount == 0) {
            return false;
        }
        WorldEntry e = entry(selected);
        if (e == null) {
            return false;
        }
        SkyObject o = e.points.get(selected.index());
        Minecraft minecraft = Minecraft.getInstance();
        // signum makes any scroll amount count as exactly one notch in either direction.
        float notches = (float) Math.signum(amount);
        if (minecraft.hasShiftDown()) {
            // Size changes by a factor of 1.1 per notch and is rounded to 0.1 within 0.2 to 60:
            // 5.0 goes up to 5.5, or down to 4.545, which rounds to 4.5.
            o.size = Mth.clamp(Math.round(o.size * (notches > 0 ? 1.1f : 1 / 1.1f) * 10f) / 10f, 0.2f, 60f);
            hint("§bРазмер: §f" + fmt(o.size));
        } else if (minecraft.hasControlDown()) {
            // Speed moves by 0.5 per notch, rounded to 0.1 within 0 to 90, so scrolling down from
            // 0 stays at 0.
            o.speed = Mth.clamp(Math.round((o.speed + notches * 0.5f) * 10f) / 10f, 0f, 90f);
            hint("§bСкорость пути: §f" + fmt(o.speed) + "°/с"
                    + (o.hasPath() ? "" : " §7(пути пока нет)"));
        } else {
            // Rotation steps 5° and wraps into ±180°: 178 plus one notch gives 183, stored as
            // -177.
            o.rot = Mth.wrapDegrees(o.rot + notches * 5f);
            hint("§bПоворот: §f" + Math.round(o.rot) + "°");
        }
        changed(e);
        // Returning false when inactive or with nothing selected lets the wheel keep its normal
        // use.
        return true;
    }

    /** Starts recording path waypoints for the selected object. */
    public static void beginPath() {
        // Path recording starts only while the selection still points at an existing object.
        if (entry(selected) != null) {
            pathMode = true;
            hint("§bСмотрите, куда звезда поплывёт, и жмите ЛКМ — точка за точкой §7(ПКМ — готово)");
        }
    }

    /** Finishes path recording; returns true when it was on. */
    public static boolean endPathMode() {
        if (!pathMode) {
            return false;
        }
        pathMode = false;
        hint("§bПуть готов");
        return true;
    }

    /** Picking: the object nearest to the crosshair wins. */
    static void pick(float starAngle) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            hovered = null;
            return;
        }
        Vec3 v = minecraft.player.getViewVector(1f);
        Vector3f look = new Vector3f((float) v.x, (float) v.y, (float) v.z).normalize();
        Ref best = null;
        float bestAngle = Float.MAX_VALUE;
        for (WorldEntry e : WorldState.entries()) {
            if (e.kind != WorldEntry.Kind.SKY || e.points.isEmpty()) {
                continue;
            }
            // m is the renderer's rotation from sky-local to world directions, and t is the
            // entry's time, used for both liveness and position.
            Matrix3f m = SkyFxRenderer.skyRotation(e, starAngle);
            float t = e.time();
            for (int i = 0; i < e.points.size(); i++) {
                SkyObject o = e.points.get(i);
                if (!o.aliveAt(t)) {
                    continue;
                }
                Vector3f w = m.transform(o.direction(t));
                // The dot product is clamped because rounding can push it slightly past ±1, where
                // acos returns NaN.
                float angle = (float) Math.toDegrees(Math.acos(Mth.clamp(w.dot(look), -1f, 1f)));
                // hit radius grows with the object's size, never below 3°
                float reach = Math.max(3f, (float) Math.toDegrees(Math.atan(o.size * 1.6f / 100f)));
                // Strict comparisons mean that on an exact tie the first object found keeps the
                // hover.
                if (angle < reach && angle < bestAngle) {
                    bestAngle = angle;
                    best = new Ref(e.id, i);
                }
            }
        }
        hovered = best;
    }

    /** Current look direction in the entry's sky coordinates while recording its path, else null. */
    static Vector3f pathPreview(WorldEntry e) {
        // Only the entry that owns the selection gets a preview while recording.
        if (pathMode && selected != null && selected.entryId().equals(e.id)) {
            return localLook(e);
        }
        return null;
    }

    private static Vector3f localLook(WorldEntry e) {
        Minecraft minecraft = Minecraft.getInstance();
        Vec3 v = minecraft.player.getViewVector(1f);
        Vector3f look = new Vector3f((float) v.x, (float) v.y, (float) v.z).normalize();
        // The transpose undoes the sky rotation, so the world look vector is expressed in the
        // entry's own frame at the last rendered star angle.
        return SkyFxRenderer.skyRotation(e, SkyFxRenderer.lastStarAngle()).transpose().transform(look);
    }

    /** Yaw in degrees of a sky-local unit direction. */
    static float yawOf(Vector3f d) {
        // A direction along +z gives yaw 0, and (-1, 0, 0) gives atan2(1, 0) = 90°.
        return (float) Math.toDegrees(Math.atan2(-d.x, d.z));
    }

    static float pitchOf(Vector3f d) {
        // Pitch is the negated arcsine of y, so straight up (y = 1) is -90° and straight down is
        // 90°.
        return (float) Math.toDegrees(-Math.asin(Mth.clamp(d.y, -1f, 1f)));
    }

    // --- object bookkeeping -------------------------------------------------

    public static WorldEntry entry(Ref ref) {
        if (ref == null) {
            return null;
        }
        for (WorldEntry e : WorldState.entries()) {
            if (e.id.equals(ref.entryId())) {
                // The first entry with a matching id decides; an index past its point list yields
                // null instead of a stale reference.
                return ref.index() < e.points.size() ? e : null;
            }
        }
        return null;
    }

    public static WorldEntry entryById(String id) {
        for (WorldEntry e : WorldState.entries()) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** Marks the entry dirty; flushed when edits stop. */
    public static void changed(WorldEntry e) {
        // Switching to another entry sends the previous one's edits first, because only one dirty
        // id is kept.
        if (dirtyId != null && !dirtyId.equals(e.id)) {
            flush();
        }
        dirtyId = e.id;
        // The timestamp is reset on every edit, so startTick sends only 0.4 s after the last
        // change.
        dirtySince = System.nanoTime();
    }

    /** Sends the full entry immediately. */
    public static void sendNow(WorldEntry e) {
        if (e.id.equals(dirtyId)) {
            // Clearing the dirty id stops a later flush from sending the same entry again.
            dirtyId = null;
        }
        JsonObject message = ClientNet.message("world_update");
        message.addProperty("id", e.id);
        // The whole entry is sent, not just the changed fields.
        message.add("entry", e.toUpdate());
        ClientNet.send(message);
    }

    /** Removes one object; a star with no objects left is removed entirely. */
    public static void deleteObject(WorldEntry e, int index) {
        if (index < 0 || index >= e.points.size()) {
            return;
        }
        e.points.remove(index);
        // Both references are dropped because removing a point shifts the indices of the points
        // after it.
        selected = null;
        hovered = null;
        if (e.points.isEmpty()) {
            if (e.id.equals(dirtyId)) {
                // The dirty id is cleared so a later flush does not send a world_update after the
                // world_remove.
                dirtyId = null;
            }
            JsonObject message = ClientNet.message("world_remove");
            message.addProperty("id", e.id);
            ClientNet.send(message);
        } else {
            sendNow(e);
        }
    }

    private static void flush() {
        if (dirtyId == null) {
            return;
        }
        WorldEntry e = entryById(dirtyId);
        // The id is cleared before sending; if the entry no longer exists, the pending edits are
        // dropped.
        dirtyId = null;
        if (e != null) {
            sendNow(e);
        }
    }

    // --- UI helpers ----------------------------------------------------------

    /** "<kind> <entry>-<object n>" label; name overrides the auto part. */
    public static String describe(WorldEntry e, SkyObject o) {
        if (!o.name.isEmpty()) {
            return o.name;
        }
        String what = switch (o.shape) {
            case COMET -> "Комета";
            case IMAGE -> "Картинка";
            default -> o.comet ? "Звезда → комета" : "Звезда";
        };
        // Numbering is 1-based from the object's position in the list: the second object of entry
        // "a" gets the suffix "a-2".
        return what + " " + e.id + "-" + (e.points.indexOf(o) + 1);
    }

    /**
     * Returns nothing while inactive; otherwise the first line depends on path mode, and the
     * second on the selection, then the hover, then an idle prompt.
     */
    public static List<String> hudLines() {
        List<String> lines = new ArrayList<>();
        if (!active) {
            return lines;
        }
        if (pathMode) {
            WorldEntry pe = entry(selected);
            int n = pe == null ? 0 : pe.points.get(selected.index()).path.size();
            lines.add("Путь: смотрите и жмите ЛКМ — точка за точкой (точек: " + n + ")  ·  ПКМ — готово");
        } else {
            lines.add("Редактор неба: СКМ — выбрать  ·  колёсико — поворот  ·  Shift — размер  ·  Ctrl — скорость");
        }
        WorldEntry se = entry(selected);
        WorldEntry he = entry(hovered);
        String line;
        if (se != null) {
            SkyObject o = se.points.get(selected.index());
            line = "Выбрано: " + describe(se, o)
                    + "  ·  ЛКМ — перенести сюда  ·  ПКМ — настройки";
        } else if (he != null) {
            line = "Под прицелом: " + describe(he, he.points.get(hovered.index()))
                    + "  ·  нажмите колёсико";
        } else {
            line = "Наведитесь на звезду, комету или картинку  ·  N — выйти";
        }
        lines.add(line);
        return lines;
    }

    private static String fmt(float v) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the user's locale is.
        return String.format(Locale.ROOT, "%.1f", v);
    }

    private static void hint(String text) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a player there is nowhere to show the overlay, so the hint is silently dropped.
        if (minecraft.player != null) {
            minecraft.player.sendOverlayMessage(Component.literal(text));
        }
    }
}

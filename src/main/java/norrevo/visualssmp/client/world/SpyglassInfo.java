/*
 * Builds the spyglass overlay on the client: while the player scopes, it picks one target under
 * the crosshair (a living entity, a server landmark building or a point of a sky entry) and draws
 * paper windows about it, linked by dashed lines to a marker on the target. startTick runs each
 * client tick; it calls pick to fill the shared static target fields, handles attack clicks, polls
 * the server for entity info and drives the star sound loop. extract runs each frame and reads
 * those same fields together with the INFO and BUILDS maps, which onInfo and setLandmarks fill
 * from server messages. It turns the target into Win records made of Row lines, hides rows the
 * spyglass level is too low for, and then lays the windows out around the projected marker with
 * smoothing and a staggered opening animation.
 */
package norrevo.visualssmp.client.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Vector3f;

import norrevo.visualssmp.client.config.ModConfig;
import norrevo.visualssmp.client.net.ClientNet;

/** the spyglass overlay: paper windows with lines pointing at the target */
public final class SpyglassInfo {
    /**
     * All state and methods are static, so a single overlay exists per client.
     */
    private SpyglassInfo() {}

    // palette defaults; refreshStyle() reloads them from the config
    private static int W = 164, W_MAX = 240;
    /**
     * Colours are plain 0xRRGGBB with no alpha byte; each draw call ORs in its own alpha, for
     * example 0xFF000000 | INK.
     */
    private static int PAPER = 0xE6D6B4, PAPER_DARK = 0xCDB98F, INK = 0x2B1D10, LABEL = 0x7A5E40;
    private static int VALUE = 0x2B1D10;
    /**
     * Colour of the rune placeholder text. Unlike the other colours, refreshStyle does not reload
     * it.
     */
    private static final int RUNES = 0x6A2FA0;

    /**
     * Colour of the dashed lines, arrowheads and marker; vector and marker add the alpha
     * themselves.
     */
    private static int LINE = 0xF2EADB;

    /**
     * Window index in the current windows list mapped to its smoothed top-left {x, y}. The key is
     * a list position, so the map is emptied whenever the target changes, or a new window would
     * glide in from the position of an old one.
     */
    private static final Map<Integer, float[]> SMOOTH = new HashMap<>();

    /**
     * The targetKey for which SMOOTH was filled; a mismatch in extract clears SMOOTH.
     */
    private static String smoothKey = "";

    /**
     * nanoTime of the previous extract call; 0 before the first frame, which makes that frame's dt
     * zero.
     */
    private static long lastFrame;

    private static final String RUNES_TEXT = "ВСЁ скрыто в рунах чар....";
    
    /**
     * Indexed by day % 8 in astroHeader, so day 0 shows entry 0 and the list repeats every eight
     * days.
     */
    private static final String[] MOON = { "полнолуние", "убывающая луна", "последняя четверть",
        "старый месяц", "новолуние", "молодой месяц", "первая четверть", "растущая луна" };

    /**
     * The whole window opening runs inside this span: the line grows in the first half of each
     * window's share and the paper unfolds in the second.
     */
    private static final float OPEN_MS = 520; // ms for a full window animation pass

    /** what we are currently looking at */
    private static String targetKey = ""; // e:uuid / b:id / s:entry:index / none
    /**
     * nanoTime of the last change of targetKey; it drives the opening animation and the
     * letter-by-letter message typing.
     */
    private static long openedAt;
    /**
     * starEntry, starIndex and starDir are set together by pick; starIndex is -1 and starEntry
     * null when no sky point is targeted, and starDir only means something while starEntry is
     * non-null.
     */
    private static WorldEntry starEntry;
    private static int starIndex = -1;
    /**
     * World-space unit direction of the targeted sky point after the sky rotation, used to place
     * the star marker and to compute its compass side and elevation.
     */
    private static Vector3f starDir;
    private static Entity targetEntity;
    /**
     * The landmark JSON object taken from BUILDS that contains the block under the crosshair.
     */
    private static JsonObject targetBuild;
    private static Vec3 buildPoint; // hit point on the targeted building
    /**
     * Counted down only while an entity is targeted; setTarget zeroes it, so the first request
     * goes out on the next tick after a target change.
     */
    private static int requestTimer; // ticks until the next server info request

    /** server information collected by uuid */
    private static final Map<UUID, JsonObject> INFO = new HashMap<>();
    /** landmarks received from the server */
    private static final List<JsonObject> BUILDS = new ArrayList<>();

    /**
     * Once set, each flag stays true until clear(), so the star and player spy reports are sent at
     * most once until then.
     */
    private static boolean spiedStar, spiedPlayer;

    /** level used for the star message window; 4 with the compact scope */
    private static int viewLevel;

    /** receipt of a live broadcast is sent only once */
    private static final Set<String> LIVE_READ = new HashSet<>();

    /** star voice loop playing while looking at that star */
    private static SoundInstance starSound;
    /**
     * "entryId:index:soundId" of the loop that should be playing, or empty when none should; a
     * change stops the old instance.
     */
    private static String starSoundKey = "";

    /**
     * LEFT windows sit left of the marker, RIGHT_TOP above and to the right of it, RIGHT_BOTTOM
     * below and to the right, pushed under the RIGHT_TOP window.
     */
    private enum Anchor { LEFT, RIGHT_TOP, RIGHT_BOTTOM }
    /**
     * Matches the full identifier string, for example "nmv:compact_scope"; an enchantment whose
     * holder has no registry key never matches.
     */
    private static boolean hasEnchantment(ItemStack stack, String id) {
        for (var e : stack.getEnchantments().entrySet()) {
            if (e.getKey().unwrapKey().map(k -> k.identifier().toString().equals(id)).orElse(false)) return true;
        }
        return false;
    }

    /** spyglass level 1..3, 0 for ordinary spyglass */
    static int level(ItemStack stack) {
        if (stack == null || !stack.is(Items.SPYGLASS)) return 0;
        if (hasEnchantment(stack, "nmv:compact_scope")) return 3; // compact scope counts as the maximum level
        for (var e : stack.getEnchantments().entrySet()) {
            if (e.getKey().unwrapKey()
                    .map(k -> k.identifier().toString().equals("nmv:characteristic")).orElse(false))
                return Math.min(3, e.getIntValue());
        }
        return 0;
    }

    /** active spyglass level while aiming */
    private static int scopeLevel(Minecraft mc) {
        if (mc.player == null || !mc.player.isScoping()) return 0;
        return SpyglassInfo.level(mc.player.getUseItem());
    }

    private static boolean compactScope(Minecraft mc) {
        return mc.player != null && mc.player.isScoping()
                && SpyglassInfo.hasEnchantment(mc.player.getUseItem(), "nmv:compact_scope");
    }

    /** server message */
    public static void onInfo(JsonObject info) {
        try { INFO.put(UUID.fromString(info.get("uuid").getAsString()), info); } catch (RuntimeException ignored) {}
    }

    /**
     * Non-object elements of the array are skipped; the previous list is discarded first.
     */
    public static void setLandmarks(JsonArray list) {
        BUILDS.clear();
        for (JsonElement j : list) if (j.isJsonObject()) BUILDS.add(j.getAsJsonObject());
    }

    /**
     * Returns the backing list itself, so callers see later setLandmarks updates and share its
     * contents.
     */
    public static List<JsonObject> landmarks() { return BUILDS; }

    /**
     * Resets server data, the current target key and both spy flags; the remaining target fields
     * keep their values until the next pick overwrites them.
     */
    public static void clear() {
        INFO.clear();
        BUILDS.clear();
        targetKey = "";
        spiedStar = false;
        spiedPlayer = false;
    }

    /**
     * Runs once per client tick; pick goes first so that click handling, polling, spy reports and
     * the star sound all see this tick's target.
     */
    public static void startTick(Minecraft mc) {
        int level = SpyglassInfo.scopeLevel(mc);
        // Leaving the scope empties targetKey, which makes extract draw nothing, and stops any
        // star loop.
        if (level <= 0 || mc.level == null) { targetKey = ""; stopStarSound(mc); return; }
        SpyglassInfo.pick(mc);

        // clicks:
        //  compact scope with paper in the offhand - record the target; Shift+click names a renamable star
        //  otherwise, text paper on a renamable star - name it
        boolean compact = SpyglassInfo.compactScope(mc);
        // starIndex is valid here because pick always sets it together with a non-null starEntry.
        boolean nameable = starEntry != null && starEntry.points.get(starIndex).renamable
                && offhandTextPaper(mc);
        // With the compact scope, paper in the offhand and a target, every queued attack click of
        // this tick is consumed: Shift+click names a nameable star, and any other click records
        // the target.
        if (compact && offhandPaper(mc) && SpyglassInfo.hasTarget()) {
            while (mc.options.keyAttack.consumeClick()) {
                if (nameable && mc.hasShiftDown()) nameStar();
                else SpyglassInfo.record();
            }
        } else if (nameable) {
            while (mc.options.keyAttack.consumeClick()) SpyglassInfo.nameStar();
        }

        // the server is polled for entity info every 20 ticks
        if (targetEntity != null) {
            // Because setTarget zeroes the timer, a new entity target is queried at once and then
            // every 20 ticks.
            if (--requestTimer <= 0) {
                requestTimer = 20;
                JsonObject q = ClientNet.message("look_entity");
                q.addProperty("uuid", targetEntity.getUUID().toString());
                ClientNet.send(q);
            }
            // spying on a player is reported once, from level III
            JsonObject info = INFO.get(targetEntity.getUUID());
            // The player report needs level III and a server reply that marked the entity as a
            // player, so it can only fire after at least one info message has arrived.
            if (!spiedPlayer && level >= 3 && info != null
                    && "player".equals(SpyglassInfo.str(info, "kind"))) {
                spiedPlayer = true;
                SpyglassInfo.spy("player");
            }
        } else if (starEntry != null && !spiedStar) {
            // spying on a star is reported once
            spiedStar = true;
            SpyglassInfo.spy("star");
        }
        starSound(mc);
    }

    /** The star's sound loop plays only while that star is targeted; switching targets stops the old one */
    private static void starSound(Minecraft mc) {
        // The wanted key is empty when no valid star is targeted, the star has no sound or star
        // sounds are disabled; any change of key stops the old instance first.
        SoundManager sm = mc.getSoundManager();
        SkyObject so = starEntry != null && starIndex >= 0 && starIndex < starEntry.points.size()
                ? starEntry.points.get(starIndex) : null;
        String want = so == null || so.sound.isEmpty() || !ModConfig.starSounds
                ? "" : starEntry.id + ":" + starIndex + ":" + so.sound;
        if (!want.equals(starSoundKey)) {
            if (starSound != null) { sm.stop(starSound); starSound = null; }
            starSoundKey = want;
        }
        if (want.isEmpty()) return;
        // While the current instance is still active nothing happens; once it has finished it is
        // started again on a later tick, which keeps the sound repeating.
        if (starSound != null && sm.isActive(starSound)) return;
        // An unparsable sound id plays nothing and is tried again on each tick.
        Identifier id = Identifier.tryParse(so.sound);
        if (id == null) return;
        // Played with pitch 1 and the star's volume, floored at 0.01.
        starSound = SimpleSoundInstance.forUI(SoundEvent.createVariableRangeEvent(id), 1f,
                Math.max(0.01f, so.soundVol));
        sm.play(starSound);
    }
    /**
     * Also empties starSoundKey, so the next starSound call starts a fresh instance even for the
     * same star.
     */
    private static void stopStarSound(Minecraft mc) {
        if (starSound != null) { mc.getSoundManager().stop(starSound); starSound = null; }
        starSoundKey = "";
    }

    /**
     * True when pick has set any of the three target kinds; pick sets at most one of them at a
     * time.
     */
    private static boolean hasTarget() {
        return targetEntity != null || targetBuild != null || starEntry != null;
    }
    /** Asks the server to name the targeted star */
    private static void nameStar() {
        JsonObject p = ClientNet.message("star_name");
        p.addProperty("entry", starEntry.id);
        p.addProperty("index", starIndex);
        ClientNet.send(p);
    }

    /** Asks the server to record the current target on paper */
    private static void record() {
        JsonObject p = ClientNet.message("scope_record");
        if (targetEntity != null) {
            p.addProperty("kind", "entity");
            p.addProperty("uuid", targetEntity.getUUID().toString());
        } else if (targetBuild != null) {
            p.addProperty("kind", "build");
            p.addProperty("id", SpyglassInfo.str(targetBuild, "id"));
        } else if (starEntry != null) {
            p.addProperty("kind", "star");
            p.addProperty("entry", starEntry.id);
            p.addProperty("index", starIndex);
        } else return;
        ClientNet.send(p);
    }

    /**
     * what is "player" or "star"; startTick sends each at most once until clear().
     */
    private static void spy(String what) {
        JsonObject p = ClientNet.message("spy");
        p.addProperty("what", what);
        ClientNet.send(p);
    }

    /** Offhand holds text paper (custom model data 5010) */
    private static boolean offhandTextPaper(Minecraft mc) {
        ItemStack off = mc.player.getOffhandItem();
        if (!off.is(Items.PAPER)) return false;
        CustomModelData cmd = off.get(DataComponents.CUSTOM_MODEL_DATA);
        Float f = cmd == null ? null : cmd.getFloat(0);
        return f != null && Math.round(f) == 5010;
    }

    /** Offhand holds plain paper (no model data or 0) or text paper (5010) */
    private static boolean offhandPaper(Minecraft mc) {
        ItemStack off = mc.player.getOffhandItem();
        if (!off.is(Items.PAPER)) return false;
        CustomModelData cmd = off.get(DataComponents.CUSTOM_MODEL_DATA);
        Float f = cmd == null ? null : cmd.getFloat(0);
        return f == null || Math.round(f) == 0 || Math.round(f) == 5010;
    }

    /** picks the target under the crosshair */
    private static void pick(Minecraft mc) {
        Vec3 eye = mc.player.getEyePosition();
        Vec3 view = mc.player.getViewVector(1f);

        // entities: ranked by angular distance from the view direction relative to their apparent size,
        // with a minimum aim radius so distant entities can still be picked
        Entity best = null; // the lowest rank wins
        // Starting at 1 means an entity is picked only if the crosshair lies inside its allowed
        // cone, so rank < 1.
        float bestRank = 1f;
        for (Entity e : mc.level.entitiesForRendering()) {
            if (!(e instanceof LivingEntity) || e == mc.player || e.isSpectator()) continue;
            // invisible entities are skipped, except dolphins and rabbits
            if (e.isInvisible() && !(e instanceof Dolphin) && !(e instanceof Rabbit)) continue;
            // Aims at the mid-height of the entity rather than its feet.
            Vec3 to = e.position().add(0, e.getBbHeight() * 0.5, 0).subtract(eye);
            double dist = to.length();
            // Entities farther than 256 blocks or closer than 0.5 are ignored.
            if (dist > 256 || dist < 0.5) continue;
            // Example: an entity 0.6 wide and 1.8 tall at 30 blocks gives halfW = 1.8*0.6+0.2 =
            // 1.28 and allow = atan(1.28/30) ≈ 2.44°, so aiming 1.22° off ranks it 0.5; at 200
            // blocks the cone would be 0.37° and is raised to the 0.4° floor.
            double ang = Math.toDegrees(Math.acos(Mth.clamp(to.normalize().dot(view), -1, 1)));
            double halfW = Math.max(e.getBbWidth(), e.getBbHeight()) * 0.6 + 0.2;
            double allow = Math.max(0.4, Math.toDegrees(Math.atan(halfW / dist)));
            float rank = (float) (ang / allow);
            // only better candidates
            if (rank >= bestRank) continue;
            // an entity hidden behind blocks is not picked
            BlockHitResult cover = mc.level.clip(new ClipContext(eye,
                    e.position().add(0, e.getBbHeight() * 0.5, 0),
                    ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, mc.player));
            // A block counts as cover only if the ray stops more than 0.6 short of the entity's
            // center, so a block the entity stands in does not hide it.
            if (cover.getType() == HitResult.Type.BLOCK && cover.getLocation().distanceTo(eye) < dist - 0.6) continue;
            bestRank = rank;
            best = e;
        }
        // An entity target clears the building and star fields so later code sees only one kind.
        if (best != null) {
            SpyglassInfo.setTarget("e:" + best.getUUID());
            targetEntity = best;
            targetBuild = null;
            starEntry = null;
            starIndex = -1;
            return;
        }
        // Cleared before the block and sky tests, which set these fields only when they find
        // something.
        targetEntity = null;
        targetBuild = null;

        // buildings: ray against blocks, then the hit block is matched to the landmarks of this dimension
        BlockHitResult bhr = mc.level.clip(new ClipContext(eye, eye.add(view.scale(256)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, mc.player));
        if (bhr.getType() == HitResult.Type.BLOCK) {
            JsonObject b = SpyglassInfo.buildAt(mc, bhr.getBlockPos());
            if (b != null) {
                targetBuild = b;
                buildPoint = bhr.getLocation();
                starEntry = null;
                starIndex = -1;
                SpyglassInfo.setTarget("b:" + SpyglassInfo.str(b, "id"));
                return;
            }
            // A plain block hides the sky behind it, so stars are not searched.
            starEntry = null;
            starIndex = -1;
            SpyglassInfo.setTarget("none");
            return;
        }

        // Sky search: among points alive at the entry's time, the smallest angle to the view that
        // is also inside the point's reach wins.
        Vector3f d = new Vector3f((float) view.x, (float) view.y, (float) view.z).normalize();
        WorldEntry entry = null;
        int index = -1;
        Vector3f bestDir = null;
        float bestAng = Float.MAX_VALUE;
        for (WorldEntry e : WorldState.entries()) {
            if (e.kind != WorldEntry.Kind.SKY || e.points.isEmpty()) continue;
            // Same rotation, time and hit radius as SkyEditor.pick, so the target is what is drawn.
            Matrix3f m = SkyFxRenderer.skyRotation(e, SkyFxRenderer.lastStarAngle());
            float t = e.time();
            for (int i = 0; i < e.points.size(); i++) {
                SkyObject o = e.points.get(i);
                if (!o.aliveAt(t)) continue;
                Vector3f w = m.transform(o.direction(t));
                float ang = (float) Math.toDegrees(Math.acos(Mth.clamp(w.dot(d), -1f, 1f)));
                // The reach is at least 3°; for size 10 it is atan(0.16) ≈ 9.1°, and for size 1 it
                // is 0.92°, which is raised to 3°.
                float reach = Math.max(3f, (float) Math.toDegrees(Math.atan(o.size * 1.6f / 100f)));
                if (ang < reach && ang < bestAng) {
                    bestAng = ang;
                    entry = e;
                    index = i;
                    bestDir = w;
                }
            }
        }
        starEntry = entry;
        starIndex = index;
        starDir = bestDir;
        // The key includes the point index, so moving between points of the same entry counts as a
        // new target and reopens the windows.
        SpyglassInfo.setTarget(entry == null ? "none" : "s:" + entry.id + ":" + index);
    }

    /**
     * Returns the first landmark of the current dimension whose inclusive from..to box contains
     * pos; it expects three-element from and to arrays with from <= to on each axis.
     */
    private static JsonObject buildAt(Minecraft mc, BlockPos pos) {
        String dim = mc.level.dimension().identifier().toString();
        for (JsonObject b : BUILDS) {
            if (!dim.equals(SpyglassInfo.str(b, "world"))) continue;
            JsonArray f = b.getAsJsonArray("from"), t = b.getAsJsonArray("to");
            if (pos.getX() >= f.get(0).getAsInt() && pos.getX() <= t.get(0).getAsInt()
                    && pos.getY() >= f.get(1).getAsInt() && pos.getY() <= t.get(1).getAsInt()
                    && pos.getZ() >= f.get(2).getAsInt() && pos.getZ() <= t.get(2).getAsInt()) return b;
        }
        return null;
    }

    /**
     * Only a real change restarts the animation and the polling, so calling it every tick with the
     * same key has no effect.
     */
    private static void setTarget(String key) {
        if (!key.equals(targetKey)) {
            targetKey = key;
            openedAt = System.nanoTime(); // windows open again on each new target
            requestTimer = 0; // ask the server right away for the new target
        }
    }

    /** draws the overlay */
    public static void extract(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        int level = SpyglassInfo.scopeLevel(mc);
        // Draws nothing until pick has run while scoping; the key "none" still reaches the idle
        // window below.
        if (level <= 0 || targetKey.isEmpty()) return;
        // Restyling on every frame lets config changes show at once.
        SpyglassInfo.refreshStyle();
        Font font = mc.font;
        // Partial tick used to interpolate entity positions between ticks, so the marker does not
        // jitter.
        float partial = delta.getGameTimeDeltaPartialTick(false);
        boolean compact = SpyglassInfo.compactScope(mc);
        // viewLevel 4 is at or above every message level (1..4), so with the compact scope every
        // message is shown.
        SpyglassInfo.viewLevel = compact ? 4 : level; // the compact scope reveals every message

        // compact scope: day/night, moon phase and the number of special stars
        if (compact) SpyglassInfo.astroHeader(g, font, mc);

        List<SpyglassInfo.Win> windows = new ArrayList<>();
        // For example, level 2 gives a footer ending in "II".
        String foot = compact ? "компактный скоп" : "характеристика " + "I".repeat(level);
        // hint for the compact scope with paper: click records the target
        String hint = "";
        if (compact && SpyglassInfo.offhandPaper(mc) && SpyglassInfo.hasTarget()) {
            hint = "ЛКМ — записать на бумагу";
        }
        Vec3 anchor;
        float markR;
        // A dead entity target falls through to the idle window, because pick cleared the building
        // and star fields when it chose that entity.
        if (targetEntity != null && targetEntity.isAlive()) {
            anchor = targetEntity.getPosition(partial).add(0, targetEntity.getBbHeight() * 0.5, 0);
            markR = 8;
            SpyglassInfo.entityWindows(targetEntity, SpyglassInfo.INFO.get(targetEntity.getUUID()), foot, hint, windows);
        } else if (targetBuild != null) {
            anchor = buildPoint;
            markR = 10;
            SpyglassInfo.buildWindows(targetBuild, foot, hint, windows);
        } else if (starEntry != null && starIndex >= 0 && starIndex < starEntry.points.size()) {
            // The star is anchored 100 blocks from the camera along starDir, so projecting that
            // point puts the marker where the star appears.
            anchor = mc.gameRenderer.mainCamera().position().add(
                    starDir.x() * 100.0, starDir.y() * 100.0, starDir.z() * 100.0);
            markR = 6;
            SkyObject so = starEntry.points.get(starIndex);
            // text paper on a renamable star allows naming it
            if (so.renamable && SpyglassInfo.offhandTextPaper(mc)) {
                hint = compact ? "ЛКМ — записать · Shift+ЛКМ — дать имя" : "ЛКМ — дать имя";
            }
            SpyglassInfo.starWindows(starEntry, so, starDir, starEntry.time(), foot, hint, windows);
        } else {
            // Idle window: right edge, 12 px margin, vertically centred, with the footer and an
            // aiming prompt.
            int x = g.guiWidth() - W - 12, y = g.guiHeight() / 2 - 15;
            SpyglassInfo.paper(g, x, y, W, 30, 1, 7);
            g.text(font, foot, x + 9, y + 7, 0xFF000000 | SpyglassInfo.LABEL, false);
            g.text(font, "наведите трубу на цель", x + 9, y + 18, 0xFF000000 | SpyglassInfo.INK, false);
            return;
        }

        // marker: the target projected to the screen; off screen it falls back to the screen center.
        // for entities the marker radius follows the projected height
        Vec3 ndc = mc.gameRenderer.projectPointToScreen(anchor);
        float cx = g.guiWidth() / 2f, cy = g.guiHeight() / 2f;
        float mx = cx, my = cy;
        if (ndc.z < 1 && Math.abs(ndc.x) < 1.2 && Math.abs(ndc.y) < 1.2) {
            // NDC to GUI pixels: with ndc.x = 0.5 and a GUI width of 400, mx = 1.5/2*400 = 300; y
            // is flipped because NDC y points up.
            mx = (float) ((ndc.x + 1) / 2 * g.guiWidth());
            my = (float) ((1 - ndc.y) / 2 * g.guiHeight());
        }
        // For entities the radius becomes the screen distance from the projected top of the box to
        // the marker, clamped to 6..80 px.
        if (targetEntity != null) {
            Vec3 head = mc.gameRenderer.projectPointToScreen(
                    targetEntity.getPosition(partial).add(0, targetEntity.getBbHeight(), 0));
            if (head.z < 1) markR = Mth.clamp((float) Math.abs((1 - head.y) / 2 * g.guiHeight() - my), 6, 80);
        }

        // Example: 260 ms after opening, a = 0.5 and k = 1 - 0.5³ = 0.875, so most of the motion
        // happens early.
        float a = Mth.clamp((System.nanoTime() - openedAt) / 1_000_000f / OPEN_MS, 0, 1);
        float k = 1f - (1f - a) * (1f - a) * (1f - a); // cubic ease-out
        // markerMode 0 - always drawn; 1 - not drawn for entities
        boolean occluded = ModConfig.markerMode == 1 && targetEntity != null;
        if (ModConfig.markerMode == 0 || ModConfig.markerMode == 1 && !occluded)
            SpyglassInfo.marker(g, mx, my, markR * (1 + 1.2f * (1 - k)), k);
        // arrowMode 1: lines end at the entity's screen box
        float[] rect = targetEntity != null && ModConfig.arrowMode == 1
                ? SpyglassInfo.screenRect(mc, g, targetEntity, partial) : null;

        // frame-rate independent smoothing of window positions
        long now = System.nanoTime();
        // dt is capped at 0.1 s, so after a stall the windows do not jump in one frame.
        float dt = lastFrame == 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        if (!smoothKey.equals(targetKey)) { smoothKey = targetKey; SMOOTH.clear(); }
        // Exponential smoothing rate, from 24/s at smoothness 0 down to 2.5/s at 1; at 60 fps with
        // rate 24, alpha = 1 - e^-0.4 ≈ 0.33 per frame. With smoothing off, alpha 1 snaps windows
        // into place.
        float alpha = ModConfig.smooth ? 1f - (float) Math.exp(-dt * Mth.lerp(
                Mth.clamp(ModConfig.smoothness, 0, 1), 24f, 2.5f)) : 1f;

        // windows sit around the marker: left - properties and preview, right - the rest
        int gap = Math.round(Math.max(48, markR + 22));
        // Sentinels meaning no RIGHT_TOP or LEFT window has been placed yet in this frame.
        int rightTop = Integer.MIN_VALUE, leftBottom = Integer.MIN_VALUE;
        boolean scheme = false;
        // When any preview window exists, LEFT windows move up to leave about 110 px free below
        // them for it.
        for (SpyglassInfo.Win wv : windows) scheme |= wv.preview() != null;
        for (int i = 0; i < windows.size(); i++) {
            SpyglassInfo.Win wv = windows.get(i);
            if (wv.preview() != null) {
                // preview: left of the marker, below the left window
                int pw = W, ph = 104;
                int px = Mth.clamp(Math.round(mx) - gap - pw, 4, g.guiWidth() - pw - 4);
                int py = leftBottom == Integer.MIN_VALUE ? Math.round(my) + 40 : leftBottom + 6;
                py = Mth.clamp(py, 4, Math.max(4, g.guiHeight() - ph - 4));
                float[] p = SpyglassInfo.smoothPos(i, px, py, alpha);
                // staggered opening
                float sk = Mth.clamp(k * (1 + 0.35f * windows.size()) - 0.35f * i, 0, 1);
                SpyglassInfo.drawPreview(g, font, wv, Math.round(p[0]), Math.round(p[1]), pw, ph, mx, my, rect, sk, partial);
                continue;
            }
            // Width grows with the title by 44 px of padding, clamped to W..W_MAX; longer titles
            // wrap at ww - 24.
            int ww = Mth.clamp(font.width(wv.title()) + 44, SpyglassInfo.W, SpyglassInfo.W_MAX);
            List<FormattedCharSequence> title = font.split(wv.title(), ww - 24);
            List<FormattedCharSequence> lines = SpyglassInfo.lines(font, wv, level, ww);
            // The header is 22 px for a single-line title, otherwise 12 + 10 per line + 4, so a
            // two-line title takes 36.
            int head = title.size() <= 1 ? 22 : 12 + title.size() * 10 + 4;
            // Each body line is 10 px, plus 8 px of bottom padding.
            int wh = head + lines.size() * 10 + 8;
            int tx, ty;
            switch (wv.anchor()) {
                case LEFT -> {
                    tx = Math.round(mx) - gap - ww;
                    // With a preview the LEFT window is centred together with the 110 px below it,
                    // and kept high enough for that space to fit on screen.
                    ty = scheme ? Math.round(my) - (wh + 110) / 2 : Math.round(my) - wh / 2;
                    if (scheme) ty = Math.min(ty, g.guiHeight() - wh - 110 - 4);
                }
                case RIGHT_TOP -> { tx = Math.round(mx) + gap; ty = Math.round(my) - wh - 8; }
                default -> { tx = Math.round(mx) + gap; ty = Math.round(my) + 8; }
            }
            // Keeps a 4 px screen margin; the Math.max guards screens shorter than the window.
            tx = Mth.clamp(tx, 4, g.guiWidth() - ww - 4);
            ty = Mth.clamp(ty, 4, Math.max(4, g.guiHeight() - wh - 4));
            // the bottom-right window is pushed below the top-right one so they do not overlap
            if (wv.anchor() == SpyglassInfo.Anchor.RIGHT_TOP) rightTop = ty + wh;
            else if (wv.anchor() == SpyglassInfo.Anchor.RIGHT_BOTTOM && ty < rightTop + 6) ty = rightTop + 6;
            else if (wv.anchor() == SpyglassInfo.Anchor.LEFT) leftBottom = ty + wh;
            // Smoothing follows the clamped target, so windows glide but never settle off screen.
            float[] p = SpyglassInfo.smoothPos(i, tx, ty, alpha);
            float sk = Mth.clamp(k * (1 + 0.35f * windows.size()) - 0.35f * i, 0, 1); // staggered opening
            // The seed i*31+5 gives each window slot its own fixed ragged border.
            SpyglassInfo.drawWindow(g, font, title, head, lines, Math.round(p[0]), Math.round(p[1]), ww, wh, mx, my, rect, sk, i * 31 + 5);
        }
    }

    /** smoothed position of the i-th window; positions reset when the target changes */
    private static float[] smoothPos(int i, float tx, float ty, float alpha) {
        float[] p = SpyglassInfo.SMOOTH.get(i);
        if (p == null) SpyglassInfo.SMOOTH.put(i, new float[] { tx, ty });
        else { p[0] += (tx - p[0]) * alpha; p[1] += (ty - p[1]) * alpha; }
        return p != null ? p : new float[] { tx, ty };
    }

    /** Screen-space bounds of the entity's box, or null if a corner is behind the camera */
    private static float[] screenRect(Minecraft mc, GuiGraphicsExtractor g, Entity e, float partial) {
        // shift the bounding box to the interpolated position
        AABB b = e.getBoundingBox().move(e.getPosition(partial).subtract(e.position()));
        float[] r = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
        for (int i = 0; i < 8; i++) {
            Vec3 c = new Vec3(
                    (i & 1) == 0 ? b.minX : b.maxX,
                    (i & 2) == 0 ? b.minY : b.maxY,
                    (i & 4) == 0 ? b.minZ : b.maxZ);
            Vec3 ndc = mc.gameRenderer.projectPointToScreen(c);
            if (ndc.z >= 1) return null; // corner behind the camera
            float sx = (float) ((ndc.x + 1) / 2 * g.guiWidth());
            float sy = (float) ((1 - ndc.y) / 2 * g.guiHeight());
            r[0] = Math.min(r[0], sx); r[1] = Math.min(r[1], sy);
            r[2] = Math.max(r[2], sx); r[3] = Math.max(r[3], sy);
        }
        return r;
    }

    /** Line from a window to the marker, or to the edge of the entity's box (arrowMode 1); arrowMode 2 hides it */
    private static void arrow(GuiGraphicsExtractor g, float sx, float sy, float mx, float my, float[] rect, float ek) {
        if (ModConfig.arrowMode == 2) return;
        float ex = mx, ey = my;
        if (ModConfig.arrowMode == 1 && rect != null && !(sx >= rect[0] && sx <= rect[2]
                && sy >= rect[1] && sy <= rect[3])) {
            float best = 1, vx = mx - sx, vy = my - sy;
            float[][] sides = { { rect[0], 0 }, { rect[2], 0 }, { rect[1], 1 }, { rect[3], 1 } };
            for (float[] s : sides) {
                boolean hVert = s[1] == 0;
                float denom = hVert ? vx : vy;
                if (Math.abs(denom) < 1e-4f) continue;
                float t = hVert ? (s[0] - sx) / denom : (s[0] - sy) / denom;
                if (t <= 0 || t >= best) continue;
                float ix = sx + vx * t, iy = sy + vy * t;
                if (hVert ? (iy < rect[1] - 0.5f || iy > rect[3] + 0.5f)
                        : (ix < rect[0] - 0.5f || ix > rect[2] + 0.5f)) continue;
                best = t;
            }
            ex = sx + vx * best; ey = sy + vy * best;
            // extend a little past the box edge
            float dl = (float) Math.sqrt(vx * vx + vy * vy);
            if (dl > 0) { ex += vx / dl * 7; ey += vy / dl * 7; }
        }
        // ek*2 makes the line finish in the first half of the window's animation, before the paper
        // unfolds.
        SpyglassInfo.vector(g, sx, sy, ex, ey, Mth.clamp(ek * 2, 0, 1));
    }

    /** Preview window: the entity model with axes and a speed vector */
    private static void drawPreview(GuiGraphicsExtractor g, Font font, SpyglassInfo.Win wv, int x, int y,
            int w, int h, float mx, float my, float[] rect, float k, float pTicks) {
        // Same order as drawWindow: line, unfolding paper, then contents only once almost fully
        // open.
        if (k <= 0) return;
        // the line starts on the window side facing the marker
        boolean left = x + w / 2f < mx;
        SpyglassInfo.arrow(g, left ? x + w + 2 : x - 2, y + 12, mx, my, rect, k);
        // the paper unfolds in the second half of the animation
        float sk = Mth.clamp(k * 2 - 1, 0, 1);
        if (sk <= 0) return;
        // The paper height grows from 25% to 100% of h as sk goes 0..1, with a 6 px minimum.
        int hh = Math.max(6, Math.round(h * (0.25f + 0.75f * sk)));
        // the preview always has the grid
        boolean prevGrid = ModConfig.grid;
        // The shared config flag is forced on only for this one paper call and restored right
        // after it.
        ModConfig.grid = true;
        SpyglassInfo.paper(g, x, y, w, hh, sk, 97);
        ModConfig.grid = prevGrid;
        if (sk < 0.98f) return;

        int ink = 0xFF000000 | SpyglassInfo.INK;
        int tw = font.width(wv.title()), cx = x + w / 2;
        if (ModConfig.titleRules) {
            g.fill(x + 9, y + 11, cx - tw / 2 - 5, y + 12, ink);
            g.fill(cx + tw / 2 + 5, y + 11, x + w - 9, y + 12, ink);
        }
        g.text(font, wv.title(), cx - tw / 2, y + 7, ink, false);

        LivingEntity preview = wv.preview();
        // Model box inside 8 px margins, below the 18 px title area.
        int bx0 = x + 8, by0 = y + 18, bx1 = x + w - 8, by1 = y + h - 8;
        if (preview.isInvisible()) {
            String s = "модель скрыта";
            g.text(font, s, cx - font.width(s) / 2, (by0 + by1) / 2 - 4,
                    0xFF000000 | SpyglassInfo.LABEL, false);
        } else {
            float bound = Math.max(preview.getBbHeight(), preview.getBbWidth() * 0.9f);
            // Fits the larger of height and 0.9 times width into 70% of the box height; with the
            // default 104 px window the box is 78 px tall, so a 1.95-tall mob gets scale
            // round(54.6/1.95) = 28, clamped to 4..60.
            int scale = Mth.clamp(Math.round((by1 - by0) * 0.7f / Math.max(0.3f, bound)), 4, 60);
            // Passes a fixed point to the right of and above the box center as the mouse position,
            // so the model's facing does not follow the real cursor.
            InventoryScreen.extractEntityInInventoryFollowsMouse(g, bx0, by0, bx1, by1, scale, 0.0625f,
                    (bx0 + bx1) / 2f + 34, (by0 + by1) / 2f - 6, preview);
        }
        // axes in the bottom-left corner
        int nx = bx0 + 4, ny = by1 - 4;
        g.fill(nx, ny - 18, nx + 1, ny, 0xFF3E9A4A);
        g.fill(nx - 1, ny - 17, nx + 2, ny - 16, 0xFF3E9A4A);
        g.fill(nx, ny, nx + 18, ny + 1, 0xFF4A6BD0);
        g.fill(nx + 16, ny - 1, nx + 17, ny + 2, 0xFF4A6BD0);
        g.fill(nx - 1, ny - 1, nx + 2, ny + 2, 0xFF4A6BD0);

        // speed: red vector from the model's center, 4 px per block per second, capped at 30 px
        Vec3 dv = preview.getDeltaMovement();
        double speed = Math.sqrt(dv.x * dv.x + dv.z * dv.z + dv.y * dv.y) * 20; // blocks per second
        if (speed > 0.3) {
            // Horizontal speed always points right and vertical speed points up on screen, 4 px
            // per b/s, each capped at 30 px; 0.1 b/t horizontal is 2 b/s, which draws 8 px.
            float vx = (float) Mth.clamp(Math.sqrt(dv.x * dv.x + dv.z * dv.z) * 20 * 4, 0, 30);
            float vy = (float) Mth.clamp(-dv.y * 20 * 4, -30, 30);
            float ox = (bx0 + bx1) / 2f, oy = (by0 + by1) / 2f;
            int red = 0xFFD2542C;
            // One 2×2 dot per pixel along the longer axis, then a 5×5 head at the tip.
            int n = Math.round(Math.max(Math.abs(vx), Math.abs(vy)));
            for (int i = 0; i <= n; i++) {
                float fi = n == 0 ? 0 : (float) i / n;
                int px = Math.round(ox + vx * fi), py = Math.round(oy + vy * fi);
                g.fill(px, py, px + 2, py + 2, red);
            }
            int ex = Math.round(ox + vx), ey = Math.round(oy + vy);
            g.fill(ex - 2, ey - 2, ex + 3, ey + 3, red);
            String sp = String.format(Locale.ROOT, "%.1f бл/с", speed);
            g.text(font, sp, bx1 - font.width(sp), by1 - 9, 0xFF000000 | SpyglassInfo.LABEL, false);
        }
    }

    /** Header line: day or night, moon phase and the number of special stars */
    private static void astroHeader(GuiGraphicsExtractor g, Font font, Minecraft mc) {
        // Day number and time of day come from the default clock; night is 13000..23000 inclusive.
        long day = mc.level.getDefaultClockTime() / 24000L;
        long dayTime = mc.level.getDefaultClockTime() % 24000L;
        int special = 0;
        // Counts every point of every SKY entry, whether or not it is alive at the current time.
        for (WorldEntry e : WorldState.entries()) if (e.kind == WorldEntry.Kind.SKY) special += e.points.size();
        String text = (dayTime >= 13000 && dayTime <= 23000 ? "ночь" : "день") + ", "
                + MOON[(int) (day % 8)]
                + (special > 0 ? " · особых звёзд: " + special : "");
        int ww = font.width(text) + 20, x = g.guiWidth() / 2 - ww / 2;
        SpyglassInfo.paper(g, x, 8, ww, 18, 1, 3);
        g.text(font, text, x + 10, 13, 0xFF000000 | SpyglassInfo.INK, false);
    }

    /** Window lines; rows above the spyglass level are partly or fully obscured */
    private static List<FormattedCharSequence> lines(Font font, SpyglassInfo.Win wv, int level, int ww) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (SpyglassInfo.Row r : wv.rows()) {
            Component c = r.value();
            if (level < r.need()) c = level == r.need() - 1
                    ? SpyglassInfo.half(c.getString()) // one level short - half obscured
                    : SpyglassInfo.noise(c.getString());
            MutableComponent line;
            if (r.label().isEmpty()) {
                line = Component.empty().append(c);
            } else {
                line = Component.literal(r.label() + ": ")
                        .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(SpyglassInfo.LABEL)));
                line.append(c);
            }
            out.addAll(font.split(line, ww - 18));
        }
        return out;
    }

    /** Window: line to the marker, then the paper unfolds, then the text */
    private static void drawWindow(GuiGraphicsExtractor g, Font font, List<FormattedCharSequence> title,
            int head, List<FormattedCharSequence> lines, int x, int y, int w, int wh, float mx, float my, float[] rect, float k, int seed) {
        // Nothing is drawn before this window's turn in the staggered opening.
        if (k <= 0) return;
        // the line starts on the window side facing the marker
        boolean left = x + w / 2f < mx;
        float sx = left ? x + w + 2 : x - 2, sy = y + 12;
        SpyglassInfo.arrow(g, sx, sy, mx, my, rect, k);
        // the paper unfolds in the second half of the animation
        float sk = Mth.clamp(k * 2 - 1, 0, 1);
        if (sk <= 0) return;
        // The paper grows from 25% to 100% of the full height, at least 6 px.
        wh = Math.max(6, Math.round(wh * (0.25f + 0.75f * sk)));
        SpyglassInfo.paper(g, x, y, w, wh, sk, seed);
        if (sk < 0.98f) return;

        // The scissor clips text to the paper, which can still be a little short of full height
        // while sk is between 0.98 and 1.
        g.enableScissor(x, y, x + w, y + wh);
        int ink = 0xFF000000 | SpyglassInfo.INK;
        int cx = x + w / 2;
        if (title.size() == 1) {
            int tw = font.width(title.get(0)), tx = cx - tw / 2;
            // Rules beside a one-line title are drawn only when there is room between the title
            // and the left padding.
            if (ModConfig.titleRules && tx - 5 > x + 9) {
                g.fill(x + 9, y + 11, tx - 5, y + 12, ink);
                g.fill(tx + tw + 5, y + 11, x + w - 9, y + 12, ink);
            }
            g.text(font, title.get(0), tx, y + 7, ink, false);
        } else {
            int ty = y + 7;
            for (FormattedCharSequence t : title) {
                g.text(font, t, cx - font.width(t) / 2, ty, ink, false);
                ty += 10;
            }
            // Multi-line titles get a single rule under the last line instead of side rules.
            if (ModConfig.titleRules) g.fill(x + 9, ty + 1, x + w - 9, ty + 2, ink);
        }
        int ly = y + head;
        for (FormattedCharSequence l : lines) {
            g.text(font, l, x + 9, ly, 0xFF000000 | SpyglassInfo.VALUE, false);
            ly += 10;
        }
        g.disableScissor();
    }

    /** A sheet of paper: body, darker top and bottom bands, optional grid, edge and optional ragged border */
    public static void paper(GuiGraphicsExtractor g, int x, int y, int w, int hh, float alpha, int seed) {
        // Opacity is clamped to 0.3..1 and applies only to the body and bands; the border uses the
        // animation alpha alone. alpha 1 with opacity 0.5 gives a body alpha of 0x80.
        float op = Mth.clamp(ModConfig.opacity, 0.3f, 1f);
        int a = Math.round(255 * alpha * op) << 24;
        int edge = Math.round(255 * alpha) << 24
                | ModConfig.mix(SpyglassInfo.PAPER, 0, ModConfig.paper == 4 ? 0.60f : 0.82f); // darkened paper colour
        g.fill(x + 1, y + 1, x + w - 1, y + hh - 1, a | SpyglassInfo.PAPER);
        g.fill(x + 1, y + 1, x + w - 1, y + 3, a | SpyglassInfo.PAPER_DARK);
        g.fill(x + 1, y + hh - 3, x + w - 1, y + hh - 1, a | SpyglassInfo.PAPER_DARK);
        if (ModConfig.grid) {
            // Faint grid every 6 px at alpha 60*alpha, in a colour blended from paper and ink.
            int net = Math.round(60 * alpha) << 24 | ModConfig.mix(SpyglassInfo.PAPER, SpyglassInfo.INK, 0.50f);
            for (int nx = x + 6; nx < x + w - 2; nx += 6) g.fill(nx, y + 2, nx + 1, y + hh - 2, net);
            for (int ny = y + 6; ny < y + hh - 2; ny += 6) g.fill(x + 2, ny, x + w - 2, ny + 1, net);
        }
        g.fill(x + 1, y, x + w - 1, y + 1, edge);
        g.fill(x + 1, y + hh - 1, x + w - 1, y + hh, edge);
        g.fill(x, y + 1, x + 1, y + hh - 1, edge);
        g.fill(x + w - 1, y + 1, x + w, y + hh - 1, edge);
        if (!ModConfig.ragged) return;
        // ragged edges from a seeded LCG, so the same window always looks the same
        int r = seed * 7919 + 13;
        for (int i = 4; i < w - 4; i += 3 + Math.floorMod(r, 5)) {
            r = r * 1103515245 + 12345; int len = 1 + Math.floorMod(r >> 8, 3);
            g.fill(x + i, y, x + i + 2, y + len, edge);
            r = r * 1103515245 + 12345;
            if ((r & 4) != 0) g.fill(x + i + 1, y + hh - len, x + i + 3, y + hh, edge);
        }
        for (int i = 4; i < hh - 4; i += 3 + Math.floorMod(r, 4)) {
            r = r * 1103515245 + 12345; int len = 1 + Math.floorMod(r >> 8, 3);
            g.fill(x, y + i, x + len, y + i + 2, edge);
            r = r * 1103515245 + 12345;
            if ((r & 4) != 0) g.fill(x + w - len, y + i + 1, x + w, y + i + 3, edge);
        }
    }

    /**
     * Dashed pixel line with a shadow; it grows with ek, the dashes flow towards the end,
     * and the arrowhead appears once the line is complete.
     */
    private static void vector(GuiGraphicsExtractor g, float sx, float sy, float mx, float my, float ek) {
        // Lines shorter than 4 px are skipped; for a 100 px line the drawn part is 93*ek px,
        // ending 7 px short of the target.
        float dx = mx - sx, dy = my - sy;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 4) return;
        float ux = dx / len, uy = dy / len;
        float end = Math.max(0, len - 7) * ek; // stops short of the end point
        // The dash phase advances 18 px per second over a 6 px cycle; adding 60 in the test below
        // keeps the operand of % positive while phase is under 6.
        float phase = (System.nanoTime() / 1e9f) * 18 % 6;
        for (float d = 0; d <= end; d++) {
            if ((d - phase + 60) % 6 > 4) continue; // dashes: 4 on, 2 off
            int px = Math.round(sx + ux * d), py = Math.round(sy + uy * d);
            g.fill(px + 1, py + 1, px + 2, py + 2, 0x70000000); // shadow
            g.fill(px, py, px + 1, py + 1, 0xE0000000 | SpyglassInfo.LINE);
        }
        if (ek >= 0.999f) {
            // arrowhead: two wings going back from the tip
            float tx = sx + ux * end, ty = sy + uy * end;
            for (int side = -1; side <= 1; side += 2) {
                // 0.87 and 0.5 are about cos 30° and sin 30°, so each wing points 30° to either
                // side of the way back from the tip, 6 pixels long.
                float hx = -ux * 0.87f - side * uy * 0.5f, hy = -uy * 0.87f + side * ux * 0.5f;
                for (int i = 0; i <= 5; i++) {
                    int px = Math.round(tx + hx * i), py = Math.round(ty + hy * i);
                    g.fill(px + 1, py + 1, px + 2, py + 2, 0x70000000); // shadow
                    g.fill(px, py, px + 1, py + 1, 0xF0000000 | SpyglassInfo.LINE);
                }
            }
        }
        // A 3×3 dot marks where the line leaves the window.
        g.fill(Math.round(sx) - 1, Math.round(sy) - 1, Math.round(sx) + 2, Math.round(sy) + 2,
                0xF0000000 | SpyglassInfo.LINE);
    }

    /**
     * Marker: a dotted pixel circle with a shadow around the target, four ticks outside it and a center dot.
     */
    private static void marker(GuiGraphicsExtractor g, float x, float y, float r, float k) {
        // Alpha reaches its full value at k = 2/3, so the ring is solid before the windows finish
        // opening.
        int c = Math.round(0xF0 * Mth.clamp(k * 1.5f, 0, 1)) << 24 | SpyglassInfo.LINE;
        int sh = Math.round(0x6E * Mth.clamp(k * 1.5f, 0, 1)) << 24;
        // A radius of 8 gives 40 dots; small rings keep at least 24.
        int seg = Math.max(24, Math.round(r * 5)); // number of dots grows with the radius
        for (int i = 0; i < seg; i++) {
            double ang = Math.PI * 2 * i / seg;
            int px = Math.round(x + (float) Math.cos(ang) * r), py = Math.round(y + (float) Math.sin(ang) * r);
            g.fill(px + 1, py + 1, px + 2, py + 2, sh);
            g.fill(px, py, px + 1, py + 1, c);
        }
        // Tick length is 35% of the radius within 3..6 px: r = 8 gives 3 and r = 20 gives 6.
        int t = Mth.clamp(Math.round(r * 0.35f), 3, 6);
        int ri = Math.round(r), cx = Math.round(x), cy = Math.round(y);
        g.fill(cx, cy - ri - t, cx + 1, cy - ri, c);
        g.fill(cx, cy + ri + 1, cx + 1, cy + ri + 1 + t, c);
        g.fill(cx - ri - t, cy, cx - ri, cy + 1, c);
        g.fill(cx + ri + 1, cy, cx + ri + 1 + t, cy + 1, c);
        g.fill(cx, cy, cx + 1, cy + 1, c);
    }

    /** Windows for a sky object: main info, properties and an optional message */
    private static void starWindows(WorldEntry entry, SkyObject so, Vector3f d, float time, String foot, String hint, List<SpyglassInfo.Win> out) {
        List<SpyglassInfo.Row> main = new ArrayList<>();
        String name = so.name.isEmpty()
                ? switch (so.shape) {
                    case COMET -> "Безымянная комета";
                    case IMAGE -> "Неизвестный знак";
                    default -> "Безымянная звезда";
                } : so.name;
        String body = switch (so.shape) {
            case COMET -> "комета";
            case IMAGE -> "знак в небе";
        // A plain star with a comet transition still ahead is labelled as turning into a comet
        // soon.
        default -> so.comet && so.cometAfter > time ? "звезда, скоро комета" : "звезда";
        };
        main.add(new SpyglassInfo.Row("Вид", SpyglassInfo.plain(body), 1));
        // The "no description" text appears only when there is neither a description nor a note.
        if (!so.desc.isEmpty() || so.note.isEmpty())
            main.add(new SpyglassInfo.Row("", SpyglassInfo.plain(
                    so.desc.isEmpty() ? "Описания нет." : so.desc), 3));
        if (!so.note.isEmpty())
            main.add(new SpyglassInfo.Row("", SpyglassInfo.plain(so.note), 3));
        if (!so.studiedBy.isEmpty())
            main.add(new SpyglassInfo.Row("", SpyglassInfo.muted("Изучена — " + so.studiedBy), 2));
        SpyglassInfo.footer(main, foot, hint);
        out.add(new SpyglassInfo.Win(SpyglassInfo.plain(name), SpyglassInfo.Anchor.RIGHT_TOP, main));

        List<SpyglassInfo.Row> props = new ArrayList<>();
        int c = so.colorAt(time);
        MutableComponent swatch = Component.literal("■ ")
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(c)));
        swatch.append(SpyglassInfo.plain(SpyglassInfo.colorName(c)));
        props.add(new SpyglassInfo.Row("Цвет", swatch, 2));
        // Size 3 and up is bright, 1.5 and up noticeable, anything smaller dim.
        String shine = so.size >= 3 ? "яркая" : so.size >= 1.5f ? "заметная" : "тусклая";
        if (so.blink > 0) shine += ", мерцает раз в " + SpyglassInfo.secs(so.blink);
        props.add(new SpyglassInfo.Row("Блеск", SpyglassInfo.plain(shine), 2));
        // location: one of eight directions and the elevation angle
        int el = Math.round((float) Math.toDegrees(Math.asin(Mth.clamp(d.y, -1, 1))));
        String place = SpyglassInfo.side((float) Math.toDegrees(Math.atan2(-d.x, d.z))) + ", высота " +
                el + "°";
        props.add(new SpyglassInfo.Row("Где", SpyglassInfo.plain(place), 2));
        String move;
        if (so.hasPath() && so.speed > 0) {
            // Any pathMode other than "loop" or "once" is shown as back and forth.
            move = "летит, " + SpyglassInfo.fmt(so.speed) + "°/с" + switch (so.pathMode) {
                case "loop" -> ", по кругу";
                case "once" -> ", к одной точке";
                default -> ", туда и обратно";
            };
        } else move = entry.moving ? "плывёт вместе с небом" : "неподвижна";
        props.add(new SpyglassInfo.Row("Движение", SpyglassInfo.plain(move), 2));
        // upcoming changes
        List<String> changes = new ArrayList<>();
        if (so.color2 >= 0 && so.colorPeriod > 0) // half the period is one full colour change
            changes.add("меняет цвет на " + SpyglassInfo.colorName(so.color2) + " за "
                    + SpyglassInfo.secs(so.colorPeriod / 2));
        if (so.comet && so.cometAfter > time)
            changes.add("станет кометой через " + SpyglassInfo.secs(so.cometAfter - time));
        // Time left is clamped at 0 once the lifetime has passed.
        if (so.life > 0)
            changes.add("исчезнет через " + SpyglassInfo.secs(Math.max(0, so.life - time)));
        if (so.spin != 0) changes.add("вращается");
        props.add(new SpyglassInfo.Row("Будет", SpyglassInfo.plain(changes.isEmpty()
                ? "ничего не изменится" : String.join(", ", changes)), 3));
        if (so.waves)
            props.add(new SpyglassInfo.Row("Волны", SpyglassInfo.plain(so.waveCount + " "
                    + (so.waveCount == 1 ? "кольцо" : so.waveCount < 5 ? "кольца" : "колец")
                    + ", шаг " + SpyglassInfo.fmt(so.waveLength)), 2));
        out.add(new SpyglassInfo.Win(SpyglassInfo.plain("Свойства"), SpyglassInfo.Anchor.LEFT, props));
        SpyglassInfo.message(entry, so, time, out);
    }

    /** Message window */
    private static void message(WorldEntry entry, SkyObject so, float time, List<SpyglassInfo.Win> out) {
        // Hidden when there is no message or when viewLevel is below msgLevel; its rows need 0, so
        // once shown they are never obscured.
        if (so.msg.isEmpty() || SpyglassInfo.viewLevel < so.msgLevel) return;
        List<SpyglassInfo.Row> rows = new ArrayList<>();
        if (time < so.msgAt) {
            // not arrived yet: shown only for pending messages, with the time left
            if (!so.msgPending) return;
            rows.add(new SpyglassInfo.Row("", SpyglassInfo.muted("Звезда что-то передаёт…"), 0));
            rows.add(new SpyglassInfo.Row("Придёт через",
                    SpyglassInfo.plain(SpyglassInfo.secs(so.msgAt - time)), 0));
            out.add(new SpyglassInfo.Win(SpyglassInfo.plain("Сообщение"), SpyglassInfo.Anchor.RIGHT_BOTTOM, rows));
            return;
        }
        // the message is typed out letter by letter with a blinking cursor
        MutableComponent text;
        float age = (System.nanoTime() - SpyglassInfo.openedAt) / 1e6f;
        // One character every 45 ms since the target was opened: after 900 ms, 20 characters are
        // shown.
        int chars = Math.min(so.msg.length(), Math.max(0, (int) (age / 45f)));
        String shown = so.msg.substring(0, chars);
        // The cursor stays on while typing and then blinks in 400 ms phases.
        boolean cursor = chars < so.msg.length() || System.nanoTime() / 400_000_000L % 2 == 0;
        text = Component.literal(shown);
        if (so.msgCipher) text = text.withStyle(Style.EMPTY
                .withFont(new FontDescription.Resource(Identifier.fromNamespaceAndPath("nmv", "cipher"))));
        if (cursor) text = Component.empty().append(text).append(Component.literal("▌"));
        rows.add(new SpyglassInfo.Row("", text, 0));
        // The live label and the read receipt apply only while less than 60 has passed since
        // msgAt.
        if (time - so.msgAt < 60) {
            rows.add(new SpyglassInfo.Row("", SpyglassInfo.muted("прямой эфир"), 0));
            // a live read is reported once, after the whole message has been shown
            String readKey = entry.id + ":" + System.identityHashCode(so) + ":" + so.msgAt;
            if (chars >= so.msg.length() && LIVE_READ.add(readKey)) {
                JsonObject rd = ClientNet.message("star_msg_read");
                rd.addProperty("live", true);
                ClientNet.send(rd);
            }
        }
        out.add(new SpyglassInfo.Win(SpyglassInfo.plain("Сообщение"), SpyglassInfo.Anchor.RIGHT_BOTTOM, rows));
    }

    /** Optional hint and the italic footer line */
    private static void footer(List<SpyglassInfo.Row> rows, String foot, String hint) {
        if (!hint.isEmpty()) rows.add(new SpyglassInfo.Row("", Component.literal(hint)
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x1F5F68))), 0));
        rows.add(new SpyglassInfo.Row("", SpyglassInfo.muted(foot).copy()
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x9C8462)).withItalic(true)), 0));
    }

    /** Windows for a building */
    private static void buildWindows(JsonObject b, String foot, String hint, List<SpyglassInfo.Win> out) {
        List<SpyglassInfo.Row> main = new ArrayList<>();
        main.add(new SpyglassInfo.Row("Вид", SpyglassInfo.plain("постройка"), 1));
        String desc = SpyglassInfo.str(b, "desc");
        main.add(new SpyglassInfo.Row("", SpyglassInfo.plain(
                desc.isEmpty() ? "Описания нет." : desc), 2));
        SpyglassInfo.footer(main, foot, hint);
        out.add(new SpyglassInfo.Win(SpyglassInfo.plain(SpyglassInfo.str(b, "name")),
                SpyglassInfo.Anchor.RIGHT_TOP, main));

        List<SpyglassInfo.Row> place = new ArrayList<>();
        JsonArray f = b.getAsJsonArray("from"), t = b.getAsJsonArray("to");
        int sx = t.get(0).getAsInt() - f.get(0).getAsInt() + 1;
        int sy = t.get(1).getAsInt() - f.get(1).getAsInt() + 1;
        int sz = t.get(2).getAsInt() - f.get(2).getAsInt() + 1;
        place.add(new SpyglassInfo.Row("Размер", SpyglassInfo.plain(sx + " × " + sy + " × " + sz + " бл."), 2));
        place.add(new SpyglassInfo.Row("Центр", SpyglassInfo.plain(
                (f.get(0).getAsInt() + t.get(0).getAsInt()) / 2 + " "
                + (f.get(1).getAsInt() + t.get(1).getAsInt()) / 2 + " "
                + (f.get(2).getAsInt() + t.get(2).getAsInt()) / 2), 3));
        out.add(new SpyglassInfo.Win(SpyglassInfo.plain("Место"), SpyglassInfo.Anchor.LEFT, place));
    }

    /** Windows for an entity: name and kind on the right top, state on the left, hands on the right bottom */
    private static void entityWindows(Entity e, JsonObject info, String foot, String hint, List<SpyglassInfo.Win> out) {
        List<SpyglassInfo.Row> status = new ArrayList<>();
        List<SpyglassInfo.Row> main = new ArrayList<>();
        List<SpyglassInfo.Row> hands = new ArrayList<>();
        if (info == null) {
            if (e instanceof LivingEntity le)
                status.add(new SpyglassInfo.Row("Здоровье", SpyglassInfo.plain(
                        SpyglassInfo.fmt(le.getHealth()) + " / " + SpyglassInfo.fmt(le.getMaxHealth())), 2));
            status.add(new SpyglassInfo.Row("", SpyglassInfo.muted("…"), 1));
            SpyglassInfo.footer(main, foot, hint);
            out.add(new SpyglassInfo.Win(SpyglassInfo.plain("Состояние"), SpyglassInfo.Anchor.LEFT, status));
            out.add(new SpyglassInfo.Win(SpyglassInfo.plain(e.getDisplayName().getString()), SpyglassInfo.Anchor.RIGHT_TOP, main));
            return;
        }

        Component name;
        if (info.has("name")) {
            String n = info.get("name").getAsString();
            // The server may ask for the name to be shown half obscured.
            name = info.has("noisyName") && info.get("noisyName").getAsBoolean()
                    ? SpyglassInfo.half(n) : SpyglassInfo.plain(n);
        } else name = e.getType().getDescription().copy()
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(SpyglassInfo.VALUE)));

        boolean player = "player".equals(SpyglassInfo.str(info, "kind"));
        main.add(new SpyglassInfo.Row("Вид", player ? SpyglassInfo.plain("игрок")
                : info.has("typeName") ? SpyglassInfo.plain(SpyglassInfo.str(info, "typeName"))
                : e.getType().getDescription().copy().withStyle(Style.EMPTY.withColor(TextColor.fromRgb(SpyglassInfo.VALUE))), 1));
        String desc = SpyglassInfo.str(info, "desc");
        main.add(new SpyglassInfo.Row("", SpyglassInfo.plain(desc.isEmpty() ? "Описания нет." : desc), 2));
        SpyglassInfo.footer(main, foot, hint);

        // The server can hide the whole state block behind runes.
        if (info.has("runes") && info.get("runes").getAsBoolean()) { // state hidden behind runes
            status.add(new SpyglassInfo.Row("", SpyglassInfo.runes(), 0));
        } else {
            status.add(new SpyglassInfo.Row("Здоровье", SpyglassInfo.hearts(
                    SpyglassInfo.num(info, "health"), SpyglassInfo.num(info, "max"), SpyglassInfo.num(info, "absorb")), 2));
            double armor = SpyglassInfo.num(info, "armor");
            if (armor > 0) status.add(new SpyglassInfo.Row("Броня",
                    SpyglassInfo.plain(SpyglassInfo.fmt((float) armor) + " очк."), 2));
            JsonArray fx = info.has("effects") ? info.getAsJsonArray("effects") : new JsonArray();
            if (fx.isEmpty()) status.add(new SpyglassInfo.Row("Эффекты", SpyglassInfo.plain("нет"), 2));
            for (JsonElement el : fx) {
                JsonObject o = el.getAsJsonObject();
                MutableComponent c = Component.translatable(SpyglassInfo.effectKey(SpyglassInfo.str(o, "id")))
                        .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(SpyglassInfo.VALUE)));
                // Amplifier 0 shows no numeral and 1 shows II; a negative duration means infinite.
                int amp = o.get("amp").getAsInt();
                if (amp > 0) c.append(" " + SpyglassInfo.roman(amp + 1));
                int sec = o.get("sec").getAsInt();
                c.append(SpyglassInfo.muted(sec < 0 ? " ∞" : " " + SpyglassInfo.clock(sec)));
                status.add(new SpyglassInfo.Row("✦", c, 2));
            }
            JsonArray armorItems = info.has("armorItems") ? info.getAsJsonArray("armorItems") : new JsonArray();
            for (JsonElement el : armorItems) {
                JsonObject o = el.getAsJsonObject();
                status.add(new SpyglassInfo.Row(SpyglassInfo.slotName(SpyglassInfo.str(o, "slot")), SpyglassInfo.item(o, false), 3));
            }
        }
        JsonArray hs = info.has("hands") ? info.getAsJsonArray("hands") : new JsonArray();
        if (hs.isEmpty()) hands.add(new SpyglassInfo.Row("", SpyglassInfo.plain("руки пусты"), 3));
        for (JsonElement el : hs) {
            JsonObject o = el.getAsJsonObject();
            hands.add(new SpyglassInfo.Row("main".equals(SpyglassInfo.str(o, "hand")) ? "Правая" : "Левая",
                    SpyglassInfo.item(o, true), 3));
        }

        out.add(new SpyglassInfo.Win(SpyglassInfo.plain("Состояние"), SpyglassInfo.Anchor.LEFT, status));
        out.add(new SpyglassInfo.Win(name, SpyglassInfo.Anchor.RIGHT_TOP, main));
        // The preview window has no rows and uses the LEFT anchor, but extract places it through
        // the preview branch below the LEFT window.
        if (!ModConfig.hideHands) out.add(new SpyglassInfo.Win(SpyglassInfo.plain("В руках"), SpyglassInfo.Anchor.RIGHT_BOTTOM, hands));
        if (ModConfig.previewWindow && e instanceof LivingEntity le)
            out.add(new SpyglassInfo.Win(SpyglassInfo.plain("Схема"), SpyglassInfo.Anchor.LEFT, List.of(), le));
    }

    /**
     * Order: runes override everything, then a server name, then "?" as an obscured unknown, then
     * the registry name of the id. Durability is coloured green above 50%, amber above 20% and red
     * otherwise, and inc >= 1 without a durability shows an obscured value.
     */
    private static Component item(JsonObject o, boolean withEnch) {
        if (o.has("runes") && o.get("runes").getAsBoolean()) return SpyglassInfo.runes();
        MutableComponent c = Component.empty();
        String id = SpyglassInfo.str(o, "id");
        if (o.has("name")) c.append(SpyglassInfo.plain(o.get("name").getAsString()));
        else if (id.equals("?")) c.append(SpyglassInfo.noise("неизвестно"));
        else {
            Item it = BuiltInRegistries.ITEM.getValue(Identifier.tryParse(id));
            c.append(Component.translatable(it.getDescriptionId())
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(SpyglassInfo.VALUE))));
        }
        int count = o.has("count") ? o.get("count").getAsInt() : 1;
        if (count > 1) c.append(SpyglassInfo.muted(" ×" + count));
        int inc = o.has("inc") ? o.get("inc").getAsInt() : 0;
        if (o.has("dur")) {
            int d = o.get("dur").getAsInt();
            int col = d > 50 ? 0x2E6B2E : d > 20 ? 0x9A6A00 : 0xA8261C;
            c.append(Component.literal(" " + d + "%")
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(col))));
        } else if (inc >= 1) c.append(Component.literal(" ").append(SpyglassInfo.noise("100%")));
        if (withEnch) {
            if (o.has("ench") && !o.getAsJsonArray("ench").isEmpty()) {
                List<String> parts = new ArrayList<>();
                for (JsonElement j : o.getAsJsonArray("ench")) {
                    // Each enchantment entry has the form namespace:path:level; entries with fewer
                    // than three parts are skipped.
                    String[] s = j.getAsString().split(":");
                    if (s.length < 3) continue;
                    String key = "enchantment." + s[0] + "." + s[1];
                    // fallback names for this mod's enchantments
                    String fb = switch (s[1]) {
                        case "characteristic" -> "Характеристика";
                        case "incognito" -> "Инкогнито";
                        case "compact_scope" -> "Компактный скоп";
                        default -> s[1];
                    };
                    parts.add(Component.translatableWithFallback(key, fb).getString()
                            + " " + SpyglassInfo.roman(Integer.parseInt(s[2])));
                }
                c.append(Component.literal(" · " + String.join(", ", parts))
                        .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x5B3590))));
            } else if (inc >= 2) {
                c.append(SpyglassInfo.muted(" · ")).append(SpyglassInfo.noise("чары скрыты"));
            }
        }
        return c;
    }

    /**
     * Red heart, then health over maximum, plus absorption in amber when above zero.
     */
    private static Component hearts(double health, double max, double absorb) {
        MutableComponent c = Component.literal("❤ ")
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xA8261C)));
        c.append(SpyglassInfo.plain(SpyglassInfo.fmt((float) health) + " / " + SpyglassInfo.fmt((float) max)));
        if (absorb > 0)
            c.append(Component.literal(" +" + SpyglassInfo.fmt((float) absorb))
                    .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x9A6A00))));
        return c;
    }

    /** Placeholder text for hidden information */
    private static Component runes() {
        return Component.literal(RUNES_TEXT)
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(RUNES)).withItalic(true));
    }

    /**
     * Turns "minecraft:speed" into the translation key "effect.minecraft.speed"; an id that does
     * not parse is used as it is.
     */
    private static String effectKey(String id) {
        Identifier k = Identifier.tryParse(id);
        return k == null ? id : "effect." + k.getNamespace() + "." + k.getPath();
    }

    /**
     * Any slot other than head, chest or legs is labelled as boots.
     */
    private static String slotName(String slot) {
        return switch (slot) {
            case "head" -> "Шлем";
            case "chest" -> "Нагрудник";
            case "legs" -> "Поножи";
            default -> "Ботинки";
        };
    }

    /**
     * The colour is read when the component is built; windows are rebuilt every frame, so palette
     * changes apply at once.
     */
    private static Component plain(String s) {
        return Component.literal(s).withStyle(Style.EMPTY.withColor(TextColor.fromRgb(SpyglassInfo.VALUE)));
    }

    private static Component muted(String s) {
        return Component.literal(s).withStyle(Style.EMPTY.withColor(TextColor.fromRgb(SpyglassInfo.LABEL)));
    }

    private static Component noise(String s) {
        return Component.literal(s).withStyle(Style.EMPTY
                .withColor(TextColor.fromRgb(0x5A4A3A)).withObfuscated(true));
    }

    /**
     * "aa bb cc" keeps aa and cc and obscures bb; the single word "abcde" keeps a, c and e.
     * Splitting on single spaces turns double spaces into empty words that still take a slot.
     */
    private static Component half(String s) {
        MutableComponent c = Component.empty();
        String[] words = s.split(" ");
        if (words.length == 1) { // one word: every second letter obscured
            for (int i = 0; i < s.length(); i++) {
                String ch = String.valueOf(s.charAt(i));
                c.append(i % 2 == 1 ? SpyglassInfo.noise(ch) : SpyglassInfo.plain(ch));
            }
        } else for (int i = 0; i < words.length; i++) { // several words: every second word obscured
            if (i > 0) c.append(Component.literal(" "));
            c.append(i % 2 == 1 ? SpyglassInfo.noise(words[i]) : SpyglassInfo.plain(words[i]));
        }
        return c;
    }

    /**
     * Saturation below 0.18 gives white, gray or dark by brightness; otherwise the hue bucket
     * decides. 0xFF8000 has r = 1 and g = 0.5, so hue = 60*0.5 = 30, which is orange.
     */
    private static String colorName(int rgb) {
        float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        float mx = Math.max(r, Math.max(g, b)), mn = Math.min(r, Math.min(g, b));
        float sat = mx <= 0 ? 0 : (mx - mn) / mx;
        if (sat < 0.18f) return mx > 0.8f ? "белый" : mx > 0.35f ? "серый" : "тёмный";
        float chroma = mx - mn;
        float hue = mx == r ? 60f * (((g - b) / chroma) % 6) : mx == g ? 60f * ((b - r) / chroma + 2) : 60f * ((r - g) / chroma + 4);
        if (hue < 0) hue += 360;
        if (hue < 15 || hue >= 345) return "красный";
        if (hue < 40) return "оранжевый";
        if (hue < 70) return "жёлтый";
        if (hue < 160) return "зелёный";
        if (hue < 200) return "бирюзовый";
        if (hue < 250) return "синий";
        if (hue < 290) return "фиолетовый";
        return "розовый";
    }

    /** yaw in degrees, 0 = south (+Z) -> one of eight directions */
    private static String side(float yaw) {
        String[] n = { "юг", "юго-запад", "запад", "северо-запад", "север",
                "северо-восток", "восток", "юго-восток" };
        // Rounds to the nearest 45° sector: yaw 100 gives round(2.22) = 2, and -45 wraps to index
        // 7.
        return n[Math.floorMod(Math.round(yaw / 45), 8)];
    }

    /**
     * 0 gives an empty string; values above 10 or below 0 fall back to digits.
     */
    private static String roman(int n) {
        String[] r = { "", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X" };
        return n >= 0 && n < r.length ? r[n] : Integer.toString(n);
    }

    /**
     * 75 s gives "1:15" and 3725 s gives "1:02:05".
     */
    private static String clock(int sec) {
        return sec >= 3600
                ? (sec / 3600) + ":" + String.format(Locale.ROOT, "%02d:%02d", sec % 3600 / 60, sec % 60)
                : String.format(Locale.ROOT, "%d:%02d", sec / 60, sec % 60);
    }

    /**
     * 45 gives "45 с"; 90 rounds to 2 minutes; 3900 is 65 minutes, which shows as hours plus 5
     * minutes.
     */
    private static String secs(float s) {
        if (s < 60) return fmt(s) + " с";
        int m = Math.round(s / 60);
        return m < 60 ? m + " мин" : (m / 60) + " ч " + (m % 60) + " мин";
    }

    /**
     * Whole values print without a decimal (2.0 gives "2"), others with one decimal (7.5 gives
     * "7.5").
     */
    private static String fmt(float v) {
        return v == Math.round(v) ? Integer.toString(Math.round(v))
                : String.format(Locale.ROOT, "%.1f", v);
    }

    /**
     * A missing key, JSON null, object or array all give "", so callers never get null.
     */
    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    /**
     * A missing or non-numeric value gives 0 instead of throwing.
     */
    private static double num(JsonObject o, String key) {
        try { return o.has(key) ? o.get(key).getAsDouble() : 0; } catch (RuntimeException e) { return 0; }
    }


    /**
     * need is the lowest spyglass level that reads value in plain text; 0 is always readable, and
     * an empty label means the value fills the line alone.
     */
    private record Row(String label, Component value, int need) {}

    /**
     * A non-null preview marks the model window; its rows are then never drawn.
     */
    private record Win(Component title, Anchor anchor, List<SpyglassInfo.Row> rows, LivingEntity preview) {
        Win(Component title, Anchor anchor, List<SpyglassInfo.Row> rows) { this(title, anchor, rows, null); }
    }

    /** Reloads the palette and window widths from the config; called on every frame. */
    public static void refreshStyle() {
        SpyglassInfo.PAPER = ModConfig.paperColor();
        SpyglassInfo.PAPER_DARK = ModConfig.paperEdgeColor();
        SpyglassInfo.INK = ModConfig.inkColor();
        // Values share the ink colour; only labels get their own colour.
        SpyglassInfo.VALUE = SpyglassInfo.INK;
        SpyglassInfo.LABEL = ModConfig.labelColor();
        SpyglassInfo.LINE = ModConfig.lineColor();
        SpyglassInfo.W = Math.round(164 * Mth.clamp(ModConfig.widthScale, 0.7f, 1.5f));
        SpyglassInfo.W_MAX = Math.round(240 * Mth.clamp(ModConfig.widthScale, 0.7f, 1.5f));
    }

    /**
     * The targeted entity while scoping, if it is alive; null otherwise.
     */
    public static Entity behindTarget() {
        Minecraft mc = Minecraft.getInstance();
        if (SpyglassInfo.scopeLevel(mc) <= 0 || SpyglassInfo.targetEntity == null
                || !SpyglassInfo.targetEntity.isAlive()) return null;
        return SpyglassInfo.targetEntity;
    }
}

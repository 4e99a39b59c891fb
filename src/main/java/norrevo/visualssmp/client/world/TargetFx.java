package norrevo.visualssmp.client.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import norrevo.visualssmp.client.effect.EffectKind;
import norrevo.visualssmp.client.render.TargetMask;

/** Client side of target entries: entity targets (on=player/entity) are matched
 *  against the loaded render entities and get an aura; block targets (on=block)
 *  get their masks and auras painted from the entry's block list. */
public final class TargetFx {
    /**
     * Render entity id to the first entry whose rule it matches; rebuilt on every refresh, so ids
     * of entities that left stay only until the next one.
     */
    private static final Map<Integer, WorldEntry> ENTITIES = new HashMap<>();
    /**
     * Block targets that pass the dimension and viewer checks, rebuilt every fourth tick.
     */
    private static final List<WorldEntry> BLOCK_TARGETS = new ArrayList<>();
    /** Distance cap from the camera for painting block-target masks. */
    private static final int MASK_RANGE = 64;
    /**
     * Shared counter for both cadences; with refresh at multiples of 4 and particles at multiples
     * of 2, every refresh tick is also a particle tick.
     */
    private static int timer;

    private TargetFx() {}

    /** The target entry for a render entity (null if none). Reads the cache
     *  built by the throttled refresh. */
    public static WorldEntry of(Entity e) {
        // The empty check skips the id lookup on frames with no entity targets.
        return ENTITIES.isEmpty() ? null : ENTITIES.get(e.getId());
    }

    /** Refresh every 4 ticks, particles every 2 ticks; clears everything when
     *  there is no level or player. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Clearing here keeps entries from an old level from being drawn after a disconnect or a
        // level change.
        if (level == null || mc.player == null) {
            ENTITIES.clear();
            BLOCK_TARGETS.clear();
            return;
        }
        // Refresh runs before particles, so a particle tick that coincides with a refresh sees the
        // rebuilt lists.
        if (++timer % 4 == 0) refresh(mc, level);
        if (timer % 2 == 0) particles(mc, level);
    }

    /** Re-resolves entity targets against the loaded render entities and
     *  rebuilds the block target list for this dimension and viewer. */
    private static void refresh(Minecraft mc, ClientLevel level) {
        String dim = level.dimension().identifier().toString();
        String me = mc.player.getName().getString();
        List<WorldEntry> entityTargets = new ArrayList<>();
        // Block targets are rebuilt in place, while entity matches go through a local list first
        // and fill the map only after it is cleared.
        BLOCK_TARGETS.clear();
        for (WorldEntry e : WorldState.entries()) {
            if (e.kind != WorldEntry.Kind.TARGET || !e.inDimension(dim) || !e.visibleTo(me)) continue;
            if (e.onEntities()) entityTargets.add(e);
            else BLOCK_TARGETS.add(e);
        }
        ENTITIES.clear();
        // With no entity targets the map stays empty and the loaded entities are not walked.
        if (entityTargets.isEmpty()) return;
        for (Entity re : level.entitiesForRendering()) {
            for (WorldEntry te : entityTargets) {
                if (matches(te, re, mc.player)) {
                    // The break keeps later entries from being checked, so list order decides
                    // which rule an entity gets.
                    ENTITIES.putIfAbsent(re.getId(), te); // first matching rule wins
                    break;
                }
            }
        }
    }

    /** The listed positions normally; for type-targets, the positions the block
     *  scanner found for that block. */
    private static List<BlockPos> blocks(WorldEntry e) {
        // A type-target with a block that did not resolve falls back to its listed positions.
        return "type".equals(e.selectMode) && e.typeBlock != null
                ? BlockScanner.positions(e.typeBlock) : e.positions;
    }

    /** Submits the masks and auras of all current targets to TargetMask. */
    public static void collectMasks(float pt) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Without a level, or with nothing cached, nothing is submitted.
        if (level == null || (ENTITIES.isEmpty() && BLOCK_TARGETS.isEmpty())) return;

        var cam = mc.gameRenderer.mainCamera().position();

        // Entity targets: aura centred on the entity (feet + half height).
        for (Map.Entry<Integer, WorldEntry> e : ENTITIES.entrySet()) {
            WorldEntry te = e.getValue();
            EffectKind aura = TargetMask.style(te.auraPost);
            // An aura needs both a positive radius and a style that resolves to a known effect.
            if (te.auraRadius <= 0f || aura == null) continue;
            Entity re = level.getEntity(e.getKey());
            // The entity can leave the level between refreshes, so the cached id may no longer
            // resolve.
            if (re == null) continue;

            // The partial tick interpolates the position, so the aura follows smoothly between
            // ticks.
            Vec3 p = re.getPosition(pt);
            TargetMask.aura(aura, te.auraStrength, p.x, p.y + re.getBbHeight() / 2d, p.z, te.auraRadius);
        }

        // Block targets: mask the listed blocks and put an aura on each one.
        double range2 = (double) MASK_RANGE * MASK_RANGE;
        for (WorldEntry te : BLOCK_TARGETS) {
            EffectKind style = TargetMask.style(te.effect);
            EffectKind aura = te.auraRadius > 0f ? TargetMask.style(te.auraPost) : null;
            // A target with neither a mask nor an aura is skipped before its block list is walked.
            if (style == null && aura == null) continue;

            int n = 0;
            for (BlockPos p : blocks(te)) {
                // Only blocks that pass every filter count toward the 512 cap; skipped ones do
                // not.
                if (n >= 512) break; // cap per target
                if (te.except.contains(p.asLong())) continue; // explicitly excluded block
                // The distance is measured to the block centre against the squared cap (64² =
                // 4096), which avoids a square root.
                if (cam.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5) > range2) continue;
                // Air is skipped, so blocks broken after listing stop being masked.
                if (level.getBlockState(p).isAir()) continue;
                n++;
                if (style != null) TargetMask.block(style, te.strength, p);
                // Auras go only on the first 64 counted blocks, while masks can go on up to 512.
                if (aura != null && n <= 64) TargetMask.aura(aura, te.auraStrength,
                        p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, te.auraRadius);
            }
        }
    }

    /** Aura particles for targets within 64 blocks of the player; at most the
     *  first 16 positions of each block target are considered. */
    private static void particles(Minecraft mc, ClientLevel level) {
        var me = mc.player.position();
        var random = level.getRandom();

        // Entity targets, centred like the aura.
        for (Map.Entry<Integer, WorldEntry> e : ENTITIES.entrySet()) {
            WorldEntry te = e.getValue();
            if (te.auraRadius <= 0f || !te.auraParticles) continue;
            var re = level.getEntity(e.getKey());
            // 4096 is 64 squared, so only entities within 64 blocks of the player get particles.
            if (re == null || re.position().distanceToSqr(me) >= 4096d) continue;

            var p = re.position();
            edge(level, random, te, p.x, p.y + re.getBbHeight() / 2d, p.z);
        }

        for (WorldEntry te : BLOCK_TARGETS) {
            if (te.auraRadius <= 0f || !te.auraParticles) continue;
            int n = 0;
            for (BlockPos p : blocks(te)) {
                // The counter goes up before any filter, so far or air positions still use up the
                // 16 slots.
                if (n++ >= 16) break;
                if (p.distToCenterSqr(me) >= 4096d) continue;
                if (level.getBlockState(p).isAir()) continue;
                edge(level, random, te, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5);
            }
        }
    }

    /** Dust motes on the surface of the aura's cube (half-size = aura radius),
     *  their number growing with the radius. */
    private static void edge(ClientLevel level, RandomSource random,
                             WorldEntry te, double cx, double cy, double cz) {
        double r = te.auraRadius;
        // between 2 and 14 motes, scaled with r²
        int count = Math.max(2, Math.min(14, (int) Math.ceil(r * r * 0.12)));
        DustParticleOptions dust = new DustParticleOptions(particleColor(te.auraPost), 0.9f);
        for (int i = 0; i < count; i++) {
            // Random point in the cube with one random axis snapped to a face.
            double[] p = { random.nextDouble() * 2 - 1, random.nextDouble() * 2 - 1, random.nextDouble() * 2 - 1 };
            int axis = random.nextInt(3);
            // Snapping one coordinate to ±1 puts the point on a face of the cube rather than
            // inside it.
            p[axis] = random.nextBoolean() ? 1 : -1;
            // slight upward drift
            level.addParticle(dust, cx + p[0] * r, cy + p[1] * r, cz + p[2] * r,
                    0, 0.01, 0);
        }
    }

    /** Dust colour for an aura post style. */
    private static int particleColor(String post) {
        // A null post style would throw here; the constructor always gives a default of
        // "grayscale", which falls to the default colour.
        return switch (post) {
            case "sepia" -> 0xC8A070;
            case "invert" -> 0x40E0FF;
            case "dark" -> 0x202028;
            case "bright" -> 0xFFF6C8;
            case "heat" -> 0xFF7A30;
            case "pale" -> 0xB8BCC4;
            default -> 0xE0E0E0;
        };
    }

    /** Whether a render entity matches the entry's target rule. */
    private static boolean matches(WorldEntry te, Entity re, Player me) {
        // In "self" mode only the local player can match, whatever the target rule says.
        if ("self".equals(te.viewersMode) && re != me) return false;

        boolean player = re instanceof Player;
        if ("player".equals(te.targetOn)) {
            if (!player) return false;
        } else if (player || !(re instanceof LivingEntity) && !"uuid".equals(te.targetBy)) {
            return false; // entity mode excludes players; by uuid also non-living entities match
        }

        String v = te.targetValue;
        return switch (te.targetBy) {
            // A non-player without a custom name has the name "", so it matches only an empty
            // value.
            case "name" -> v.equalsIgnoreCase(name(re));
            case "uuid" -> v.equalsIgnoreCase(re.getUUID().toString());
            case "type" -> typeMatches(v, re);
            default -> true; // all
        };
    }

    private static String name(Entity e) {
        if (e instanceof Player p) return p.getName().getString();
        Component custom = e.getCustomName();
        return custom != null ? custom.getString() : "";
    }

    private static boolean typeMatches(String value, Entity e) {
        // An empty type value matches every entity that got this far.
        if (value.isEmpty()) return true;
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
        String v = value.toLowerCase(Locale.ROOT);
        // The value may hold several ids separated by commas or whitespace; an id without a
        // namespace also matches under "minecraft:".
        for (String one : v.split("[,\\s]+")) {
            if (!one.isEmpty() && (id.equals(one) || id.equals("minecraft:" + one))) return true;
        }
        return false;
    }
}

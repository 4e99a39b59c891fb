/*
 * Applies aura effects by polling: each tick call bumps a counter, and every fifth call scans the
 * world entries that are aura blocks in the current dimension, tests whether the eye lies within
 * each entry's radius and applies or refreshes that entry's effects under its own group. Groups
 * missed in a scan are removed afterwards with a fade.
 */
package norrevo.visualssmp.client.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import norrevo.visualssmp.client.effect.EffectManager;

/**
 * Continuous block auras: while the player's eyes are within the radius of an
 * aura block entry (selection modes blocks / zone / type), the entry's effect
 * array is applied. It is reapplied when the array changes and removed once
 * the player leaves the radius. Checked every 5 ticks.
 */
public final class BlockAura {
  private BlockAura() {}

  /**
   * Holds the effects array's JSON text per group, so a string comparison spots a changed array
   * without reapplying unchanged ones.
   */
  private static final Map<String, String> ACTIVE = new HashMap<>(); // group -> body signature
  private static int timer;

  public static void tick() {
    Minecraft mc = Minecraft.getInstance();
    // With no player or level, every group is dropped at once with no fade, so nothing carries
    // over to the next world.
    if (mc.player == null || mc.level == null) {
      clear();
      return;
    }
    if (++timer % 5 != 0) return;
    String dim = mc.level.dimension().identifier().toString();
    Vec3 eye = mc.player.getEyePosition();
    Set<String> inside = new HashSet<>();
    for (WorldEntry e : WorldState.entries()) {
      if (e.kind != WorldEntry.Kind.BLOCK || !"aura".equals(e.effect) || !e.inDimension(dim)) continue;
      JsonObject fx = e.raw.has("effect") && e.raw.get("effect").isJsonObject()
          ? e.raw.getAsJsonObject("effect") : new JsonObject();
      JsonArray effects = fx.has("effects") && fx.get("effects").isJsonArray()
          ? fx.getAsJsonArray("effects") : new JsonArray();
      if (effects.isEmpty()) continue;
      // Radius defaults to 4 and is floored at 0.5.
      float r = Math.max(0.5f, WorldEntry.num(fx, "radius", 4f));
      if (!near(e, eye, r)) continue;
      String group = "aura:" + e.id;
      inside.add(group);
      String body = effects.toString();
      // A group seen for the first time has no stored text, so it is applied too.
      if (!body.equals(ACTIVE.get(group))) {
        EffectManager.apply(group, effects, 20, 0, 30);
        ACTIVE.put(group, body);
      }
    }
    // Groups whose entry left the radius, or vanished from the world state, are not in the inside
    // set and fade out over 30.
    ACTIVE.keySet().removeIf(g -> {
      if (!inside.contains(g)) {
        EffectManager.remove(g, 30);
        return true;
      }
      return false;
    });
  }

  private static void clear() {
    ACTIVE.keySet().forEach(g -> EffectManager.remove(g, 0));
    ACTIVE.clear();
  }

  private static boolean near(WorldEntry e, Vec3 eye, float radius) {
    double r2 = (double) radius * radius;
    switch (e.selectMode) {
      case "zone" -> {
        if (e.from == null || e.to == null) return false;
        // Clamping the eye into the zone box gives its nearest point; from x 2, to x 5, eye x 8
        // clamps to 6, two blocks away on x.
        double cx = clamp(eye.x, Math.min(e.from.getX(), e.to.getX()), Math.max(e.from.getX(), e.to.getX()) + 1);
        double cy = clamp(eye.y, Math.min(e.from.getY(), e.to.getY()), Math.max(e.from.getY(), e.to.getY()) + 1);
        double cz = clamp(eye.z, Math.min(e.from.getZ(), e.to.getZ()), Math.max(e.from.getZ(), e.to.getZ()) + 1);
        return eye.distanceToSqr(cx, cy, cz) <= r2;
      }
      case "type" -> {
        if (e.typeBlock == null) return false;
        return any(BlockScanner.positions(e.typeBlock), eye, r2);
      }
      default -> {
        return any(e.positions, eye, r2);
      }
    }
  }

  /**
   * Measures to the nearest point of each block's unit cube and stops at the first within range.
   */
  private static boolean any(List<BlockPos> positions, Vec3 eye, double r2) {
    for (BlockPos p : positions) {
      double cx = clamp(eye.x, p.getX(), p.getX() + 1);
      double cy = clamp(eye.y, p.getY(), p.getY() + 1);
      double cz = clamp(eye.z, p.getZ(), p.getZ() + 1);
      if (eye.distanceToSqr(cx, cy, cz) <= r2) return true;
    }
    return false;
  }

  /**
   * Expects a no greater than b.
   */
  private static double clamp(double v, double a, double b) {
    return v < a ? a : Math.min(v, b);
  }
}

package norrevo.visualssmp.client.update;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

import norrevo.visualssmp.NoMoreVisuals;

/**
 * Checks CurseForge for a newer <b>No More Visuals</b> release and exposes
 * the result.
 *
 * <h3>CurseForge</h3>
 * The public "cfwidget" JSON API by slug. Each file's name embeds its
 * version, e.g. {@code no_more_visuals_1.26.1_fix.jar}. We take the highest
 * version across all published files (the newest upload is not always the
 * highest version).
 *
 * The check runs once on a daemon thread with a timeout; any failure
 * (offline, API down, bad JSON) is only logged at debug level and leaves
 * {@link #newer()} returning null.
 */
public final class ModUpdate {
  private ModUpdate() {}

  /** This mod's id as registered with Fabric. */
  private static final String MOD_ID = "no-more-visuals";
  /** CurseForge cfwidget slug (the stable part of the mc-mods URL). */
  private static final String CF_SLUG = "mc-mods/no-more-visuals";
  private static final String CF_API = "https://api.cfwidget.com/minecraft/" + CF_SLUG;
  /** Public CurseForge file list page. */
  public static final String PAGE =
      "https://www.curseforge.com/minecraft/" + CF_SLUG + "/files/all?page=1&pageSize=20&showAlphaFiles=hide";

  /**
   * Group 1 is the dotted number, group 2 an optional letters-only suffix after an underscore; the
   * match must end at ".jar", so other file names yield null.
   */
  private static final Pattern VERSION = Pattern.compile("(\\d+(?:\\.\\d+)+)(?:_([a-z]+))?\\.jar$",
      Pattern.CASE_INSENSITIVE);

  /** Latest version string found on CurseForge; null until a check succeeds. */
  private static volatile String latest;
  /**
   * Guarded by the synchronized check(), so only one thread is ever started, even if the first
   * attempt fails.
   */
  private static boolean started;

  /** This mod's version from Fabric metadata. */
  public static String current() {
    return FabricLoader.getInstance().getModContainer(MOD_ID)
        .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("0");
  }

  /** Newer version string if an update exists, else null. */
  public static String newer() {
    String l = latest;
    // current() is read on each call, so the answer follows the installed version rather than the
    // one seen at check time.
    return l != null && compare(l, current()) > 0 ? l : null;
  }

  /** Fire the check once per game session, off the render/main thread. */
  public static synchronized void check() {
    if (started) return;
    started = true;
    Thread t = new Thread(() -> {
      try {
        HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();
        String best = null;

        // The system property nmv.updateApi points the check at another releases service.
        HttpRequest cf = HttpRequest.newBuilder(URI.create(System.getProperty("nmv.updateApi", CF_API)))
            .timeout(Duration.ofSeconds(12))
            .header("User-Agent", "NoMoreVisuals/" + current())
            .GET().build();
        HttpResponse<String> cr = http.send(cf, HttpResponse.BodyHandlers.ofString());
        // A non-200 reply returns without setting latest, so newer() stays null.
        if (cr.statusCode() != 200) return;
        JsonObject o = JsonParser.parseString(cr.body()).getAsJsonObject();
        for (JsonElement e : o.getAsJsonArray("files")) {
          String name = e.getAsJsonObject().get("name").getAsString();
          String v = parse(name);
          // Every file is scanned because upload order is not version order; unparseable names are
          // skipped.
          if (v != null && (best == null || compare(v, best) > 0)) {
            best = v;
          }
        }

        // Set even when no file parsed (best stays null), which keeps newer() at null.
        latest = best;
        NoMoreVisuals.LOGGER.info("CurseForge: последняя версия {}, у нас {}",
            best, current());
      } catch (Exception e) {
        // Offline / API down — degrade silently. Never surface to the user.
        NoMoreVisuals.LOGGER.debug("Проверка обновлений не удалась: {}", e.toString());
      }
    }, "nmv-update-check");
    t.setDaemon(true);
    t.start();
  }

  /** "no_more_visuals_1.26.1_fix.jar" -> "1.26.1_fix"; "…_1.25.6.jar" -> "1.25.6". */
  static String parse(String fileName) {
    Matcher m = VERSION.matcher(fileName);
    if (!m.find()) return null;
    // The suffix is lower-cased so rank() compares "FIX" and "fix" the same.
    return m.group(2) == null ? m.group(1) : m.group(1) + "_" + m.group(2).toLowerCase();
  }

  /** Rank of a version's suffix: other=0, "fix"=1, "hotfix"=2 — a fix of the same number outranks the base. */
  private static int rank(String suffix) {
    // Unknown suffixes rank equal to no suffix, so "1.2_beta" compares equal to "1.2".
    return switch (suffix) { case "fix" -> 1; case "hotfix" -> 2; default -> 0; };
  }

  /** Compare "1.26" vs "1.25.6" vs "1.26.1_fix"; non-digit characters in a number part are ignored. */
  public static int compare(String a, String b) {
    String[] sa = a.split("_", 2), sb = b.split("_", 2);
    String[] na = sa[0].split("\\."), nb = sb[0].split("\\.");
    for (int i = 0; i < Math.max(na.length, nb.length); i++) {
      // Missing parts count as 0, so "1.26" equals "1.26.0"; e.g. "1.26.1" vs "1.25.6" is decided
      // at the second part, 26 > 25.
      int x = i < na.length ? num(na[i]) : 0, y = i < nb.length ? num(nb[i]) : 0;
      if (x != y) return Integer.compare(x, y);
    }
    // Only reached when all number parts are equal: "1.26.1_fix" > "1.26.1" (rank 1 vs 0).
    return Integer.compare(rank(sa.length > 1 ? sa[1] : ""), rank(sb.length > 1 ? sb[1] : ""));
  }

  private static int num(String s) {
    // Digits are stripped of other characters first, so "1rc" reads as 1; an empty or too-long
    // result becomes 0.
    try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; }
  }
}

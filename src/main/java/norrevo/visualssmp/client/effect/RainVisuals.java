package norrevo.visualssmp.client.effect;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import norrevo.visualssmp.client.sound.RainMusic;

/**
 * Client-side rainvision. Stores the current mode (default "none"), swaps a palette of
 * sky, fog, cloud and rain tints and, when enabled in the config, plays rain music (RainMusic).
 * Tints are added and removed with a fade.
 */
public final class RainVisuals {

    /** Fade in/out of the tint in ticks (5s). */
    private static final int FADE = 100;

    private static String mode = "none";

    private RainVisuals() {
    }

    public static String mode() {
        return mode;
    }

    public static void set(String newMode) {
        // Lower-casing means "Green" and "green" count as the same mode, so setting it again does
        // nothing.
        String next = newMode == null ? "none" : newMode.toLowerCase();
        if (next.equals(mode)) {
            return;
        }
        mode = next;
        // Tear down the visual palette.
        EffectManager.remove("rain:*", FADE);

        // Stop the current rain music.
        RainMusic.stop();

        JsonArray effects = switch (next) {
            case "green" -> palette("#59C74D", "#B8FFB8", "#59FF59");
            case "blue" -> palette("#4D73FF", "#B8CCFF", "#598CFF");
            case "red" -> palette("#F2473F", "#FFA8A8", "#FF4038");
            // Unknown modes are still stored, so resumeMusic may later pass them to
            // RainMusic.play.
            default -> null; // none/anything else — clean-up only
        };
        if (effects == null) {
            return;
        }
        // A duration of 0 is passed here; how long the palette lasts depends on EffectInstance.
        EffectManager.apply("rain:" + next, effects, FADE, 0, FADE);
        if (norrevo.visualssmp.client.config.ModConfig.rainMusic()) {
            RainMusic.play(next);
        }
    }

    /** Restart the rain music for the current mode if it is not playing. */
    public static void resumeMusic() {
        // Music is only restarted while a level is loaded.
        if (!mode.equals("none") && !RainMusic.isActive() && net.minecraft.client.Minecraft.getInstance().level != null) {
            RainMusic.play(mode);
        }
    }

    /** Local reset: drop the mode and stop the music at once. */
    public static void reset() {
        // The palettes are left in place here; clearEverything drops them, and clearAll always
        // keeps them.
        mode = "none";
        RainMusic.stopNow();
    }

    private static JsonArray palette(String sky, String clouds, String rain) {
        JsonArray array = new JsonArray();
        array.add(effect("sky_color", sky, 0.60f));
        array.add(effect("fog_color", sky, 0.45f));
        array.add(effect("cloud_color", clouds, 0.55f));
        array.add(effect("rain_color", rain, 1.0f)); // the rain itself in color
        return array;
    }

    private static JsonObject effect(String type, String color, float strength) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("color", color);
        o.addProperty("strength", strength);
        return o;
    }
}

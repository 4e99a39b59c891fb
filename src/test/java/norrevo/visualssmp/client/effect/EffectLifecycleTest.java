/*
 * Tests that drive EffectManager through apply, remove, clearAll and tick, then read its list of
 * EffectInstance objects to check ids, removal state and alpha. The fx helper builds the effect
 * arrays that apply takes. get finds an instance by its "group/index" id. removing lists the ids
 * that are fading out, and tick advances the manager. EffectManager keeps its state between calls,
 * so clear empties it after each test.
 */
package norrevo.visualssmp.client.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Removal by group, instance and prefix (EffectManager) and the fade timing of an effect (EffectInstance). */
class EffectLifecycleTest {
    /**
     * Each entry carries only a "type" key, so every effect uses its kind's defaults; only the
     * timing comes from apply's numbers.
     */
    private static JsonArray fx(String... types) {
        JsonArray a = new JsonArray();
        for (String t : types) {
            a.add(JsonParser.parseString("{\"type\":\"" + t + "\"}"));
        }
        return a;
    }

    /**
     * orElseThrow fails the test at once if no active instance has that id.
     */
    private static EffectInstance get(String id) {
        return EffectManager.active().stream().filter(e -> e.id.equals(id)).findFirst().orElseThrow();
    }

    /**
     * Sorting makes the comparison with List.of independent of the order of the active list.
     */
    private static List<String> removing() {
        return EffectManager.active().stream().filter(EffectInstance::isRemoving).map(e -> e.id).sorted().toList();
    }

    private static void tick(int n) {
        for (int i = 0; i < n; i++) {
            EffectManager.tick();
        }
    }

    @AfterEach
    void clear() {
        EffectManager.clearEverything();
    }

    @Test
    void removeByGroupByInstanceAndByPrefix() {
        // Group "a" yields a/0 for flash and a/1 for vignette, because the unknown kind takes no
        // index. Four more groups of one each bring the total to 6.
        EffectManager.apply("a", fx("flash", "nonsense", "vignette"), 0, 0, 0);
        EffectManager.apply("a", fx("flash", "nonsense", "vignette"), 0, 0, 0);
        for (String group : new String[] {"pre:x", "pre:y", "other", "rain:r"}) {
            EffectManager.apply(group, fx("flash"), 0, 0, 0);
        }
        // re-applying "a" replaced it; the unknown kind leaves no gap in the numbering
        assertEquals(6, EffectManager.active().size());
        EffectManager.remove("a/1", 5);
        assertEquals(List.of("a/1"), removing());
        // A trailing "*" matches by prefix, so both "pre:x" and "pre:y" are caught but "other" is
        // not.
        EffectManager.remove("pre*", 5);
        assertEquals(List.of("a/1", "pre:x/0", "pre:y/0"), removing());
        EffectManager.remove("a", 5);
        // clearAll(false, ...) is expected to spare the "rain:r" group, which "*" then catches.
        EffectManager.clearAll(false, 5);
        assertFalse(get("rain:r/0").isRemoving());
        EffectManager.remove("*", 5);
        assertEquals(6, removing().size());
    }

    @Test
    void fadeInDurationAndFadeOut() {
        // The numbers are fade-in 20, duration 10 and fade-out 10 ticks. After 5 ticks alpha is
        // 5/20 = 0.25, and removal starts at tick 30.
        EffectManager.apply("f", fx("flash"), 20, 10, 10);
        EffectInstance e = get("f/0");
        tick(5);
        assertEquals(0.25f, e.alpha(1f), 1e-4);
        tick(24);
        assertEquals(1f, e.alpha(1f), 1e-4);
        assertFalse(e.isRemoving());
        tick(1);
        assertTrue(e.isRemoving());
        tick(4);
        // Four ticks into a 10-tick fade-out, alpha is 1 - 4/10 = 0.6.
        assertEquals(0.6f, e.alpha(1f), 1e-4);
        tick(6);
        assertEquals(0f, e.alpha(1f));
        // At alpha 0 the instance is still listed; it only leaves the list on the next tick.
        assertTrue(EffectManager.active().contains(e));
        tick(1);
        assertFalse(EffectManager.active().contains(e));

        // a removal during the fade-in fades from the level reached; a second removal changes nothing
        EffectManager.apply("g", fx("flash"), 20, 0, 40);
        EffectInstance g = get("g/0");
        tick(10);
        EffectManager.remove("g", 10);
        // At 0.5 after 10 of 20 fade-in ticks, a 10-tick fade gives 0.5 × (1 - 5/10) = 0.25 after
        // 5 ticks. A 100-tick fade would give 0.475, so the second call must be ignored.
        EffectManager.remove("g", 100);
        tick(5);
        assertEquals(0.25f, g.alpha(1f), 1e-4);

        // chunk-rebuilding kinds start and end at once
        EffectManager.apply("c", fx("grass_color"), 20, 0, 20);
        EffectInstance c = get("c/0");
        assertEquals(1f, c.alpha(0f));
        tick(1);
        assertEquals(1f, c.alpha(1f));
        // Even with a fade of -1, the next tick is enough to bring a grass_color instance to zero.
        EffectManager.remove("c", -1);
        tick(1);
        assertEquals(0f, c.alpha(1f));
    }
}

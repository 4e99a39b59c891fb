/*
 * Drives rain mode with "rain" messages through WorldLayerTest.receive. It checks the effects of
 * the "rain:<mode>" group, the drop tint, and RainMusic, which plays only while
 * ModConfig.RAIN_MUSIC is on. SoundManager.PLAYED records the ids of the sounds that are started.
 */
package norrevo.visualssmp.client.effect;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.config.ModConfig;
import norrevo.visualssmp.client.sound.RainMusic;
import norrevo.visualssmp.client.world.WorldLayerTest;

/** Job 16: the `rain` mode's palette and tinted drops, and the rain music with its option. */
class RainTest {
    /**
     * A null mode leaves out the "mode" key, and the test expects that to end rain: every effect
     * starts removing.
     */
    private static void rain(String mode) {
        WorldLayerTest.receive("{'t':'rain'" + (mode == null ? "" : ",'mode':'" + mode + "'") + "}");
    }

    /**
     * The option is switched off again so the next test starts without music.
     */
    @AfterEach
    void reset() {
        ModConfig.RAIN_MUSIC.set(false);
        WorldLayerTest.leave();
    }

    @Test
    void rainModeSwapsPaletteAndMusicWhileTheOptionIsOn() {
        WorldLayerTest.join();
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        // Only the green and blue sound events are registered, which is why "red" later finds
        // nothing to play.
        for (String mode : List.of("green", "blue")) sounds.sounds.add(NoMoreVisuals.id("rain." + mode));
        SoundManager.PLAYED.clear();
        ModConfig.RAIN_MUSIC.set(true);

        // "Green" is matched in lower case, both for the group name and for the sound id.
        rain("Green");
        assertEquals(List.of("no-more-visuals:rain.green"), SoundManager.PLAYED);
        assertEquals(List.of("sky_color", "fog_color", "cloud_color", "rain_color"),
                EffectManager.active().stream().filter(e -> e.group.equals("rain:green")).map(e -> e.kind.id).toList());
        assertFalse(EffectManager.rainTinted()); // fading in over 5 s
        // 100 ticks are the 5 s fade-in at 20 ticks per second. The tint keeps the drop's alpha
        // 0x80 and replaces its colour with 0x59FF59.
        WorldLayerTest.tick(100);
        assertEquals(0x8059FF59, EffectManager.tintRain(0x80123456));

        rain(null);
        assertTrue(EffectManager.active().stream().allMatch(EffectInstance::isRemoving));
        assertTrue(RainMusic.isActive()); // fading out, 3 s
        // 60 sound-manager ticks cover the 3 s music fade-out.
        for (int i = 0; i < 60; i++) sounds.tick();
        assertFalse(RainMusic.isActive());
        rain("red"); // no such sound event: nothing plays
        assertFalse(RainMusic.isActive());
        ModConfig.RAIN_MUSIC.set(false);
        rain("blue");
        assertEquals(List.of("no-more-visuals:rain.green"), SoundManager.PLAYED);
        // Turning the option on starts the music of the mode already active, here blue, with no
        // new message.
        ModConfig.RAIN_MUSIC.set(true); // switched on: the music of the current mode starts
        assertEquals(List.of("no-more-visuals:rain.green", "no-more-visuals:rain.blue"), SoundManager.PLAYED);
        // Leaving the world stops the music and resets the mode to "none".
        WorldLayerTest.leave();
        assertFalse(RainMusic.isActive());
        assertEquals("none", RainVisuals.mode());
    }
}

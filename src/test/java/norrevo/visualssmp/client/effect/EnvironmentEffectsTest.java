/*
 * Checks the values that EffectManager hands to the rendering hooks: colour blend and tint, the
 * strongest strength of a kind, fog distances written into FogData, grass and foliage colours, and
 * the block replacement. It also counts chunk rebuilds through the levelExtractor's rebuilds
 * counter. Effects are applied with a chosen fade-in, duration 0 and a 20-tick fade-out.
 * WorldLayerTest.join supplies a level, and reset leaves it after each test.
 */
package norrevo.visualssmp.client.effect;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import norrevo.visualssmp.client.world.WorldLayerTest;

/** Jobs 13 and 14: what the fog, attribute, lightmap, biome and block model mixins get from EffectManager. */
class EnvironmentEffectsTest {
    /**
     * Single quotes are swapped for double quotes so the JSON can be written inside Java strings.
     */
    private static void apply(String id, int fadeIn, String effects) {
        EffectManager.apply(id, JsonParser.parseString("[" + effects.replace('\'', '"') + "]").getAsJsonArray(), fadeIn, 0, 20);
    }

    /**
     * Builds fog data with all four distances set, so the test can tell which of them applyFogData
     * overwrites.
     */
    private static FogData fog(float start, float end, float sky, float cloud) {
        FogData fog = new FogData();
        fog.environmentalStart = start;
        fog.environmentalEnd = end;
        fog.skyEnd = sky;
        fog.cloudEnd = cloud;
        return fog;
    }

    @AfterEach
    void reset() {
        WorldLayerTest.leave();
    }

    @Test
    void coloursBlendAndTintsKeepBrightnessUnlessItRains() {
        WorldLayerTest.join();
        apply("c", 0, "{'type':'sky_color','strength':0.5},{'type':'fog_tint','color':'#FF0000'},{'type':'block_light','strength':0.4}");
        // The input's alpha byte does not reach the result, and at strength 0.5 each channel lands
        // on 0x80. Cloud colour has no effect, so its input comes back unchanged.
        assertEquals(0x808080, EffectManager.blend(EffectKind.SKY_COLOR, 0xFF000000));
        assertEquals(0x123456, EffectManager.blend(EffectKind.CLOUD_COLOR, 0x123456));
        assertEquals(0x800000, EffectManager.tint(EffectKind.FOG_TINT, 0x525252));
        // 0x4D is 77, which is 30 % of 255 rounded. This is the floor for the tint's brightness
        // when the input is black.
        assertEquals(0x4D0000, EffectManager.tint(EffectKind.FOG_TINT, 0x000000)); // never below 30 %
        assertEquals(0.4f, EffectManager.strongest(EffectKind.BLOCK_LIGHT), 1e-6);
        Minecraft.getInstance().level.setRainLevel(0.5f);
        // At rain 0.5 the result is halfway between the tint and the input: (0x80 + 0x52) / 2 =
        // 0x69 and (0 + 0x52) / 2 = 0x29. At rain 1 the input comes back whole.
        assertEquals(0x692929, EffectManager.tint(EffectKind.FOG_TINT, 0x525252));
        Minecraft.getInstance().level.setRainLevel(1f);
        assertEquals(0x525252, EffectManager.tint(EffectKind.FOG_TINT, 0x525252));
    }

    @Test
    void fogDistanceBlendsFromTheRememberedSourcesAndIsCapped() {
        FogData untouched = fog(1, 2, 3, 4);
        // With no active effects, the data is left as it was.
        EffectManager.applyFogData(untouched, 2);
        assertEquals(2f, untouched.environmentalEnd);

        apply("f", 10, "{'type':'fog_distance','near':40,'far':10}"); // far is kept past near: 41
        for (int i = 0; i < 5; i++) EffectManager.tick();
        // After 5 of 10 fade-in ticks alpha is 0.5, so 100 moves halfway to near 40, giving 70.
        assertEquals(70f, EffectManager.fogDistance(100, true), 1e-4);
        EffectManager.rememberFogSource(EffectKind.FogAttribute.START, 20);
        EffectManager.fogFromAttributes = true;
        FogData data = fog(0, 101, 1000, 5000);
        EffectManager.applyFogData(data, 2);
        // The start uses the remembered source 20, moved halfway to 40, giving 30. The end 101
        // moves halfway to far 41, giving 71.
        assertEquals(30f, data.environmentalStart, 1e-4);
        assertEquals(71f, data.environmentalEnd, 1e-4);
        assertEquals(32f, data.skyEnd, 1e-4); // the render distance, 2 chunks
        assertEquals(2048f, data.cloudEnd, 1e-4); // the cloud range, 128 chunks
        data = fog(0, 101, 1000, 5000);
        EffectManager.applyFogData(data, 2); // the source was forgotten: the data's own start is used
        // With no remembered source, the data's own start 0 moves halfway to 40, giving 20.
        assertEquals(20f, data.environmentalStart, 1e-4);
    }

    @Test
    void grassFoliageAndReplacementRebuildChunksOnlyWhenTheyChange() {
        WorldLayerTest.join();
        var chunks = Minecraft.getInstance().levelExtractor;
        int before = chunks.rebuilds;
        apply("g", 20, "{'type':'grass_color','color':'#00FF00','strength':0.5},{'type':'block_replace','block':'minecraft:gold_block'}");
        // One rebuild covers both chunk-affecting effects applied together.
        assertEquals(before + 1, chunks.rebuilds);
        // Green at strength 0.5 over red puts 0x80 in both the red and green channels, with no
        // fade-in. Foliage has no effect, so it is unchanged.
        assertEquals(0x808000, EffectManager.grass(0xFF0000)); // at once, without fading in
        assertEquals(0xFF0000, EffectManager.foliage(0xFF0000));
        assertSame(BuiltInRegistries.BLOCK.getValue(Identifier.parse("minecraft:gold_block")), EffectManager.replacement().getBlock());
        apply("x", 0, "{'type':'flash'}");
        // A flash does not touch chunks, so the count stays the same.
        assertEquals(before + 1, chunks.rebuilds);

        EffectManager.remove("g", 20);
        assertEquals(before + 2, chunks.rebuilds);
        assertEquals(0xFF0000, EffectManager.grass(0xFF0000)); // at once, without fading out
        assertNull(EffectManager.replacement());
        apply("air", 0, "{'type':'block_replace','block':'minecraft:air'}");
        // Replacing with air yields no replacement.
        assertNull(EffectManager.replacement());
    }
}

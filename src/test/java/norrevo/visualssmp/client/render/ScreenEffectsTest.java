/*
 * Sends apply and remove messages through the WorldLayerTest harness. It reads back what the mod's
 * overlay HUD element paints into the recording PAINTED list. The second test checks that
 * ImageCache.resolve accepts resource ids and returns null for file paths that leave the image
 * folder, are absolute, are missing or are blank.
 */
package norrevo.visualssmp.client.render;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.world.WorldLayerTest;

/** Job 12: screen effects from apply/remove, drawn by the HUD layer (removal and fades: EffectLifecycleTest). */
class ScreenEffectsTest {
    /**
     * PAINTED is cleared first, so the copy holds a single frame.
     */
    private static List<String> hud() {
        GuiGraphicsExtractor.PAINTED.clear();
        HudElementRegistry.elements().get(NoMoreVisuals.id("overlay"))
                .extract(new GuiGraphicsExtractor(), Minecraft.getInstance().getDeltaTracker());
        return List.copyOf(GuiGraphicsExtractor.PAINTED);
    }

    @AfterEach
    void reset() {
        WorldLayerTest.leave();
    }

    @Test
    void hudDrawsImageVignetteFlashAndBlinkUntilRemoved() {
        WorldLayerTest.join();
        // With fadeIn 0 every effect is at full strength at once, and the unknown type is skipped
        // without dropping the others.
        WorldLayerTest.receive("{'t':'apply','id':'a','fadeIn':0,'effects':[{'type':'flash','color':'#FF0000','strength':0.5},"
                + "{'type':'vignette','color':'#000000'},{'type':'blink','speed':20},{'type':'bogus'},"
                + "{'type':'image','texture':'no-more-visuals:textures/gui/vignette.png','x':10,'y':20,'w':30,'h':40}]}");
        // The image takes x 10, y 20, w 30, h 40 as percentages of 960 × 540: 96, 108, 288, 216. A
        // flash of strength 0.5 paints alpha 0x80.
        assertEquals(List.of("blit no-more-visuals:textures/gui/vignette.png 0 0 960 540 #FF000000",
                "blit no-more-visuals:textures/gui/vignette.png 96 108 288 216 #FFFFFFFF",
                "fill 0 0 960 540 #80FF0000",
                "fill 0 0 960 42 #FF000000", "fill 0 498 960 540 #FF000000"), hud()); // lids a quarter of the way closed

        WorldLayerTest.receive("{'t':'remove','id':'a','fadeOut':0}");
        // With fadeOut 0, two ticks are enough for the effect to be gone entirely.
        WorldLayerTest.tick(2);
        assertEquals(List.of(), hud());
    }

    @Test
    void imagesComeFromResourcesOrTheImageFolderOnly() throws Exception {
        // A path with no namespace resolves under minecraft.
        assertEquals("minecraft:textures/a.png", ImageCache.resolve("textures/a.png").id().toString());
        // A parent step out of the image folder is rejected.
        assertNull(ImageCache.resolve("file:../secret.png"));
        Path outside = Path.of(getClass().getResource("/assets/no-more-visuals/textures/gui/multiplayer/a.png").toURI());
        assertNull(ImageCache.resolve("file:" + outside)); // an absolute path is outside the folder too
        assertNull(ImageCache.resolve("file:missing.png"));
        assertNull(ImageCache.resolve(" "));
    }
}

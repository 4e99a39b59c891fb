package norrevo.visualssmp.client.gui.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

/** Slide-in and slideshow timing, with the mod's slides a.png and b.png and the open time moved back. */
class MultiplayerStyleTest {
    private final JoinMultiplayerScreen screen = new JoinMultiplayerScreen(null);
    private final List<String> blits = new ArrayList<>();
    /**
     * Instead of drawing, this records each blit as the texture's file name and its alpha, e.g.
     * "a.png@255".
     */
    private final GuiGraphicsExtractor g = new GuiGraphicsExtractor() {
        @Override
        public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width,
                int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
            // color >>> 24 is the alpha byte, from 0 to 255.
            blits.add(texture.getPath().substring(texture.getPath().lastIndexOf('/') + 1) + "@" + (color >>> 24));
        }
    };

    // Reopens the screen as if it had opened the given seconds ago (negative: not yet).
    private static void openedAgo(float seconds) throws Exception {
        // opened() resets the style's state first. The open time is then overwritten with the
        // wanted value.
        MultiplayerStyle.opened();
        Field opened = MultiplayerStyle.class.getDeclaredField("opened");
        opened.setAccessible(true);
        // Seconds become nanoseconds. A negative value puts the open time in the future.
        opened.setLong(null, System.nanoTime() - (long) (seconds * 1e9));
    }

    private List<String> slidesAt(float seconds) throws Exception {
        openedAgo(seconds);
        blits.clear();
        MultiplayerStyle.background(g, screen, 0, 0);
        return blits;
    }

    @Test
    void contentSlidesInByAtMost40() throws Exception {
        openedAgo(-1); // clamped to the start of the slide-in
        screen.width = 400;
        // 8 % of 400 is 32. At 1000 wide, 8 % would be 80, so the offset is capped at 40.
        assertEquals(-32f, MultiplayerStyle.enterOffset(screen), 1e-4f);
        screen.width = 1000;
        assertEquals(-40f, MultiplayerStyle.enterOffset(screen), 1e-4f);
        openedAgo(0.5f);
        // Half a second in, the slide-in has finished.
        assertEquals(0f, MultiplayerStyle.enterOffset(screen), 1e-4f);
    }

    @Test
    void eachSlideHoldsEightSecondsAndFadesIntoTheNextOverTheLastOneAndAHalf() throws Exception {
        screen.width = 400; // height 0 is fine: only the cover scale and the shading use it
        assertEquals(List.of("a.png@255"), slidesAt(3));
        // The fade from a to b starts at 8 − 1.5 = 6.5 s.
        assertEquals(List.of("a.png@255", "b.png@40"), slidesAt(6.875f)); // a quarter into the fade
        // 11 s falls in slot 1 (8–16 s), before its fade, so only b is drawn.
        assertEquals(List.of("b.png@255"), slidesAt(11));
        // 19 / 8 = 2.375, which is slot 2; with two slides it shows a again.
        assertEquals(List.of("a.png@255"), slidesAt(19)); // slot 2 wraps back to the first slide
    }
}

/*
 * Acts as a player at whatever screen the client currently shows. draw() renders that screen into
 * the recording GuiGraphicsExtractor, which fills the static DRAWN and DRAWN_AT lists. click()
 * first looks for a widget with the label, then falls back on those lists, so a click on drawn
 * text needs a draw first. clickAt() sends a left-button press and release at a point.
 */
package norrevo.visualssmp.client.gui;

import static net.minecraft.client.gui.GuiGraphicsExtractor.DRAWN;
import static net.minecraft.client.gui.GuiGraphicsExtractor.DRAWN_AT;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

/** Plays the player at the open screen: draws it (opening animation over), clicks widgets, drawn labels or points. */
public final class Ui {
    /**
     * Null when no screen is open; some tests assert exactly that.
     */
    public static Screen screen() {
        return Minecraft.getInstance().gui.screen();
    }

    /** The text drawn, one per line. */
    public static String draw() {
        // Walks up the class chain, stopping before Screen. Any class declaring openedAt gets a
        // time ten seconds back, so opening animations are over; classes without that field throw
        // and are skipped.
        for (Class<?> c = screen().getClass(); c != Screen.class; c = c.getSuperclass()) {
            try {
                var f = c.getDeclaredField("openedAt");
                f.setAccessible(true);
                f.setLong(screen(), System.nanoTime() - 10_000_000_000L);
            } catch (ReflectiveOperationException noAnimation) {
            }
        }
        // Both lists are cleared together so that an index in DRAWN still points at its position
        // in DRAWN_AT.
        DRAWN.clear();
        DRAWN_AT.clear();
        // The mouse at -1, -1 keeps any widget from being drawn as hovered.
        screen().extractRenderState(new GuiGraphicsExtractor(), -1, -1, 1f);
        return String.join("\n", DRAWN);
    }

    public static void clickAt(double x, double y) {
        // Button 0 with no modifiers; the press and the release are both sent because widgets may
        // act on either.
        MouseButtonEvent e = new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
        Screen s = screen();
        s.mouseClicked(e, false);
        s.mouseReleased(e);
    }

    /** The widget with that label, else the text last drawn so (draw first). */
    public static void click(String label) {
        for (AbstractWidget w : screen().widgets()) {
            if (w.getMessage().getString().equals(label)) {
                clickAt(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
                return;
            }
        }
        // Takes the last drawn text equal to the label once stripped. With no match the index is
        // -1 and get throws, failing the test. The +1, +3 offset lands inside the text's box.
        int i = DRAWN.stream().map(String::strip).toList().lastIndexOf(label);
        clickAt(DRAWN_AT.get(i)[0] + 1, DRAWN_AT.get(i)[1] + 3);
    }
}

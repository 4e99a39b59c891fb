// Stand-in for Minecraft: one tab of the advancements screen with its scroll state.
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.advancements.AdvancementNode;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class AdvancementTab {
    private final AdvancementNode rootNode;
    private double scrollX;
    private double scrollY;
    private int minX;
    private int maxY;
    private int minY;
    private boolean centered;

    public AdvancementTab(AdvancementNode rootNode) {
        this.rootNode = rootNode;
    }

    // The first draw positions the tab once.
    public void extractContents(GuiGraphicsExtractor g, int windowLeft, int windowTop) {
        if (!centered) {
            scrollX = -minX;
            scrollY = -minY;
            centered = true;
        }
    }
}

package norrevo.visualssmp.client.mixin;

import net.minecraft.advancements.AdvancementNode;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.advancements.AdvancementTab;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Advancement tabs whose root lives in the {@code nmv} namespace are aligned to the
 * top-left corner instead of being centered.
 */
@Mixin(AdvancementTab.class)
abstract class AdvancementTabMixin {

    @Shadow @Final private AdvancementNode rootNode;
    @Shadow private double scrollX;
    @Shadow private double scrollY;
    @Shadow private int minX;
    @Shadow private int maxY;
    @Shadow private int minY;
    @Shadow private boolean centered;

    /** Sets the scroll once, before vanilla would center the tab, and marks it as positioned. */
    @Inject(method = "extractContents", at = @At("HEAD"), require = 0)
    private void nmv$alignLeft(GuiGraphicsExtractor graphics, int windowLeft, int windowTop, CallbackInfo ci) {
        // Only runs once per tab, because centered is set below; after that vanilla treats the tab
        // as already positioned and keeps the user's scroll.
        if (!this.centered && "nmv".equals(this.rootNode.holder().id().getNamespace())) {
            // Puts the leftmost node 8 pixels in from the left edge; for example minX = -40 gives
            // scrollX = 48.
            this.scrollX = 8 - this.minX;
            // Likewise the topmost node lands 6 pixels below the top edge.
            this.scrollY = 6 - this.minY;
            this.centered = true;
        }
    }
}

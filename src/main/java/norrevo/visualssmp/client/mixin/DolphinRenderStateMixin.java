package norrevo.visualssmp.client.mixin;

import net.minecraft.client.renderer.entity.state.DolphinRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import norrevo.visualssmp.client.render.OrcaRenderState;

/** Carries the orca flag, set from the dolphin's silent state, to the renderer mixin. */
@Mixin(DolphinRenderState.class)
abstract class DolphinRenderStateMixin implements OrcaRenderState {

    @Unique private boolean nmv$orca;

    @Override
    public boolean nmv$isOrca() {
        // Defaults to false until the renderer sets it for the frame.
        return this.nmv$orca;
    }

    @Override
    public void nmv$setOrca(boolean orca) {
        this.nmv$orca = orca;
    }
}

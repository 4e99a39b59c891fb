/*
 * Hooks the head of the model lookup. While EffectManager.replacement() returns a block state,
 * other qualifying states get that state's model and vanilla is skipped. With no replacement, or
 * no model stored for it, every lookup falls through to vanilla.
 */
package norrevo.visualssmp.client.mixin;

import java.util.Map;

import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import norrevo.visualssmp.client.effect.EffectManager;

/**
 * While a replacement block state is active, every non-air, model-rendered block state
 * resolves to the replacement's model.
 */
@Mixin(BlockStateModelSet.class)
abstract class BlockStateModelSetMixin {

    @Shadow
    @Final
    private Map<BlockState, BlockStateModel> modelByState;

    /** A missing model for the replacement means no swap. */
    @Inject(method = "get", at = @At("HEAD"), cancellable = true)
    private void nmv$replace(BlockState state, CallbackInfoReturnable<BlockStateModel> cir) {
        BlockState target = EffectManager.replacement();
        // States compared by identity equal to the target, air, and states whose render shape is
        // not MODEL keep their own model.
        if (target != null && state != target && !state.isAir() && state.getRenderShape() == RenderShape.MODEL) {
            // The model map is read directly for the target state.
            BlockStateModel model = this.modelByState.get(target);
            // If the replacement has no model in the map, the lookup proceeds as vanilla.
            if (model != null) {
                cir.setReturnValue(model);
            }
        }
    }
}

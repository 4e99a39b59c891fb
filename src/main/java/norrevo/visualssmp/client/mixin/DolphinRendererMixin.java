/*
 * Marks dolphins as orcas while their render state is extracted, and swaps in the killer whale
 * texture when the texture is looked up. The flag travels on the render state through
 * OrcaRenderState, because the texture lookup only receives the state and not the entity. A cached
 * check skips the swap when the resource packs lack the texture.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.DolphinRenderer;
import net.minecraft.client.renderer.entity.state.DolphinRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.dolphin.Dolphin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import norrevo.visualssmp.client.render.OrcaRenderState;

/**
 * Silent adult dolphins are drawn with the killer whale texture, as long as that texture
 * is present in the loaded resources.
 */
@Mixin(DolphinRenderer.class)
abstract class DolphinRendererMixin {

    /** Setting the environment variable NMV_NO_ORCA_SKIN turns the orca texture off. */
    @Unique
    private static final boolean NMV_DISABLED = System.getenv("NMV_NO_ORCA_SKIN") != null;

    /**
     * The texture lives in the default namespace, so a loaded resource must provide
     * textures/entity/killerwhale.png under it.
     */
    @Unique
    private static final Identifier NMV_ORCA_TEXTURE =
            Identifier.withDefaultNamespace("textures/entity/killerwhale.png");

    /** The texture's presence is rechecked at most once every 5 seconds. */
    @Unique
    private static long nmv$checkedAt;
    /**
     * This cached result is refreshed only by nmv$textureLoaded().
     */
    @Unique
    private static boolean nmv$hasTexture;

    /**
     * Runs at TAIL, after vanilla has filled the state, and resets the flag on every extraction,
     * so a dolphin that stops being silent loses it on the next frame.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/animal/dolphin/Dolphin;Lnet/minecraft/client/renderer/entity/state/DolphinRenderState;F)V", at = @At("TAIL"), require = 0)
    private void nmv$markOrca(Dolphin entity, DolphinRenderState state, float partialTicks, CallbackInfo ci) {
        ((OrcaRenderState) state).nmv$setOrca(!NMV_DISABLED && entity.isSilent());
    }

    @Inject(method = "getTextureLocation(Lnet/minecraft/client/renderer/entity/state/DolphinRenderState;)Lnet/minecraft/resources/Identifier;", at = @At("HEAD"), cancellable = true, require = 0)
    private void nmv$orcaTexture(DolphinRenderState state, CallbackInfoReturnable<Identifier> cir) {
        // Baby dolphins always keep the vanilla texture, even when silent.
        if (!state.isBaby && ((OrcaRenderState) state).nmv$isOrca() && nmv$textureLoaded()) {
            cir.setReturnValue(NMV_ORCA_TEXTURE);
        }
    }

    @Unique
    private static boolean nmv$textureLoaded() {
        long now = System.currentTimeMillis();
        // nmv$checkedAt starts at 0, so the first call always checks. After that, a pack that adds
        // or removes the texture is noticed within about 5000 ms.
        if (now - nmv$checkedAt > 5000L) {
            nmv$checkedAt = now;
            // getResource returns an Optional, and an empty one disables the swap until the next
            // check.
            nmv$hasTexture = Minecraft.getInstance().getResourceManager()
                    .getResource(NMV_ORCA_TEXTURE).isPresent();
        }
        return nmv$hasTexture;
    }
}

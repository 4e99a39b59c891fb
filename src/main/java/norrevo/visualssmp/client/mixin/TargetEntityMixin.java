/*
 * After each entity's render state is built, looks up the entity in TargetFx and, if an entry
 * exists, attaches it to the state through TargetHolder. The entry's effect name then decides the
 * change: "glow" sets the vanilla outline colour and "shake" shifts the render position. Any other
 * name keeps only the attached entry.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import norrevo.visualssmp.client.world.TargetFx;
import norrevo.visualssmp.client.world.TargetHolder;
import norrevo.visualssmp.client.world.WorldEntry;

/**
 * Применение эффектов к live-сущности на стороне рендера:
 * glow — выставляется outlineColor (ванильная обводка),
 * shake — тряска рендер-позиции.
 */
@Mixin(EntityRenderer.class)
abstract class TargetEntityMixin {

    @Inject(method = "createRenderState(Lnet/minecraft/world/entity/Entity;F)Lnet/minecraft/client/renderer/entity/state/EntityRenderState;",
            at = @At("RETURN"), require = 0)
    private void nmv$target(Entity entity, float partialTicks, CallbackInfoReturnable<EntityRenderState> cir) {
        WorldEntry e = TargetFx.of(entity);
        if (e == null) {
            return;
        }
        EntityRenderState state = cir.getReturnValue();
        ((TargetHolder) state).nmv$setTarget(e);
        switch (e.effect) {
            // Alpha is forced to full, so the colour stored in the entry only needs to supply RGB.
            case "glow" -> state.outlineColor = ARGB.opaque(e.color);
            case "shake" -> {
                // Amplitude grows linearly with strength: 0 gives 0.02, 0.5 gives 0.08 and 1 gives
                // 0.14 in world units.
                double amp = 0.02 + 0.12 * e.strength;
                // Псевдослучайное шевеление (дёшево, ~30 раз в секунду)
                long h = entity.getId() * 0x9E3779B97F4A7C15L
                        ^ (System.nanoTime() / 33_000_000L) * 0xBF58476D1CE4E5B9L;
                // Each axis takes its own byte of the hash and maps 0..255 onto -amp..+amp. For
                // example, byte 0 gives -amp, 255 gives +amp and 128 gives almost zero.
                state.x += (((h & 0xFF) / 255.0) - 0.5) * 2.0 * amp;
                state.y += ((((h >> 8) & 0xFF) / 255.0) - 0.5) * 2.0 * amp;
                state.z += ((((h >> 16) & 0xFF) / 255.0) - 0.5) * 2.0 * amp;
            }
            default -> {
            }
        }
    }
}

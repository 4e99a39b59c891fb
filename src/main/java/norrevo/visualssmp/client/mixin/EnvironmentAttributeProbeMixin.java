/*
 * Post-processes the values the attribute probe returns. Integer colour attributes go through the
 * effect manager's blend and tint, while float fog distances are reported as fog sources and
 * replaced by the manager's stretched distance. Only client levels with an active effect are
 * handled, and a result is swapped only when the computed value differs.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import norrevo.visualssmp.client.effect.EffectKind;
import norrevo.visualssmp.client.effect.EffectManager;

/**
 * Recolours the colour attributes and stretches the fog distances sampled on the client while
 * an effect is active.
 */
@Mixin(EnvironmentAttributeProbe.class)
abstract class EnvironmentAttributeProbeMixin {

    /**
     * The probe's level is checked for ClientLevel, so server-side probes pass through untouched.
     */
    @Shadow
    private Level level;

    /**
     * Injecting at RETURN means vanilla's value is already computed and can be read from cir
     * before any override.
     */
    @Inject(method = "getValue", at = @At("RETURN"), cancellable = true)
    private void nmv$override(final EnvironmentAttribute<?> attribute, final float partialTicks,
            final CallbackInfoReturnable<Object> cir) {
        if (!(level instanceof ClientLevel) || !EffectManager.hasActive()) return;
        final Object value = cir.getReturnValue();
        if (value instanceof Integer original) {
            final EffectKind kind;
            if (attribute == EnvironmentAttributes.SKY_COLOR) kind = EffectKind.SKY_COLOR;
            else if (attribute == EnvironmentAttributes.CLOUD_COLOR) kind = EffectKind.CLOUD_COLOR;
            else if (attribute == EnvironmentAttributes.BLOCK_LIGHT_TINT) kind = EffectKind.BLOCK_LIGHT;
            else if (attribute == EnvironmentAttributes.SKY_LIGHT_COLOR) kind = EffectKind.SKY_LIGHT;
            else if (attribute == EnvironmentAttributes.AMBIENT_LIGHT_COLOR) kind = EffectKind.AMBIENT_LIGHT;
            // the fog colour is left alone here once it is hooked elsewhere, so it is not tinted twice
            else if (attribute == EnvironmentAttributes.FOG_COLOR && !EffectManager.fogColorHooked)
                kind = EffectKind.FOG_COLOR;
            else return;
            // Only the low 24 RGB bits are blended, and each colour is blended under its own kind
            // first.
            int rgb = EffectManager.blend(kind, original & 0xFFFFFF);
            // sky and fog get their own tint on top of the blend
            if (kind == EffectKind.SKY_COLOR) rgb = EffectManager.tint(EffectKind.SKY_TINT, rgb);
            else if (kind == EffectKind.FOG_COLOR) rgb = EffectManager.tint(EffectKind.FOG_TINT, rgb);
            // The high byte masked off earlier is put back, so 0xFF112233 blended to 0x445566
            // returns 0xFF445566.
            if (rgb != (original & 0xFFFFFF)) cir.setReturnValue((original & 0xFF000000) | rgb);
        } else if (value instanceof Float originalFloat) {
            final float distance;
            if (attribute == EnvironmentAttributes.FOG_START_DISTANCE) {
                // The raw vanilla value goes to rememberFogSource before any stretching, each
                // distance under its own slot.
                EffectManager.rememberFogSource(EffectKind.FogAttribute.START, originalFloat);
                // True selects the start rule; all three end distances below pass false.
                distance = EffectManager.fogDistance(originalFloat, true);
            } else if (attribute == EnvironmentAttributes.FOG_END_DISTANCE) {
                EffectManager.rememberFogSource(EffectKind.FogAttribute.END, originalFloat);
                distance = EffectManager.fogDistance(originalFloat, false);
            } else if (attribute == EnvironmentAttributes.SKY_FOG_END_DISTANCE) {
                EffectManager.rememberFogSource(EffectKind.FogAttribute.SKY, originalFloat);
                distance = EffectManager.fogDistance(originalFloat, false);
            // the cloud fog end is stretched like the others so the clouds fade with the terrain
            } else if (attribute == EnvironmentAttributes.CLOUD_FOG_END_DISTANCE) {
                EffectManager.rememberFogSource(EffectKind.FogAttribute.CLOUD, originalFloat);
                distance = EffectManager.fogDistance(originalFloat, false);
            } else return;
            // This flag is raised whenever a fog distance matched, even when the stretched value
            // equals the original and nothing is replaced.
            EffectManager.fogFromAttributes = true;
            if (distance != originalFloat) cir.setReturnValue(distance);
        }
    }
}

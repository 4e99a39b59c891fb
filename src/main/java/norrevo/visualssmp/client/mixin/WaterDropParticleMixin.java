/*
 * When rain tinting is on, each newly constructed plain water-drop particle gets the mod's white
 * splash sprite in place of the vanilla one and is then coloured with the rain colour. The
 * constructor only mirrors SingleQuadParticle's so the class compiles. The tint is applied even
 * when no white sprite is found.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.WaterDropParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.effect.EffectManager;

/**
 * Окрашенный дождь: ванильные брызги заменяются белыми спрайтами мода
 * и тонируются цветом дождя. Подклассы (капли других модов) не трогаются.
 */
@Mixin(WaterDropParticle.class)
abstract class WaterDropParticleMixin extends SingleQuadParticle {

    private WaterDropParticleMixin(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z, sprite);
    }

    @Inject(method = "<init>", at = @At("TAIL"), require = 0)
    private void nmv$tint(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite, CallbackInfo ci) {
        // The exact-class comparison excludes subclasses. Leaving early also keeps vanilla sprites
        // and colours whenever rain is not tinted.
        if ((Object) getClass() != WaterDropParticle.class || !EffectManager.rainTinted()) {
            return;
        }
        // splash_N → splash_white_N из атласа частиц; если спрайта нет, остаётся ванильный
        Identifier name = sprite.contents().name();
        if (name.getNamespace().equals("minecraft") && name.getPath().startsWith("splash_")) {
            // For example, minecraft:splash_2 becomes the mod's splash_white_2, with the suffix
            // after "splash_" copied unchanged.
            Identifier white = NoMoreVisuals.id("splash_white_" + name.getPath().substring("splash_".length()));
            TextureAtlasSprite replacement = Minecraft.getInstance().getAtlasManager()
                    .getAtlasOrThrow(AtlasIds.PARTICLES).getSprite(white);
            // Looking up a name the atlas does not hold returns a sprite with a different name, so
            // comparing names is how a missing white sprite is detected.
            if (replacement.contents().name().equals(white)) {
                setSprite(replacement);
            }
        }
        // 0x3060CC is the fallback colour passed to rainColor.
        int rgb = EffectManager.rainColor(0x3060CC);
        // Unpacks 8-bit channels into 0..1. For example, 0x3060CC gives 48/255≈0.19, 96/255≈0.38
        // and 204/255=0.8.
        setColor(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
    }
}

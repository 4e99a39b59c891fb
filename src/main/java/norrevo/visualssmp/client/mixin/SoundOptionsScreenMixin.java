/*
 * Adds the rain-music option from ModConfig as one wide row after the sound screen has added all
 * its vanilla options.
 */
package norrevo.visualssmp.client.mixin;

import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.options.SoundOptionsScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import norrevo.visualssmp.client.config.ModConfig;

/**
 * В «Настройках звука» добавляется переключатель музыки дождя
 * в конец списка опций.
 */
@Mixin(SoundOptionsScreen.class)
abstract class SoundOptionsScreenMixin {

    @Inject(method = "addOptions", at = @At("TAIL"), require = 0)
    private void nmv$rainMusicOption(CallbackInfo ci) {
        // The accessor cast, made through Object, reads the subscreen's option list; if the list
        // is null, no row is added.
        OptionsList list = ((OptionsSubScreenAccessor) (Object) this).nmv$list();
        if (list != null) {
            list.addBig(ModConfig.RAIN_MUSIC);
        }
    }
}

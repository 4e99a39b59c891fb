// Stand-in for Minecraft: a plain one-shot sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    private SimpleSoundInstance(SoundEvent sound, float volume) {
        super(sound, SoundSource.MASTER, RandomSource.create());
        this.volume = volume;
    }

    /**
     * Drops the pitch and plays as MASTER; Minecraft keeps the pitch and uses UI.
     */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume);
    }
}

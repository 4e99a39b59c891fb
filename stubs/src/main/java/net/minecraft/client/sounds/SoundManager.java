// Stand-in for Minecraft: the sound player; it only records what is played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;

public class SoundManager {
    // ids ("namespace:path") of every sound played
    public static final List<String> PLAYED = new ArrayList<>();
    // registered sound ids; the host adds to it
    public final Set<Identifier> sounds = new LinkedHashSet<>();
    private final Set<SoundInstance> active = new HashSet<>();

    /**
     * Nothing is heard; the instance is only recorded and kept active until stopped.
     */
    public void play(SoundInstance sound) {
        PLAYED.add(sound.getIdentifier().toString());
        active.add(sound);
    }

    public void stop(SoundInstance sound) {
        active.remove(sound);
    }

    // the sound engine's tick: tickable sounds update, those that stopped themselves end
    public void tick() {
        for (SoundInstance s : List.copyOf(active)) {
            if (s instanceof AbstractTickableSoundInstance t) {
                t.tick();
                if (t.isStopped()) {
                    active.remove(t);
                }
            }
        }
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }

    // the id itself when registered, else null
    public Identifier getSoundEvent(Identifier id) {
        return sounds.contains(id) ? id : null;
    }

    public Collection<Identifier> getAvailableSounds() {
        return sounds;
    }
}

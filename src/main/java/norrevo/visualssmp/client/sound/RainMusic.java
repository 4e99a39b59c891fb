package norrevo.visualssmp.client.sound;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import norrevo.visualssmp.NoMoreVisuals;

/**
 * "Rain music": a looping music track ({@code rain.<mode>}) that FADES IN on
 * its own when started and FADES OUT by itself when stopped.
 *
 * The event is a VARIABLE-range sound, played looped, relative, with NO
 * attenuation, so distance has no effect on it. Events are checked against
 * the live sound registry first, so a missing sound simply doesn't play.
 */
public final class RainMusic {
  private RainMusic() {}

  private static Track current;

  public static void play(String mode) {
    // Only one track is tracked at a time: the old one is set fading and then dropped from
    // current, so it keeps ticking and stops itself once silent.
    stop();
    Minecraft mc = Minecraft.getInstance();
    Identifier id = NoMoreVisuals.id("rain." + mode);
    // An unregistered id returns before vanilla music is stopped, so a missing sound leaves the
    // current music playing.
    if (!available(id)) return;
    // Stop vanilla music so it doesn't overlap the rain track.
    mc.getMusicManager().stopPlaying();
    SoundEvent event = SoundEvent.createVariableRangeEvent(id);
    current = new Track(event);
    mc.getSoundManager().play(current);
  }

  public static boolean available(Identifier id) {
    return Minecraft.getInstance().getSoundManager().getSoundEvent(id) != null;
  }

  /** Begin the graceful fade-out; the track stops itself once silent. */
  public static void stop() {
    if (current != null) current.fadingOut = true;
  }

  public static void stopNow() {
    if (current != null) {
      Minecraft.getInstance().getSoundManager().stop(current);
      current = null;
    }
  }

  public static boolean isActive() {
    // A track that stopped itself after fading out is cleared here, so isActive() reports false
    // without any stopNow() call.
    if (current != null && current.isStopped()) current = null;
    return current != null;
  }

  static final class Track extends AbstractTickableSoundInstance {
    // Fade-out step: 3 s at 20 ticks per second.
    private static final float STEP = 1f / 60;
    private float gain;
    boolean fadingOut;

    Track(SoundEvent sound) {
      super(sound, SoundSource.MUSIC, RandomSource.create());
      this.looping = true;
      this.delay = 0;
      this.relative = true;
      this.attenuation = SoundInstance.Attenuation.NONE;
      // Starts just above zero, and tick() never sets it lower, so the sound engine does not drop
      // the instance as silent before the fade-in begins.
      this.volume = 0.001f;
    }

    @Override
    public void tick() {
      if (fadingOut) {
        gain -= STEP;
        // Fading from part-way through the fade-in takes fewer ticks, e.g. from gain 0.5 it takes
        // 30 ticks.
        if (gain <= 0f) {
          stop();
          return;
        }
      } else if (gain < 1f) {
        // Fade-in: 4 s at 20 ticks per second.
        gain = Math.min(1f, gain + 0.0125f);
      }
      this.volume = Math.max(0.001f, gain);
    }

    @Override
    public boolean canStartSilent() {
      return true;
    }
  }
}

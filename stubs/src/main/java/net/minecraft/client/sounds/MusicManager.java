// Stand-in for Minecraft: the background music player.
package net.minecraft.client.sounds;

public class MusicManager {
    // counts stopPlaying() calls
    public static int STOPS;

    public void stopPlaying() {
        STOPS++;
    }
}

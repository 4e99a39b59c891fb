// Stand-in for Minecraft: reads and writes tag files (here as a serialized Java map).
package net.minecraft.nbt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public final class NbtIo {
    private NbtIo() {
    }

    @SuppressWarnings("unchecked")
    public static CompoundTag read(Path file) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
            CompoundTag tag = new CompoundTag();
            tag.values.putAll((Map<String, ?>) in.readObject());
            return tag;
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException(e);
        }
    }

    /**
     * The map is written by Java serialization, uncompressed, so the game's own NbtIo cannot read
     * these files, nor this stub the game's.
     */
    public static void write(CompoundTag tag, Path file) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
            out.writeObject(tag.values);
        }
    }
}

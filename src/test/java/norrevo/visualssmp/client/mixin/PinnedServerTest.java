/*
 * Calls ServerListMixin's handler methods directly on an anonymous instance whose serverList field
 * is pointed at a local list, as the woven ServerList code would. It checks that the pinned server
 * is added first, taken out before the game writes its list, saved to its own file, returned only
 * once, and guarded against being kept out, swapped or replaced. end() deletes the pinned file and
 * turns pinning back on.
 */
package norrevo.visualssmp.client.mixin;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.nbt.NbtIo;
import norrevo.visualssmp.client.config.ModConfig;
import norrevo.visualssmp.client.gui.menu.PinnedServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Job 30, pinned server: ServerListMixin's own code keeps it first in memory and out of the saved list, in its own file. */
class PinnedServerTest {
    static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("no-more-visuals-server.dat");
    final List<ServerData> servers = new ArrayList<>();
    /**
     * An anonymous subclass gives an instance to invoke the handlers on.
     */
    final ServerListMixin list = new ServerListMixin() { };

    @AfterEach
    void end() throws Exception {
        Files.deleteIfExists(FILE);
        ModConfig.pinServer = true;
    }

    /** Runs the handler as the woven ServerList method would; true if it cancelled. */
    boolean call(String handler, Object... args) throws Exception {
        // The local list is injected before every call, so each handler works on the same servers.
        var f = ServerListMixin.class.getDeclaredField("serverList");
        f.setAccessible(true);
        f.set(list, servers);
        // Picks the first declared method with that name, so each handler name has to be unique.
        Method m = Arrays.stream(ServerListMixin.class.getDeclaredMethods()).filter(x -> x.getName().equals(handler)).findFirst().get();
        m.setAccessible(true);
        CallbackInfo ci = new CallbackInfo();
        // The CallbackInfo goes last, where Mixin passes it to an injector.
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = ci;
        m.invoke(list, all);
        return ci.isCancelled();
    }

    @Test
    void pinnedServerComesFirstIsSavedApartUnderItsOwnNameAndCannotBeMovedReplacedOrRemoved() throws Exception {
        Files.createDirectories(FILE.getParent());
        // The file already holds a server under another name; it must not carry over into the
        // pinned entry.
        NbtIo.write(new ServerData("renamed", "1.2.3.4", ServerData.Type.OTHER).write(), FILE);
        ServerData mine = new ServerData("Мой", "5.6.7.8", ServerData.Type.OTHER);
        servers.add(mine);
        call("nmv$addPinned");
        ServerData pinned = servers.get(0);
        assertEquals(PinnedServer.NAME + " " + PinnedServer.IP, pinned.name + " " + pinned.ip);
        assertTrue(PinnedServer.is(pinned));
        // A new entry with the same name and address is not the pinned one, so is() does not go by
        // name and address.
        assertFalse(PinnedServer.is(new ServerData(PinnedServer.NAME, PinnedServer.IP, ServerData.Type.OTHER)));

        pinned.name = "changed";
        // Renaming the pinned entry and adding a stray copy checks that taking removes both,
        // leaving only the player's own server.
        servers.add(PinnedServer.create()); // a stray copy
        call("nmv$takePinned");
        assertEquals(List.of(mine), servers); // what the game writes
        // The file keeps the pinned name even though the entry in memory was renamed.
        assertEquals(PinnedServer.NAME, NbtIo.read(FILE).getStringOr("name", ""));
        call("nmv$returnPinned");
        // A second return must not add a second pinned entry.
        call("nmv$returnPinned");
        assertEquals(List.of(pinned, mine), servers);

        assertTrue(call("nmv$keepPinned", pinned));
        assertFalse(call("nmv$keepPinned", mine));
        // A swap involving index 0 is cancelled; a swap of indexes 1 and 5 goes through.
        assertTrue(call("nmv$noSwap", 1, 0));
        assertFalse(call("nmv$noSwap", 1, 5));
        assertTrue(call("nmv$noReplace", 0, mine));
        // With pinning off, adding does nothing even to an empty list.
        ModConfig.pinServer = false;
        servers.clear();
        call("nmv$addPinned");
        assertTrue(servers.isEmpty());
    }
}

package norrevo.visualssmp.client.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 29: the config file: old keys migrated, bad values skipped, every setting written back. */
class ModConfigTest {
    /**
     * The config file every test writes directly; it is deleted again after each test.
     */
    static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("no-more-visuals.json");

    private static void load(String json) throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, json);
        ModConfig.load();
    }

    @AfterEach
    void defaults() throws Exception {
        // ModConfig keeps its settings in static fields, so each one is set back to the value the
        // next test expects.
        ModConfig.arrowMode = ModConfig.markerMode = ModConfig.logo = ModConfig.paper = 0;
        ModConfig.smoothness = 0.5F;
        ModConfig.newMenu = null;
        ModConfig.starSounds = true;
        ModConfig.seenChangelog = "";
        Files.deleteIfExists(FILE);
    }

    @Test
    void oldKeysMigrate() throws Exception {
        load("{\"spyglassMarker\":false,\"spyglassVectors\":false}");
        assertEquals(2, ModConfig.markerMode);
        assertEquals(2, ModConfig.arrowMode);
        // Resets between the two loads, because a key missing from the second file keeps whatever
        // the first load set.
        defaults();
        load("{\"spyglassMarker\":false,\"markerMode\":1,\"spyglassVectors\":true}"); // the new key wins
        assertEquals(1, ModConfig.markerMode);
        assertEquals(0, ModConfig.arrowMode);
        // the old logo list had one more logo at index 2: its index and later ones move down, once
        int[][] logos = {{2, 0}, {3, 2}, {1, 1}};
        // Each pair is {logo stored in the file, logo expected after loading}.
        for (int[] l : logos) {
            load("{\"logo\":" + l[0] + "}");
            assertEquals(l[1], ModConfig.logo);
        }
        ModConfig.logo = 3;
        ModConfig.save(); // with logoVersion 2, no menu key until one is chosen
        assertFalse(Files.readString(FILE).contains("newMenu"));
        ModConfig.newMenu = false;
        ModConfig.save();
        // Cleared so the assertion below can only pass if newMenu was read back from the file.
        ModConfig.newMenu = null;
        ModConfig.load();
        assertEquals(3, ModConfig.logo);
        assertEquals(false, ModConfig.newMenu);
    }

    @Test
    void badValuesKeepWhatWasSetAndTheRestStillLoads() throws Exception {
        ModConfig.markerMode = 1;
        load("{\"markerMode\":\"x\",\"smoothness\":{\"v\":1},\"paper\":{},\"starSounds\":false}");
        assertEquals(1, ModConfig.markerMode);
        assertEquals(0.5F, ModConfig.smoothness);
        assertEquals(0, ModConfig.paper);
        assertFalse(ModConfig.starSounds);
        assertNull(ModConfig.newMenu); // first run: no menu chosen yet
        // A file that is not JSON changes nothing: starSounds keeps the false from the previous
        // load.
        load("not json");
        assertFalse(ModConfig.starSounds);
    }
}

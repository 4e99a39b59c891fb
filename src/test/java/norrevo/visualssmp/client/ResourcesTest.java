/*
 * Checks that assets the code names by id are shipped under /assets/<namespace>/ on the classpath.
 * It covers the menu logos and their PNG sizes, the post chain of each POST effect kind at four
 * strengths with the mod's fragment shaders those chains name, the sound files of three rain sound
 * events, and a changelog with one entry. asset() fails the test with the missing path or returns
 * that path so it can be read; json() parses a shipped JSON file.
 */
package norrevo.visualssmp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.resources.Identifier;
import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.effect.EffectKind;
import norrevo.visualssmp.client.gui.ChangelogScreen;
import norrevo.visualssmp.client.gui.menu.RadioMenu;
import norrevo.visualssmp.client.render.PostEffects;
import org.junit.jupiter.api.Test;

/** Every resource the code names by a literal id is shipped under assets/<namespace>/. */
class ResourcesTest {
    private static String asset(String namespace, String path) {
        String name = "/assets/" + namespace + "/" + path;
        // getResource returns null for a file that is not shipped; the message names the path.
        assertNotNull(ResourcesTest.class.getResource(name), "missing " + name);
        return name;
    }

    private static JsonObject json(String name) throws Exception {
        try (InputStream in = ResourcesTest.class.getResourceAsStream(name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    void logosAreShippedAtTheirSize() throws Exception {
        for (RadioMenu.Logo logo : RadioMenu.LOGOS) {
            if (logo == null) continue; // the stock Minecraft logo
            String name = asset(logo.id().getNamespace(), logo.id().getPath());
            try (DataInputStream in = new DataInputStream(ResourcesTest.class.getResourceAsStream(name))) {
                in.skipNBytes(16); // PNG signature and IHDR chunk header, then width and height
                // readInt reads big-endian, the PNG byte order, so the width and then the height
                // compare directly with the logo's declared size.
                assertEquals(logo.w(), in.readInt(), name);
                assertEquals(logo.h(), in.readInt(), name);
            }
        }
    }

    @Test
    void everyPostChainAndItsShadersAreShipped() throws Exception {
        // chainName is private, so it is reached through reflection; it is static, so invoke is
        // called with a null target.
        Method chainName = PostEffects.class.getDeclaredMethod("chainName", EffectKind.class, float.class);
        chainName.setAccessible(true);
        for (EffectKind kind : EffectKind.values()) {
            if (kind.category != EffectKind.Category.POST) continue;
            for (float strength : new float[] {0.25F, 0.5F, 0.75F, 1.0F}) {
                String name = (String) chainName.invoke(null, kind, strength);
                // HEAT's frame comes from the clock, so all eight frames of its level are checked.
                for (int f = 0; f < (kind == EffectKind.HEAT ? 8 : 1); f++) {
                    // For HEAT the last character of the name is replaced by each frame number 0
                    // to 7; every other kind uses the name unchanged.
                    Identifier id = NoMoreVisuals.id(kind == EffectKind.HEAT ? name.substring(0, name.length() - 1) + f : name);
                    JsonObject chain = json(asset(id.getNamespace(), "post_effect/" + id.getPath() + ".json"));
                    for (JsonElement pass : chain.getAsJsonArray("passes")) {
                        String[] shader = pass.getAsJsonObject().get("fragment_shader").getAsString().split(":");
                        // Shaders in the minecraft namespace come with the game, so only other
                        // namespaces are looked up as shaders/<path>.fsh.
                        if (!shader[0].equals("minecraft")) asset(shader[0], "shaders/" + shader[1] + ".fsh");
                    }
                }
            }
        }
        // This mask-blend shader is checked by itself, outside the chain loop.
        asset(NoMoreVisuals.MOD_ID, "shaders/post/nmv_mask_blend.fsh");
    }

    @Test
    void rainEventsHaveTheirSounds() throws Exception {
        JsonObject sounds = json(asset(NoMoreVisuals.MOD_ID, "sounds.json"));
        for (String mode : List.of("green", "blue", "red")) {
            Identifier id = NoMoreVisuals.id("rain." + mode);
            // The events are keyed by path alone in sounds.json, for example "rain.green".
            assertNotNull(sounds.getAsJsonObject(id.getPath()), "no sound event " + id.getPath());
            for (JsonElement sound : sounds.getAsJsonObject(id.getPath()).getAsJsonArray("sounds")) {
                String[] file = sound.getAsJsonObject().get("name").getAsString().split(":");
                // Each sound name "namespace:path" must exist as sounds/<path>.ogg under that
                // namespace.
                asset(file[0], "sounds/" + file[1] + ".ogg");
            }
        }
    }

    @Test
    void changelogHasOneEntryForTheModVersion() {
        asset(NoMoreVisuals.MOD_ID, "changelog.json");
        List<ChangelogScreen.Entry> entries = ChangelogScreen.load();
        assertEquals(1, entries.size());
        // load reads the shipped changelog, which must hold exactly one entry, version "1.0.0",
        // with at least one change.
        assertEquals("1.0.0", entries.get(0).version());
        assertEquals(false, entries.get(0).changes().isEmpty());
    }
}

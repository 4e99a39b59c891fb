/*
 * Starts the mod the way the Fabric loader would, then checks what that start registers. It reads
 * fabric.mod.json from the classpath, creates the first class listed under the "main" and "client"
 * entrypoints, and calls onInitialize and then onInitializeClient. The test checks the
 * "no-more-visuals:main" payload codecs in both directions and its client receiver, the menu key
 * bound to N, four HUD layers and a client resource reloader. Other tests call start() too, so the
 * mod is set up once per run.
 */
package norrevo.visualssmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import norrevo.visualssmp.client.NoMoreVisualsClient;

/** The entrypoints named in fabric.mod.json, created and called as the loader does; what the start registers. */
public class EntrypointsTest {

    /** Starts the mod once for the whole test run, as the loader does: main, then client. */
    public static void start() {
        // menuKey is set once the client initializer has run, so a later call returns here and
        // nothing is registered a second time.
        if (NoMoreVisualsClient.menuKey != null) {
            return;
        }
        try {
            JsonObject mod;
            try (var in = EntrypointsTest.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
                mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            ((ModInitializer) create(entrypoints, "main")).onInitialize();
            ((ClientModInitializer) create(entrypoints, "client")).onInitializeClient();
        } catch (Exception e) {
            // A missing file or class, or a failing constructor or initializer, is rethrown
            // unchecked, so the test that called start fails.
            throw new IllegalStateException(e);
        }
    }

    @Test
    void startRegistersChannelKeyAndHudLayers() {
        start();

        Identifier channel = Identifier.fromNamespaceAndPath("no-more-visuals", "main");
        assertNotNull(PayloadTypeRegistry.clientboundPlay().codec(channel));
        assertNotNull(PayloadTypeRegistry.serverboundPlay().codec(channel));
        assertNotNull(ClientPlayNetworking.receiver(channel));
        assertEquals(GLFW.GLFW_KEY_N, NoMoreVisualsClient.menuKey.getKey().value());
        // Each layer name is passed as the assertion message, so a failure names the missing
        // layer.
        for (String layer : new String[] {"overlay", "selection", "spyglass", "possessed"}) {
            assertTrue(HudElementRegistry.elements().containsKey(NoMoreVisuals.id(layer)), layer);
        }
        assertTrue(ResourceLoader.get(PackType.CLIENT_RESOURCES).reloaders().containsKey(NoMoreVisuals.id("reload")));
    }

    private static Object create(JsonObject entrypoints, String name) throws Exception {
        // Only the first class of each entrypoint array is used; it is loaded by its full name and
        // built with its no-argument constructor.
        String type = entrypoints.getAsJsonArray(name).get(0).getAsString();
        return Class.forName(type).getDeclaredConstructor().newInstance();
    }
}

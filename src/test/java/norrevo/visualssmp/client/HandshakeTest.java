/*
 * Drives the client side of the protocol through the same hooks the game uses. join and leave fire
 * the connection events, receive hands JSON to the registered channel receiver, and tick fires the
 * start and end client ticks around the open screen's tick. started() installs a sender that
 * records every outgoing payload's JSON in SENT. The tests check the hello schedule, how welcome,
 * sync and admin messages fill ClientState, the N key with the menu messages, and the fallbacks
 * for bad timing fields. Each test begins with started() and ends with leave(), and the static
 * helpers are public so other tests can reuse them.
 */
package norrevo.visualssmp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import norrevo.visualssmp.EntrypointsTest;
import norrevo.visualssmp.client.config.ModConfig;
import norrevo.visualssmp.client.effect.EffectManager;
import norrevo.visualssmp.client.gui.VisualsScreen;
import norrevo.visualssmp.client.world.WorldState;
import norrevo.visualssmp.net.NmvPayload;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 2 and 3: the handshake, what welcome/sync/admin leave in ClientState, key N and the menu messages. */
public class HandshakeTest {
    /**
     * Outgoing messages as JSON text, newest last; started() empties it.
     */
    public static final List<String> SENT = new ArrayList<>();
    static final Minecraft MC = Minecraft.getInstance();

    /** Starts the mod once, as the loader does, unless another test already did. */
    public static void started() {
        // EntrypointsTest.start returns at once after its first call, so the mod is initialized
        // only once however many tests run.
        EntrypointsTest.start();
        // Each payload the client sends is recorded as its JSON string.
        ClientPlayNetworking.sender = p -> SENT.add(((NmvPayload) p).json());
        SENT.clear();
        // Overlay messages from earlier tests are dropped, so indexes such as OVERLAY.get(1) count
        // from this test only.
        LocalPlayer.OVERLAY.clear();
    }

    /** What the game does on entering a world; {@code open} is whether the server takes the channel. */
    public static void join(boolean open) {
        MC.level = new ClientLevel();
        MC.player = new LocalPlayer(MC.level, "Alice");
        MC.player.setPos(0.5, 64, 0.5);
        if (open) {
            // The channel counts as taken by the server only while its id is in OPEN; the second
            // test relies on this to hold hellos back.
            ClientPlayNetworking.OPEN.add(NmvPayload.TYPE.id());
        }
        // The join event is fired with only the client passed.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, MC);
    }

    public static void leave() {
        // The disconnect event fires before level and player are cleared, so its listeners still
        // see the world.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, MC);
        ClientPlayNetworking.OPEN.clear();
        MC.level = null;
        MC.player = null;
        MC.hitResult = null;
        MC.gui.setScreen(null);
    }

    /** The server sends the message (single quotes stand for double ones). */
    public static void receive(String json) {
        // Replacing quotes lets the tests write JSON inside Java strings without escapes.
        ClientPlayNetworking.receiver(NmvPayload.TYPE.id()).receive(new NmvPayload(json.replace('\'', '"')), () -> MC);
    }

    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Start tick, then the open screen's tick, then end tick: one game tick.
            ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(MC);
            if (MC.gui.screen() != null) {
                MC.gui.screen().tick();
            }
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(MC);
        }
    }

    public static JsonObject lastSent() {
        // Parses the newest sent message; an empty SENT throws instead of returning null.
        return JsonParser.parseString(SENT.get(SENT.size() - 1)).getAsJsonObject();
    }

    private static long hellos() {
        // Counts every sent message whose text contains "hello" anywhere.
        return SENT.stream().filter(s -> s.contains("hello")).count();
    }

    @BeforeEach
    void start() {
        started();
    }

    @AfterEach
    void end() {
        leave();
    }

    @Test
    void hellosComeAfterFiveTicksThenEveryFortyAtMostTen() {
        join(true);
        tick(4);
        assertEquals(0, hellos());
        tick(1);
        // The first hello goes out on the fifth tick after joining; the next comes 40 ticks later.
        assertEquals(1, hellos());
        JsonObject hello = lastSent();
        assertTrue(hello.getAsJsonPrimitive("protocol").isString() && hello.has("version"));
        // protocol is sent as the string "2", not as a number.
        assertEquals("2", hello.get("protocol").getAsString());
        assertEquals(ModConfig.paperGui, hello.get("paperGui").getAsBoolean());
        tick(39);
        assertEquals(1, hellos());
        tick(1);
        assertEquals(2, hellos());
        tick(1000);
        // 1000 further ticks still give ten hellos in total, so the attempts stop at ten.
        assertEquals(10, hellos());
    }

    @Test
    void hellosStopOnWelcomeOrLeaveAndCountWhileTheChannelIsClosed() {
        join(true);
        tick(5);
        receive("{'t':'welcome'}");
        tick(200);
        // A welcome stops the hellos: after 200 more ticks there is still only the first one.
        assertEquals(1, hellos());
        leave();
        join(true);
        tick(5);
        leave();
        tick(200);
        // Leaving after one hello also stops them, giving two hellos in total so far.
        assertEquals(2, hellos());
        // Two attempts pass unsent while the server does not take the channel yet.
        join(false);
        tick(45);
        ClientPlayNetworking.OPEN.add(NmvPayload.TYPE.id());
        tick(1000);
        // Two hellos came from the earlier joins, so only eight are sent now. The two held back
        // while the channel was closed still count toward this join's ten attempts.
        assertEquals(10, hellos());
    }

    @Test
    void welcomeAndSyncFillStateAndOnlyWelcomeDefaultsAdmin() {
        join(true);
        receive("{'t':'welcome','admin':true,'presets':[{'name':'p'},5],'modded':['A'],"
                + "'online':['A','B'],'long':[{'id':'L'}],'skyPresets':['night']}");
        assertTrue(ClientState.connected && ClientState.admin);
        // The preset list holds the object and the number 5, but only one preset is kept.
        assertEquals(1, ClientState.PRESETS.size());
        assertEquals(List.of("A"), ClientState.MODDED_PLAYERS);
        assertEquals(List.of("A", "B"), ClientState.ONLINE_PLAYERS);
        assertEquals(1, ClientState.LONG_EFFECTS.size());
        assertEquals(List.of("night"), ClientState.SKY_PRESETS);
        receive("{'t':'sync','online':['C']}");
        assertTrue(ClientState.admin);
        // A sync replaces only the fields it carries: online changes while admin and the presets
        // stay as they were.
        assertEquals(List.of("C"), ClientState.ONLINE_PLAYERS);
        assertEquals(1, ClientState.PRESETS.size());
        receive("{'t':'sync','admin':false}");
        assertFalse(ClientState.admin);
        receive("{'t':'sync','admin':true}");
        assertTrue(ClientState.admin);
        receive("{'t':'welcome'}");
        // A welcome without an admin field sets admin back to false, where a sync would leave it
        // unchanged.
        assertFalse(ClientState.admin);
        receive("{'t':'apply','id':'x','effects':[{'type':'flash'}]}");
        receive("{'t':'world','entries':[{'id':'w','kind':'sky','sky':{'type':'noise'}}]}");
        leave();
        // After leave, connected is false and the lists, the active effects from "apply" and the
        // world entries from "world" are all empty.
        assertFalse(ClientState.connected);
        assertTrue(ClientState.ONLINE_PLAYERS.isEmpty() && ClientState.PRESETS.isEmpty() && ClientState.SKY_PRESETS.isEmpty()
                && ClientState.LONG_EFFECTS.isEmpty() && EffectManager.active().isEmpty() && WorldState.entries().isEmpty());
    }

    @Test
    void keyNAsksForTheMenuAndServerMessagesOpenNoticeAndClose() {
        join(true);
        KeyMapping.click(NoMoreVisualsClient.menuKey.getKey());
        tick(1);
        // Before any welcome, N shows a notice in the overlay and sends nothing to the server.
        assertEquals(List.of("§7На этом сервере нет плагина NoMoreVisuals"), LocalPlayer.OVERLAY);
        assertTrue(SENT.isEmpty());
        receive("{'t':'welcome'}");
        KeyMapping.click(NoMoreVisualsClient.menuKey.getKey());
        tick(1);
        // After a welcome, N sends a request_menu message.
        assertEquals("request_menu", lastSent().get("t").getAsString());
        receive("{'t':'open_menu'}");
        // open_menu sets admin and opens the VisualsScreen.
        assertTrue(ClientState.admin);
        VisualsScreen menu = assertInstanceOf(VisualsScreen.class, MC.gui.screen());
        receive("{'t':'notice','text':'Готово'}");
        // Index 1, because the "no plugin" notice from before the welcome is at index 0.
        assertEquals("Готово", LocalPlayer.OVERLAY.get(1));
        GuiGraphicsExtractor.DRAWN.clear();
        menu.extractRenderState(new GuiGraphicsExtractor(), 0, 0, 1f);
        assertTrue(GuiGraphicsExtractor.DRAWN.contains("Готово"));
        receive("{'t':'admin','value':false}");
        // Losing admin through an admin message closes the menu at once.
        assertNull(MC.gui.screen());
        receive("{'t':'open_menu'}");
        receive("{'t':'sync','admin':false}");
        assertInstanceOf(VisualsScreen.class, MC.gui.screen());
        tick(1);
        // A sync that removes admin leaves the menu open until the next tick closes it.
        assertNull(MC.gui.screen());
    }

    @Test
    void badTimingNumbersFallBack() {
        join(true);
        receive("{'t':'apply','id':'b','fadeIn':'soon','duration':'x','fadeOut':[],"
                + "'effects':[{'type':'flash'}]}");
        var effect = EffectManager.active().get(0);
        assertEquals(20, effect.fadeIn);
        // A string fadeIn falls back to 20 ticks, and a non-numeric duration falls back to 0.
        assertEquals(0, effect.duration);
        tick(20);
        // remove without fadeOut keeps the effect's own fade (the fallback 20): half way after 10 ticks
        receive("{'t':'remove','id':'b','fadeOut':'?'}");
        tick(10);
        assertEquals(0.5f, effect.alpha(1f), 1e-4);
        // clear without fadeOut fades over 20 ticks
        receive("{'t':'apply','id':'c','fadeIn':0,'effects':[{'type':'flash'}]}");
        var cleared = EffectManager.active().get(EffectManager.active().size() - 1);
        receive("{'t':'clear'}");
        tick(10);
        assertEquals(0.5f, cleared.alpha(1f), 1e-4);
    }
}

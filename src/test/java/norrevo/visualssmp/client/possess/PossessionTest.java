/*
 * Covers possession from three sides over the handshake harness. It checks the host's input sent
 * as possess_in messages, the body's inventory screen and HUD, and the victim's client driven as a
 * puppet. Every test joins and gets a welcome first. end() clears the camera, leaves, and asserts
 * that possession is over and the forward key released, so no test leaves input held for the next.
 */
package norrevo.visualssmp.client.possess;

import static norrevo.visualssmp.client.HandshakeTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.gui.Ui;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 25: the host's input (possess_in only on change), the body's inventory and HUD, the victim puppet. */
class PossessionTest {
    static final Minecraft MC = Minecraft.getInstance();
    static final Options O = MC.options;

    @BeforeEach
    void start() {
        started();
        join(true);
        receive("{\"t\":\"welcome\"}");
    }

    @AfterEach
    void end() {
        MC.cameraEntity = null;
        leave();
        assertFalse(Possession.active() || O.keyUp.isDown());
    }

    /**
     * The rest is spliced in raw after the role, so it must begin with a comma.
     */
    private static void possess(String role, String rest) {
        receive("{\"t\":\"possess\",\"role\":\"" + role + "\"" + rest + "}");
    }

    /**
     * Ticks once and returns the newest message only if one was sent during that tick; null means
     * nothing was sent.
     */
    private static JsonObject hostTick() {
        int before = SENT.size();
        tick(1);
        return SENT.size() == before ? null : lastSent();
    }

    @Test
    void hostInputIsSentOnlyWhenItChangesOrForOneOffEvents() {
        tick(5);
        possess("host", ",\"active\":true");
        // The first active tick sends the full input state even when nothing is pressed.
        assertEquals("{\"t\":\"possess_in\",\"f\":false,\"b\":false,\"l\":false,\"r\":false,\"jump\":false,\"sprint\":false,"
                + "\"sneak\":false,\"attack\":false,\"use\":false,\"yaw\":0.0,\"pitch\":0.0}", hostTick().toString());
        assertNull(hostTick());
        O.keyUp.setDown(true);
        MC.player.setXRot(10);
        JsonObject moved = hostTick();
        assertTrue(moved.get("f").getAsBoolean() && moved.get("pitch").getAsFloat() == 10);
        // 10 → 10.04 is a change of 0.04 degrees, below the tenth of a degree that counts.
        MC.player.setXRot(10.04F); // under a tenth of a degree is no change
        assertNull(hostTick());
        O.keyAttack.setDown(true);
        // click appears on the tick the attack key goes down; holding it sends nothing more.
        assertTrue(hostTick().get("click").getAsBoolean());
        assertNull(hostTick());
        O.keyAttack.setDown(false);
        // Releasing the key changes the state, so a message goes out, this time without click.
        assertFalse(hostTick().has("click"));
        // Clicking the third hotbar key sends slot 2, the zero-based index.
        KeyMapping.click(O.keyHotbarSlots[2].getKey());
        assertEquals(2, hostTick().get("slot").getAsInt());
        // Registering the key as physically held keeps sneak on across ticks, so the second tick
        // sends nothing.
        InputConstants.HELD.add(O.keyShift.getKey().getValue());
        O.keyShift.setDown(true);
        assertTrue(hostTick().get("sneak").getAsBoolean());
        assertNull(hostTick()); // still held: still sneaking
        InputConstants.HELD.clear();
        // The inv role opens a screen; forward now reads false, and a one-off key such as
        // inventory sends nothing.
        possess("inv", ",\"items\":[]"); // a screen open: keys count as released, one-off keys do nothing
        assertFalse(hostTick().get("f").getAsBoolean());
        KeyMapping.click(O.keyInventory.getKey());
        assertNull(hostTick());
        // Ending host mode closes the screen and stops all sending.
        possess("host", ",\"active\":false");
        assertNull(Ui.screen());
        assertNull(hostTick());
    }

    @Test
    void bodysInventoryMovesItemsByTwoClicksAndItsHudShowsOnlyWhileTheCameraIsOnTheBody() {
        // A second player entity in the level serves as the possessed body.
        AbstractClientPlayer bob = new AbstractClientPlayer(MC.level, "Bob");
        MC.level.entities.add(bob);
        String items = ",\"victim\":\"Bob\",\"items\":[{\"id\":\"minecraft:stone\",\"n\":3},{},{\"id\":\"minecraft:dirt\"}]";
        // Inventory contents arrive before this client is the host, so no screen opens.
        possess("inv", items);
        assertNull(Ui.screen()); // not the host
        possess("host", ",\"active\":true");
        possess("inv", items);
        assertTrue(Ui.draw().contains("Инвентарь: Bob"));
        // hotbar slot n sits at (399 + 18n, 329) on the 960×540 screen
        SENT.clear();
        // Clicking empty slot 1 picks nothing up; slot 0 and then slot 2 make a single swap
        // message, a 0 and b 2.
        Ui.clickAt(418, 330); // empty slot 1: nothing taken
        Ui.clickAt(400, 330);
        Ui.clickAt(436, 330);
        assertEquals("{\"t\":\"possess_swap\",\"a\":0,\"b\":2}", lastSent().toString());
        Ui.clickAt(400, 330);
        // Picking slot 0 and putting it back in slot 0 sends nothing, so only the earlier swap was
        // sent.
        Ui.clickAt(400, 330); // back to its own slot: nothing sent
        assertEquals(1, SENT.size());

        MC.gui.setScreen(null);
        // Level 7 arrives for the HUD, but nothing is drawn until the camera is on the body.
        possess("hud", ",\"items\":[],\"lvl\":7");
        assertEquals("", hud());
        MC.cameraEntity = bob;
        assertTrue(hud().contains("7"));
    }

    /**
     * Extracts only the registered possessed HUD element and joins its text with no separator.
     */
    private static String hud() {
        GuiGraphicsExtractor.DRAWN.clear();
        HudElementRegistry.elements().get(NoMoreVisuals.id("possessed")).extract(new GuiGraphicsExtractor(), MC.getDeltaTracker());
        return String.join("", GuiGraphicsExtractor.DRAWN);
    }

    @Test
    void victimPuppetTakesTheHostsKeysClicksSlotAndLookAndDropsItsOwnClicks() {
        // A puppet message before the victim role is ignored.
        possess("puppet", ",\"f\":true");
        tick(1);
        assertFalse(O.keyUp.isDown()); // not a puppet yet
        possess("victim", ",\"ticks\":40,\"puppet\":true,\"smooth\":false,\"yaw\":170,\"pitch\":120");
        MC.player.setYRot(-170);
        // Yaw -170 turning to 170 goes by -20 to -190 rather than +340. Pitch 120 is clamped to
        // 90.
        Possession.frame();
        assertEquals(-190, MC.player.getYRot(), 1e-3); // the short way round
        assertEquals(90, MC.player.getXRot(), 1e-3);
        // The player's own use click is queued before the host's input arrives.
        KeyMapping.click(O.keyUse.getKey());
        possess("puppet", ",\"f\":true,\"click\":true,\"slot\":4");
        tick(1);
        // The host's click becomes exactly one attack click, and the queued use click is dropped.
        assertTrue(O.keyUp.isDown() && O.keyAttack.consumeClick());
        assertFalse(O.keyAttack.consumeClick() || O.keyUse.consumeClick());
        assertEquals(4, MC.player.getInventory().getSelectedSlot());
        possess("victim", ",\"end\":true");
        // The end message releases the held keys and ends puppet mode.
        assertFalse(O.keyUp.isDown() || Possession.puppet());
    }
}

/*
 * These tests cover the client sky layer. Sky entries from world messages are drawn through the
 * SkyFxRenderer hooks and PumpkinMoon, and every draw is identified by the label it adds to
 * RenderPass.DRAWS. The tests also check the spyglass star report and the sky editor, which is
 * entered by pressing the menu key while key 1 is held: picking happens during drawing, scrolling
 * with modifiers changes values, and the attack and use keys move and open a star. Saves and sound
 * choices are read back from the last world_update in SENT. The shared join, world, receive and
 * tick helpers come from WorldLayerTest. Teardown clears the held keys before leaving, because
 * HELD is static.
 */
package norrevo.visualssmp.client.world;

import static norrevo.visualssmp.client.world.WorldLayerTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.NoMoreVisualsClient;
import norrevo.visualssmp.client.gui.SkyEditScreen;
import norrevo.visualssmp.client.gui.SoundPickerScreen;
import norrevo.visualssmp.client.gui.Ui;

/** Jobs 21 and 22: the sky drawn by what SkyRendererMixin calls, the spyglass star pick, the sky editor (with
 *  the wheel MouseHandlerMixin hands it), its object settings screen and the sound picker. */
class SkyTest {
    /**
     * A single dot star at yaw 0 and pitch -30. admin() tilts the camera to pitch -30 to look
     * straight at it.
     */
    private static final String STAR = "{'id':'s1','kind':'sky','sky':{'type':'dots','points':[{'yaw':0,'pitch':-30,'size':3}]}}";
    private static final RenderTarget TARGET = MC.gameRenderer.mainRenderTarget();

    /**
     * starBrightness decides whether night-only entries draw. The result is copied because the
     * next call clears DRAWS.
     */
    private static List<String> celestial(float starBrightness) {
        RenderPass.DRAWS.clear();
        SkyFxRenderer.afterCelestial(TARGET, new PoseStack(), 0f, 1f, starBrightness);
        return List.copyOf(RenderPass.DRAWS);
    }

    private static void press(KeyMapping key) {
        KeyMapping.click(key.getKey());
        tick(1);
    }

    /**
     * Reads the first point of the sky entry in the most recently sent message, which must be a
     * world_update. If nothing has been sent, SENT.get throws.
     */
    private static JsonObject lastPoint() {
        JsonObject update = JsonParser.parseString(SENT.get(SENT.size() - 1)).getAsJsonObject();
        assertEquals("world_update", update.get("t").getAsString());
        return update.getAsJsonObject("entry").getAsJsonObject("sky").getAsJsonArray("points").get(0).getAsJsonObject();
    }

    /** Joins as an admin with the star s1 straight in view. */
    private static LocalPlayer admin() {
        LocalPlayer me = join();
        receive("{'t':'welcome','admin':true}");
        world(STAR);
        me.setXRot(-30);
        return me;
    }

    @AfterEach
    void reset() {
        InputConstants.HELD.clear();
        leave();
    }

    @Test
    void placedObjectsSpheresAndPumpkinMoonAreDrawn() {
        join();
        // Adds a comet and a night-only dots entry with one empty point next to the star, plus an
        // image entry whose file texture adds no draw in either call below.
        world(STAR + ",{'id':'c1','kind':'sky','sky':{'type':'comet','yaw':90,'pitch':-40}},"
                + "{'id':'n','kind':'sky','sky':{'type':'dots','time':'night','points':[{}]}},"
                + "{'id':'i','kind':'sky','sky':{'type':'image','texture':'file:none.png'}}");
        assertEquals(List.of("nmv sky dots 6", "nmv sky comet 12"), celestial(0f)); // a head; a head and a tail
        // At full star brightness the night-only dots draw as well, after the others.
        assertEquals(List.of("nmv sky dots 6", "nmv sky comet 12", "nmv sky dots 6"), celestial(1f));

        world("{'id':'t','kind':'sky','sky':{'type':'texture','texture':'minecraft:textures/a.png'}},"
                + "{'id':'halloween_sky','kind':'sky','sky':{'type':'noise'}}");
        RenderPass.DRAWS.clear();
        SkyFxRenderer.afterSkyDisc(TARGET);
        PumpkinMoon.draw(TARGET, new PoseStack(), 1f);
        assertEquals(List.of("nmv sky texture 3072", "nmv sky noise 3072", "nmv pumpkin moon 6"), RenderPass.DRAWS);
        int nights = 0;
        // Adding day * 24000 gives the same time of day on each of 100 days. Sampling three points
        // in each night checks that the answer holds for the whole night.
        for (int day = 0; day < 100; day++) {
            MC.level.setDayTime(day * 24000L + 18000L);
            if (PumpkinMoon.tonight()) nights++;
            MC.level.setDayTime(day * 24000L + 13000L);
            boolean dusk = PumpkinMoon.tonight();
            MC.level.setDayTime(day * 24000L + 23000L);
            assertEquals(dusk, PumpkinMoon.tonight(), "the moon stays the whole night");
        }
        // Some nights must be pumpkin nights and most must not, so the moon is neither missing nor
        // constant.
        assertTrue(nights > 0 && nights < 30, nights + " pumpkin nights");
        // An empty entry list removes halloween_sky, and with it the pumpkin moon.
        world("");
        assertFalse(PumpkinMoon.tonight());
    }

    @Test
    void scopingAtAStarSpiesOnIt() {
        LocalPlayer me = join();
        world(STAR);
        ItemStack spyglass = new ItemStack(Items.SPYGLASS);
        ItemEnchantments enchantments = new ItemEnchantments();
        // The spyglass needs the nmv:characteristic enchantment to report what it sees.
        enchantments.set(Identifier.parse("nmv:characteristic"), 1);
        spyglass.set(DataComponents.ENCHANTMENTS, enchantments);
        me.setItemInHand(InteractionHand.MAIN_HAND, spyglass);
        me.startUsingItem(InteractionHand.MAIN_HAND);
        me.setXRot(-30);
        tick(1);
        assertTrue(SENT.contains("{\"t\":\"spy\",\"what\":\"star\"}"), SENT.toString());
    }

    @Test
    void editorSelectsTunesMovesAndSavesAStar() {
        LocalPlayer me = admin();
        // Holding key 1 while pressing the menu key switches the editor on. The held set is
        // cleared right away so later presses are not modified.
        InputConstants.HELD.add(GLFW.GLFW_KEY_1);
        press(NoMoreVisualsClient.menuKey);
        InputConstants.HELD.clear();
        assertTrue(SkyEditor.active());
        assertFalse(SkyEditor.scroll(1)); // nothing selected yet

        // Hovering is worked out while the sky draws, so nothing is hovered until this draw call.
        celestial(0f); // picking runs with the sky's drawing
        assertEquals(new SkyEditor.Ref("s1", 0), SkyEditor.hovered());
        press(MC.options.keyPickItem);
        assertEquals(SkyEditor.hovered(), SkyEditor.selected());
        SkyObject star = entry("s1").points.get(0);
        assertTrue(SkyEditor.scroll(2.5)); // one notch whatever the amount
        // One notch of plain scrolling sets the rotation to 5.
        assertEquals(5f, star.rot);
        InputConstants.HELD.add(GLFW.GLFW_KEY_LEFT_SHIFT);
        SkyEditor.scroll(-1);
        // Shift with one notch down lowers the size from 3 to 2.7.
        assertEquals(2.7f, star.size, 1e-6);
        InputConstants.HELD.clear();
        InputConstants.HELD.add(GLFW.GLFW_KEY_LEFT_CONTROL);
        SkyEditor.scroll(1);
        // Control changes speed instead. A scroll amount of 0 does nothing and returns false.
        assertEquals(2.5f, star.speed, 1e-6);
        assertFalse(SkyEditor.scroll(0));
        InputConstants.HELD.clear();

        me.setYRot(20);
        // The star moves to the camera's direction: yaw 20, pitch -30.
        press(MC.options.keyAttack); // moved to where the player looks
        press(MC.options.keyUse);
        assertInstanceOf(SkyEditScreen.class, Ui.screen());
        // Saving from the settings screen sends the world_update that lastPoint reads.
        Ui.click("Сохранить");
        JsonObject point = lastPoint();
        assertEquals(20f, point.get("yaw").getAsFloat(), 0.01);
        assertEquals(-30f, point.get("pitch").getAsFloat(), 0.01);
        assertEquals(2.7f, point.get("size").getAsFloat(), 1e-6);
        assertEquals(5f, point.get("rot").getAsFloat(), 1e-6);
        // A second press of the menu key leaves the editor.
        press(NoMoreVisualsClient.menuKey);
        assertFalse(SkyEditor.active());
    }

    @Test
    void soundPickerGivesTheStarItsSound() {
        admin();
        // Registers a mod sound so that it appears in the picker's custom list.
        MC.getSoundManager().sounds.add(NoMoreVisuals.id("rain.blue"));
        MC.setScreenAndShow(new SkyEditScreen("s1", 0));
        Ui.click("Звук: нет");
        assertInstanceOf(SoundPickerScreen.class, Ui.screen());
        Ui.click("Кастомные");
        // The list is drawn after switching tabs, before its entry is clicked.
        Ui.draw();
        Ui.click("no-more-visuals:rain.blue");
        Ui.click("Выбрать");
        Ui.click("Сохранить");
        assertEquals("no-more-visuals:rain.blue", lastPoint().get("sound").getAsString());
        // With no volume set, the chosen sound is saved at volume 1.
        assertEquals(1f, lastPoint().get("soundVol").getAsFloat());
    }
}

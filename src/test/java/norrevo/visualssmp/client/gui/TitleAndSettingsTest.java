/*
 * Drives the title screen and the mod's settings screens the way a player would, through the
 * handshake harness and the Ui helper, then checks labels, widget positions, saved config values
 * and opened links. Each test starts with the menu choice unset, no changelog version seen and no
 * links recorded. end() puts back every config field the tests change and clears the reflected
 * latest version, so later tests start from defaults. The first test covers the first-run choice
 * and the changelog shown once. The second covers the classic layout, its buttons and the update
 * notice. The third walks Mod Menu's factory through each settings tile.
 */
package norrevo.visualssmp.client.gui;

import static norrevo.visualssmp.client.HandshakeTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.nio.file.Files;
import java.util.List;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.util.Util;
import norrevo.visualssmp.client.config.ModConfig;
import norrevo.visualssmp.client.gui.menu.MenuChoiceScreen;
import norrevo.visualssmp.client.update.ModUpdate;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 27 and 28: the title screen (first-run choice, changelog once, radio layout, Realms → hub, Discord, update
 *  notice) and the settings screens from Mod Menu, each change saved at once. */
class TitleAndSettingsTest {
    /**
     * The client singleton; every test opens its screens on it, so screen state carries across
     * tests unless reset.
     */
    static final Minecraft MC = Minecraft.getInstance();

    @BeforeEach
    void start() {
        // With newMenu null and seenChangelog empty, the first title screen after a tick asks for
        // the menu style, as the first test expects.
        started();
        ModConfig.newMenu = null;
        ModConfig.seenChangelog = "";
        // OPENED records the links the code opens; clearing it lets each test assert exactly the
        // links its own clicks opened.
        Util.OPENED.clear();
    }

    @AfterEach
    void end() throws Exception {
        leave();
        ModConfig.newMenu = null;
        ModConfig.seenChangelog = "";
        // Defaults the third test changes: marker mode 1 → 0, logo 1 → 0, and paper GUI switched
        // back on.
        ModConfig.markerMode = 0;
        ModConfig.logo = 0;
        ModConfig.paperGui = true;
        // Without this, the 9.9.9 set by the second test would keep the update notice showing in
        // later tests.
        latest(null);
    }

    /**
     * ModUpdate.latest is a private static field, so the reflective set passes null as its target
     * object.
     */
    private static void latest(String version) throws Exception {
        var f = ModUpdate.class.getDeclaredField("latest");
        f.setAccessible(true);
        f.set(null, version);
    }

    /**
     * Takes the first widget of the open screen whose text matches; orElseThrow fails the test
     * when no such widget exists.
     */
    private static AbstractWidget widget(String label) {
        return Ui.screen().widgets().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    /**
     * Vanilla buttons show bare translation keys such as menu.singleplayer here, and the
     * assertions compare those keys.
     */
    private static List<String> labels() {
        return Ui.screen().widgets().stream().map(w -> w.getMessage().getString()).toList();
    }

    /**
     * Reads the JSON written to the config folder, which proves a change reached the disk and not
     * only the static field.
     */
    private static int saved(String key) throws Exception {
        return JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("no-more-visuals.json")))
                .getAsJsonObject().get(key).getAsInt();
    }

    @Test
    void firstRunAsksForTheMenuThenShowsTheChangelogOnceAndLaysTheRadioMenuOut() {
        MC.setScreenAndShow(new TitleScreen());
        // Before any tick the vanilla three buttons are still in place.
        assertEquals(List.of("menu.singleplayer", "menu.multiplayer", "menu.online"), labels());
        // One tick is enough for the unset menu choice to replace the title screen with the choice
        // screen.
        tick(1);
        assertInstanceOf(MenuChoiceScreen.class, Ui.screen());
        // Drawing first fills DRAWN, which Ui.click falls back on when a label is drawn text
        // rather than a widget.
        Ui.draw();
        Ui.click("Новое «Радио»");
        // Picking the radio menu stores true and goes straight on to the changelog, which marks
        // the current version as seen.
        assertEquals(true, ModConfig.newMenu);
        assertInstanceOf(ChangelogScreen.class, Ui.screen());
        assertEquals(ModUpdate.current(), ModConfig.seenChangelog);
        Ui.click("Дальше");
        // The radio layout drops the third vanilla button and adds the settings and Discord
        // buttons.
        assertEquals(List.of("menu.singleplayer", "menu.multiplayer", "Настройки мода", "Discord"), labels());
        assertEquals(77, widget("menu.singleplayer").getX()); // 8 % of the 960 wide screen
        // A fresh title screen with a choice made and the current version seen stays put for five
        // ticks, so the changelog shows only once.
        MC.setScreenAndShow(new TitleScreen());
        tick(5);
        assertInstanceOf(TitleScreen.class, Ui.screen());
    }

    @Test
    void classicMenuKeepsItsPlaceWithTheHubForRealmsDiscordBesideMultiplayerAndTheUpdateNotice() throws Exception {
        // The classic menu is already chosen, but the seen version 0.9 is older, so the changelog
        // comes back.
        ModConfig.newMenu = false;
        ModConfig.seenChangelog = "0.9";
        MC.setScreenAndShow(new TitleScreen());
        tick(2); // (a first-run choice left pending by another test's title screen takes a tick)
        assertInstanceOf(ChangelogScreen.class, Ui.screen()); // a new version: once more
        Ui.click("Дальше");
        AbstractWidget multiplayer = widget("menu.multiplayer");
        assertEquals(380, multiplayer.getX());
        // The Discord button sits at x 584, on the same row as multiplayer.
        assertEquals(List.of(584, multiplayer.getY()), List.of(widget("Discord").getX(), widget("Discord").getY()));
        Ui.click("Discord");
        assertEquals(List.of("https://discord.example/invite"), Util.OPENED);
        // In the classic layout this button opens the settings hub.
        Ui.click("Настройки мода");
        assertInstanceOf(NmvHubScreen.class, Ui.screen());
        // Closing the hub returns to the title screen, which notice() then draws.
        Ui.click("Готово");
        assertFalse(notice().contains("Есть новая версия"));
        // Until a latest version is known, no notice is drawn; setting one by reflection makes the
        // next draw show it.
        latest("9.9.9");
        assertTrue(notice().contains("Есть новая версия: 9.9.9"));
    }

    /**
     * Draws the screen, then fires the Fabric afterExtract event for it, so text added by
     * listeners lands in DRAWN after the screen's own text. draw() clears DRAWN first, so the
     * result covers this one frame only.
     */
    private static String notice() {
        Screen s = Ui.screen();
        Ui.draw();
        ScreenEvents.afterExtract(s).invoker().afterExtract(s, new GuiGraphicsExtractor(), 0, 0, 1f);
        return String.join("\n", GuiGraphicsExtractor.DRAWN);
    }

    @Test
    void modMenuOpensTheHubWhoseTilesLeadToEachSettingsScreen() throws Exception {
        // Joining and receiving a welcome puts the client in the connected state, which the paper
        // GUI toggle below needs in order to send its prefs message.
        join(true);
        receive("{\"t\":\"welcome\"}");
        NmvConfigScreen.selectTab(0);
        // Reads the modmenu entrypoint class name from fabric.mod.json, so the test loads the same
        // class Mod Menu would.
        String type = JsonParser.parseString(new String(getClass().getResourceAsStream("/fabric.mod.json").readAllBytes()))
                .getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("modmenu").get(0).getAsString();
        Screen parent = new TitleScreen();
        // Builds the entrypoint with its no-argument constructor and opens the screen its factory
        // makes for the given parent.
        MC.setScreenAndShow(((ModMenuApi) Class.forName(type).getDeclaredConstructor().newInstance())
                .getModConfigScreenFactory().create(parent));
        Ui.draw();
        Ui.click("Особая труба");
        Ui.click("Кружок: впереди");
        // One click moves the marker mode from 0 to 1, both in memory and in the saved file.
        assertEquals(List.of(1, 1), List.of(ModConfig.markerMode, saved("markerMode")));
        Ui.click("Готово");
        Ui.draw();
        Ui.click("Визуалы и звуки");
        Ui.draw();
        Ui.click("Логотип");
        assertEquals(List.of(1, 1), List.of(ModConfig.logo, saved("logo")));
        // This screen's done button is labelled in capitals, so the label has to match exactly.
        Ui.click("ГОТОВО");
        Ui.draw();
        Ui.click("GUI — окна мода");
        Ui.click("Бумага с текстом: Вкл.");
        // The paper GUI toggle sends a prefs message with the new value to the server.
        assertEquals("{\"t\":\"prefs\",\"paperGui\":false}", lastSent().toString());
        Ui.click("Катсцены");
        // After switching to another tab, the toggle's label still shows the changed state.
        assertEquals(List.of("ЗАМОРОЖЕНО", "Бумага с текстом: Выкл."), labels().subList(0, 2));
        Ui.click("gui.done");
        Ui.draw();
        Ui.click("Поддержите меня!");
        // The support button records exactly one opened link.
        assertEquals(List.of("https://www.donationalerts.com/r/nmvauthor"), Util.OPENED);
        Ui.click("Готово");
        // The last done button hands back the exact parent instance passed to the factory.
        assertSame(parent, Ui.screen());
    }
}

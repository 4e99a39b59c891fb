/*
 * Drives the admin screen through its own drawing and clicks. Each frame records the drawn strings
 * in DRAWN and their positions at the same index in DRAWN_AT. Clicks land on the recorded position
 * of a label, and the last message sent is compared with the expected JSON. Before each test, open
 * joins as an admin, feeds a welcome with players, presets, a long entry and a sky preset, opens
 * the menu and clears SENT.
 */
package norrevo.visualssmp.client.gui;

import static norrevo.visualssmp.client.HandshakeTest.SENT;
import static norrevo.visualssmp.client.HandshakeTest.lastSent;
import static norrevo.visualssmp.client.HandshakeTest.receive;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import norrevo.visualssmp.client.HandshakeTest;
import norrevo.visualssmp.client.world.SelectionTool;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 4–11: the admin panel's tabs and the texture picker, driven through their own drawing and clicks. */
class AdminPanelTest {
    private static final Minecraft MC = Minecraft.getInstance();
    private static final String AURA = "Аура — квадрат вокруг цели, радиус от центра";
    private static final List<String> DRAWN = GuiGraphicsExtractor.DRAWN;

    @BeforeEach
    void open() {
        HandshakeTest.started();
        HandshakeTest.join(true);
        // Alice and Bob have the mod while Carl is only online. Preset p1 holds one effect, and
        // the built-in "b" holds two. L1 has 120 remaining, and "ночь" is the one sky preset.
        receive("{'t':'welcome','admin':true,'modded':['Alice','Bob'],'online':['Alice','Bob','Carl'],"
                + "'presets':[{'name':'p1','title':'Один','effects':[{'type':'flash'}]},"
                + "{'name':'b','builtin':true,'effects':[{},{}]}],'long':[{'id':'L1','remaining':120}],'skyPresets':['ночь']}");
        receive("{'t':'open_menu'}");
        // Clearing SENT leaves only the messages caused by each test's own clicks.
        SENT.clear();
    }

    @AfterEach
    void close() {
        HandshakeTest.leave();
    }

    private static String q(String json) {
        return json.replace('\'', '"');
    }

    /**
     * Both lists are cleared together so their indices stay aligned. The mouse position lets a
     * frame show hover state.
     */
    private static void frame(int mx, int my) {
        DRAWN.clear();
        GuiGraphicsExtractor.DRAWN_AT.clear();
        MC.gui.screen().extractRenderState(new GuiGraphicsExtractor(), mx, my, 1f);
    }

    private static boolean drawn(String text) {
        frame(0, 0);
        return DRAWN.contains(text);
    }

    /** Where the last (or first) text with that label is drawn in a fresh frame. */
    private static float[] at(String label, boolean last) {
        frame(0, 0);
        // "last" picks between repeated labels, such as the two "Снять" buttons in the Active tab.
        int i = last ? DRAWN.lastIndexOf(label) : DRAWN.indexOf(label);
        assertTrue(i >= 0, label + " not drawn in " + DRAWN);
        return GuiGraphicsExtractor.DRAWN_AT.get(i);
    }

    /**
     * A press and a release at the same point with button 0, as a real click would send.
     */
    private static void clickAt(double x, double y) {
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
        var screen = MC.gui.screen();
        screen.mouseClicked(event, false);
        screen.mouseReleased(event);
    }

    private static void click(String label, boolean last) {
        float[] p = at(label, last);
        // The offset puts the click just inside the top-left of the drawn text, so it falls within
        // the widget's bounds.
        clickAt(p[0] + 1, p[1] + 3);
    }

    /**
     * Each label is looked up in a new frame, so a label can be one that only appears after the
     * previous click.
     */
    private static void click(String... labels) {
        for (String label : labels) {
            click(label, true);
        }
    }

    /**
     * Fails if any of the clicks sends a message.
     */
    private static void nothingSent(String... labels) {
        int n = SENT.size();
        click(labels);
        assertEquals(n, SENT.size());
    }

    /** The open screen's n-th text box. */
    private static EditBox box(int n) {
        // The index counts only text boxes, in the screen's widget order.
        return (EditBox) MC.gui.screen().widgets().stream().filter(w -> w instanceof EditBox).toList().get(n);
    }

    /** Clicks a slider at fraction t of its track; its value text is drawn next, ending at the track's end. */
    private static void slide(String label, float t) {
        float[] l = at(label, true);
        int i = DRAWN.lastIndexOf(label) + 1;
        // The width runs from the label's x to the end of the value text, which is the next string
        // drawn after the label. A click 14 px below the label lands on the track.
        float w = GuiGraphicsExtractor.DRAWN_AT.get(i)[0] + MC.font.width(DRAWN.get(i)) - l[0];
        clickAt(l[0] + w * t, l[1] + 14);
    }

    private static void sent(String json) {
        // Parsed JSON trees are compared, so the key order and spacing of the sent message do not
        // matter.
        assertEquals(JsonParser.parseString(q(json)), lastSent());
    }

    /** The last message sent contains each of the JSON fragments. */
    private static void sentWith(String... fragments) {
        for (String f : fragments) {
            // This is a substring match on Gson's compact output, so each fragment must follow its
            // exact key order and spacing.
            assertTrue(lastSent().toString().contains(q(f)), f + " not in " + lastSent());
        }
    }

    private static void aimAndClick(int x, int y, int z) {
        // The hit is set to a block's centre before the attack key is clicked, and one tick lets
        // the click be handled.
        MC.hitResult = new BlockHitResult(new Vec3(x + 0.5, y + 0.5, z + 0.5), new BlockPos(x, y, z));
        KeyMapping.click(MC.options.keyAttack.getKey());
        HandshakeTest.tick(1);
    }

    @Test
    void effectsTabSendsApplyRemoveClearWithHexColourAndTiming() {
        click("Эффекты", "Цвет неба", "Всем онлайн");
        EditBox hex = box(0);
        hex.setValue("#12ab34");
        // Moving the duration slider to the track's start gives "duration":0.
        slide("Длится", 0f);
        click("Применить");
        sentWith("{'t':'gui_apply','effects':[{'type':'sky_color','color':'#12AB34',", "'id':'gui-sky_color'",
                "'duration':0,", "'targets':'all'");
        hex.setValue("#12zz34");
        click("Применить");
        // An invalid hex value keeps the last valid colour, which is sent in upper case.
        sentWith("'color':'#12AB34'");
        click("Снять этот");
        sent("{'t':'gui_remove','id':'gui-sky_color','targets':'all'}");
        click("Снять все");
        sent("{'t':'gui_clear','targets':'all'}");
    }

    @Test
    void playersTabSelectsRecipientsAndClearsOnePlayer() {
        click("Игроки", "Сбросить", "Bob", "Снять эффекты");
        sent("{'t':'gui_clear','targets':['Bob']}");
        click("Эффекты", "Выбранным (1)", "Применить");
        sentWith("'targets':['Bob']");
        // Clicking a selected player again deselects them, dropping the count to 0.
        click("Игроки", "Bob", "Эффекты");
        assertTrue(drawn("Выбранным (0)"));
        click("Игроки", "Все с модом", "Эффекты", "Применить");
        // "Все с модом" picks only the modded players, Alice and Bob, leaving out Carl.
        sentWith("'targets':['Alice','Bob']");
        click("Игроки", "Сбросить", "Эффекты");
        nothingSent("Применить");
        assertTrue(drawn("Никто не выбран — вкладка «Игроки»"));
        // The recipients are switched back to everyone online.
        click("Всем онлайн");
    }

    @Test
    void presetsTabGivesDeletesAndSavesTheDraft() {
        // "1 эфф." is p1's row, labelled by its one effect.
        click("Пресеты", "Очистить", "Всем онлайн", "1 эфф.", "Выдать");
        sent("{'t':'gui_preset','name':'p1','targets':'all'}");
        click("Удалить");
        sent("{'t':'preset_delete','name':'p1'}");
        click("2 эфф. · встроенный");
        // A built-in preset offers no delete button.
        assertFalse(drawn("Удалить"));

        click("Эффекты", "Вспышка", "+ в пресет", "Пресеты");
        box(0).setValue("  ");
        // A title of only spaces is refused.
        nothingSent("Сохранить пресет");
        box(0).setValue("Мой пресет 2");
        click("Сохранить пресет");
        // For this title the name sent is "2". For "Закат" below, the name falls back to "preset_"
        // followed by digits.
        sentWith("{'t':'preset_save','preset':{'name':'2','title':'Мой пресет 2','effects':[{'type':'flash'", "'fadeOut':");
        assertTrue(drawn("черновик пуст"));
        click("Эффекты", "+ в пресет", "Пресеты");
        box(0).setValue("Закат");
        click("Сохранить пресет");
        assertTrue(lastSent().getAsJsonObject("preset").get("name").getAsString().matches("preset_\\d+"));
    }

    @Test
    void activeTabRemovesWorldAndLongEntries() {
        receive("{'t':'world','entries':[{'id':'w1','kind':'sky','remaining':200,'sky':{'type':'noise'}}]}");
        click("Активное");
        // The world entry's 200 becomes "3 мин 20 с", and the long entry's 120 becomes "~2 мин".
        assertTrue(drawn("осталось 3 мин 20 с") && drawn("ещё ~2 мин"));
        // The first "Снять" belongs to the world row and the last one to the long entry.
        click("Снять", false);
        sent("{'t':'world_remove','id':'w1'}");
        click("Снять");
        sent("{'t':'long_remove','id':'L1'}");
        click("Обновить");
        sent("{'t':'request_sync'}");
        click("Снять всё в мире");
        sent("{'t':'world_clear'}");

        // a row scrolled half above the list keeps its button off the header's
        StringBuilder many = new StringBuilder("{'id':'m0','kind':'sky'}");
        for (int i = 1; i < 30; i++) many.append(",{'id':'m").append(i).append("','kind':'sky'}");
        receive("{'t':'world','entries':[" + many + "]}");
        frame(0, 0);
        MC.gui.screen().mouseScrolled(0, 0, 0, -2);
        float[] header = at("Снять всё в мире", true);
        // With 30 rows scrolled, a click near the right end of the header button must still reach
        // "clear all" rather than a row's button under it.
        clickAt(header[0] + MC.font.width("Снять всё в мире") - 4, header[1] + 4);
        sent("{'t':'world_clear'}");
    }

    @Test
    void blocksTabSelectsByHandZoneAndTypeAndAddsLandmarks() {
        // The selection tool keeps blocks and zone between tests, so both are cleared first.
        SelectionTool.clearBlocks();
        SelectionTool.clearZone();
        click("Блоки", "Вручную", "Помехи", "Навсегда");
        // With no blocks chosen, nothing is sent.
        nothingSent("Применить");
        click("Выбрать в мире");
        // Picking in the world closes the screen. The open_menu message below reopens it with the
        // two positions kept in click order.
        assertNull(MC.gui.screen());
        aimAndClick(1, 64, 1);
        aimAndClick(3, 70, 2);
        receive("{'t':'open_menu'}");
        click("Применить");
        sentWith("'select':{'mode':'blocks','world':'minecraft:overworld','positions':[[1,64,1],[3,70,2]]}",
                "'effect':{'type':'static',", "'seconds':0");
        click("Аура", "Применить");
        // An aura wraps the chosen effect in its own "effects" list.
        sentWith("'effect':{'type':'aura',", "'effects':[{'type':");

        click("Описание");
        box(0).setValue(" Башня ");
        box(1).setValue("Высокая");
        click("Применить");
        // The landmark spans the two picked blocks, and its name is trimmed.
        sent("{'t':'landmark_add','world':'minecraft:overworld','from':[1,64,1],'to':[3,70,2],'name':'Башня','desc':'Высокая'}");
        receive("{'t':'landmarks','list':[{'id':'lm1','name':'Замок'}]}");
        click("Замок  ✕");
        sent("{'t':'landmark_remove','id':'lm1'}");

        click("Помехи", "Зона", "Отметить в мире");
        aimAndClick(0, 60, 0);
        aimAndClick(3, 65, 3);
        receive("{'t':'open_menu'}");
        click("На время", "Применить");
        // "На время" sends 3600 seconds for the zone.
        sentWith("'mode':'zone'", "'from':[0,60,0],'to':[3,65,3]", "'seconds':3600");

        MC.level.setBlockAndUpdate(new BlockPos(5, 64, 5),
                BuiltInRegistries.BLOCK.getValue(Identifier.parse("minecraft:glass")).defaultBlockState());
        MC.hitResult = new BlockHitResult(new Vec3(5.5, 64.5, 5.5), new BlockPos(5, 64, 5));
        click("Тип блока", "Под прицелом", "Навсегда", "Применить");
        // The block type comes from the glass block placed under the crosshair.
        sentWith("'mode':'type'", "'block':'minecraft:glass'");
    }

    @Test
    void skyTabPlacesDotsAndCometAndKeepsSkyPresets() {
        click("Небо", "Навсегда", "Точки", "Очистить");
        // The dot list was just cleared, so there is nothing to send.
        nothingSent("Применить");
        click("Ставить в небе");
        MC.player.setYRot(10);
        MC.player.setXRot(-30);
        aimAndClick(0, 0, 0);
        receive("{'t':'open_menu'}");
        click("Применить");
        // The dot records the player's yaw 10 and pitch -30 at the time of the click.
        sentWith("'sky':{'type':'dots',", "'points':[{'yaw':10.0,'pitch':-30.0,", "'mode':", "'time':", "'anchor':");
        click("Комета", "Выбрать место в небе");
        MC.player.setYRot(60);
        aimAndClick(0, 0, 0);
        receive("{'t':'open_menu'}");
        click("Применить");
        // Only the yaw changed, so the comet keeps pitch -30.
        sentWith("'sky':{'type':'comet',", "'yaw':60.0,'pitch':-30.0");
        click("Помехи неба", "Применить");
        sentWith("'sky':{'type':'noise','strength':0.8}");

        box(0).setValue("");
        nothingSent("Сохранить небо");
        box(0).setValue(" Закат ");
        click("Сохранить небо");
        // The sky preset name is trimmed, and an empty name sends nothing.
        sent("{'t':'sky_preset_save','name':'Закат'}");
        click("ночь");
        sent("{'t':'sky_preset_apply','name':'ночь'}");
        click("✕");
        sent("{'t':'sky_preset_delete','name':'ночь'}");
    }

    @Test
    void targetsTabBuildsTargetViewersEffectAndAura() {
        click("Цели", "Навсегда", "Игрок", "Все игроки", "Все", "Свечение");
        slide(AURA, 0f);
        click("Применить");
        sentWith("'target':{'on':'player','by':'all'},'viewers':{'mode':'all','players':[]},'effect':{'type':'glow',");
        // At the slider's start no "aura" key is sent.
        assertFalse(lastSent().getAsJsonObject("entry").has("aura"));

        click("Моб", "Тип моба", "Только выбранные", "Сепия");
        box(1).setValue("");
        nothingSent("Применить");
        box(0).setValue("minecraft:zombie");
        // A mob type alone is not enough while the chosen viewer list is empty.
        nothingSent("Применить");
        box(1).setValue("Bob, Carl");
        slide(AURA, 0.2f);
        click("Применить");
        // The viewer names are split on the comma and trimmed. The slider at 0.2 gives an aura
        // radius of 10.
        sentWith("'target':{'on':'mob','by':'type','value':'minecraft:zombie'}", "'players':['Bob','Carl']",
                "'effect':{'type':'sepia',", "'aura':{'radius':10.0,");

        click("Блок", "Все");
        // Switching the target to a block clears the text box.
        assertEquals("", box(0).getValue());
        box(0).setValue("10 x");
        nothingSent("Применить");
        box(0).setValue("10 64.7 -5");
        click("Применить");
        // "10 x" is refused, and 64.7 is sent as 64.
        sentWith("'target':{'on':'block','by':'pos','positions':[[10,64,-5]]");
        slide(AURA, 0f);
    }

    @Test
    void texturePickerFiltersSearchesAndPicksBack() {
        // The picker returns to the same panel object, which is kept here for the checks below.
        click("Эффекты", "Картинка");
        VisualsScreen panel = (VisualsScreen) MC.gui.screen();
        click("Выбрать…");
        assertInstanceOf(TexturePickerScreen.class, MC.gui.screen());
        box(0).setValue("");
        click("Интерфейс");
        for (char c : "vignette".toCharArray()) {
            MC.gui.screen().charTyped(c);
        }
        float[] title = at("Текстуры", false);
        // The second string drawn is the match count; only one texture matches "vignette" under
        // the interface filter.
        assertTrue(DRAWN.get(1).startsWith("1 из "), DRAWN.get(1));
        // the first grid cell: the panel's corner is 12 px before the title, the grid 54 px below the top
        int cellX = (int) title[0] - 12 + 30, cellY = (int) title[1] - 12 + 74;
        // The panel's corner lies 12 px before the title, so +30 and +74 reach into the first grid
        // cell, whose top is 54 px below the panel's top.
        frame(cellX, cellY);
        clickAt(cellX, cellY);
        assertSame(panel, MC.gui.screen());
        click("Применить");
        sentWith("'texture':'no-more-visuals:textures/gui/vignette.png'");

        click("Выбрать…");
        box(0).setValue("splash_white");
        // A search with no matches draws "Ничего не найдено".
        assertTrue(drawn("Ничего не найдено"));
        box(0).setValue("");
        click("Назад");
        assertSame(panel, MC.gui.screen());
        // Sets the panel's texture straight to a file path at the end of the test.
        VisualsScreen.setTexture("file:image.png");
    }
}

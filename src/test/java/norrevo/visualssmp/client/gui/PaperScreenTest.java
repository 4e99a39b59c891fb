/*
 * Tests the paper screen that opens on a "paper_open" message for the paper in the main hand.
 * Reading shows the lore in pages, while editing sends "paper_write" when the player is done. The
 * paper helper puts a paper with a custom model number and lore lines in the hand. The Ui helper
 * draws the screen to text and clicks labels. Each test joins with a welcome before it and leaves
 * after it.
 */
package norrevo.visualssmp.client.gui;

import static norrevo.visualssmp.client.HandshakeTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 26: paper_open reads or edits the paper in hand; paper_write sends the lines cut at 60 characters. */
class PaperScreenTest {
    @BeforeEach
    void start() {
        started();
        join(true);
        receive("{\"t\":\"welcome\"}");
    }

    @AfterEach
    void end() {
        leave();
    }

    private static void paper(int model, String... lore) {
        ItemStack paper = new ItemStack(Items.PAPER);
        // The model number is stored as the first float of the custom model data.
        paper.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of((float) model), List.of(), List.of(), List.of()));
        paper.set(DataComponents.LORE, new ItemLore(Arrays.stream(lore).map(l -> (Component) Component.literal(l)).toList()));
        Minecraft.getInstance().player.setItemInHand(InteractionHand.MAIN_HAND, paper);
    }

    @Test
    void readingShowsTheLoreInPagesOfFourteenWithoutTrailingBlankLines() {
        String[] lore = new String[17];
        Arrays.setAll(lore, i -> i < 15 ? "строка " + i : i == 15 ? "" : " ");
        paper(5010, lore);
        receive("{\"t\":\"paper_open\",\"edit\":false}");
        String page = Ui.draw();
        assertTrue(page.contains("строка 13") && !page.contains("строка 14") && page.contains("1 / 2"), page);
        Ui.click("▶");
        // There are only two pages, so a second click on ▶ stays on page 2.
        Ui.click("▶");
        page = Ui.draw();
        assertTrue(page.contains("строка 14") && page.contains("2 / 2"), page);
        Ui.click("Закрыть");
        assertNull(Ui.screen());
        paper(7, "не бумага для письма");
        receive("{\"t\":\"paper_open\",\"edit\":true}");
        // Paper with model 7 opens no screen, even for editing.
        assertNull(Ui.screen());
    }

    @Test
    void writingSplitsLinesOverSixtyAtTheLastSpaceElseHard() {
        paper(0);
        receive("{\"t\":\"paper_open\",\"edit\":true}");
        // Nine "слово " make 54 characters, and "конец " brings that to 60. The first line ends
        // with one space of the pair, and "хвост" starts the next. The 65 "я" have no space, so
        // they are cut hard into 60 and 5.
        String words = "слово ".repeat(9) + "конец  хвост"; // 54 + 12 characters: the cut falls on the double space
        ((MultiLineEditBox) Ui.screen().widgets().get(0)).setValue(words + "\n" + "я".repeat(65) + "\n");
        Ui.click("Готово");
        assertNull(Ui.screen());
        // The closing newline gives a final empty line.
        assertEquals("{\"t\":\"paper_write\",\"lines\":[\"" + "слово ".repeat(9) + "конец \",\"хвост\",\"" + "я".repeat(60)
                + "\",\"яяяяя\",\"\"]}", lastSent().toString());
    }
}

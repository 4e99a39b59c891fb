/*
 * Blocks the way forward until the player picks one of two main-menu styles, each shown as a
 * clickable card with a drawn preview. A left click inside a card stores the choice in
 * ModConfig.newMenu and saves it. It then replaces this screen with the changelog screen, which
 * receives the screen given to the constructor. Card geometry is computed in init() and read by
 * both the click test and the drawing, so init() must run before either.
 */
package norrevo.visualssmp.client.gui.menu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import norrevo.visualssmp.client.config.ModConfig;
import norrevo.visualssmp.client.gui.ChangelogScreen;

/** Экран выбора главного меню: новое «Радио» или классическое. Выбор сохраняется
 *  в настройках (newMenu), после чего открывается список изменений. */
public class MenuChoiceScreen extends Screen {

    private final Screen next;          // экран, который откроется после списка изменений
    /**
     * Card layout, recomputed on every init() from the current screen size.
     */
    private int cardW, cardH, leftX, rightX, cardY;

    public MenuChoiceScreen(Screen next) {
        super(Component.literal("Главное меню"));
        this.next = next;
    }

    @Override
    protected void init() {
        // Two cards plus margins must fit the width: at width 400, (400−50)/2 = 175 is capped to
        // 170; at width 300 each card is 125.
        cardW = Math.min(170, (width - 50) / 2);
        cardH = 120;
        // The cards sit 16 pixels apart, mirrored around the centre: the left one ends at
        // width/2−8 and the right one starts at width/2+8.
        leftX = width / 2 - cardW - 8;
        rightX = width / 2 + 8;
        // At height 240 this gives 120−60+10 = 70, so cards span rows 70 to 189; the extra 10
        // leaves room for the two text lines drawn above.
        cardY = height / 2 - cardH / 2 + 10;
    }

    /** Esc не закрывает экран: нужно выбрать одну из карточек. */
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    private void choose(boolean radio) {
        // True selects the radio menu, false the classic one.
        ModConfig.newMenu = radio;
        // Saving happens before the screen changes, so the choice is stored even if the changelog
        // is closed at once.
        ModConfig.save();
        minecraft.setScreenAndShow(new ChangelogScreen(next));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the primary button counts, and the ranges are half-open, so a click on row
        // cardY+cardH is outside.
        if (event.button() == 0 && event.y() >= cardY && event.y() < cardY + cardH) {
            // The left card is always the radio option, matching the drawing order below.
            if (event.x() >= leftX && event.x() < leftX + cardW) {
                choose(true);
                return true;
            }
            if (event.x() >= rightX && event.x() < rightX + cardW) {
                choose(false);
                return true;
            }
        }
        // Clicks outside both cards fall through to the default handling.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The default screen content is drawn first, so the title and cards appear on top.
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        String title = "Какое главное меню оставить?";
        // The title is centred 34 pixels above the cards, and the subtitle 20 pixels above.
        g.text(font, title, width / 2 - font.width(title) / 2, cardY - 34, 0xFFFFFFFF, true);
        String sub = "Поменять потом: Моды → No More Visuals → Визуалы → Меню";
        g.text(font, sub, width / 2 - font.width(sub) / 2, cardY - 20, 0xFFA0A0A0, false);

        card(g, leftX, true, mouseX, mouseY);
        card(g, rightX, false, mouseX, mouseY);
    }

    private void card(GuiGraphicsExtractor g, int x, boolean radio, int mouseX, int mouseY) {
        // This is the same rectangle as the click test and uses the unlifted cardY, so the 2-pixel
        // hover lift never changes what counts as hovered.
        boolean hover = mouseX >= x && mouseX < x + cardW && mouseY >= cardY && mouseY < cardY + cardH;
        int y = cardY - (hover ? 2 : 0);
        int w = cardW, h = cardH;

        // A translucent copy offset by 3 pixels gives the drop shadow.
        g.fill(x + 3, y + 3, x + w + 3, y + h + 3, 0x60000000);                          // тень
        g.fill(x, y, x + w, y + h, radio ? 0xF0140F0A : 0xF0303030);                     // подложка
        // On hover the outline turns amber for the radio card and white for the classic card;
        // otherwise it is grey.
        g.outline(x, y, w, h, hover ? (radio ? 0xFFFFB347 : 0xFFFFFFFF) : 0xFF505050);

        // мини-превью выбранного меню
        int px = x + 10, py = y + 12, pw = w - 20, ph = 60;
        g.fill(px, py, px + pw, py + ph, radio ? 0xFF1E1812 : 0xFF4A6A8A);
        if (radio) {
            // Every third row gets a 1-pixel dark line across the preview.
            for (int sy = py; sy < py + ph; sy += 3) g.fill(px, sy, px + pw, sy + 1, 0x30000000);  // скан-линии
            g.fill(px + 6, py + 8, px + 50, py + 18, 0xFF9AD8F0);                       // «заголовок»
            for (int i = 0; i < 4; i++) {
                // Four 6-pixel rows at an 8-pixel pitch fill rows 24 to 54 of the 60-pixel
                // preview.
                g.fill(px + 6, py + 24 + i * 8, px + 56, py + 30 + i * 8, 0xFF2A2018);  // пункты списка
                g.fill(px + 6, py + 24 + i * 8, px + 7, py + 30 + i * 8, 0xFFFFB347);   // амбер-насечка
            }
            g.fill(px + pw - 38, py + ph - 16, px + pw - 4, py + ph - 4, 0xFF2A2018);   // «плеер»
            g.fill(px + pw - 30, py + ph - 12, px + pw - 29, py + ph - 6, 0xFFFF5A3C);  // красная метка
        } else {
            // The classic preview's title bar and rows are centred, unlike the left-aligned radio
            // layout.
            g.fill(px + pw / 2 - 30, py + 6, px + pw / 2 + 30, py + 16, 0xFFB0B0B0);    // заголовок
            for (int i = 0; i < 4; i++) {
                g.fill(px + pw / 2 - 28, py + 22 + i * 8, px + pw / 2 + 28, py + 28 + i * 8, 0xFF8A8A8A);
            }
        }

        String name = radio ? "Новое «Радио»" : "Классическое";
        String desc = radio ? "кнопки слева, помехи, приёмник" : "как в обычной игре";
        // The name and description sit at 34 and 20 pixels above the card's bottom, below the
        // preview, which ends 72 pixels from the top.
        g.text(font, name, x + w / 2 - font.width(name) / 2, y + h - 34, radio ? 0xFFFFB347 : 0xFFFFFFFF, true);
        g.text(font, desc, x + w / 2 - font.width(desc) / 2, y + h - 20, 0xFFA0A0A0, false);
    }
}

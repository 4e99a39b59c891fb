/*
 * Shows the possessed player's 41 inventory slots in a 176×166 panel laid out like the player
 * inventory, and turns two clicks into a swap request. The first click on a non-empty slot marks
 * it as picked. A second click on a different slot sends a "possess_swap" message with both
 * indices and clears the pick; a second click on the same slot only cancels. The screen never
 * moves items itself: Possession hands it a fresh array through update() when an "inv" message
 * arrives.
 */
package norrevo.visualssmp.client.possess;

import com.google.gson.JsonObject;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import norrevo.visualssmp.client.net.ClientNet;

/** Инвентарь жертвы глазами хоста: всё видно, перемещение — кликами туда-сюда. */
public class PossessInventoryScreen extends Screen {

	//шаг клетки слота в пикселях
	private static final int SLOT = 18;

	private final String owner;
	private ItemStack[] items;
	/**
	 * -1 means nothing is picked; otherwise it is the slot index 0–40, drawn with a blue
	 * background.
	 */
	private int picked = -1;
	private int px;
	private int py;

	PossessInventoryScreen(String owner, ItemStack[] items) {
		super(Component.literal("Инвентарь " + owner));
		this.owner = owner;
		this.items = items;
	}

	void update(ItemStack[] items) {
		this.items = items;
		// Any pending pick is dropped because the slots it referred to may now hold different
		// items.
		picked = -1;
	}

	public boolean isPauseScreen() {
		return false;
	}

	@Override
	protected void init() {
		// Centres the panel: 88 and 83 are half of the 176×166 panel drawn in extractRenderState.
		px = width / 2 - 88;
		py = height / 2 - 83;
	}

	/**слот → экранные координаты (как в инвентаре игрока) */
	private int[] pos(int slot) {
		// Slots 0–8 form the bottom hotbar row at py+142, 9–35 fill three rows of nine above it,
		// 36–39 stack in a left column with 39 on top, and 40 sits beside them at (px+30, py+60);
		// e.g. slot 20 → column (20-9)%9=2, row (20-9)/9=1 → (px+43, py+100).
		if (slot <= 8) return new int[]{px + 7 + slot * SLOT, py + 82 + 60};
		if (slot <= 35) return new int[]{px + 7 + (slot - 9) % 9 * SLOT,
				py + 82 + (slot - 9) / 9 * SLOT};
		if (slot <= 39) return new int[]{px + 7, py + 6 + (39 - slot) * SLOT};
		return new int[]{px + 7 + 23, py + 6 + 54};
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float a) {
		int w = 176;
		int h = 166;
		int x = px;
		int y = py;
		// The two overlapping black fills leave the four corner pixels open, giving rounded
		// corners; the fills after them draw the grey body with a white top-left and a dark
		// bottom-right bevel.
		g.fill(x + 1, y, x + w - 1, y + h, 0xFF000000);
		g.fill(x, y + 1, x + w, y + h - 1, 0xFF000000);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFC6C6C6);
		g.fill(x + 2, y + 2, x + w - 3, y + 4, 0xFFFFFFFF);
		g.fill(x + 2, y + 2, x + 4, y + h - 3, 0xFFFFFFFF);
		g.fill(x + 3, y + h - 4, x + w - 2, y + h - 2, 0xFF555555);
		g.fill(x + w - 4, y + 3, x + w - 2, y + h - 2, 0xFF555555);
		g.text(font, "Инвентарь: " + owner, x + 30, y + 8, 0xFF404040, false);
		g.text(font, "клик — взять, ещё клик — сюда", x + 30, y + 20, 0xFF7A7A7A, false);
		// All 41 positions are drawn even when items is shorter; missing entries render as empty
		// slots.
		for (int s = 0; s <= 40; s++) {
			int[] p = pos(s);
			boolean hover = mx >= p[0] && mx < p[0] + 16 && my >= p[1] && my < p[1] + 16;
			g.fill(p[0] - 1, p[1] - 1, p[0] + 17, p[1] + 17, 0xFF373737);
			g.fill(p[0], p[1], p[0] + 17, p[1] + 17, 0xFFFFFFFF);
			g.fill(p[0], p[1], p[0] + 16, p[1] + 16, s == picked ? 0xFF6E8BC8 : 0xFF8B8B8B);
			ItemStack it = s < items.length ? items[s] : ItemStack.EMPTY;
			if (!it.isEmpty()) {
				g.item(it, p[0], p[1]);
				g.itemDecorations(font, it, p[0], p[1]);
			}
			if (hover) g.fill(p[0], p[1], p[0] + 16, p[1] + 16, 0x80FFFFFF);
		}
		super.extractRenderState(g, mx, my, a);
		// Tooltips are set in a second pass, after the slots and super's widgets have been drawn.
		for (int s = 0; s <= 40; s++) {
			int[] p = pos(s);
			ItemStack it = s < items.length ? items[s] : ItemStack.EMPTY;
			if (!it.isEmpty() && mx >= p[0] && mx < p[0] + 16 && my >= p[1] && my < p[1] + 16) {
				g.setTooltipForNextFrame(font, it.getHoverName(), mx, my);
			}
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (int s = 0; s <= 40; s++) {
			int[] p = pos(s);
			if (event.x() >= p[0] && event.x() < p[0] + 16 && event.y() >= p[1] && event.y() < p[1] + 16) {
				if (picked < 0) {
					// Empty slots cannot be picked.
					if (!items[s].isEmpty()) picked = s;
				} else {
					// Clicking the picked slot again sends nothing and just cancels.
					if (s != picked) {
						JsonObject m = ClientNet.message("possess_swap");
						m.addProperty("a", picked);
						m.addProperty("b", s);
						ClientNet.send(m);
					}
					picked = -1;
				}
				// A click on any slot is consumed here and never reaches super.
				return true;
			}
		}
		return super.mouseClicked(event, doubleClick);
	}
}

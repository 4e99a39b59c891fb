/*
 * Client side of a possession mode in which a host player drives another player's body, the
 * puppet. onMessage dispatches server JSON by "role": "host" toggles host mode, "victim" starts or
 * ends puppet mode and the red vignette, "puppet" carries the host's input, and "hud" and "inv"
 * carry the body's stats and items. Each client tick, startTick runs hostTick, which captures and
 * suppresses the host's own input and sends it as "possess_in", and puppetTick, which presses the
 * puppet's keys from the stored input. frame() turns the puppet's view toward the received yaw and
 * pitch each frame. All state is static and shared by these paths; reset() clears it.
 */
package norrevo.visualssmp.client.possess;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.Arrays;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import norrevo.visualssmp.client.net.ClientNet;

public final class Possession {
	/**
	 * True while this client is the one controlling another body.
	 */
	private static boolean host;
	/**
	 * Vignette ticks left, counted down in startTick; vignetteMax is the full length of the
	 * current vignette and is kept at 1 or more.
	 */
	private static int vignette;
	private static int vignetteMax = 100;

	private Possession() {
	}

	public static void onMessage(JsonObject o) {
		// A missing role becomes "" and falls through to the empty default, so the message is
		// ignored.
		String role = o.has("role") ? o.get("role").getAsString() : "";
		switch (role) {
			case "host" -> {
				host = o.has("active") && o.get("active").getAsBoolean();
				// An empty lastSent makes hostTick send the full state on its next tick;
				// hudKnown=false hides the body HUD until a new "hud" message; a null smoothCam
				// makes the next smoothCamera call snap.
				lastSent = "";
				hudKnown = false;
				smoothCam = null;
				// Leaving host mode closes an open inventory screen of the puppet.
				if (!host && Minecraft.getInstance().gui.screen() instanceof PossessInventoryScreen) {
					Minecraft.getInstance().setScreenAndShow(null);
				}
			}
			case "victim" -> {
				if (o.has("end") && o.get("end").getAsBoolean()) {
					puppet = false;
					hasTarget = false;
					// Ending puppet mode releases every key it may have held down.
					releaseKeys();
					return;
				}
				if (o.has("ticks")) {
					vignetteMax = Math.max(1, o.get("ticks").getAsInt());
					vignette = vignetteMax;
				}
				if (o.has("puppet") && o.get("puppet").getAsBoolean()) {
					puppet = true;
					// Smooth turning defaults to on when the key is absent.
					smooth = !o.has("smooth") || o.get("smooth").getAsBoolean();
					if (o.has("yaw")) {
						targetYaw = o.get("yaw").getAsFloat();
						targetPitch = o.get("pitch").getAsFloat();
						hasTarget = true;
					}
				}
			}
			case "puppet" -> {
				if (!puppet) return;
				// The order of names is the index order of keys[] and of the map array in
				// puppetTick.
				String[] names = {"f", "b", "l", "r", "jump", "sprint", "attack", "use", "sneak"};
				for (int i = 0; i < names.length; i++) {
					if (o.has(names[i])) keys[i] = o.get(names[i]).getAsBoolean();
				}
				if (o.has("yaw")) {
					targetYaw = o.get("yaw").getAsFloat();
					targetPitch = o.get("pitch").getAsFloat();
					hasTarget = true;
				}
				if (o.has("smooth")) smooth = o.get("smooth").getAsBoolean();
				// OR-ing keeps a one-shot press until puppetTick consumes it; several presses
				// arriving before that tick collapse into one.
				clickAttack |= bool(o, "click");
				clickUse |= bool(o, "useClick");
				clickDrop |= bool(o, "drop");
				if (o.has("slot")) slot = o.get("slot").getAsInt();
			}
			case "hud" -> {
				// hud has 10 entries: 0–8 are the hotbar and 9 is the offhand, as read by
				// hotbar().
				readItems(o.getAsJsonArray("items"), hud);
				hudSel = o.has("sel") ? o.get("sel").getAsInt() : 0;
				hp = o.has("hp") ? o.get("hp").getAsFloat() : 20F;
				maxHp = o.has("maxhp") ? o.get("maxhp").getAsFloat() : 20F;
				food = o.has("food") ? o.get("food").getAsInt() : 20;
				level = o.has("lvl") ? o.get("lvl").getAsInt() : 0;
				xp = o.has("xp") ? o.get("xp").getAsFloat() : 0F;
				armor = o.has("armor") ? o.get("armor").getAsInt() : 0;
				hudKnown = true;
			}
			case "inv" -> {
				Minecraft mc = Minecraft.getInstance();
				// 41 entries, matching the slots drawn by PossessInventoryScreen.
				ItemStack[] items = new ItemStack[41];
				readItems(o.getAsJsonArray("items"), items);
				String name = o.has("victim") ? o.get("victim").getAsString() : "";
				// An open screen is refreshed in place; a new one is opened only while still host.
				if (mc.gui.screen() instanceof PossessInventoryScreen s) {
					s.update(items);
				} else if (host) {
					mc.setScreenAndShow(new PossessInventoryScreen(name, items));
				}
			}
			default -> {
			}
		}
	}

	private static boolean bool(JsonObject o, String key) {
		return o.has(key) && o.get(key).getAsBoolean();
	}

	/** Слот → предмет (id, количество, кастом-модель, блеск, повреждение). */
	static void readItems(com.google.gson.JsonArray arr, ItemStack[] out) {
		// Every slot is cleared first, so slots the array does not cover stay empty; entries past
		// out.length are ignored.
		for (int i = 0; i < out.length; i++) out[i] = ItemStack.EMPTY;
		if (arr == null) return;
		int i = 0;
		for (com.google.gson.JsonElement e : arr) {
			if (i >= out.length) break;
			JsonObject o = e.getAsJsonObject();
			// An entry without "id" leaves its slot empty but still advances i, so later entries
			// keep their positions.
			if (o.has("id")) {
				net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(
						net.minecraft.resources.Identifier.parse(o.get("id").getAsString()));
				// A null registry result falls back to a barrier item; the count defaults to 1.
				ItemStack s = new ItemStack(item == null ? net.minecraft.world.item.Items.BARRIER : item,
						o.has("n") ? o.get("n").getAsInt() : 1);
				if (o.has("cmd")) {
					s.set(net.minecraft.core.component.DataComponents.CUSTOM_MODEL_DATA,
							new net.minecraft.world.item.component.CustomModelData(
									java.util.List.of(o.get("cmd").getAsFloat()),
									java.util.List.of(), java.util.List.of(), java.util.List.of()));
				}
				// Only the presence of "glint" is checked; its value is not read.
				if (o.has("glint")) {
					s.set(net.minecraft.core.component.DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
				}
				if (o.has("dmg")) {
					s.setDamageValue(o.get("dmg").getAsInt());
				}
				out[i] = s;
			}
			i++;
		}
	}

	public static void reset() {
		host = false;
		vignette = 0;
		puppet = false;
		hasTarget = false;
		hudKnown = false;
		smoothCam = null;
		releaseKeys();
	}

	/** Сглаженная позиция камеры хоста, следующей за чужим телом. */
	private static Vec3 smoothCam;
	private static long smoothAt;

	public static Vec3 smoothCamera(Vec3 target) {
		long now = System.nanoTime();
		// The first call, or a jump of more than 3 blocks (squared distance 9), snaps to the
		// target instead of gliding across.
		if (smoothCam == null || smoothCam.distanceToSqr(target) > 9.0) {
			smoothCam = target;
			smoothAt = now;
			return target;
		}
		// dt is capped at 0.1 s, so after a stall k stays at most 1-e^-4 ≈ 0.98.
		float dt = Math.min(0.1F, (now - smoothAt) / 1e9F);
		smoothAt = now;
		//постоянная отставания ~25мс
		float k = 1F - (float) Math.exp(-dt * 40F);
		smoothCam = smoothCam.lerp(target, k);
		return smoothCam;
	}

	public static boolean active() {
		return host;
	}

	public static boolean puppet() {
		return puppet;
	}

	/** Каждый клиентский тик: гасит виньетку и ведёт ввод хоста или марионетки. */
	public static void startTick(Minecraft mc) {
		// The vignette counts down every tick, even without a player.
		if (vignette > 0) vignette--;
		net.minecraft.client.player.LocalPlayer p = mc.player;
		if (p == null) return;
		if (host) hostTick(mc, p);
		if (puppet) puppetTick(mc, p);
	}

	/** Сбрасывает накопленные нажатия клавиши. */
	private static void drain(net.minecraft.client.KeyMapping k) {
		while (k.consumeClick()) {
		}
	}

	private static String lastSent = "";
	//прошлое состояние атаки/использования — чтобы выделить одиночные клики
	private static boolean lastAttack, lastUse;

	private static void hostTick(Minecraft mc, net.minecraft.client.player.LocalPlayer p) {
		Options o = mc.options;
		// With any screen open, free is false and every captured key reads as released.
		boolean free = mc.gui.screen() == null;
		boolean f = free && o.keyUp.isDown();
		boolean b = free && o.keyDown.isDown();
		boolean l = free && o.keyLeft.isDown();
		boolean r = free && o.keyRight.isDown();
		boolean jump = free && o.keyJump.isDown();
		boolean sprint = free && o.keySprint.isDown();
		//шифт — по самой клавише: keyShift ниже отпускается каждый тик
		boolean sneak = free && InputConstants.isKeyDown(mc.getWindow(),
				KeyMappingHelper.getBoundKeyOf(o.keyShift).getValue());
		boolean attack = free && o.keyAttack.isDown();
		boolean use = free && o.keyUse.isDown();
		//свой шифт хоста отпускаем
		o.keyShift.setDown(false);
		//у хоста не должно быть своих действий: ни удара, ни еды, ни пикблока, ни
		//настоящего перебора хотбара. Дренируем, не выставляя физического состояния
		drain(o.keyAttack);
		drain(o.keyUse);
		drain(o.keyPickItem);
		// If several hotbar keys were pressed this tick, the last one in slot order wins.
		int sl = -1;
		for (int i = 0; i < 9; i++) {
			while (o.keyHotbarSlots[i].consumeClick()) sl = i;
		}
		boolean drop = false;
		while (o.keyDrop.consumeClick()) drop = free;
		boolean inv = false;
		while (o.keyInventory.consumeClick()) inv = free;
		float yaw = p.getYRot();
		float pitch = p.getXRot();
		// Edge detection: click is true only on the tick the attack button goes down.
		boolean click = attack && !lastAttack;
		boolean useClick = use && !lastUse;
		lastAttack = attack;
		lastUse = use;
		//шлём только при смене кнопок/взгляда или при одиночном событии
		//(клик, слот, дроп, инвентарь)
		String state = "" + f + b + l + r + jump + sprint + sneak + attack + use
				+ Math.round(yaw * 10F) + ":" + Math.round(pitch * 10F);
		if (state.equals(lastSent) && sl < 0 && !drop && !inv && !click && !useClick) return;
		lastSent = state;
		JsonObject m = ClientNet.message("possess_in");
		m.addProperty("f", f);
		m.addProperty("b", b);
		m.addProperty("l", l);
		m.addProperty("r", r);
		m.addProperty("jump", jump);
		m.addProperty("sprint", sprint);
		m.addProperty("sneak", sneak);
		m.addProperty("attack", attack);
		m.addProperty("use", use);
		m.addProperty("yaw", yaw);
		m.addProperty("pitch", pitch);
		if (click) m.addProperty("click", true);
		if (useClick) m.addProperty("useClick", true);
		if (sl >= 0) m.addProperty("slot", sl);
		if (drop) m.addProperty("drop", true);
		if (inv) m.addProperty("inv", true);
		ClientNet.send(m);
	}

	/** Цель взгляда марионетки; frame() доворачивает к ней. */
	private static float targetYaw, targetPitch;
	private static boolean hasTarget;
	private static boolean smooth = true;

	/** У жертвы свои клики гасятся, а клавиши выставляются по присланным от хоста. */
	private static void puppetTick(Minecraft mc, net.minecraft.client.player.LocalPlayer p) {
		Options o = mc.options;
		// The puppet's own presses are discarded, so the player cannot attack, use, drop, open the
		// inventory, pick blocks or swap hands.
		for (net.minecraft.client.KeyMapping k : new net.minecraft.client.KeyMapping[]{o.keyAttack, o.keyUse,
				o.keyDrop, o.keyInventory, o.keyPickItem, o.keySwapOffhand}) {
			drain(k);
		}
		for (net.minecraft.client.KeyMapping k : o.keyHotbarSlots) drain(k);
		//зажатые клавиши — в порядке names из сообщения "puppet"
		net.minecraft.client.KeyMapping[] map = {o.keyUp, o.keyDown, o.keyLeft, o.keyRight,
				o.keyJump, o.keySprint, o.keyAttack, o.keyUse, o.keyShift};
		// Held keys are forced every tick, overriding whatever the puppet's player physically
		// holds.
		for (int i = 0; i < map.length; i++) map[i].setDown(keys[i]);
		if (clickAttack) {
			// One press is queued on the bound key, for the game's normal click handling to
			// process.
			net.minecraft.client.KeyMapping.click(KeyMappingHelper.getBoundKeyOf(o.keyAttack));
			clickAttack = false;
		}
		if (clickUse) {
			net.minecraft.client.KeyMapping.click(KeyMappingHelper.getBoundKeyOf(o.keyUse));
			clickUse = false;
		}
		if (clickDrop) {
			net.minecraft.client.KeyMapping.click(KeyMappingHelper.getBoundKeyOf(o.keyDrop));
			clickDrop = false;
		}
		// Only hotbar indices 0–8 are applied; the request is then cleared so it runs once.
		if (slot >= 0 && slot <= 8) {
			p.getInventory().setSelectedSlot(slot);
			slot = -1;
		}
	}

	/**
	 * 0 means there is no previous frame to measure dt from.
	 */
	private static long lastFrame;

	private static void releaseKeys() {
		Options o = Minecraft.getInstance().options;
		// Options can be null before the client is fully set up.
		if (o == null) return;
		for (net.minecraft.client.KeyMapping k : new net.minecraft.client.KeyMapping[]{o.keyUp, o.keyDown,
				o.keyLeft, o.keyRight, o.keyJump, o.keySprint, o.keyAttack, o.keyUse, o.keyShift}) {
			k.setDown(false);
		}
		Arrays.fill(keys, false);
	}

	/** Каждый кадр плавно доворачивает взгляд марионетки к цели. */
	public static void frame() {
		if (!puppet || !hasTarget) {
			// Resetting lastFrame makes the first frame after a new target use a nominal 0.05 s
			// step.
			lastFrame = 0;
			return;
		}
		net.minecraft.client.player.LocalPlayer p = Minecraft.getInstance().player;
		if (p == null) return;
		long now = System.nanoTime();
		float dt = lastFrame == 0 ? 0.05F : Math.min(0.1F, (now - lastFrame) / 1e9F);
		lastFrame = now;
		// Example: dt = 0.016 s gives k = 1 - e^-0.48 ≈ 0.38; with smooth off, k = 1 and the view
		// snaps to the target.
		float k = smooth ? 1F - (float) Math.exp(-dt * 30F) : 1F;
		// wrapDegrees turns the shortest way: target 170, current -170 gives 340, which wraps to
		// -20.
		float dy = Mth.wrapDegrees(targetYaw - p.getYRot());
		float dp = targetPitch - p.getXRot();
		p.setYRot(p.getYRot() + dy * k);
		// Pitch is clamped to the valid range -90..90.
		p.setXRot(Mth.clamp(p.getXRot() + dp * k, -90F, 90F));
	}

	//-- HUD тела, присланный сервером: хотбар, оффхенд, здоровье, голод, опыт, броня
	private static ItemStack[] hud = new ItemStack[10];
	private static int hudSel;
	private static float hp = 20F;
	private static float maxHp = 20F;
	private static int food = 20;
	private static int level;
	private static float xp;
	private static int armor;
	private static boolean hudKnown;

	public static void hud(GuiGraphicsExtractor g, net.minecraft.client.DeltaTracker delta) {
		// The vignette is drawn whenever ticks remain; the body HUD is drawn only while the camera
		// is on another player and a "hud" message has arrived.
		if (vignette > 0) vignette(g);
		if (body() != null && hudKnown) hotbar(g);
	}

	/** Тёмно-красная рамка по краям экрана: к центру тает, со временем гаснет. */
	private static void vignette(GuiGraphicsExtractor g) {
		// The first factor fades the vignette out over its last 20 ticks; the second fades it in
		// from 0.3 over about 6 ticks; e.g. with vignetteMax 100 at vignette 10, fade = 0.5 × 1 =
		// 0.5.
		float fade = Mth.clamp(vignette / 20F, 0F, 1F) * Mth.clamp((vignetteMax - vignette) / 6F + 0.3F, 0F, 1F);
		int w = g.guiWidth();
		int h = g.guiHeight();
		int steps = 28;
		// Band thickness scales with the screen size, with a minimum of 2 px; alpha falls off
		// quadratically toward the centre, up to 170, and drawing stops once a band would be
		// nearly invisible.
		int step = Math.max(2, Math.min(w, h) / 70);
		for (int i = 0; i < steps; i++) {
			float k = 1F - (float) i / steps;
			int a = Math.round(170F * fade * k * k);
			if (a < 3) break;
			int c = a << 24 | 0x9a0000;
			int o = i * step;
			// Top and bottom span the full width; the left and right fills start and end one step
			// inside, so the corners are not painted twice.
			g.fill(o, o, w - o, o + step, c);
			g.fill(o, h - o - step, w - o, h - o, c);
			g.fill(o, o + step, o + step, h - o - step, c);
			g.fill(w - o - step, o + step, w - o, h - o - step, c);
		}
	}

	private static final net.minecraft.resources.Identifier HOTBAR =
			net.minecraft.resources.Identifier.withDefaultNamespace("hud/hotbar");
	private static final net.minecraft.resources.Identifier HOTBAR_SEL =
			net.minecraft.resources.Identifier.withDefaultNamespace("hud/hotbar_selection");
	private static final net.minecraft.resources.Identifier OFFHAND =
			net.minecraft.resources.Identifier.withDefaultNamespace("hud/hotbar_offhand_left");
	private static final net.minecraft.resources.Identifier HEART_BG =
			net.minecraft.resources.Identifier.withDefaultNamespace("hud/heart/container");
	private static final net.minecraft.resources.Identifier HEART =
			net.minecraft.resources.Identifier.withDefaultNamespace("hud/heart/full");
	private static final net.minecraft.resources.Identifier HEART_HALF =
			net.minecraft.resources.Identifier.withDefaultNamespace("hud/heart/half");
	private static final net.minecraft.resources.Identifier FOOD_BG =
			net.minecraft.resources.Identifier.withDefaultNamespace("hud/food_empty");
	private static final net.minecraft.resources.Identifier FOOD =
			net.minecraft.resources.Identifier.withDefaultNamespace("hud/food_full");
	private static final net.minecraft.resources.Identifier FOOD_HALF =
			net.minecraft.resources.Identifier.withDefaultNamespace("hud/food_half");
	private static final net.minecraft.resources.Identifier ARMOR =
			net.minecraft.resources.Identifier.withDefaultNamespace("hud/armor_full");
	private static final net.minecraft.resources.Identifier ARMOR_HALF =
			net.minecraft.resources.Identifier.withDefaultNamespace("hud/armor_half");
	private static final net.minecraft.resources.Identifier XP_BG =
			net.minecraft.resources.Identifier.withDefaultNamespace("hud/experience_bar_background");
	private static final net.minecraft.resources.Identifier XP_FILL =
			net.minecraft.resources.Identifier.withDefaultNamespace("hud/experience_bar_progress");

	private static void hotbar(GuiGraphicsExtractor g) {
		Minecraft mc = Minecraft.getInstance();
		int w = g.guiWidth();
		int h = g.guiHeight();
		// The 182 px hotbar is centred and sits 22 px above the bottom.
		int x = w / 2 - 91;
		int y = h - 22;
		g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, HOTBAR, x, y, 182, 22);
		// The selection frame moves 20 px per selected slot.
		g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED,
				HOTBAR_SEL, x - 1 + hudSel * 20, y - 1, 24, 23);
		if (!hud[9].isEmpty()) {
			g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, OFFHAND, x - 29, y - 1, 29, 24);
			g.item(hud[9], x - 26, y + 3);
			g.itemDecorations(mc.font, hud[9], x - 26, y + 3);
		}
		for (int i = 0; i < 9; i++) {
			if (!hud[i].isEmpty()) {
				g.item(hud[i], x + 3 + i * 20, y + 3);
				g.itemDecorations(mc.font, hud[i], x + 3 + i * 20, y + 3);
			}
		}
		//опыт: полоса и уровень над хотбаром, как в обычной игре
		g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, XP_BG, x, y - 7, 182, 5);
		// xp is a 0..1 fraction; e.g. 0.5 gives a fill of 92 px, and only that width of the 182×5
		// sprite is drawn.
		int fill = Math.round(xp * 183F);
		if (fill > 0) {
			g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, XP_FILL, 182, 5, 0, 0, x, y - 7, fill, 5);
		}
		if (level > 0) {
			String s = String.valueOf(level);
			int sx = w / 2 - mc.font.width(s) / 2;
			//контурный рендер уровня опыта (как ванильный): чёрная обводка + ярко-зелёный
			g.text(mc.font, s, sx + 1, y - 14, 0xFF000000, false);
			g.text(mc.font, s, sx - 1, y - 14, 0xFF000000, false);
			g.text(mc.font, s, sx, y - 13, 0xFF000000, false);
			g.text(mc.font, s, sx, y - 15, 0xFF000000, false);
			g.text(mc.font, s, sx, y - 14, 0xFF80FF20, false);
		}
		//сердца и еда — над хотбаром
		int hy = y - 17;
		// One heart per 2 health, at most 10; e.g. hp 7 draws hearts 0–2 full (7 ≥ 2, 4, 6) and
		// heart 3 as a half (7 > 6).
		int hearts = Mth.ceil(maxHp / 2F);
		for (int i = 0; i < Math.min(hearts, 10); i++) {
			int hx = x + i * 8;
			g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, HEART_BG, hx, hy, 9, 9);
			if (hp >= i * 2 + 2) {
				g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, HEART, hx, hy, 9, 9);
			} else if (hp > i * 2) {
				g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, HEART_HALF, hx, hy, 9, 9);
			}
		}
		//броня тела — ряд над сердцами (по половинкам)
		if (armor > 0) {
			for (int i = 0; i < 10; i++) {
				int ax = x + i * 8;
				if (armor >= i * 2 + 2) {
					g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, ARMOR, ax, hy - 10, 9, 9);
				} else if (armor > i * 2) {
					g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, ARMOR_HALF, ax, hy - 10, 9, 9);
				}
			}
		}
		for (int i = 0; i < 10; i++) {
			// Food icons fill from the right edge leftward.
			int fx = x + 182 - 9 - i * 8;
			g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, FOOD_BG, fx, hy, 9, 9);
			if (food >= i * 2 + 2) {
				g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, FOOD, fx, hy, 9, 9);
			} else if (food > i * 2) {
				g.blitSprite(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, FOOD_HALF, fx, hy, 9, 9);
			}
		}
	}

	/** Тело жертвы, на котором стоит камера хоста; null, если хост не вселён. */
	public static net.minecraft.client.player.AbstractClientPlayer body() {
		if (!host) return null;
		Minecraft mc = Minecraft.getInstance();
		net.minecraft.world.entity.Entity cam = mc.getCameraEntity();
		// Returns a body only while the camera entity is a player other than the local one.
		if (cam instanceof net.minecraft.client.player.AbstractClientPlayer p && p != mc.player) return p;
		return null;
	}

	/** Клавиши тела, которые нажал хозяин. */
	private static final boolean[] keys = new boolean[9];
	/**
	 * One-shot presses set by "puppet" messages and cleared by puppetTick once fired.
	 */
	private static boolean clickAttack, clickUse, clickDrop;
	/**
	 * Pending hotbar selection from the host; -1 means none.
	 */
	private static int slot = -1;

	/**
	 * True while this client's body is being driven by a host.
	 */
	private static boolean puppet;
}

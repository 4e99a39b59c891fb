/*
 * SelectionTool keeps static selection state that client hooks fill in and other code reads.
 * register() installs attack and use callbacks that fail on the client while a mode or the sky
 * editor is active. Each tick, startTick drains the queued attack and use clicks and routes them
 * through click() by the current mode. start() stops the sky editor, records the dimension and
 * closes the screen. Changes to sky dots or image placement bump previewVersion, so readers notice
 * a change by comparing the counter.
 */
package norrevo.visualssmp.client.world;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** In-world selection modes: block selection, zone corners, dots and images
 * placed in the sky. While a mode or the sky editor is active, block attack
 * and use are cancelled on the client.
 *
 * <p>The mode ends when the player leaves the world. */
public final class SelectionTool {
	/**
	 * Any value other than NONE makes the block callbacks fail and makes startTick consume clicks.
	 */
	public enum Mode {NONE, BLOCKS, ZONE, SKY_DOTS, SKY_IMAGE}

	private static Mode mode = Mode.NONE;

	/** Manually clicked blocks. */
	public static final Set<BlockPos> MANUAL = new LinkedHashSet<>();

	/**
	 * Only zoneA set means the first corner is picked and the second is awaited; both null means
	 * no zone.
	 */
	public static BlockPos zoneA;
	public static BlockPos zoneB;
	/**
	 * Holds the level's dimension from the last start() that ran with a level loaded, and the
	 * overworld id before that.
	 */
	public static String dimension = "minecraft:overworld";

	public static final List<WorldEntry.SkyPoint> DOTS = new ArrayList<>();
	/**
	 * Set from the camera by a left click in SKY_IMAGE mode; imageSet becomes true then and
	 * nothing in this class clears it.
	 */
	public static float imageYaw;
	public static float imagePitch = -45F;
	public static boolean imageSet;

	public static int dotColor = 0xFFFFFF;
	public static float dotSize = 1.5F;

	/** Size of the placed sky image. */
	public static float imageSize = 12F;

	/** The sky image mode places a comet rather than an image. */
	public static boolean placingComet;
	public static int cometColor = 0xF0604C;
	public static float cometSize = 2F;
	public static float cometTail = 8F;
	public static float cometAngle = 35F;

	/** Bumped on every change to the sky dots or image placement. */
	private static int previewVersion;

	/**
	 * Limits are checked before adding; MAX_ZONE is 262144 blocks of zone volume.
	 */
	public static final int MAX_BLOCKS = 2048;
	public static final int MAX_ZONE = 64 * 64 * 64;
	public static final int MAX_DOTS = 256;

	private SelectionTool() {
	}

	public static void register() {
		// Only client-side levels are affected: FAIL stops the interaction, PASS leaves it to
		// other handlers.
		AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) ->
				level.isClientSide() && (mode != Mode.NONE || SkyEditor.active())
						? InteractionResult.FAIL : InteractionResult.PASS);
		UseBlockCallback.EVENT.register((player, level, hand, hit) ->
				level.isClientSide() && (mode != Mode.NONE || SkyEditor.active())
						? InteractionResult.FAIL : InteractionResult.PASS);
	}

	public static Mode mode() {
		return mode;
	}

	public static boolean active() {
		return mode != Mode.NONE;
	}

	public static int previewVersion() {
		return previewVersion;
	}

	public static void start(Mode next) {
		// Stopping the sky editor first keeps the editor and a selection mode from running
		// together.
		SkyEditor.stop();
		mode = next;
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level != null) {
			dimension = minecraft.level.dimension().identifier().toString();
		}
		// Close the open screen so the clicks reach the world.
		minecraft.setScreenAndShow(null);
	}

	public static void stop() {
		mode = Mode.NONE;
	}

	public static void clearBlocks() {
		MANUAL.clear();
	}

	public static void clearZone() {
		zoneA = null;
		zoneB = null;
	}

	public static void clearDots() {
		DOTS.clear();
		previewVersion++;
	}

	/**
	 * The volume includes both corners, and the long cast makes the products long. For example,
	 * corners (0,0,0) and (3,1,0) give 4*2*1 = 8.
	 */
	public static long zoneVolume() {
		if (zoneA == null || zoneB == null) {
			return 0;
		}
		return (long) (Math.abs(zoneA.getX() - zoneB.getX()) + 1)
				* (Math.abs(zoneA.getY() - zoneB.getY()) + 1)
				* (Math.abs(zoneA.getZ() - zoneB.getZ()) + 1);
	}

	/** Consumes the attack and use clicks while a mode is active and hands them
	 * to the tool. */
	public static void startTick(Minecraft minecraft) {
		if (mode == Mode.NONE) {
			return;
		}
		// Leaving the world ends the mode.
		if (minecraft.player == null || minecraft.level == null) {
			mode = Mode.NONE;
			return;
		}
		// While a screen is open, clicks are not consumed here.
		if (minecraft.gui.screen() != null) {
			// A screen is open: leave the clicks alone.
			return;
		}
		// Every queued click is handled, attacks before uses.
		while (minecraft.options.keyAttack.consumeClick()) {
			click(minecraft, true);
		}
		while (minecraft.options.keyUse.consumeClick()) {
			click(minecraft, false);
		}
	}

	private static void click(Minecraft minecraft, boolean left) {
		switch (mode) {
			case BLOCKS -> {
				BlockPos pos = targetBlock(minecraft);
				if (pos == null) {
					return;
				}
				// A left click adds a block that is absent and removes one that is present; a
				// right click always removes.
				if (left && !MANUAL.contains(pos)) {
					if (MANUAL.size() >= MAX_BLOCKS) {
						hint(minecraft, "§cНе больше " + MAX_BLOCKS + " блоков");
						return;
					}
					MANUAL.add(pos.immutable());
				} else {
					MANUAL.remove(pos);
				}
			}
			case ZONE -> {
				BlockPos pos = targetBlock(minecraft);
				if (pos == null) {
					return;
				}
				// When no corner is set, or both are, the click starts over as corner A.
				if (zoneA == null || zoneB != null) {
					zoneA = pos.immutable();
					zoneB = null;
				} else {
					zoneB = pos.immutable();
					// A corner B that makes the zone too large is dropped while A is kept. For
					// example, corners 0 and 64 on each axis give 65^3 = 274625, which exceeds
					// 262144.
					if (zoneVolume() > MAX_ZONE) {
						hint(minecraft, "§cЗона больше 64×64×64 — выберите поменьше");
						zoneB = null;
					}
				}
			}
			case SKY_DOTS -> {
				// The click uses the camera's direction, not a hit block.
				float yaw = minecraft.player.getYRot();
				float pitch = minecraft.player.getXRot();
				if (left) {
					if (DOTS.size() >= MAX_DOTS) {
						hint(minecraft, "§cНе больше " + MAX_DOTS + " точек");
						return;
					}
					DOTS.add(new WorldEntry.SkyPoint(yaw, pitch, dotColor, dotSize));
				} else {
					removeNearestDot(yaw, pitch);
				}
				// This is bumped even when a right click finds no dot, but not when the cap
				// rejects a dot.
				previewVersion++;
			}
			case SKY_IMAGE -> {
				// A right click does nothing in this mode.
				if (left) {
					imageYaw = minecraft.player.getYRot();
					imagePitch = minecraft.player.getXRot();
					imageSet = true;
					previewVersion++;
				}
			}
			default -> {
			}
		}
	}

	/**
	 * Removes the dot nearest in yaw and pitch, but only if it is closer than 6 degrees. For
	 * example, a dot at yaw 179 and a click at -179 differ by 358, which wraps to -2, so with
	 * equal pitch the dot is 2 degrees away and is removed.
	 */
	private static void removeNearestDot(float yaw, float pitch) {
		int best = -1;
		float bestDist = 6F;
		for (int i = 0; i < DOTS.size(); i++) {
			WorldEntry.SkyPoint p = DOTS.get(i);
			float dy = Math.abs(wrap(p.yaw() - yaw));
			float dp = Math.abs(p.pitch() - pitch);
			float d = (float) Math.sqrt(dy * dy + dp * dp);
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		if (best >= 0) {
			DOTS.remove(best);
		}
	}

	/**
	 * Maps any angle into [-180, 180). Java's % keeps the sign, so -350 gives -350, and adding 360
	 * makes it 10.
	 */
	private static float wrap(float degrees) {
		float d = degrees % 360F;
		if (d >= 180F) {
			d -= 360F;
		}
		if (d < -180F) {
			d += 360F;
		}
		return d;
	}

	private static BlockPos targetBlock(Minecraft minecraft) {
		HitResult hit = minecraft.hitResult;
		// Only a block hit yields a position; a miss or an entity hit returns null, and the click
		// is ignored.
		if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK) {
			return block.getBlockPos();
		}
		return null;
	}

	private static void hint(Minecraft minecraft, String text) {
		if (minecraft.player != null) {
			minecraft.player.sendOverlayMessage(Component.literal(text));
		}
	}

	/**
	 * Returns 0 when the probe gives null or throws.
	 */
	public static float currentStarAngle() {
		Minecraft minecraft = Minecraft.getInstance();
		try {
			Float angle = minecraft.gameRenderer.mainCamera().attributeProbe()
					.getValue(EnvironmentAttributes.STAR_ANGLE, 1f);
			return angle == null ? 0F : angle;
		} catch (RuntimeException e) {
			return 0F;
		}
	}

	/** The instruction at the top of the screen while a mode is active. */
	public static List<String> hudLines() {
		// The list stays empty in NONE mode.
		List<String> lines = new ArrayList<>();
		switch (mode) {
			case BLOCKS -> {
				lines.add("Выбор блоков: ЛКМ — выбрать или снять блок, ПКМ — снять");
				lines.add("Выбрано: " + MANUAL.size() + "   ·   N — вернуться в панель");
			}
			case ZONE -> {
				lines.add("Зона: кликните по двум углам");
				lines.add((zoneA == null ? "угол 1: —" : "угол 1: " + fmt(zoneA))
						+ "   " + (zoneB == null ? "угол 2: —"
						: "угол 2: " + fmt(zoneB) + "  (" + zoneVolume() + " бл.)")
						+ "   ·   N — в панель");
			}
			case SKY_DOTS -> {
				lines.add("Точки в небе: смотрите и жмите ЛКМ, ПКМ — убрать ближайшую");
				lines.add("Точек: " + DOTS.size() + "   ·   N — вернуться в панель");
			}
			case SKY_IMAGE -> {
				lines.add((placingComet ? "Комета" : "Картинка") + " в небе: посмотрите туда, где она будет, и нажмите ЛКМ");
				lines.add((imageSet ? "место выбрано" : "место не выбрано") + "   ·   N — вернуться в панель");
			}
			default -> {
			}
		}
		return lines;
	}

	public static String fmt(BlockPos p) {
		return p.getX() + " " + p.getY() + " " + p.getZ();
	}
}

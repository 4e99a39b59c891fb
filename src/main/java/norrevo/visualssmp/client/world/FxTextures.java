package norrevo.visualssmp.client.world;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

import norrevo.visualssmp.NoMoreVisuals;

/** Procedural textures shared by the effects, registered with the texture
 * manager on first use. */
public final class FxTextures {
	/** Grey grain, redrawn on request. */
	public static final Identifier NOISE = NoMoreVisuals.id("fx/noise");
	/** A soft round sprite. */
	public static final Identifier DOT = NoMoreVisuals.id("fx/dot");
	public static final Identifier WHITE = NoMoreVisuals.id("fx/white");
	/** A white border around a clear middle: the glowing frame of a block. */
	public static final Identifier FRAME = NoMoreVisuals.id("fx/frame");

	private static final int NOISE_SIZE = 64;
	private static final Random RANDOM = new Random();

	private static DynamicTexture noise;
	private static boolean ready;

	/** How many more ticks the noise is redrawn for. */
	private static int noiseWanted;

	private FxTextures() {
	}

	private static void ensure() {
		if (ready) {
			return;
		}
		// The flag is set before anything is built, so a failure part way through is not retried
		// until reset() clears it.
		ready = true;
		TextureManager manager = Minecraft.getInstance().getTextureManager();

		// The noise texture is kept in a field because tick() redraws its pixels in place and
		// uploads them again.
		noise = new DynamicTexture(() -> "nmv noise", NOISE_SIZE, NOISE_SIZE, false);
		fillNoise();
		manager.register(NOISE, noise);

		// White, fading out towards the edge of the circle.
		NativeImage dot = new NativeImage(32, 32, false);
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++) {
				float dx = (x + 0.5F - 16) / 16F;
				float dy = (y + 0.5F - 16) / 16F;
				float d = (float) Math.sqrt(dx * dx + dy * dy);
				// Alpha is (1 - d)^1.6 inside the circle and 0 outside; a pixel halfway out, d =
				// 0.5, gets about 0.33, stored as 84.
				float a = d >= 1F ? 0F : (float) Math.pow(1F - d, 1.6F);
				// Alpha goes in the top byte over white; the mask keeps the rounded value within
				// one byte.
				dot.setPixel(x, y, (Math.round(a * 255) & 0xFF) << 24 | 0x00FFFFFF);
			}
		}
		manager.register(DOT, new DynamicTexture(() -> "nmv dot", dot));

		// Plain opaque white.
		NativeImage white = new NativeImage(4, 4, false);
		white.fillRect(0, 0, 4, 4, 0xFFFFFFFF);
		manager.register(WHITE, new DynamicTexture(() -> "nmv white", white));

		// A white border two pixels wide around a clear middle.
		NativeImage frame = new NativeImage(16, 16, false);
		frame.fillRect(0, 0, 16, 16, 0xFFFFFFFF);
		frame.fillRect(2, 2, 12, 12, 0);
		manager.register(FRAME, new DynamicTexture(() -> "nmv frame", frame));
	}

	public static AbstractTexture get(Identifier id) {
		ensure();
		return Minecraft.getInstance().getTextureManager().getTexture(id);
	}

	/** Asks for the noise to be redrawn and uploaded for the next few ticks. */
	public static void wantNoise() {
		// Each call sets the count back to three rather than adding to it, so repeated calls never
		// queue more than three redraws.
		noiseWanted = 3;
	}

	public static void tick() {
		// Does nothing until ensure() has built the noise, or after reset() until it is built
		// again.
		if (noiseWanted > 0 && noise != null) {
			noiseWanted--;
			fillNoise();
			noise.upload();
		}
	}

	/** Not quite white noise: each row takes its own offset. */
	private static void fillNoise() {
		NativeImage pixels = noise.getPixels();
		if (pixels == null) {
			return;
		}
		for (int y = 0; y < NOISE_SIZE; y++) {
			// One offset from -20 to 19 per row is added to every pixel of that row, which gives
			// the grain faint horizontal bands.
			int band = RANDOM.nextInt(40) - 20;
			for (int x = 0; x < NOISE_SIZE; x++) {
				// The sum ranges from -20 to 274 and is clamped to 0..255, so rows with large
				// offsets clip to black or white more often.
				int v = Math.max(0, Math.min(255, 128 + RANDOM.nextInt(256) - 128 + band));
				pixels.setPixel(x, y, 0xFF000000 | v << 16 | v << 8 | v);
			}
		}
	}

	/** Makes the textures get rebuilt on next use. */
	public static void reset() {
		ready = false;
		// Only the noise field is dropped; the registered textures are replaced when ensure()
		// registers them again under the same ids.
		noise = null;
	}
}

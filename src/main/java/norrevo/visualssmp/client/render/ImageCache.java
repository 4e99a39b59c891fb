package norrevo.visualssmp.client.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import norrevo.visualssmp.NoMoreVisuals;

/** Загрузка картинок для {@link norrevo.visualssmp.client.effect.EffectKind#IMAGE}. */
public final class ImageCache {

    public record Image(Identifier id, int width, int height) {}

    private static final Map<String, Image> LOADED = new HashMap<>();

    private ImageCache() {}

    /** Папка с файлами для {@code file:имя} — no-more-visuals/images в папке игры. */
    public static Path folder() {
        return FabricLoader.getInstance().getGameDir()
                .resolve("no-more-visuals").resolve("images");
    }

    /** Преобразует значение {@code texture} в готовую картинку (или null). */
    public static Image resolve(String texture) {
        if (texture == null || texture.isBlank()) return null;
        // A null result is cached too, so a missing or broken texture is tried only once per key;
        // this cache is never cleared.
        if (LOADED.containsKey(texture)) return LOADED.get(texture);
        // The "file:" prefix is five characters; "file:sky.png" loads "sky.png" from folder().
        Image image = texture.startsWith("file:")
                ? loadFile(texture.substring(5))
                : fromResource(texture);
        LOADED.put(texture, image);
        return image;
    }

    /** Ресурс из ассетов по идентификатору; без пространства имён — minecraft. */
    private static Image fromResource(String texture) {
        Identifier id = Identifier.tryParse(texture);
        // Размер ресурса заранее неизвестен — условно 256×256.
        return id == null ? null : new Image(id, 256, 256);
    }

    /**
     * Cleared on resource reload, unlike LOADED, which is never cleared.
     */
    private static final Map<Identifier, Integer> FRAMES = new HashMap<>();

    /**
     * Сколько кадров на текстуре по вертикали (для анимированных текстур).
     * Если высота в виде N*ширина — N кадров; иначе 1.
     */
    public static int frames(Identifier id) {
        Integer cached = FRAMES.get(id);
        if (cached != null) return cached;
        int frames = 1;
        try {
            GpuTexture gpu = Minecraft.getInstance().getTextureManager()
                    .getTexture(id).getTexture();
            int w = gpu.getWidth(0);
            int h = gpu.getHeight(0);
            // A 16×64 texture gives 4 frames; 16×40 is not a whole multiple, so it stays at 1.
            if (w > 0 && h > w && h % w == 0) frames = h / w;
        } catch (RuntimeException ignored) {
            // текстура недоступна — считаем одним кадром
        }
        // Failures are cached as 1 as well, until clearFrames() runs.
        FRAMES.put(id, frames);
        return frames;
    }

    /** Сброс кэша (чтобы пересчитать после перезагрузки ресурсов). */
    public static void clearFrames() {
        FRAMES.clear();
    }

    /** Обычный файл — читаем в динамическую текстуру. */
    private static Image loadFile(String name) {
        // Разрешаем только вложенные относительные пути.
        String clean = name.replace('\\', '/');
        // Any ".." is rejected, even inside a name like "a..b.png", and an absolute path does not
        // resolve under folder(), so no path can climb out of folder().
        if (clean.contains("..")) return null;
        Path path = folder().resolve(clean);
        if (!path.startsWith(folder())) return null;
        if (!Files.isRegularFile(path)) {
            NoMoreVisuals.LOGGER.warn("Картинки нет: {}", path);
            return null;
        }
        try (InputStream in = Files.newInputStream(path)) {
            NativeImage image = NativeImage.read(in);
            int w = image.getWidth();
            int h = image.getHeight();
            // Identifiers allow only lowercase letters, digits and "/._-"; "My Sky.PNG" becomes
            // "my_sky.png".
            String key = clean.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_");
            Identifier id = NoMoreVisuals.id("dynamic/" + key);
            // Two files that map to the same key register under one identifier, and the later one
            // replaces the earlier texture.
            Minecraft.getInstance().getTextureManager()
                    .register(id, new DynamicTexture(() -> "nmv " + clean, image));
            return new Image(id, w, h);
        } catch (Exception e) {
            NoMoreVisuals.LOGGER.warn("Не загрузить картинку {}: {}", path, e.toString());
            return null;
        }
    }
}

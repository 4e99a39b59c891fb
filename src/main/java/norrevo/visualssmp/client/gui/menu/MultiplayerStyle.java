package norrevo.visualssmp.client.gui.menu;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.config.ModConfig;

/** Оформление экрана сетевой игры: сменяющиеся фоновые картинки с плавным переходом
 *  и въезд содержимого при открытии. Работает только без загруженного мира и при
 *  включённой настройке multiplayerStyle. */
public final class MultiplayerStyle {

    /** Одна фоновая картинка: id текстуры и её настоящие размеры. */
    private record Image(Identifier id, int w, int h) {}

    private MultiplayerStyle() {}

    public static boolean enabled() {
        // The style applies only when the radio menu is active and no world is loaded, so the
        // in-game multiplayer screen keeps its normal look.
        return RadioMenu.active() && ModConfig.multiplayerStyle && Minecraft.getInstance().level == null;
    }

    public static boolean on(net.minecraft.client.gui.screens.Screen screen) {
        return screen instanceof JoinMultiplayerScreen && enabled();
    }

    // SLIDE — сколько секунд держится одна картинка, FADE — длительность перехода
    // к следующей, ENTER — длительность въезда содержимого
    private static final float SLIDE = 8.0f;
    private static final float FADE = 1.5f;
    private static final float ENTER = 0.45f;

    /** Момент открытия экрана; от него отсчитываются все анимации. */
    private static long opened = System.nanoTime();

    /** Вызывается при открытии экрана сетевой игры: сбрасывает отсчёт времени
     *  и список картинок, чтобы перечитать его из ресурсов. */
    public static void opened() {
        opened = System.nanoTime();
        // Clearing the list makes images() scan the resources again on the next frame, so resource
        // pack changes are picked up the next time the screen opens.
        images = null;
    }

    private static float seconds() {
        return (System.nanoTime() - opened) / 1_000_000_000f;
    }

    /** Смещение въезда содержимого: от отрицательного к нулю за первые ENTER секунд. */
    public static float enterOffset(net.minecraft.client.gui.screens.Screen screen) {
        float p = Mth.clamp(seconds() / ENTER, 0f, 1f);
        float eased = 1f - (1f - p) * (1f - p) * (1f - p);   // ease-out cubic: быстрый старт, плавное торможение
        // The maximum offset is 8% of the screen width, capped at 40. For example, width 400 gives
        // -32 at the start, easing to 0 after 0.45 s.
        return (eased - 1f) * Math.min(40f, screen.width * 0.08f);
    }

    private static List<Image> images;

    private static List<Image> images() {
        if (images == null) {
            images = new ArrayList<>();
            ResourceManager resources = Minecraft.getInstance().getResourceManager();
            // сортировка по пути даёт один и тот же порядок картинок при каждой загрузке
            TreeMap<Identifier, Resource> found = new TreeMap<>(
                    Comparator.comparing(Identifier::getPath));
            resources.listResources("textures/gui/multiplayer",
                    id -> id.getPath().endsWith(".png")).forEach((id, resource) -> {
                // берём только картинки этого мода
                if (id.getNamespace().equals("no-more-visuals")) found.put(id, resource);
            });
            for (Map.Entry<Identifier, Resource> entry : found.entrySet()) {
                Identifier id = entry.getKey();
                try (InputStream in = entry.getValue().open()) {
                    // PNG: 8 байт сигнатуры, 8 байт длины и типа IHDR, дальше big-endian ширина и высота
                    byte[] head = in.readNBytes(24);
                    int w = (head[16] & 0xff) << 24 | (head[17] & 0xff) << 16 | (head[18] & 0xff) << 8 | (head[19] & 0xff);
                    int h = (head[20] & 0xff) << 24 | (head[21] & 0xff) << 16 | (head[22] & 0xff) << 8 | (head[23] & 0xff);
                    // Images with a zero width or height are left out, because the scale in draw()
                    // divides by these values.
                    if (w > 0 && h > 0) images.add(new Image(id, w, h));
                } catch (Exception e) {
                    NoMoreVisuals.LOGGER.warn("Фон сетевой игры {}: {}", id, e.toString());
                }
            }
        }
        return images;
    }

    /** Фон экрана: текущая картинка, переход к следующей, затемнение и помехи. */
    public static void background(GuiGraphicsExtractor g, net.minecraft.client.gui.screens.Screen screen, int mouseX, int mouseY) {
        int w = screen.width, h = screen.height;
        float t = seconds();

        List<Image> list = images();
        if (list.isEmpty()) {
            g.fillGradient(0, 0, w, h, 0xFF10161C, 0xFF07090C);   // запасной фон без картинок
        } else {
            // For example, t = 19 s gives slot 2 and inSlot 3. The index wraps with the %
            // operator, so the images repeat in a loop.
            int slot = (int) (t / SLIDE);
            float inSlot = t - slot * SLIDE;                       // сколько прошло в текущем слоте
            draw(g, screen, list.get(slot % list.size()), slot, inSlot, 0xFFFFFFFF);
            // за последние FADE секунд слота поверх проявляется следующая картинка
            if (list.size() > 1 && inSlot > SLIDE - FADE) {
                float k = (inSlot - (SLIDE - FADE)) / FADE;        // 0→1 за окно перехода
                int alpha = Math.round(Mth.clamp(k * k * (3f - 2f * k), 0f, 1f) * 255f);   // smoothstep
                // The next image is passed a negative inSlot, from -1.5 to 0. This lines up its
                // zoom and pan with where they will be when its own slot starts.
                draw(g, screen, list.get((slot + 1) % list.size()), slot + 1, inSlot - SLIDE, alpha << 24 | 0xFFFFFF);
            }
        }

        // затемнение для читаемости текста
        g.fillGradient(0, 0, w, h / 3, 0xA0000000, 0x20000000);            // сверху
        g.fillGradient(0, h * 2 / 3, w, h, 0x20000000, 0xB0000000);        // снизу
        g.fill(0, 0, w, h, 0x30000000);                                      // общее

        if (ModConfig.menuEffects) RadioMenu.interference(g, w, h, t, RadioMenu.mouse(screen, mouseX, mouseY));
    }

    /** Картинка по центру, заполняющая экран без искажений, с медленным приближением
     *  и сдвигом; чётные и нечётные слоты сдвигаются в разные стороны. */
    private static void draw(GuiGraphicsExtractor g, net.minecraft.client.gui.screens.Screen screen,
                             Image image, int slot, float inSlot, int color) {
        int w = screen.width, h = screen.height;
        // The larger of the two scale factors makes the image cover the whole screen, with the
        // excess cropped off. For example, a 1920x1080 image on a 400x300 screen gives max(0.208,
        // 0.278) = 0.278.
        float cover = Math.max((float) w / image.w(), (float) h / image.h());   // обрезка, без искажений
        int dw = Mth.ceil(image.w() * cover), dh = Mth.ceil(image.h() * cover);

        // p runs over SLIDE + FADE = 9.5 s: from the start of the fade-in (inSlot = -1.5) to the
        // end of the slot (inSlot = 8).
        float p = Mth.clamp((inSlot + FADE) / (SLIDE + FADE), 0f, 1f);   // 0→1 пока картинка в кадре
        float zoom = 1f + 0.08f * p;                     // медленное приближение
        // The pan is symmetric around the middle of the cycle, going up to ±1.5% of the width, so
        // neighbouring images move in opposite directions.
        float pan = (slot % 2 == 0 ? 1f : -1f) * (p - 0.5f) * w * 0.03f; // сдвиг в разные стороны

        g.pose().pushMatrix();
        g.pose().translate(w / 2f + pan, h / 2f);
        g.pose().scale(zoom, zoom);
        g.blit(RenderPipelines.GUI_TEXTURED, image.id(), -dw / 2, -dh / 2, 0, 0, dw, dh, image.w(), image.h(), image.w(), image.h(), color);
        g.pose().popMatrix();
    }
}

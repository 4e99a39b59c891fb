package norrevo.visualssmp.client.gui.menu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.config.ModConfig;

/** Закреплённый сервер No More Return в списке серверов. Запись хранится в отдельном
 *  файле в папке конфигурации; имя и адрес всегда задаются здесь. */
public final class PinnedServer {

    public static final String NAME = "No More Return";
    public static final String IP = "203.0.113.10:30807";

    public static final int CYAN = 0xFF4FD8F0;   // фирменный бирюзовый цвет

    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("no-more-visuals-server.dat");

    /** Записи, созданные через create(). Проверка при рисовании — по самой записи. */
    private static final Set<ServerData> PINNED =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /** Значок булавки: 'o' — головка, '#' — игла, '.' — пусто. */
    private static final String[] PIN = {
            ".ooooo.",
            ".ooooo.",
            "..ooo..",
            "..ooo..",
            "ooooooo",
            "...#...",
            "...#...",
            "...#...",
            "...#..."
    };

    private PinnedServer() {
    }

    public static boolean enabled() {
        return ModConfig.pinServer;
    }

    /** Создана ли эта запись через create(). */
    public static boolean is(ServerData data) {
        return data != null && PINNED.contains(data);
    }

    /** Читает сохранённую запись из файла или создаёт новую; имя и адрес всегда свои. */
    public static ServerData create() {
        ServerData data = null;
        try {
            if (Files.isRegularFile(FILE)) {
                CompoundTag tag = NbtIo.read(FILE);
                if (tag != null) data = ServerData.read(tag);
            }
        } catch (Exception e) {
            NoMoreVisuals.LOGGER.warn("Не прочитать {}: {}", FILE, e.toString());
        }
        if (data == null) data = new ServerData(NAME, IP, ServerData.Type.OTHER);

        // Whatever the file contains, the name and address are always replaced with the constants
        // here.
        data.name = NAME;
        data.ip = IP;
        // The record is registered only after its fields are overwritten, so every pinned record
        // has NAME and IP.
        PINNED.add(data);
        return data;
    }

    /** Сохраняет запись в файл — с правильными именем и адресом. */
    public static void store(ServerData data) {
        try {
            // The constants are written into the tag directly, so the file always keeps the
            // correct name and address even if the object was changed in between.
            CompoundTag tag = data.write();
            tag.putString("name", NAME);
            tag.putString("ip", IP);
            NbtIo.write(tag, FILE);
        } catch (Exception e) {
            NoMoreVisuals.LOGGER.warn("Не сохранить {}: {}", FILE, e.toString());
        }
    }

    /** Двойная рамка вокруг строки сервера и значок булавки справа от имени. */
    public static void decorate(GuiGraphicsExtractor g, int x, int y, int w, int h, int nameRight) {
        g.outline(x, y, w, h, CYAN);
        // The inner frame uses the same cyan with alpha 0x60, giving a softer second line.
        g.outline(x + 1, y + 1, w - 2, h - 2, 0x604FD8F0);

        // The 7x9 pin is drawn one pixel per character, 4 pixels to the right of the end of the
        // name and 3 below the top edge of the row.
        int px = nameRight + 4;     // справа от имени
        int py = y + 3;

        for (int row = 0; row < PIN.length; row++) {
            for (int col = 0; col < PIN[row].length(); col++) {
                char c = PIN[row].charAt(col);
                if (c == '.') continue;
                g.fill(px + col, py + row, px + col + 1, py + row + 1, c == 'o' ? CYAN : 0xFFB8C4CC);
            }
        }
    }
}

/*
 * Runs the client side of the mod's JSON protocol, carried as text in NmvPayload. onJoin resets
 * ClientState and arms a handshake, and tick then resends "hello" with the mod version, protocol
 * and preferences until a "welcome" sets ClientState.connected or the attempts run out. handle
 * parses each server message and dispatches on its "t" field to ClientState lists, effects, world
 * state, possession and screens. onDisconnect clears all of that server-driven state. Outgoing
 * messages are built with message and sent with send, which drops them when the channel is
 * unavailable.
 */
package norrevo.visualssmp.client.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import norrevo.visualssmp.NoMoreVisuals;
import norrevo.visualssmp.client.ClientState;
import norrevo.visualssmp.client.config.ModConfig;
import norrevo.visualssmp.client.effect.EffectManager;
import norrevo.visualssmp.client.effect.RainVisuals;
import norrevo.visualssmp.client.gui.PaperScreen;
import norrevo.visualssmp.client.gui.VisualsScreen;
import norrevo.visualssmp.client.possess.Possession;
import norrevo.visualssmp.client.world.SelectionTool;
import norrevo.visualssmp.client.world.SkyEditor;
import norrevo.visualssmp.client.world.SpyglassInfo;
import norrevo.visualssmp.client.world.WorldState;
import norrevo.visualssmp.net.NmvPayload;

/**
 * Клиентская часть протокола: рукопожатие, применение серверных команд
 * к {@link ClientState} и эффектам.
 */
public final class ClientNet {

    /**
     * Hello attempts left; zero or less keeps tick idle.
     */
    private static int helloRetries;
    /**
     * Ticks left before the next hello attempt.
     */
    private static int helloTimer;

    private ClientNet() {
    }

    /** Вызывается при входе на сервер: начинаем рукопожатие. */
    public static void onJoin() {
        ClientState.reset();
        helloRetries = 10;
        // The first hello goes out on the fifth tick, and later ones go out every 40 ticks.
        helloTimer = 5;
    }

    /** Вызывается при выходе с сервера: всё серверное сбрасывается. */
    public static void onDisconnect() {
        Possession.reset();
        ClientState.reset();
        // Zeroing the attempts stops tick from sending hello after leaving the server.
        helloRetries = 0;
        EffectManager.clearEverything();
        WorldState.clear();
        SelectionTool.stop();
        SkyEditor.stop();
        SpyglassInfo.clear();
        RainVisuals.reset();
    }

    /**
     * Тик рукопожатия: пока сервер не ответил welcome,
     * повторяем hello раз в 2 секунды (до 10 попыток).
     */
    public static void tick() {
        // Stops once the attempts are used up or a welcome has arrived.
        if (helloRetries <= 0 || ClientState.connected) {
            return;
        }
        // Example: after onJoin the timer counts 4, 3, 2, 1 and returns each time; on the fifth
        // tick it reaches 0 and sends. All 10 attempts span about 5 + 9×40 = 365 ticks.
        if (--helloTimer > 0) {
            return;
        }
        helloTimer = 40;
        // An attempt is used up even when the channel cannot send at that moment.
        helloRetries--;
        if (ClientPlayNetworking.canSend(NmvPayload.TYPE)) {
            JsonObject hello = message("hello");
            hello.addProperty("version", modVersion());
            hello.addProperty("protocol", NoMoreVisuals.PROTOCOL_VERSION);
            addPrefs(hello);
            send(hello);
        }
    }

    private static void addPrefs(JsonObject o) {
        // The same preferences are shared by hello and prefs, so a new preference added here
        // reaches both.
        o.addProperty("paperGui", ModConfig.paperGui);
    }

    /** Отправляет серверу текущие клиентские предпочтения. */
    public static void sendPrefs() {
        JsonObject o = message("prefs");
        addPrefs(o);
        send(o);
    }

    /** Создаёт сообщение с полем типа. */
    public static JsonObject message(String type) {
        JsonObject o = new JsonObject();
        // handle dispatches on this "t" key.
        o.addProperty("t", type);
        return o;
    }

    /** Отправляет сообщение серверу; ложь, если канал не доступен. */
    public static boolean send(JsonObject message) {
        if (!ClientPlayNetworking.canSend(NmvPayload.TYPE)) {
            return false;
        }
        ClientPlayNetworking.send(new NmvPayload(message.toString()));
        return true;
    }

    /** Обрабатывает сообщение с сервера. */
    public static void handle(String json) {
        JsonObject o;
        try {
            // Both a parse error and valid JSON that is not an object throw RuntimeExceptions
            // here; the message is logged and dropped.
            o = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            NoMoreVisuals.LOGGER.warn("Не разобрать сообщение сервера: {}", json);
            return;
        }
        // A missing type becomes "", which falls to the default branch and is only logged at debug
        // level.
        String type = o.has("t") ? o.get("t").getAsString() : "";
        switch (type) {
            case "welcome" -> {
                ClientState.connected = true;
                // A missing "admin" field counts as false in welcome. In sync, admin changes only
                // when the field is present.
                ClientState.admin = o.has("admin") && o.get("admin").getAsBoolean();
                // Each reader replaces a list only when its key is present, so a partial sync
                // keeps the other lists.
                readPresets(o);
                readPlayers(o);
                readLong(o);
            }
            case "sync" -> {
                if (o.has("admin")) {
                    ClientState.admin = o.get("admin").getAsBoolean();
                }
                readPresets(o);
                readPlayers(o);
                readLong(o);
            }
            case "entity_info" -> SpyglassInfo.onInfo(o);
            case "landmarks" -> SpyglassInfo.setLandmarks(
                    o.has("list") && o.get("list").isJsonArray() ? o.getAsJsonArray("list") : new JsonArray());
            case "world" -> WorldState.set(
                    o.has("entries") && o.get("entries").isJsonArray() ? o.getAsJsonArray("entries") : new JsonArray());
            case "admin" -> {
                ClientState.admin = o.has("value") && o.get("value").getAsBoolean();
                Minecraft minecraft = Minecraft.getInstance();
                // Сняли режим админа — открытое меню закрывается само.
                if (!ClientState.admin && minecraft.gui.screen() instanceof VisualsScreen menu) {
                    menu.onClose();
                }
            }
            case "apply" -> EffectManager.apply(
                    o.get("id").getAsString(),
                    o.getAsJsonArray("effects"),
                    intOr(o, "fadeIn", 20),
                    intOr(o, "duration", 0),
                    intOr(o, "fadeOut", 20));
            case "remove" -> EffectManager.remove(o.get("id").getAsString(),
                    intOr(o, "fadeOut", -1));
            case "clear" -> EffectManager.clearAll(false, intOr(o, "fadeOut", 20));
            // Одержимость: сообщение целиком разбирает Possession
            case "possess" -> Possession.onMessage(o);
            // Лист бумаги в руке: edit — можно ли редактировать
            case "paper_open" -> PaperScreen.openFromHand(
                    o.has("edit") && o.get("edit").getAsBoolean());
            // Режим дождя; без поля — "none"
            case "rain" -> RainVisuals.set(o.has("mode") ? o.get("mode").getAsString() : "none");
            // Сервер открывает меню визуалов; клиент считается админом
            case "open_menu" -> {
                // Admin is set before the screen opens, so the menu is built with admin rights.
                ClientState.admin = true;
                Minecraft.getInstance().setScreenAndShow(new VisualsScreen());
            }
            // Уведомление от сервера: над хотбаром и в меню визуалов
            case "notice" -> {
                Minecraft minecraft = Minecraft.getInstance();
                if (minecraft.player != null && o.has("text")) {
                    minecraft.player.sendOverlayMessage(Component.literal(o.get("text").getAsString()));
                }
                // То же сообщение — в меню визуалов
                VisualsScreen.notice(o.has("text") ? o.get("text").getAsString() : "");
            }
            default -> NoMoreVisuals.LOGGER.debug("Неизвестное сообщение: {}", type);
        }
    }

    private static void readPresets(JsonObject o) {
        if (!o.has("presets")) {
            return;
        }
        // Presets are replaced as a whole, and elements that are not objects are skipped.
        ClientState.PRESETS.clear();
        for (JsonElement e : o.getAsJsonArray("presets")) {
            if (e.isJsonObject()) {
                ClientState.PRESETS.add(e.getAsJsonObject());
            }
        }
    }

    private static void readLong(JsonObject o) {
        // Sky presets and long effects each change only when their field is an array.
        if (o.has("skyPresets") && o.get("skyPresets").isJsonArray()) {
            ClientState.SKY_PRESETS.clear();
            for (JsonElement e : o.getAsJsonArray("skyPresets")) {
                ClientState.SKY_PRESETS.add(e.getAsString());
            }
        }
        if (o.has("long") && o.get("long").isJsonArray()) {
            ClientState.LONG_EFFECTS.clear();
            for (JsonElement e : o.getAsJsonArray("long")) {
                if (e.isJsonObject()) {
                    ClientState.LONG_EFFECTS.add(e.getAsJsonObject());
                }
            }
        }
    }

    private static void readPlayers(JsonObject o) {
        // Player name lists are replaced only when their key is present; each element is read as a
        // string.
        if (o.has("modded")) {
            ClientState.MODDED_PLAYERS.clear();
            for (JsonElement e : o.getAsJsonArray("modded")) {
                ClientState.MODDED_PLAYERS.add(e.getAsString());
            }
        }
        if (o.has("online")) {
            ClientState.ONLINE_PLAYERS.clear();
            for (JsonElement e : o.getAsJsonArray("online")) {
                ClientState.ONLINE_PLAYERS.add(e.getAsString());
            }
        }
    }

    private static int intOr(JsonObject o, String key, int fallback) {
        try {
            // A value that cannot be read as an int, such as "x", throws and yields the fallback;
            // a missing key does too.
            return o.has(key) ? o.get(key).getAsInt() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Упаковка списка имён для отправки. */
    public static JsonArray names(Iterable<String> names) {
        JsonArray array = new JsonArray();
        for (String n : names) {
            array.add(n);
        }
        return array;
    }

    private static String modVersion() {
        // Reads the version from the mod's metadata, or returns "?" when that mod container is not
        // found.
        return FabricLoader.getInstance().getModContainer("no-more-visuals")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("?");
    }
}

package norrevo.visualssmp.client;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Состояние сессии на клиенте: что прислал сервер, что показывать в меню. */
public final class ClientState {

    private ClientState() {
    }

    /** На сервере есть плагин и сессия активна. */
    public static boolean connected;
    public static boolean admin;

    /**
     * Lists are filled and read elsewhere; they stay the same instances for the whole session.
     */
    public static final List<JsonObject> PRESETS = new ArrayList<>();
    public static final List<String> MODDED_PLAYERS = new ArrayList<>();
    public static final List<String> ONLINE_PLAYERS = new ArrayList<>();

    /** Серверные длинные эффекты. */
    public static final List<JsonObject> LONG_EFFECTS = new ArrayList<>();
    /** Серверные пресеты неба. */
    public static final List<String> SKY_PRESETS = new ArrayList<>();

    /**
     * Returns every field to its starting value so nothing from the previous server carries over;
     * the lists are cleared in place because they are final and shared.
     */
    public static void reset() {
        connected = false;
        admin = false;
        PRESETS.clear();
        MODDED_PLAYERS.clear();
        ONLINE_PLAYERS.clear();
        LONG_EFFECTS.clear();
        SKY_PRESETS.clear();
    }
}

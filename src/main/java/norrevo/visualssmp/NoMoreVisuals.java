/*
 * Shared start-up code for client and server. It registers one payload type with its codec for
 * both clientbound and serverbound play, so a single message class carries JSON data in both
 * directions. It also builds identifiers under the mod's namespace.
 */
package norrevo.visualssmp;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import norrevo.visualssmp.net.NmvPayload;

public class NoMoreVisuals implements ModInitializer {

    public static final String MOD_ID = "no-more-visuals";

    /** Версия сетевого протокола. */
    public static final String PROTOCOL_VERSION = "2";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        PayloadTypeRegistry.clientboundPlay().register(NmvPayload.TYPE, NmvPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(NmvPayload.TYPE, NmvPayload.CODEC);
    }

    /**
     * Identifiers made here share MOD_ID as their namespace, as the client's HUD layers, reload
     * listener and key category do.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}

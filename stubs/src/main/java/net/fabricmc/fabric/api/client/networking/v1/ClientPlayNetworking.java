// Stand-in for Fabric API: client-side sending and receiving of custom payloads.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    // Payload types the server side accepts; the host fills it on join.
    public static final Set<Identifier> OPEN = new HashSet<>();
    public static Consumer<CustomPacketPayload> sender = payload -> { };
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        // A second handler for the same id replaces the first here, while Fabric API keeps the
        // first and returns false.
        RECEIVERS.put(type.id(), handler);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> PlayPayloadHandler<T> receiver(Identifier id) {
        return (PlayPayloadHandler<T>) RECEIVERS.get(id);
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return OPEN.contains(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        sender.accept(payload);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }
}

/*
 * Carries one JSON string as a custom network payload, identified by the mod's "main" id and sent
 * as a length-limited UTF-8 string.
 */
package norrevo.visualssmp.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import norrevo.visualssmp.NoMoreVisuals;

public record NmvPayload(String json) implements CustomPacketPayload {

	public static final Type<NmvPayload> TYPE = new Type<>(NoMoreVisuals.id("main"));

	/**
	 * Reads and writes only the json string; strings beyond 1048576 characters fail to encode or
	 * decode.
	 */
	public static final StreamCodec<ByteBuf, NmvPayload> CODEC = ByteBufCodecs.stringUtf8(1048576)
		.map(NmvPayload::new, NmvPayload::json);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

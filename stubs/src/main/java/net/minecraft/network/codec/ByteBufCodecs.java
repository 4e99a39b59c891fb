// Stand-in for Minecraft: basic codecs on Netty buffers.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {
    private ByteBufCodecs() {
    }

    // A VarInt byte length, then the UTF-8 bytes; at most max chars (max * 3 bytes).
    public static StreamCodec<ByteBuf, String> stringUtf8(int max) {
        // Bad input throws IllegalStateException here, where Minecraft's string codec throws
        // Netty's DecoderException or EncoderException.
        return new StreamCodec<>() {
            @Override
            public String decode(ByteBuf buf) {
                int len = 0;
                for (int shift = 0; ; shift += 7) {
                    byte b = buf.readByte();
                    len |= (b & 0x7F) << shift;
                    if ((b & 0x80) == 0) break;
                    if (shift >= 28) throw new IllegalStateException("VarInt too big");
                }
                if (len < 0 || len > max * 3 || len > buf.readableBytes()) {
                    throw new IllegalStateException("Bad string length: " + len);
                }
                String s = buf.readCharSequence(len, StandardCharsets.UTF_8).toString();
                if (s.length() > max) throw new IllegalStateException("String too long: " + s.length());
                return s;
            }

            @Override
            public void encode(ByteBuf buf, String value) {
                if (value.length() > max) throw new IllegalStateException("String too long: " + value.length());
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                int v = bytes.length;
                while ((v & ~0x7F) != 0) {
                    buf.writeByte(v & 0x7F | 0x80);
                    v >>>= 7;
                }
                buf.writeByte(v);
                buf.writeBytes(bytes);
            }
        };
    }
}

// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): a growing byte buffer.
package net.minecraft;

import java.util.Arrays;

public class class_2540 {
    private byte[] bytes;
    private int written;
    private int read;

    public class_2540() {
        this(new byte[0]);
    }

    /**
     * Takes a byte array and copies it, where Minecraft's class wraps a Netty ByteBuf.
     */
    public class_2540(byte[] content) {
        bytes = content.clone();
        written = content.length;
    }

    public class_2540 method_52983(byte[] data) {
        if (written + data.length > bytes.length) bytes = Arrays.copyOf(bytes, Math.max(16, (written + data.length) * 2));
        System.arraycopy(data, 0, bytes, written, data.length);
        written += data.length;
        return this;
    }

    public class_2540 method_52979(byte[] into) {
        if (into.length > readableBytes()) throw new IndexOutOfBoundsException("faltan bytes");
        System.arraycopy(bytes, read, into, 0, into.length);
        read += into.length;
        return this;
    }

    public int readableBytes() {
        return written - read;
    }

    /** What was written and not read yet. */
    public byte[] toBytes() {
        return Arrays.copyOfRange(bytes, read, written);
    }
}

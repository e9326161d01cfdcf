package com.talvoria.tradecompanion.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Mensaje del canal. El tipo y el dato viajan como dos {@code writeUTF}, uno atras del otro.
 */
public record TcPayload(byte[] bytes) implements class_8710 {

    /**
     * One channel id, tradecompanion:v1, for both directions.
     */
    public static final class_8710.class_9154<TcPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("tradecompanion", "v1"));
    /**
     * The decoder takes every readable byte left, so the body carries no length of its own.
     */
    public static final class_9139<class_2540, TcPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> buf.method_52983(payload.bytes()),
            buf -> {
                byte[] raw = new byte[buf.readableBytes()];
                buf.method_52979(raw);
                return new TcPayload(raw);
            });

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    /**
     * Each writeUTF adds a 2-byte length: "hello" and "1" give 2+5+2+1 = 10 bytes. Null data
     * travels as "".
     */
    public static TcPayload of(String type, String data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(type);
            out.writeUTF(data == null ? "" : data);
            return new TcPayload(bytes.toByteArray());
        } catch (IOException e) {
            return new TcPayload(new byte[0]);   // p. ej. un texto demasiado largo para writeUTF
        }
    }

    /** Lee el mensaje; un paquete corrupto o con tipo vacio da {@code null}. */
    public Message read() {
        // Any bytes after the second string are ignored. An empty body, as produced by the catch
        // in of(), reads as null.
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            String type = in.readUTF();
            String data = in.readUTF();
            // An empty type is rejected the same way as a corrupt packet.
            return type.isEmpty() ? null : new Message(type, data);
        } catch (IOException | RuntimeException e) {   // bytes de menos o UTF corrupto
            return null;
        }
    }

    public record Message(String type, String data) {}
}

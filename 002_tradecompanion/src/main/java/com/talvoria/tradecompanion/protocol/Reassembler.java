package com.talvoria.tradecompanion.protocol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Junta los sobres partidos de vuelta en el mensaje entero.
 *
 * <p>Agrupa por (sender, messageId). Los mensajes a medio armar que no reciben partes
 * durante un rato se descartan.</p>
 */
public final class Reassembler {

    /**
     * Tiempo sin partes nuevas tras el cual se descarta un mensaje a medio armar.
     */
    private static final long TIMEOUT_MS = 20_000L;

    /**
     * Tope de mensajes a medio armar a la vez.
     */
    private static final int MAX_PENDING = 16;

    private static final class Partial {
        final String type;
        final int total;
        final String[] parts;
        long touched;

        Partial(String type, int total, long now) {
            this.type = type;
            this.total = total;
            this.parts = new String[total];
            this.touched = now;
        }
    }

    private final Map<String, Partial> pending = new HashMap<>();

    /**
     * Un mensaje entero ya armado.
     *
     * @param type tipo de mensaje.
     * @param data contenido ya unido.
     */
    public record Message(String sender, String type, String data) {}

    /**
     * Recibe una parte y devuelve el mensaje entero cuando llegaron todas.
     *
     * @param envelope la parte como llego del cable, ya decodificada.
     * @param now el reloj en milisegundos, para descartar mensajes viejos.
     * @return el mensaje armado, o {@code null} si aun falta alguna parte o la parte no encaja.
     */
    public Message accept(Envelope envelope, long now) {
        // Single-part messages skip the pending map, so they never count against MAX_PENDING or
        // the timeout.
        if (envelope.total() == 1) {
            return new Message(envelope.sender(), envelope.type(), envelope.data());
        }

        // Expiring first frees the slots held by stale messages before the limit below is checked.
        expire(now);

        String key = envelope.sender() + "/" + envelope.messageId();
        Partial partial = pending.get(key);

        if (partial == null) {
            // At the limit a new message is refused, and any of its parts arriving now are lost.
            if (pending.size() >= MAX_PENDING) {
                return null;
            }

            partial = new Partial(envelope.type(), envelope.total(), now);
            pending.put(key, partial);
        }

        // una parte que no coincide en total o tipo invalida el mensaje entero
        if (partial.total != envelope.total() || !partial.type.equals(envelope.type())) {
            pending.remove(key);
            return null;
        }

        // The total check above keeps the array as long as envelope.total, and decode keeps part
        // in 1..total, so the index fits. A repeated part overwrites the earlier one.
        partial.parts[envelope.part() - 1] = envelope.data();
        // The timeout counts from the last part received, not the first.
        partial.touched = now;

        for (String part : partial.parts) {
            if (part == null) {
                return null;
            }
        }

        pending.remove(key);
        return new Message(envelope.sender(), partial.type, String.join("", partial.parts));
    }

    private void expire(long now) {
        Iterator<Map.Entry<String, Partial>> iterator = pending.entrySet().iterator();
        while (iterator.hasNext()) {
            if (now - iterator.next().getValue().touched > TIMEOUT_MS) {
                iterator.remove();
            }
        }
    }

    /**
     * Descarta todos los mensajes a medio armar.
     */
    public void clear() {
        pending.clear();
    }

    public int pendingCount() {
        return pending.size();
    }
}

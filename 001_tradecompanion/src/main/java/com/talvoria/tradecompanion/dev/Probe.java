package com.talvoria.tradecompanion.dev;

import com.talvoria.tradecompanion.TradeCompanionClient;
import com.talvoria.tradecompanion.protocol.Envelope;
import com.talvoria.tradecompanion.trade.TradeManager;

import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * Diagnóstico: un sobre de prueba susurrado a uno mismo.
 * Si vuelve idéntico, el canal transporta el protocolo sin cambios.
 */
public final class Probe {

    private Probe() {}

    /** Texto de prueba con los caracteres que tiene que aguantar el canal. */
    private static final String SAMPLE =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_:/()!?,+";

    /**
     * This is non-null only while a probe is outstanding. When it is null, check ignores every
     * line.
     */
    private static @Nullable String awaiting;
    private static long sentAt;

    public static void send() {
        var client = class_310.method_1551();
        // The probe needs a player and a live connection. Without them, nothing is sent and no
        // wait begins.
        if (client == null || client.field_1724 == null || client.method_1562() == null) return;

        String me = client.field_1724.method_7334().getName();
        awaiting = SAMPLE;
        sentAt = System.currentTimeMillis();
        // The probe is a single-part envelope (part 1 of 1) with id "prb", sent to yourself.
        String line = new Envelope(me, "prb", 1, 1, "PB", SAMPLE).encode();

        TradeManager.tell("Sonda enviada (" + line.length() + " caracteres). "
                + "Si no vuelve en unos segundos, tu servidor no te deja susurrarte a vos mismo.");
        // whisperCommand has no leading slash. With the default, this sends "msg <own name>
        // <line>".
        client.method_1562().method_45730(
                TradeCompanionClient.config().whisperCommand + " " + me + " " + line);
    }

    /** Atiende la línea de retorno. Devuelve true si era la sonda. */
    public static boolean check(String line) {
        if (awaiting == null) return false;
        // Lines without "TC1" are skipped without decoding.
        if (!line.contains(Envelope.MAGIC)) return false;
        var envelope = Envelope.decode(line);
        // An unreadable TC1 line that arrives while waiting is taken as the mangled reply.
        if (envelope == null) {
            TradeManager.tell("\u00a7cLa sonda volvio pero el sobre no se pudo leer. El servidor le cambio algo al formato.");
            awaiting = null;
            return true;
        }
        // Another readable envelope, such as a trade partner's, is left for TradeManager.
        if (!"PB".equals(envelope.type())) return false;

        // The time covers the full round trip through the server.
        long ms = System.currentTimeMillis() - sentAt;
        String expected = awaiting;
        // Cleared before reporting, so a duplicate return is not matched again.
        awaiting = null;

        String got = envelope.data();
        if (got.equals(expected)) {
            TradeManager.tell("Sonda OK en " + ms + " ms. El canal aguanta el protocolo entero.");
        } else {
            TradeManager.tell("La sonda volvio CAMBIADA. El mod puede fallar en este servidor.");
            TradeManager.tell("  mandado: " + expected.length() + " caracteres");
            TradeManager.tell("  vuelto:  " + got.length() + " caracteres");
            TradeManager.tell("  primero distinto en la posicion " + firstDifference(expected, got));
            // A shorter reply means the line was truncated. A reply of equal or greater length
            // means characters were altered.
            if (got.length() < expected.length()) {
                TradeManager.tell("Se corto. Bajá 'maxLineLength' en la config hasta que vuelva igual.");
            } else {
                TradeManager.tell("Hay caracteres que el servidor no deja pasar.");
            }
        }
        return true;
    }

    /**
     * If one string is a prefix of the other, this returns the shorter length. For example, "abc"
     * against "abX" gives 2, and "abc" against "ab" also gives 2.
     */
    private static int firstDifference(String a, String b) {
        int limit = Math.min(a.length(), b.length());
        for (int i = 0; i < limit; i++) {
            if (a.charAt(i) != b.charAt(i)) return i;
        }
        return limit;
    }
}

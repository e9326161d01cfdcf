package com.talvoria.tradecompanion.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Un sobre del protocolo de intercambios.
 *
 * <h2>Formato de la linea</h2>
 * <pre>TC1.&lt;sender&gt;.&lt;msgId&gt;.&lt;parte&gt;.&lt;total&gt;.&lt;tipo&gt;.&lt;datos&gt;</pre>
 *
 * <ul>
 *   <li><b>TC1</b>: marca del protocolo.</li>
 *   <li><b>sender</b>: ID corto del emisor.</li>
 *   <li><b>msgId</b>: agrupa las partes de un mismo mensaje.</li>
 *   <li><b>parte</b>/<b>total</b>: posicion de esta parte, con el total en 1..12.</li>
 *   <li><b>tipo</b>: de que trata el mensaje (ver {@link Packets}).</li>
 *   <li><b>datos</b>: el contenido, lo ultimo de la linea; puede llevar puntos.</li>
 * </ul>
 */
public record Envelope(
        String sender,      // ID corto del emisor
        String messageId,   // agrupa las partes de un mensaje
        int part,           // 1..total
        int total,          // total de partes
        String type,        // de que trata, tipos
        String data         // contenido, ultimo de la linea
) {

    /**
     * Marca del protocolo.
     */
    public static final String MAGIC = "TC1";

    /**
     * Separador entre los campos de la linea.
     */
    private static final char SEP = '.';

    /**
     * Largo maximo de una linea codificada.
     */
    public static final int MAX_LINE = 200;

    /**
     * Tope de partes por mensaje: el receptor lo lee del cable, y sin tope un paquete
     * roto podria pedir memoria de mas.
     */
    public static final int MAX_PARTS = 12;

    /**
     * Arma la linea completa del sobre.
     */
    public String encode() {
        // Fields are joined as given. Sender, messageId and type must hold no dot, or decode
        // splits the line in the wrong places; only data may contain dots.
        return MAGIC + SEP + sender + SEP + messageId + SEP + part + SEP + total + SEP + type + SEP + data;
    }

    /**
     * Lee un sobre desde la primera marca del protocolo en la linea, o {@code null} si no es valido.
     */
    public static Envelope decode(String line) {
        if (line == null) {
            return null;
        }
        // Anything before the first "TC1." is ignored, so the marker may come after other text on
        // the line.
        int start = line.indexOf(MAGIC + SEP);

        if (start < 0) {
            return null;
        }

        line = line.substring(start);

        // seis cortes por ".", y el resto de la linea son los datos (pueden llevar puntos)
        String[] fields = new String[7];
        int from = 0;

        for (int i = 0; i < 6; i++) {
            int dot = line.indexOf(SEP, from);
            if (dot < 0) {
                return null;
            }

            fields[i] = line.substring(from, dot);
            from = dot + 1;
        }

        // Whatever follows the sixth dot is data, dots and spaces included: a split may fall beside
        // a space, and the reassembled message needs it.
        fields[6] = line.substring(from);

        try {
            int part = Integer.parseInt(fields[3]);
            int total = Integer.parseInt(fields[4]);

            // Rejects part 0, a part past total and totals over 12, so Reassembler can index
            // parts[part - 1] without checking.
            if (part < 1 || total < 1 || part > total || total > MAX_PARTS) {
                return null;
            }

            if (fields[1].isEmpty() || fields[2].isEmpty()) {
                return null;
            }

            return new Envelope(fields[1], fields[2], part, total, fields[5], fields[6]);
        }
        catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Parte los datos en sobres que respetan {@link #MAX_LINE}. Devuelve una lista vacia si
     * no cabe o harian falta mas de {@link #MAX_PARTS} partes.
     */
    public static List<Envelope> split(String sender, String messageId, String type, String data) {
        return split(sender, messageId, type, data, MAX_LINE);
    }

    /**
     * Igual, con otro largo maximo de linea (el {@code maxLineLength} de la config de la mod).
     */
    public static List<Envelope> split(String sender, String messageId, String type, String data, int maxLine) {
        // lo fijo de la linea: marca, campos, seis separadores y lugar para parte/total
        int overhead = MAGIC.length() + sender.length() + messageId.length() + type.length() + 6 + 8;
        int room = maxLine - overhead;

        // Fixed fields that leave fewer than 16 data characters per line produce no envelopes at
        // all.
        if (room < 16) {
            return List.of();
        }

        // Ceiling division with at least one part. A 3-char marker, 4-char sender and messageId,
        // and 2-char type give an overhead of 27 and room of 173. So 400 chars give 3 parts, and
        // empty data gives one empty part.
        int total = Math.max(1, (data.length() + room - 1) / room);

        if (total > MAX_PARTS) {
            return List.of();
        }

        List<Envelope> parts = new ArrayList<>(total);

        for (int i = 0; i < total; i++) {
            int from = i * room;
            int to = Math.min(data.length(), from + room);
            parts.add(new Envelope(sender, messageId, i + 1, total, type, data.substring(from, to)));
        }

        return parts;
    }

    /**
     * Saca los codigos de color y deja solo letras, numeros y unos pocos signos; las vocales
     * acentuadas y la enie pasan a su letra simple.
     */
    public static String safe(String raw) {
        // Drops each section sign together with the character after it, which is the form
        // Minecraft color codes take.
        String s = raw.replaceAll("§.", "");
        StringBuilder out = new StringBuilder(s.length());

        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);

            // The dot is not kept, so the output can go into dot-separated fields without breaking
            // decode.
            boolean keep =
                    (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == ' ' || ch == '-' || ch == '_' ||
                    ch == ':' || ch == '/' || ch == '(' || ch == ')' || ch == '!' || ch == '?' || ch == ',' || ch == '+';

            if (keep) {
                out.append(ch);
                continue;
            }

            // en lugar de tirar el acento, queda la letra sin acento
            switch (ch) {
                case 'á', 'à', 'ä' -> out.append('a');
                case 'é', 'è', 'ë' -> out.append('e');
                case 'í', 'ì', 'ï' -> out.append('i');
                case 'ó', 'ò', 'ö' -> out.append('o');
                case 'ú', 'ù', 'ü' -> out.append('u');
                case 'ñ' -> out.append('n');
                case 'Á', 'À' -> out.append('A');
                case 'É', 'È' -> out.append('E');
                case 'Í', 'Ì' -> out.append('I');
                case 'Ó', 'Ò' -> out.append('O');
                case 'Ú', 'Ù' -> out.append('U');
                case 'Ñ' -> out.append('N');
                default -> {
                }
            }
        }

        return out.toString().trim();
    }
}

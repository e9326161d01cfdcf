package com.talvoria.tradecompanion.protocol;

/**
 * Los tipos de mensaje que viajan en el campo {@code tipo} de un {@link Envelope}.
 */
public final class Packets {

    /**
     * Primer contacto de sesion.
     */
    public static final String HELLO = "HI";

    /**
     * Respuesta al primer contacto.
     */
    public static final String WELCOME = "OK";

    /**
     * Contenido de la oferta.
     */
    public static final String OFFER = "OF";

    /**
     * Mensaje de chat.
     */
    public static final String CHAT = "CH";

    /**
     * Mi confirmacion.
     */
    public static final String ACCEPT = "AC";

    /**
     * Retira la confirmacion.
     */
    public static final String UNACCEPT = "UN";

    /**
     * Cierra el comercio.
     */
    public static final String CLOSE = "BY";

    /**
     * Holder for constants only. Every code is two letters with no dot, so the type field never
     * shifts the positions decode reads.
     */
    private Packets() {
    }
}

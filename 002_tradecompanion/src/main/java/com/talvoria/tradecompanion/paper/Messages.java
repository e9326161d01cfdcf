package com.talvoria.tradecompanion.paper;

import org.bukkit.configuration.file.FileConfiguration;

/** Textos del plugin para el chat, leidos de {@code mensajes} en config.yml. */
public final class Messages {

    private static FileConfiguration config;

    private Messages() {}

    /** Se llama al prender, despues de guardar la config por defecto. */
    public static void load(FileConfiguration from) {
        config = from;
    }

    /** The text under mensajes.<key> with the args filled in; a missing key gives the key. */
    public static String get(String key, Object... args) {
        String text = config == null ? null : config.getString("mensajes." + key);
        return text == null ? key : String.format(text, args);
    }
}

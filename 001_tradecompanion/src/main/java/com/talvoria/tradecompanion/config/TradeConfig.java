package com.talvoria.tradecompanion.config;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;

/**
 * The name sets the file the Gson serializer writes, tradecompanion.json in the config directory.
 */
@Config(name = "tradecompanion")
public class TradeConfig implements ConfigData {

    /** Comando para susurrar, sin la barra. */
    public String whisperCommand = "msg";

    /**
     * Longitud máxima de una línea de chat.
     */
    @ConfigEntry.BoundedDiscrete(min = 80, max = 250)
    public int maxLineLength = 200;

    /** Ocultar las líneas del protocolo en el chat. */
    public boolean hideProtocol = true;

    /** Quién puede abrir una sesión de trade contra vos. */
    public Who acceptFrom = Who.ANYONE;

    /**
     * NOBODY rejects every incoming session; ANYONE accepts them all.
     */
    public enum Who {
        ANYONE, NOBODY
    }
}

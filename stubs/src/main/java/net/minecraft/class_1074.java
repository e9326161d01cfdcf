// Stand-in for Minecraft's I18n (intermediary class_1074): texts of the loaded language files.
package net.minecraft;

import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public final class class_1074 {
    private static final Map<String, String> TEXTS = new HashMap<>();

    private class_1074() {}

    /** The client fills this from the assets/<mod>/lang/en_us.json files. */
    public static void load(Map<String, String> texts) {
        TEXTS.putAll(texts);
    }

    public static String method_4662(String key, Object... args) {
        String text = TEXTS.getOrDefault(key, key);
        try {
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + text;
        }
    }
}

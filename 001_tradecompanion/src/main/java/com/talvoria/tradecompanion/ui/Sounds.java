package com.talvoria.tradecompanion.ui;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_6880;

/**
 * Canned client-side UI sound effects for the trade interactions, played
 * locally through the sound manager.
 */
public final class Sounds {
    private Sounds() {
    }

    public static void offerChanged() {
        play(class_3417.field_15015.comp_349(), 0.6f, 1.4f);
    }

    public static void accepted() {
        play(class_3417.field_14622.comp_349(), 0.7f, 1.6f);
    }

    public static void completed() {
        // This constant goes through the holder overload below, which unwraps it as the calls
        // above do.
        play(class_3417.field_14709, 0.8f, 1.0f);
    }

    public static void warning() {
        play(class_3417.field_14624.comp_349(), 0.9f, 0.6f);
    }

    private static void play(class_6880<class_3414> sound, float volume, float pitch) {
        play(sound.comp_349(), volume, pitch);
    }

    private static void play(class_3414 sound, float volume, float pitch) {
        class_310 mc = class_310.method_1551();
        // Before the client or its sound manager exists, the sound is silently dropped.
        if (mc == null || mc.method_1483() == null) {
            return;
        }
        // The factory takes pitch before volume, the reverse of this method's order; offerChanged
        // plays at pitch 1.4, volume 0.6.
        mc.method_1483().method_4873(class_1109.method_4757(sound, pitch, volume));
    }
}

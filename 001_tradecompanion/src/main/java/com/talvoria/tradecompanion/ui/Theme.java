package com.talvoria.tradecompanion.ui;

import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * The companion's visual language — one dark palette and a handful of
 * flat, pixel-true primitives. Chrome is flat fills and crisp 1px borders,
 * with gold for accents.
 */
public final class Theme {
    // ── Surfaces ──
    public static final int BG = 0xF41A1D21;
    public static final int BG_SOFT = 0xFF22262B;
    public static final int SLOT = 0xFF2C3238;
    public static final int BORDER = 0xFF383F46;
    public static final int BORDER_SOFT = 0xFF272C32;

    // ── Accent ──
    public static final int ACCENT = 0xFFE0A63C;
    public static final int ACCENT_DARK = 0xFF8A6212;

    // ── Text ──
    public static final int TEXT = 0xFFEDEFF2;
    public static final int TEXT_2 = 0xFF98A1AA;
    public static final int TEXT_3 = 0xFF616A72;

    // ── Semantic ──
    public static final int ON_FILL = 0xFF16191C;
    public static final int UP = 0xFF5FBF84;
    public static final int UP_DARK = 0xFF2C6B4A;
    public static final int DOWN = 0xFFDC6B5E;

    private Theme() {
    }

    /** Breathing amber on a three-second cycle. */
    public static int pulse() {
        // t runs 0..1 over each 3000 ms, and phase = (sin 2πt + 1) / 2 sweeps 0..1, blending each
        // channel from ACCENT_DARK (phase 0) to ACCENT (phase 1). At t = 0 phase is 0.5, so red is
        // 0x8A + 0x56 * 0.5 = 181.
        double t = (System.currentTimeMillis() % 3000L) / 3000.0;
        float phase = (float) ((Math.sin(t * Math.PI * 2.0) + 1.0) / 2.0);
        int r = (int) (0x8A + (0xE0 - 0x8A) * phase);
        int g = (int) (0x62 + (0xA6 - 0x62) * phase);
        int b = (int) (0x12 + (0x3C - 0x12) * phase);
        // Alpha is forced opaque; each channel stays within 0..0xFF, so the shifted bytes never
        // overlap.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** A bordered surface — border ring and fill. */
    public static void panel(class_332 graphics, int x, int y, int w, int h) {
        // The fill must come second: it overwrites all of the border rectangle except a 1px ring.
        graphics.method_25294(x, y, x + w, y + h, BORDER);
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, BG);
    }

    /** An inset bordered area with soft fill. */
    public static void well(class_332 graphics, int x, int y, int w, int h) {
        graphics.method_25294(x, y, x + w, y + h, BORDER_SOFT);
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, BG_SOFT);
    }

    /** A square item slot. */
    public static void slot(class_332 graphics, int x, int y, int w) {
        graphics.method_25294(x, y, x + w, y + w, BORDER_SOFT);
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + w - 1, SLOT);
    }

    public static void divider(class_332 graphics, int x0, int x1, int y) {
        graphics.method_25294(x0, y, x1, y + 1, BORDER_SOFT);
    }

    /** A pixel outline (no fill) in any color. */
    public static void outline(class_332 graphics, int x, int y, int w, int h, int color) {
        // Corner pixels are covered by two strips, so a translucent color blends twice there.
        graphics.method_25294(x, y, x + w, y + 1, color);
        graphics.method_25294(x, y + h - 1, x + w, y + h, color);
        graphics.method_25294(x, y, x + 1, y + h, color);
        graphics.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * A flat solid button — a 1px border around one fill, with shadowless
     * label. Gold when active (brighter on hover), green when done, gray
     * when disabled.
     */
    public static void primary(class_332 graphics, class_327 font, String label,
                               int x, int y, int w, int h, boolean hover, boolean success, boolean enabled) {
        if (!enabled) {
            graphics.method_25294(x, y, x + w, y + h, BORDER_SOFT);
            graphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, BG_SOFT);
            // Centers an 8px-tall label; for h = 20 it sits 7px below y.
            centerFlat(graphics, font, label, x, w, y + (h - 8) / 2 + 1, TEXT_3);
            return;
        }
        // Unhovered, the fill equals the border shade (ACCENT_DARK), so the label switches to
        // light text; brighter fills take ON_FILL instead.
        boolean outlined = !success && !hover;
        int fill = success ? UP : hover ? ACCENT : ACCENT_DARK;
        int shade = success ? UP_DARK : ACCENT_DARK;
        graphics.method_25294(x, y, x + w, y + h, shade);
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        centerFlat(graphics, font, label, x, w, y + (h - 8) / 2 + 1,
                outlined ? TEXT : ON_FILL);
    }

    /** A bare ghost button with a 1px border — the text-only action style. */
    public static void ghost(class_332 graphics, class_327 font, String label,
                             int x, int y, int w, int h, boolean hot) {
        graphics.method_25294(x, y, x + w, y + h, hot ? BORDER : BORDER_SOFT);
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, hot ? BG_SOFT : BG);
        center(graphics, font, label, x, w, y + (h - 8) / 2 + 1, hot ? TEXT : TEXT_2);
    }

    /** Text with drop shadow, top-anchored. */
    public static void text(class_332 graphics, class_327 font, String text, int x, int y, int color) {
        graphics.method_25303(font, text, x, y, color);
    }

    public static void right(class_332 graphics, class_327 font, String text, int rightEdge, int y, int color) {
        // The text's right end lands on rightEdge.
        graphics.method_25303(font, text, rightEdge - font.method_1727(text), y, color);
    }

    public static void center(class_332 graphics, class_327 font, String text, int x, int w, int y, int color) {
        // Integer division rounds the offset down; text wider than w starts left of x.
        graphics.method_25303(font, text, x + (w - font.method_1727(text)) / 2, y, color);
    }

    /** Centered text without drop shadow. */
    public static void centerFlat(class_332 graphics, class_327 font, String text, int x, int w, int y, int color) {
        graphics.method_51433(font, text, x + (w - font.method_1727(text)) / 2, y, color, false);
    }
}

// Stand-in for Minecraft's TextRenderer (intermediary class_327): every character is 6 px wide.
package net.minecraft;

public class class_327 {
    public static final int CHAR_W = 6;

    public int method_1727(String text) {
        return text.length() * CHAR_W;
    }

    public String method_27523(String text, int width) {
        return text.substring(0, Math.max(0, Math.min(text.length(), width / CHAR_W)));
    }
}

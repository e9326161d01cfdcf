// Stand-in for Minecraft's DrawContext (intermediary class_332): draws with Java2D on an image.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final Graphics2D g;

    public class_332(Graphics2D g) {
        this.g = g;
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int method_25303(class_327 font, String text, int x, int y, int color) {
        return method_51433(font, text, x, y, color, true);
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) chars(text, x + 1, y + 1, (color & 0xFF000000) | (color & 0xFCFCFC) >> 2);
        chars(text, x, y, color);
        return x + font.method_1727(text);
    }

    private void chars(String text, int x, int y, int color) {
        g.setColor(new Color(color, true));
        for (int i = 0; i < text.length(); i++) {
            g.drawString(String.valueOf(text.charAt(i)), x + i * class_327.CHAR_W, y + 8);
        }
    }

    /** An item is a flat tile in a colour of its own, with the first letters of its id. */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        method_25294(x, y, x + 16, y + 16, 0xFF000000 | (id.hashCode() & 0x9F9F9F) + 0x202020);
        method_51433(new class_327(), id.method_12832().substring(0, Math.min(2, id.method_12832().length())),
                x + 2, y + 1, 0xFF000000, false);
    }

    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        if (stack.method_7963() && stack.method_7919() > 0) {
            int left = stack.method_7936() - stack.method_7919();
            method_25294(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            // The bar here is always green, where Minecraft shades it from green to red as damage
            // grows.
            method_25294(x + 2, y + 13, x + 2 + 13 * left / stack.method_7936(), y + 14, 0xFF40FF40);
        }
        if (stack.method_7947() != 1) {
            String count = String.valueOf(stack.method_7947());
            method_25303(font, count, x + 17 - font.method_1727(count), y + 9, 0xFFFFFFFF);
        }
    }

    public void method_51446(class_327 font, class_1799 stack, int x, int y) {
        List<String> lines = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        class_2561 name = stack.method_58694(class_9334.field_49631);
        // Without a custom name the id's path is shown, where Minecraft shows the item's
        // translated name.
        lines.add(name != null ? name.getString() : class_7923.field_41178.method_10221(stack.method_7909()).method_12832());
        colors.add(0xFFFFFFFF);
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        for (class_2561 line : lore == null ? List.<class_2561>of() : lore.lines()) {
            lines.add(line.getString());
            colors.add(line instanceof class_5250 text ? text.color() : 0xFFAAAAAA);
        }
        int w = 0;
        for (String line : lines) w = Math.max(w, font.method_1727(line));
        int left = x + 12;
        int top = y - 12;
        // The box always sits 12 px right of and 12 px above the point, with no shift to stay on
        // screen as Minecraft's tooltips do.
        method_25294(left - 3, top - 3, left + w + 3, top + lines.size() * 10 + 1, 0xF0100010);
        method_25294(left - 3, top - 3, left + w + 3, top - 2, 0xFF5000FF);
        for (int i = 0; i < lines.size(); i++) method_25303(font, lines.get(i), left, top + i * 10, colors.get(i));
    }
}

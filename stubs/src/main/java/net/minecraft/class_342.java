// Stand-in for Minecraft's TextFieldWidget (intermediary class_342).
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class class_342 {
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private boolean drawsBackground = true;
    private class_2561 placeholder;
    private Predicate<String> predicate = text -> true;
    private Consumer<String> listener;
    private boolean focused;

    /**
     * The message argument is ignored here, where Minecraft keeps it as the widget's message.
     */
    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
    }

    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1852(String text) {
        if (!predicate.test(text)) return;
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (listener != null) listener.accept(this.text);
    }

    public String method_1882() {
        return text;
    }

    public void method_1890(Predicate<String> predicate) {
        this.predicate = predicate;
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    public boolean method_25370() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /** Typed characters go at the end, while they fit and pass the predicate. */
    public boolean charTyped(char chr) {
        // Minecraft also refuses the section sign as a typed character; this stub lets it in.
        if (chr < ' ' || chr == 127 || text.length() >= maxLength || !predicate.test(text + chr)) return false;
        method_1852(text + chr);
        return true;
    }

    /** Backspace (259) removes the last character. */
    public boolean keyPressed(int keyCode) {
        if (keyCode != 259 || text.isEmpty()) return false;
        method_1852(text.substring(0, text.length() - 1));
        return true;
    }

    public void render(class_332 g) {
        int tx = x;
        if (drawsBackground) {
            g.method_25294(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
            tx += 4;
        }
        int ty = y + (height - 8) / 2;
        int room = width - (tx - x) * 2;
        if (text.isEmpty() && placeholder != null) {
            g.method_25303(font, font.method_27523(placeholder.getString(), room), tx, ty, 0xFF707070);
        }
        // The underscore shows whenever the field is focused, where Minecraft's cursor blinks and
        // can sit inside the text.
        String shown = text + (focused ? "_" : "");
        int fit = room / class_327.CHAR_W;
        g.method_25303(font, shown.length() > fit ? shown.substring(shown.length() - fit) : shown, tx, ty, 0xFFE0E0E0);
    }
}

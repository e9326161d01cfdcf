// Stand-in for Minecraft's Screen (intermediary class_437).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    /** Whether shift is held, as the keyboard reports it. */
    public static boolean shiftDown;

    protected final class_2561 title;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    protected class_310 field_22787;
    private final List<class_342> children = new ArrayList<>();
    private class_342 focused;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Called by the client when the screen is shown. */
    public final void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.textRenderer;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {}

    public boolean method_25421() {
        return true;
    }

    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        method_25420(g, mouseX, mouseY, delta);
        for (class_342 child : children) child.render(g);
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_342 child : children) {
            if (child.isMouseOver(mouseX, mouseY)) {
                method_25395(child);
                return true;
            }
        }
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Always false here, where Minecraft passes the scroll on to the element under the mouse.
        return false;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here, where Minecraft first asks whether the screen closes on
        // Escape, and it also moves focus on Tab.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode);
    }

    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.charTyped(chr);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25393() {}

    protected <T extends class_342> T method_37063(T child) {
        children.add(child);
        return child;
    }

    protected void method_48265(class_342 child) {
        method_25395(child);
    }

    public void method_25395(class_342 child) {
        if (focused != null) focused.setFocused(false);
        focused = child;
        if (child != null) child.setFocused(true);
    }

    /**
     * Reads the static flag that other code sets, where Minecraft checks the window's shift keys.
     */
    public static boolean method_25442() {
        return shiftDown;
    }
}

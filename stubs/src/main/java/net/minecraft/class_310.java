// Stand-in for Minecraft's MinecraftClient (intermediary class_310).
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

public class class_310 {
    private static class_310 instance;

    /** Where the client's visible output goes, one line each. */
    public final Consumer<String> out;
    public final class_327 textRenderer = new class_327();
    public final int width = 480;
    public final int height = 320;
    public class_746 field_1724;
    public class_437 field_1755;
    private class_634 network;
    private final class_1144 sounds = new class_1144(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(Consumer<String> out) {
        this.out = out;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_634 method_1562() {
        return network;
    }

    public void setNetwork(class_634 network) {
        this.network = network;
    }

    public class_1144 method_1483() {
        return sounds;
    }

    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        field_1755 = screen;
        if (screen != null) screen.init(this, width, height);
        if (old != screen) out.accept("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks handed to execute, as the game thread does once a tick. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** A line added to the chat window; colour codes are not shown as text. */
    public void chat(class_2561 message) {
        out.accept("[chat] " + message.getString().replaceAll("§.", ""));
    }
}

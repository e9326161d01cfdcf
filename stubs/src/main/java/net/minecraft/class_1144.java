// Stand-in for Minecraft's SoundManager (intermediary class_1144): a played sound is a console line.
package net.minecraft;

public class class_1144 {
    private final class_310 client;

    public class_1144(class_310 client) {
        this.client = client;
    }

    public void method_4873(class_1109 sound) {
        client.out.accept("[sound] " + sound.sound().id() + " " + sound.volume() + " " + sound.pitch());
    }
}

// Stand-in for Minecraft's Item (intermediary class_1792): stack size and max damage.
package net.minecraft;

public class class_1792 {
    public final int maxCount;
    public final int maxDamage;

    public class_1792(int maxCount, int maxDamage) {
        this.maxCount = maxCount;
        this.maxDamage = maxDamage;
    }
}

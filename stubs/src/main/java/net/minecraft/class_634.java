// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634); the host sends what it is given.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class class_634 {
    private final List<class_640> players = new ArrayList<>();

    public abstract void method_52787(class_2817 packet);

    public abstract void method_45730(String command);

    public Collection<class_640> method_2880() {
        return players;
    }
}

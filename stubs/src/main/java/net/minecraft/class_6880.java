// Stand-in for Minecraft's RegistryEntry (intermediary class_6880), with its Reference (class_6883).
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {

    Optional<class_5321<T>> method_40230();

    String method_55840();

    T comp_349();

    /** An entry registered under a key. */
    record class_6883<T>(class_2960 id, T value) implements class_6880<T> {
        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.of(new class_5321<>(id));
        }

        @Override
        public String method_55840() {
            return id.toString();
        }

        @Override
        public T comp_349() {
            return value;
        }
    }
}

// Stand-in for Minecraft's DefaultedRegistry (intermediary class_7922): unknown ids give the default.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_7922<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new LinkedHashMap<>();
    private final class_2960 defaultId;

    public class_7922(class_2960 defaultId) {
        this.defaultId = defaultId;
    }

    /**
     * A repeated id or value simply overwrites here, where Minecraft's registry refuses
     * duplicates.
     */
    public T register(class_2960 id, T value) {
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public class_2960 method_10221(T value) {
        return ids.getOrDefault(value, defaultId);
    }

    public T method_63535(class_2960 id) {
        T found = id == null ? null : byId.get(id);
        return found != null ? found : byId.get(defaultId);
    }
}

// Stand-in for Cloth Config's AutoConfig ConfigHolder.
package me.shedaniel.autoconfig;

import me.shedaniel.autoconfig.serializer.ConfigSerializer;

public class ConfigHolder<T extends ConfigData> {
    private final Class<T> configClass;
    private final ConfigSerializer<T> serializer;
    private T config;

    ConfigHolder(Class<T> configClass, ConfigSerializer<T> serializer) {
        this.configClass = configClass;
        this.serializer = serializer;
    }

    public Class<T> getConfigClass() {
        return configClass;
    }

    public T getConfig() {
        return config;
    }

    public boolean load() {
        config = serializer.deserialize();
        // Always true, whereas Cloth's returns false when deserializing fails.
        return true;
    }

    public void save() {
        serializer.serialize(config);
    }
}

// Stand-in for the Bukkit API's RegisteredServiceProvider.
package org.bukkit.plugin;

public record RegisteredServiceProvider<T>(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
    public T getProvider() { return provider; }

    public Plugin getPlugin() { return plugin; }
}

// Stand-in for the Bukkit API's Messenger: which plugin channels are registered, and routing in.
package org.bukkit.plugin.messaging;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class Messenger {
    private record Incoming(Plugin plugin, String channel, PluginMessageListener listener) {}

    private final List<Incoming> incoming = new ArrayList<>();
    private final Set<String> outgoing = new LinkedHashSet<>();

    /**
     * Stores any channel name, where Bukkit checks that the channel is valid and not reserved and
     * throws otherwise.
     */
    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.add(new Incoming(plugin, channel, listener));
    }

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.add(plugin.getName() + " " + channel);
    }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.contains(plugin.getName() + " " + channel);
    }

    public Set<String> getIncomingChannels() {
        Set<String> channels = new LinkedHashSet<>();
        incoming.forEach(one -> channels.add(one.channel()));
        return channels;
    }

    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        for (Incoming one : incoming) {
            if (one.channel().equals(channel)) one.listener().onPluginMessageReceived(channel, source, message);
        }
    }
}

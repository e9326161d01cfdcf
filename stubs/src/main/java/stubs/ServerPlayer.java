// Stand-in for a Paper server's player: one connected ClientHost (or a test's recorder).
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public final class ServerPlayer implements Player {
    /** Where what the server sends this player goes: a {@link Link}, or a test's list. */
    public interface Connection {
        void send(String kind, String text, byte[] bytes);
    }

    private final String name;
    private final UUID id;
    private final Connection connection;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<String> channels = new LinkedHashSet<>();
    private final World world;
    String lastView = "";

    ServerPlayer(String name, Connection connection) {
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.connection = connection;
        this.world = (location, item) -> System.out.println("[drop] " + name + " " + ServerHost.spec(item).format());
    }

    @Override public String getName() { return name; }

    @Override public UUID getUniqueId() { return id; }

    @Override public PlayerInventory getInventory() { return inventory; }

    @Override public World getWorld() { return world; }

    /**
     * Every call returns a new location at 0, 64, 0 in this stub's world, wherever the player is,
     * unlike Paper, which gives the player's actual position.
     */
    @Override public Location getLocation() { return new Location(world, 0, 64, 0); }

    /**
     * The live set is returned, so callers can add or remove channels through it; Paper's player
     * gives an unmodifiable copy.
     */
    @Override public Set<String> getListeningPluginChannels() { return channels; }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
        connection.send("chat", message, null);
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!Bukkit.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException(source.getName() + " no registro el canal de salida " + channel);
        }
        if (!channels.contains(channel)) return;
        System.out.println("[" + name + "] payload " + channel + " " + message.length + " bytes");
        connection.send("payload", channel, message);
    }

    /** The inventory as the {@code inv} frame carries it: {@code <slot> <ItemSpec line>} per filled slot. */
    public String view() {
        StringJoiner lines = new StringJoiner("\n");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null && !inventory.getItem(slot).getType().isAir()) {
                lines.add(slot + " " + ServerHost.spec(inventory.getItem(slot)).format());
            }
        }
        return lines.toString();
    }

    void send(String kind, String text) { connection.send(kind, text, null); }
}

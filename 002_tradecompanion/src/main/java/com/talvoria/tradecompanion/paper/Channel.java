package com.talvoria.tradecompanion.paper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * The plugin-message channel shared with the mod: its name, message types and codec.
 *
 * The channel name has to be identical to the one registered in the mod,
 * or the two sides never meet.
 */
public final class Channel {

    /** Plugin-message channel name. */
    public static final String NAME = "tradecompanion:v1";

    // --- What the mod sends here. All of it originates outside the server. ---
    public static final String HELLO = "hello";
    /**
     * Inbound and outbound constants share the strings "hello", "offer", "chat" and "accept". Only
     * the direction tells them apart.
     */
    public static final String INVITE = "invite";
    public static final String ACCEPT_INVITE = "join";
    public static final String OFFER = "offer";
    public static final String CHAT = "chat";
    public static final String ACCEPT = "accept";
    public static final String CLOSE = "close";

    // --- What this sends back. ----------------------------------------------
    public static final String SERVER_HELLO = "hello";
    public static final String INVITED = "invited";
    public static final String OPENED = "opened";
    public static final String PARTNER_OFFER = "offer";
    public static final String PARTNER_CHAT = "chat";
    public static final String PARTNER_ACCEPT = "accept";
    public static final String CLOSED = "closed";
    public static final String RESULT = "result";

    private Channel() {}

    /**
     * Sends one message of the given type to the player's mod. A null payload
     * is sent as empty; encoding failures are logged as a warning.
     */
    public static void send(Plugin plugin, Player player, String type, String payload) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // writeUTF prefixes a 2-byte length. A string over 65535 encoded bytes throws
            // UTFDataFormatException, an IOException, so nothing is sent.
            out.writeUTF(type);
            out.writeUTF(payload == null ? "" : payload);
            player.sendPluginMessage(plugin, NAME, buffer.toByteArray());
        } catch (IOException e) {
            plugin.getLogger().warning("no se pudo enviar " + type + ": " + e.getMessage());
        }
    }

    public record Message(String type, String payload) {}

    /**
     * Parse one message from the mod. `null` means bytes that are not ours —
     * every malformed packet must be rejected here, because these arrive from a
     * client.
     */
    public static Message read(byte[] data) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            // Both strings are read before the type is checked, so a truncated payload is rejected
            // too. Trailing bytes are ignored.
            String type = in.readUTF();
            String payload = in.readUTF();
            // The type must be between 1 and 32 characters. The payload has no limit here beyond
            // the readUTF length.
            if (type.isEmpty() || type.length() > 32) {
                return null;
            }
            return new Message(type, payload);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Whether the player's client listens on this channel, i.e. runs the mod.
     */
    public static boolean hasMod(Player player) {
        return player.getListeningPluginChannels().contains(NAME);
    }
}

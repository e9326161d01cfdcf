package com.talvoria.tradecompanion.paper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.Link;
import stubs.ServerHost;
import stubs.ServerPlayer;

/** The plugin as plugin.yml names it, on an in-process ServerHost; records what each player is sent. */
final class TestServer {
    final ServerHost host;
    final Path folder;
    private final Map<String, List<Link.Frame>> sent = new HashMap<>();

    /** {@code config} lines are written to the plugin's config.yml before it starts. */
    TestServer(Path folder, Double vault, String... config) throws Exception {
        this.folder = folder;
        if (config.length > 0) {
            Files.createDirectories(folder.resolve("plugins/TradeCompanion"));
            Files.write(folder.resolve("plugins/TradeCompanion/config.yml"), List.of(config));
        }
        host = new ServerHost(folder, vault, true);
        host.start();
    }

    ServerPlayer join(String name, boolean mod) {
        List<Link.Frame> frames = new ArrayList<>();
        sent.put(name, frames);
        ServerPlayer player = host.join(name, (kind, text, bytes) -> frames.add(new Link.Frame(kind, text, bytes)));
        host.receive(player, new Link.Frame("channels", mod ? Channel.NAME : "", new byte[0]));
        return player;
    }

    void send(ServerPlayer player, String type, String data) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeUTF(type);
            out.writeUTF(data);
            host.receive(player, new Link.Frame("payload", Channel.NAME, buffer.toByteArray()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void command(ServerPlayer player, String line) {
        host.receive(player, new Link.Frame("command", line, new byte[0]));
    }

    /** Plugin messages the player got, as "type payload", and forgets them. */
    List<String> payloads(String name) {
        return take(name, "payload");
    }

    List<String> chat(String name) {
        return take(name, "chat");
    }

    private List<String> take(String name, String kind) {
        List<String> out = new ArrayList<>();
        sent.get(name).removeIf(frame -> {
            if (!frame.kind().equals(kind)) return false;
            if (kind.equals("payload")) {
                Channel.Message message = Channel.read(frame.bytes());
                out.add(message.type() + " " + message.payload());
            } else {
                out.add(frame.text());
            }
            return true;
        });
        return out;
    }

    /** Whatever was sent so far, of any kind. */
    List<Link.Frame> frames(String name) {
        return sent.get(name);
    }

    /** Opens a trade between the two through invite and join, and forgets what that sent. */
    void open(ServerPlayer inviter, ServerPlayer joiner) {
        send(inviter, "invite", joiner.getName());
        send(joiner, "join", inviter.getName());
        sent.values().forEach(List::clear);
    }
}

package com.talvoria.tradecompanion;

import com.talvoria.tradecompanion.protocol.Envelope;
import com.talvoria.tradecompanion.protocol.TcPayload;
import com.talvoria.tradecompanion.trade.TradeManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_437;
import stubs.ClientHost;
import stubs.Link;

/** One stand-in client for all tests, started in-process and offline as the loader starts the mod. */
final class Game {
    static final List<String> out = new ArrayList<>();
    static final ClientHost host = start();

    private Game() {}

    private static ClientHost start() {
        try {
            Path dir = Path.of("target", "test-run", "Ana");
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/tradecompanion.json"), "{\"maxLineLength\": 190}");
            ClientHost host = new ClientHost("Ana", dir, null, out::add);
            host.start();
            return host;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** No trade, no screen, no plugin, default settings, empty output. */
    static void reset() {
        TradeManager.close("reset", false);
        TradeManager.setBalance(-1);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(host.client.method_1562(), host.client);
        host.frame(new Link.Frame("channels", "", new byte[0]));
        host.client.method_1507(null);
        host.client.field_1724.method_31548().clear();
        TradeCompanionClient.config().whisperCommand = "msg";
        TradeCompanionClient.config().hideProtocol = true;
        TradeCompanionClient.config().acceptFrom = com.talvoria.tradecompanion.config.TradeConfig.Who.ANYONE;
        out.clear();
        host.sent.clear();
    }

    /** Console lines, handled now; returns the output they gave. */
    static List<String> run(String... lines) {
        int from = out.size();
        for (String line : lines) host.line(line);
        return new ArrayList<>(out.subList(from, out.size()));
    }

    static List<String> ticks(int n) {
        int from = out.size();
        host.tick(n);
        return new ArrayList<>(out.subList(from, out.size()));
    }

    /** A whisper from another player, as the server shows it. */
    static List<String> whisper(String from, String type, String data) {
        return run("chat " + from + " te susurra: " + new Envelope(from, "m" + out.size(), 1, 1, type, data).encode());
    }

    /** A plugin message from the server. */
    static void payload(String type, String data) {
        host.frame(new Link.Frame("payload", "tradecompanion:v1", TcPayload.of(type, data).bytes()));
    }

    /** The plugin messages sent so far, as "type data". */
    static List<String> sentPayloads() {
        List<String> types = new ArrayList<>();
        for (Link.Frame frame : host.sent) {
            if (frame.kind().equals("payload")) {
                TcPayload.Message message = new TcPayload(frame.bytes()).read();
                types.add(message.type() + " " + message.data());
            }
        }
        return types;
    }

    static class_437 screen() {
        return host.client.field_1755;
    }

    /** Top of the trade panel: its height depends on the demo row and the money row. */
    static int top(boolean demo, boolean economy) {
        return Math.max(4, (320 - (268 + (demo ? 17 : 0) + (economy ? 20 : 0))) / 2);
    }

    static boolean has(List<String> lines, String part) {
        return lines.stream().anyMatch(line -> line.contains(part));
    }
}

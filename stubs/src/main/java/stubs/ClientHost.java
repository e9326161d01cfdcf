// Stand-in for the Minecraft client with Fabric Loader: starts the client mods and plays the client from a console.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2817;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4844;
import net.minecraft.class_634;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Run: {@code ClientHost <player name> [<server port>]}. Reads console lines (HOSTS.md) from standard input
 * and writes what the player sees to standard output. Tests build one in-process, offline, and drive it
 * with {@link #line}, {@link #frame} and {@link #tick}.
 */
public final class ClientHost implements FabricClientCommandSource {
    private static final Pattern WHISPER = Pattern.compile("^(\\S+) te susurra: ");
    private static final Map<String, class_6880<class_1887>> ENCHANTMENTS = new HashMap<>();

    public final class_310 client;
    /** Everything sent to the server, online or not: {@code command} and {@code payload} frames. */
    public final List<Link.Frame> sent = new ArrayList<>();
    private final String player;
    private final Link link;
    private final Queue<String> console = new ConcurrentLinkedQueue<>();
    private final Queue<Link.Frame> network = new ConcurrentLinkedQueue<>();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final List<ModMenuApi> modMenus = new ArrayList<>();
    private int waiting;
    private int mouseX = -1;
    private int mouseY = -1;
    private volatile boolean running = true;

    /** link null: offline, what would go to a server is only printed. */
    public ClientHost(String player, Path gameDir, Link link, Consumer<String> out) {
        this.player = player;
        this.link = link;
        FabricLoader.getInstance().setGameDir(gameDir);
        client = new class_310(out);
        client.field_1724 = new class_746(client, new GameProfile(class_4844.method_43344(player), player));
        client.setNetwork(new Network());
    }

    /** As the loader and the game do: mods, their languages, the connection, the join event. */
    public void start() throws IOException {
        Map<String, String> texts = new HashMap<>();
        for (URL url : Collections.list(ClientHost.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod = JsonParser.parseString(read(url.openStream())).getAsJsonObject();
            JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
            // Only the client and modmenu entrypoints are run here, while Fabric Loader also runs
            // each mod's main entrypoints before the client ones.
            for (Object entry : entrypoints("client", entrypoints)) ((ClientModInitializer) entry).onInitializeClient();
            for (Object entry : entrypoints("modmenu", entrypoints)) modMenus.add((ModMenuApi) entry);
            // Only each mod's en_us.json is read, whatever language the game itself would have
            // selected.
            InputStream lang = ClientHost.class.getClassLoader()
                    .getResourceAsStream("assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
            if (lang != null) texts.putAll(new Gson().<Map<String, String>>fromJson(read(lang), Map.class));
        }
        net.minecraft.class_1074.load(texts);
        // The registry access argument is null here, unlike Fabric, which hands command
        // registration the game's registry access.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        ClientCommandManager.setActiveDispatcher(dispatcher);
        if (link != null) {
            link.send("login", player);
            List<String> channels = new ArrayList<>();
            for (class_2960 id : ClientPlayNetworking.receivers()) channels.add(id.toString());
            link.send("channels", String.join(",", channels));
            Thread reader = new Thread(() -> {
                for (Link.Frame frame; (frame = link.read()) != null; ) network.add(frame);
                network.add(new Link.Frame("closed", "", new byte[0]));
            }, "network");
            reader.setDaemon(true);
            reader.start();
        }
        // JOIN fires at once when start runs, with or without a server, whereas the game fires it
        // only after the player has joined a world.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.method_1562(), ClientPlayNetworking::send, client);
    }

    private static List<Object> entrypoints(String kind, JsonObject entrypoints) {
        List<Object> out = new ArrayList<>();
        if (!entrypoints.has(kind)) return out;
        for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
            try {
                out.add(Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No se pudo crear el entrypoint " + name, e);
            }
        }
        return out;
    }

    private static String read(InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** One game tick: console lines and network input, tasks, end-of-tick listeners, the screen's tick; then a frame. */
    public void tick() {
        if (waiting > 0) {
            waiting--;
        } else {
            for (String line; waiting == 0 && (line = console.poll()) != null; ) line(line);
        }
        for (Link.Frame frame; (frame = network.poll()) != null; ) frame(frame);
        client.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        if (client.field_1755 != null) client.field_1755.method_25393();
        // Unlike the game, which draws every frame, a frame is drawn here only at the end of a
        // tick and only while a screen is open.
        if (client.field_1755 != null) render();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** One console line, handled now. */
    public void line(String line) {
        String text = line.strip();
        int space = text.indexOf(' ');
        String verb = space < 0 ? text : text.substring(0, space);
        String rest = space < 0 ? "" : text.substring(space + 1).strip();
        String[] words = rest.split("\\s+");
        class_437 screen = client.field_1755;
        try {
            if (text.startsWith("/")) {
                command(text.substring(1));
                return;
            }
            switch (verb) {
                case "" -> { }
                case "chat" -> message(rest);
                case "give" -> {
                    if (link != null) {
                        client.out.accept("[host] give es solo sin servidor: el inventario es el del servidor");
                        return;
                    }
                    client.field_1724.method_31548().setStack(Integer.parseInt(words[0]),
                            stack(ItemSpec.parse(rest.substring(words[0].length()))));
                }
                case "use" -> {
                    // The target is a bare player built from the typed name alone, not an entity
                    // taken from a world.
                    class_1657 target = new class_1657(new GameProfile(class_4844.method_43344(rest), rest));
                    // The player counts as sneaking for every use, whatever the console line says.
                    client.field_1724.sneaking = true;
                    // World and hit result are passed as null, while Fabric always passes the
                    // player's world to this callback.
                    UseEntityCallback.EVENT.invoker().interact(client.field_1724, null, class_1268.field_5808, target, null);
                    client.field_1724.sneaking = false;
                }
                case "click" -> {
                    mouseX = Integer.parseInt(words[0]);
                    mouseY = Integer.parseInt(words[1]);
                    class_437.shiftDown = rest.contains("shift");
                    if (screen != null) screen.method_25402(mouseX, mouseY, rest.contains("right") ? 1 : 0);
                    class_437.shiftDown = false;
                }
                case "key" -> {
                    if (screen != null) screen.method_25404(Integer.parseInt(words[0]), 0, 0);
                }
                case "type" -> {
                    for (char chr : rest.toCharArray()) {
                        if (client.field_1755 != null) client.field_1755.method_25400(chr, 0);
                    }
                }
                case "scroll" -> {
                    mouseX = Integer.parseInt(words[0]);
                    mouseY = Integer.parseInt(words[1]);
                    if (screen != null) screen.method_25401(mouseX, mouseY, 0, Double.parseDouble(words[2]));
                }
                case "shot" -> shot(Path.of(rest));
                case "config" -> {
                    for (ModMenuApi menu : modMenus) client.method_1507(menu.getModConfigScreenFactory().create(screen));
                }
                case "wait" -> waiting = Integer.parseInt(words[0]);
                case "quit" -> quit();
                default -> client.out.accept("[host] no entiendo: " + text);
            }
        } catch (RuntimeException | IOException e) {
            client.out.accept("[host] " + e);
        }
    }

    /** A command typed in chat: the client's own when one matches, else the server's. */
    private void command(String command) {
        if (dispatcher.hasLiteral(command.split(" ")[0])) {
            try {
                dispatcher.execute(command, this);
            } catch (CommandSyntaxException e) {
                sendError(class_2561.method_43470(e.getMessage()));
            }
        } else {
            client.method_1562().method_45730(command);
        }
    }

    /** An incoming line: a player's message goes through the chat listeners, the rest as a game message. */
    private void message(String line) {
        class_2561 text = class_2561.method_43470(line);
        Matcher whisper = WHISPER.matcher(line);
        // Only lines that match the whisper pattern reach the chat event, with a sender profile
        // made from the matched name. Every other line, other players' public chat included, goes
        // through the game-message event, whereas the game tells the two apart by the packet it
        // receives.
        boolean shown = whisper.find()
                ? ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(text, null,
                        new GameProfile(class_4844.method_43344(whisper.group(1)), whisper.group(1)), null, Instant.now())
                : ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(text, false);
        if (shown) client.chat(text);
    }

    /** A frame from the server, handled now. */
    public void frame(Link.Frame frame) {
        switch (frame.kind()) {
            case "channels" -> {
                List<class_2960> channels = new ArrayList<>();
                for (String name : frame.text().split(",")) {
                    class_2960 id = class_2960.method_12829(name.strip());
                    if (!name.isBlank() && id != null) channels.add(id);
                }
                ClientPlayNetworking.declare(channels);
            }
            case "chat" -> message(frame.text());
            case "payload" -> ClientPlayNetworking.receive(class_2960.method_12829(frame.text()), frame.bytes());
            case "inv" -> {
                client.field_1724.method_31548().clear();
                for (String entry : frame.text().split("\n")) {
                    if (entry.isBlank()) continue;
                    String[] parts = entry.strip().split(" ", 2);
                    client.field_1724.method_31548().setStack(Integer.parseInt(parts[0]), stack(ItemSpec.parse(parts[1])));
                }
            }
            case "closed" -> quit();
            default -> client.out.accept("[host] frame desconocido: " + frame.kind());
        }
    }

    /** The stack an item line describes; enchantments on a book are stored ones. */
    public static class_1799 stack(ItemSpec spec) {
        class_1792 item = class_7923.field_41178.method_63535(class_2960.method_12829(spec.id()));
        // The count is lowered to the item's stack size here, while the game's item stack takes
        // the count as given.
        class_1799 stack = new class_1799(item, Math.min(spec.count(), item.maxCount));
        if (spec.damage() > 0) stack.method_7974(spec.damage());
        if (!spec.enchants().isEmpty()) {
            Map<class_6880<class_1887>, Integer> levels = new LinkedHashMap<>();
            // Any enchantment name gets an entry, made once per name and then cached, so an
            // unknown name never fails here, unlike the game, which looks enchantments up in its
            // registry.
            spec.enchants().forEach((name, level) -> levels.put(ENCHANTMENTS.computeIfAbsent(name,
                    key -> new class_6880.class_6883<>(class_2960.method_12829(key), new class_1887())), level));
            boolean book = spec.id().equals(ItemSpec.Known.ENCHANTED_BOOK.id());
            stack.method_57379(book ? class_9334.field_49643 : class_9334.field_49633, new class_9304(levels));
        }
        if (!spec.name().isEmpty()) stack.method_57379(class_9334.field_49631, class_2561.method_43470(spec.name()));
        return stack;
    }

    /** Renders the open screen into a 480x320 PNG. */
    public void shot(Path file) throws IOException {
        BufferedImage image = render();
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    /** One frame of the game window, as the game draws it every frame. */
    private BufferedImage render() {
        BufferedImage image = new BufferedImage(client.width, client.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        class_332 context = new class_332(g);
        // A flat colour fills the window where the game would draw the world behind the screen.
        context.method_25294(0, 0, client.width, client.height, 0xFF4A6A8A);
        if (client.field_1755 != null) client.field_1755.method_25394(context, mouseX, mouseY, 0f);
        g.dispose();
        return image;
    }

    /** The disconnect event; the game loop then ends. */
    public void quit() {
        if (!running) return;
        // The disconnect event fires here even when there is no server connection.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
        if (link != null) link.close();
        running = false;
    }

    @Override
    public void sendFeedback(class_2561 message) {
        client.chat(message);
    }

    @Override
    public void sendError(class_2561 message) {
        client.chat(message);
    }

    @Override
    public class_310 getClient() {
        return client;
    }

    /** What goes to the server: printed, recorded, and over the link when there is one. */
    private final class Network extends class_634 {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void method_52787(class_2817 packet) {
            class_2960 id = packet.payload().method_56479().id();
            class_9139 codec = PayloadTypeRegistry.playC2S().get(id);
            if (codec == null) throw new IllegalArgumentException("Sin codec para " + id);
            class_2540 buf = new class_2540();
            codec.encode(buf, packet.payload());
            send(new Link.Frame("payload", id.toString(), buf.toBytes()));
            client.out.accept("> payload " + id + " " + buf.toBytes().length + " bytes");
        }

        @Override
        public void method_45730(String command) {
            send(new Link.Frame("command", command, new byte[0]));
            client.out.accept("> /" + command);
        }

        private void send(Link.Frame frame) {
            sent.add(frame);
            if (link != null) link.send(frame.kind(), frame.text(), frame.bytes());
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Uso: ClientHost <jugador> [<puerto del servidor>]");
            System.exit(2);
        }
        Link link = args.length > 1 ? new Link(new Socket("127.0.0.1", Integer.parseInt(args[1]))) : null;
        ClientHost host = new ClientHost(args[0], Path.of("run", args[0]), link, System.out::println);
        host.start();
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) host.console.add(line);
            } catch (IOException ignored) {
                // the console is gone
            }
            host.console.add("quit");
        }, "console");
        input.setDaemon(true);
        input.start();
        while (host.running) {
            long next = System.nanoTime() + 50_000_000L;
            host.tick();
            long left = next - System.nanoTime();
            if (left > 0) Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
        }
        System.exit(0);
    }
}

// Stand-in for a Paper server: loads the plugin named by plugin.yml and plays the server for ClientHosts.
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * {@code ServerHost [<port>] [--vault <starting balance>] [--no-plugin]}: folder {@code run/server/},
 * one main thread at 20 ticks a second. Tests build one in-process, {@link #join} players with their
 * own {@link ServerPlayer.Connection}, hand them frames with {@link #receive} and call {@link #tick}.
 */
public final class ServerHost implements Server {
    private final Path folder;
    private final Double vaultBalance;
    private final boolean withPlugin;
    private final PluginManager plugins = new PluginManager();
    private final ServicesManager services = new ServicesManager();
    private final Messenger messenger = new Messenger();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    /** Work from the socket and console threads, run on the main thread. */
    private final Queue<Runnable> input = new ConcurrentLinkedQueue<>();
    private JavaPlugin plugin;
    private volatile boolean running = true;

    public ServerHost(Path folder, Double vaultBalance, boolean withPlugin) {
        this.folder = folder;
        this.vaultBalance = vaultBalance;
        this.withPlugin = withPlugin;
    }

    public JavaPlugin plugin() { return plugin; }

    /** Vault first when asked for, then the plugin from plugin.yml, as the server loads them. */
    public void start() throws ReflectiveOperationException, IOException {
        Bukkit.setServer(this);
        if (vaultBalance != null) {
            JavaPlugin vault = new JavaPlugin() {};
            // This Vault is an empty plugin that is added to the plugin manager but never enabled,
            // with ServerEconomy registered under it as the economy service. A Paper server
            // enables Vault like any other plugin.
            vault.init(new PluginDescriptionFile("Vault", "1.7.3", ServerHost.class.getName()),
                    folder.resolve("plugins/Vault").toFile());
            plugins.addPlugin(vault);
            services.register(Economy.class, new ServerEconomy(vaultBalance), vault, ServicePriority.Normal);
        }
        if (!withPlugin) return;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream yml = loader.getResourceAsStream("plugin.yml")) {
            if (yml == null) {
                System.out.println("[log] no hay plugin.yml en el classpath: servidor sin plugin");
                return;
            }
            PluginDescriptionFile description = new PluginDescriptionFile(yml);
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
            plugin.init(description, folder.resolve("plugins").resolve(description.getName()).toFile());
            plugins.addPlugin(plugin);
            System.out.println("[log] habilitando " + description.getName() + " v" + description.getVersion());
            plugin.onEnable();
        }
    }

    /** A player joining: the server declares the channels plugins listen on. */
    public ServerPlayer join(String name, ServerPlayer.Connection connection) {
        ServerPlayer player = new ServerPlayer(name, connection);
        players.put(name.toLowerCase(), player);
        System.out.println("[log] " + name + " entro al servidor");
        player.send("channels", String.join(",", messenger.getIncomingChannels()));
        return player;
    }

    /** One frame from a player's client. */
    public void receive(ServerPlayer player, Link.Frame frame) {
        switch (frame.kind()) {
            case "channels" -> {
                player.getListeningPluginChannels().clear();
                Arrays.stream(frame.text().split(",")).filter(s -> !s.isBlank())
                        .forEach(player.getListeningPluginChannels()::add);
            }
            case "command" -> command(player, frame.text());
            case "payload" -> messenger.dispatchIncomingMessage(player, frame.text(), frame.bytes());
            default -> System.out.println("[log] frame desconocido de " + player.getName() + ": " + frame.kind());
        }
    }

    public void leave(ServerPlayer player) {
        plugins.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase());
        System.out.println("[log] " + player.getName() + " salio del servidor");
    }

    private void command(ServerPlayer from, String line) {
        String[] words = line.strip().split("\\s+", 3);
        String label = words[0].toLowerCase();
        // msg is the only built-in command here, while a Paper server has many. Any other label
        // that the plugin does not declare is answered as unknown.
        if (label.equals("msg")) {
            Player target = words.length < 3 ? null : getPlayerExact(words[1]);
            if (words.length < 3) {
                from.sendMessage("Uso: /msg <jugador> <texto>");
            } else if (target == null) {
                from.sendMessage("No se encontro al jugador " + words[1] + ".");
            } else {
                target.sendMessage(from.getName() + " te susurra: " + words[2]);
                from.sendMessage("Le susurrás a " + target.getName() + ": " + words[2]);
            }
        } else if (plugin != null && plugin.getCommand(label) != null) {
            String[] args = line.strip().split("\\s+");
            plugin.getCommand(label).execute(from, label, Arrays.copyOfRange(args, 1, args.length));
        } else {
            from.sendMessage("Comando desconocido: /" + label);
        }
    }

    /** One tick: scheduled tasks, then connection and console input, then changed inventory views. */
    public void tick() {
        scheduler.tick();
        for (Runnable work; (work = input.poll()) != null; ) {
            work.run();
        }
        for (ServerPlayer player : players.values()) {
            String view = player.view();
            if (!view.equals(player.lastView)) {
                player.lastView = view;
                player.send("inv", view);
            }
        }
    }

    /** A console line: give, inv or stop. */
    public void console(String line) {
        // Only give, inv and stop exist on this console, and give takes a slot and an item line
        // instead of the game's own give syntax.
        String[] words = line.strip().split("\\s+", 4);
        ServerPlayer player = words.length < 2 ? null : players.get(words[1].toLowerCase());
        try {
            switch (words[0]) {
                case "stop" -> running = false;
                case "give" -> player.getInventory().setItem(Integer.parseInt(words[2]), stack(ItemSpec.parse(words[3])));
                case "inv" -> {
                    String view = player.view();
                    for (String slot : view.isEmpty() ? new String[] {"vacio"} : view.split("\n")) {
                        String[] parts = slot.split(" ", 3);
                        System.out.println("[inv " + player.getName() + "] " + (parts.length < 3 ? slot
                                : parts[0] + ": " + parts[1] + " x" + parts[2]));
                    }
                }
                default -> System.out.println("uso: give <jugador> <slot> <item> <cantidad> [...] | inv <jugador> | stop");
            }
        } catch (RuntimeException e) {
            System.out.println("no se pudo: " + line + " (" + (player == null ? "jugador desconocido" : e.getMessage()) + ")");
        }
    }

    /** The stack for an item line, with damage, enchantments (stored ones on books) and name. */
    public static ItemStack stack(ItemSpec spec) {
        Material material = Material.matchMaterial(spec.id());
        if (material == null) throw new IllegalArgumentException("item desconocido " + spec.id());
        ItemStack stack = new ItemStack(material, spec.count());
        ItemMeta meta = stack.getItemMeta();
        if (meta instanceof Damageable damageable) damageable.setDamage(spec.damage());
        spec.enchants().forEach((key, level) -> {
            Enchantment enchantment = Enchantment.getByKey(NamespacedKey.fromString(key));
            if (meta instanceof EnchantmentStorageMeta book) book.addStoredEnchant(enchantment, level, true);
            else meta.addEnchant(enchantment, level, true);
        });
        if (!spec.name().isEmpty()) meta.displayName(Component.text(spec.name()));
        stack.setItemMeta(meta);
        return stack;
    }

    /** The item line for a stack. */
    public static ItemSpec spec(ItemStack stack) {
        ItemMeta meta = stack.getItemMeta();
        Map<String, Integer> enchants = new TreeMap<>();
        stack.getEnchantments().forEach((enchantment, level) -> enchants.put(enchantment.getKey().getKey(), level));
        if (meta instanceof EnchantmentStorageMeta book) {
            book.getStoredEnchants().forEach((enchantment, level) -> enchants.put(enchantment.getKey().getKey(), level));
        }
        String name = meta != null && meta.hasDisplayName()
                ? PlainTextComponentSerializer.plainText().serialize(meta.displayName()) : "";
        return new ItemSpec(stack.getType().getKey().toString(), stack.getAmount(),
                meta instanceof Damageable damageable ? damageable.getDamage() : 0, enchants, name);
    }

    @Override public PluginManager getPluginManager() { return plugins; }

    @Override public ServicesManager getServicesManager() { return services; }

    @Override public Messenger getMessenger() { return messenger; }

    @Override public BukkitScheduler getScheduler() { return scheduler; }

    /**
     * Each call returns a fresh copy, whereas Bukkit returns a reused view of the online players.
     */
    @Override public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    @Override public Player getPlayerExact(String name) { return players.get(name.toLowerCase()); }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static void main(String[] args) throws Exception {
        int port = 25565;
        Double vault = null;
        boolean withPlugin = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--vault" -> vault = Double.parseDouble(args[++i]);
                case "--no-plugin" -> withPlugin = false;
                default -> port = Integer.parseInt(args[i]);
            }
        }
        ServerHost host = new ServerHost(Path.of("run", "server"), vault, withPlugin);
        host.start();
        // Only the loopback address is bound, while a server with no address set listens on every
        // address.
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("[log] escuchando en 127.0.0.1:" + port);
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> host.connection(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        daemon(() -> {
            BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = console.readLine()) != null; ) {
                    String typed = line;
                    if (!typed.isBlank()) host.input.add(() -> host.console(typed));
                }
            } catch (IOException ignored) {
                // the console closed: the server keeps running
            }
        });
        while (host.running) {
            long start = System.nanoTime();
            host.tick();
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
        // Only the plugin from plugin.yml gets onDisable on stop, while a Paper server disables
        // every loaded plugin, Vault included.
        if (host.plugin != null) host.plugin.onDisable();
        server.close();
    }

    /** One ClientHost: its frames are queued for the main thread, its end is the player leaving. */
    private void connection(Socket socket) {
        try (Link link = new Link(socket)) {
            Link.Frame login = link.read();
            if (login == null || !login.kind().equals("login")) return;
            ServerPlayer[] player = new ServerPlayer[1];
            input.add(() -> player[0] = join(login.text(), link::send));
            for (Link.Frame frame; (frame = link.read()) != null; ) {
                Link.Frame next = frame;
                input.add(() -> receive(player[0], next));
            }
            input.add(() -> leave(player[0]));
        } catch (IOException e) {
            System.out.println("[log] conexion perdida: " + e.getMessage());
        }
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body);
        thread.setDaemon(true);
        thread.start();
    }
}

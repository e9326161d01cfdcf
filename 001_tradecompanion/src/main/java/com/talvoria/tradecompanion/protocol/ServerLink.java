package com.talvoria.tradecompanion.protocol;

import com.talvoria.tradecompanion.model.Offer;
import com.talvoria.tradecompanion.model.TradeSession;
import com.talvoria.tradecompanion.text.Lang;
import com.talvoria.tradecompanion.trade.TradeManager;
import com.talvoria.tradecompanion.ui.Sounds;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2817;
import net.minecraft.class_310;

/**
 * El canal con el plugin del servidor: registra el payload, manda un {@code hello} un rato despues
 * de entrar y traduce los mensajes que llegan.
 */
public final class ServerLink {
    private ServerLink() {}

    /**
     * Both flags are cleared on every join and disconnect and are set only when the server answers
     * the hello.
     */
    private static boolean available = false;
    private static String serverVersion = "";

    public static boolean available() { return available; }
    public static String serverVersion() { return serverVersion; }

    /** Ticks desde que se entra al servidor hasta mandar el saludo, desde el tick del cliente. */
    private static final int HELLO_DELAY = 40;
    /**
     * Counts down once per client tick after a join; 0 means no hello is pending.
     */
    private static int helloIn = 0;

    /** Ticks de espera a la respuesta del saludo antes de avisar que no hay plugin. */
    private static final int VERDICT_DELAY = 40;
    private static int verdictIn = 0;

    public static void init() {
        // The same id and codec serve both directions, so sending and receiving share one format.
        PayloadTypeRegistry.playC2S().register(TcPayload.ID, TcPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TcPayload.ID, TcPayload.CODEC);

        // Lo que llega se procesa en el hilo del juego.
        ClientPlayNetworking.registerGlobalReceiver(TcPayload.ID, (payload, ctx) -> {
            // read() gives null for a corrupt packet or an empty type, and such packets are
            // dropped before reaching the game thread.
            TcPayload.Message message = payload.read();
            if (message != null) {
                ctx.client().execute(() -> handle(message));
            }
        });

        // verdictIn is also cleared so a verdict pending from the previous server cannot fire on
        // the new one.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            available = false;
            serverVersion = "";
            helloIn = HELLO_DELAY;
            verdictIn = 0;
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The counter only decrements while positive, so it stops at 0. With 40 and 40, the
            // hello goes 40 ticks after joining and the no-plugin warning 80 ticks after. A reply
            // that already arrived skips the hello.
            if (helloIn > 0 && --helloIn == 0 && !available) {
                send(Wire.HELLO, "1");
                verdictIn = VERDICT_DELAY;
            }
            // Warns only if no hello reply came within VERDICT_DELAY ticks of sending.
            if (verdictIn > 0 && --verdictIn == 0 && !available) {
                // El saludo no tuvo respuesta: no hay plugin, y se le avisa al usuario.
                TradeManager.tell(Lang.get("tradecompanion.msg.no_plugin"));
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            available = false;
            serverVersion = "";
            helloIn = 0;
            verdictIn = 0;
        });
    }

    /** Comandos del protocolo. */
    public static final class Wire {
        public static final String HELLO = "hello";
        public static final String INVITE = "invite";
        public static final String JOIN = "join";
        public static final String OFFER = "offer";
        public static final String CHAT = "chat";
        public static final String ACCEPT = "accept";
        public static final String CLOSE = "close";

        public static final String INVITED = "invited";
        public static final String OPENED = "opened";
        public static final String RESULT = "result";
        public static final String CLOSED = "closed";

        private Wire() {}
    }

    /**
     * Manda un mensaje por el canal. Si el servidor no declaro el canal, se manda igual como paquete
     * de payload propio.
     */
    public static boolean send(String type, String data) {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1562() == null) return false;
        TcPayload payload = TcPayload.of(type, data);
        // canSend is false while the server has not declared the channel; the else branch still
        // builds the packet directly, so the hello can reach it.
        if (ClientPlayNetworking.canSend(TcPayload.ID)) {
            ClientPlayNetworking.send(payload);
        } else {
            client.method_1562().method_52787(new class_2817(payload));
        }
        return true;
    }

    /** Diagnostico: que ve la mod sobre el servidor. */
    public static String status() {
        boolean declared = ClientPlayNetworking.canSend(TcPayload.ID);
        return "plugin: " + (available ? "si (v" + serverVersion + ")" : "no detectado")
                + " | canal declarado por el servidor: " + (declared ? "si" : "no");
    }

    /** Un paquete del servidor, ya leido. Todo llega al hilo del juego. */
    private static void handle(TcPayload.Message message) {
        // Read once before the switch; null when no trade is open, so each branch that uses it
        // checks first.
        TradeSession session = TradeManager.session();
        switch (message.type()) {
            case Wire.HELLO -> {
                available = true;
                // The data of the hello reply is taken as the plugin version.
                serverVersion = message.data();
                TradeManager.tell(Lang.get("tradecompanion.msg.plugin_found"));
            }
            case Wire.INVITED -> TradeManager.onServerInvite(message.data());
            case Wire.OPENED -> {
                // nombre|mios|saldo|juntos. El saldo puede venir vacio.
                String[] parts = message.data().split("\\|", -1);
                String partner = parts[0];
                if (parts.length >= 2) {
                    // An unreadable number is skipped and the previous count stays.
                    try { TradeManager.setTrades(partner, Integer.parseInt(parts[1])); } catch (NumberFormatException ignored) {}
                }
                if (parts.length >= 4) {
                    try { TradeManager.setTradesTogether(partner, Integer.parseInt(parts[3])); } catch (NumberFormatException ignored) {}
                }
                // An empty or unreadable balance resets it to -1 (no economy) instead of keeping
                // the previous value.
                long balance = -1;
                if (parts.length >= 3 && !parts[2].isEmpty()) {
                    try { balance = Long.parseLong(parts[2]); } catch (NumberFormatException ignored) {}
                }
                TradeManager.setBalance(balance);
                TradeManager.onServerOpened(partner);
            }
            case Wire.OFFER -> {
                // The sound plays only when setTheirs reports a change.
                if (session != null && session.setTheirs(Offer.decode(message.data()))) {
                    Sounds.offerChanged();
                }
            }
            case Wire.CHAT -> {
                if (session != null) session.addChat(session.partner, message.data());
            }
            case Wire.ACCEPT -> {
                if (session == null) return;
                // false means the fingerprint did not match our view of the table.
                if (session.partnerAccepted(message.data())) {
                    Sounds.accepted();
                } else {
                    session.addChat("!", Lang.get("tradecompanion.msg.mismatch", session.partner));
                    Sounds.warning();
                }
            }
            case Wire.RESULT -> {
                // Un fallo no cierra la sesion: se deshace el sello para poder volver a ofrecer.
                if (session != null) session.addChat("!", message.data());
                // Success is recognised only by this text prefix from the server; other wording
                // counts as a failure.
                if (!message.data().startsWith("Intercambio completado")) {
                    Sounds.warning();
                    if (session != null) session.unseal();
                }
            }
            case Wire.CLOSED -> {
                // Same prefix as in RESULT; the session closes either way.
                if (message.data().startsWith("Intercambio completado")) {
                    Sounds.completed();
                }
                TradeManager.onServerClosed(message.data());
            }
            // Unknown types are ignored.
            default -> {}
        }
    }
}

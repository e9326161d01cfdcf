package com.talvoria.tradecompanion.trade;

import com.talvoria.tradecompanion.TradeCompanionClient;
import com.talvoria.tradecompanion.config.TradeConfig;
import com.talvoria.tradecompanion.model.Offer;
import com.talvoria.tradecompanion.model.TradeSession;
import com.talvoria.tradecompanion.protocol.Envelope;
import com.talvoria.tradecompanion.protocol.Packets;
import com.talvoria.tradecompanion.protocol.Reassembler;
import com.talvoria.tradecompanion.protocol.ServerLink;
import com.talvoria.tradecompanion.protocol.Transport;
import com.talvoria.tradecompanion.text.Lang;
import com.talvoria.tradecompanion.ui.Sounds;
import com.talvoria.tradecompanion.ui.TradeScreen;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * Orquesta un trato completo: decide si se va por el plugin del servidor o por el protocolo propio
 * de whispers, y expone a la interfaz de usuario lo que necesita.
 */
public final class TradeManager {
    private TradeManager() {}

    /**
     * Joins envelopes split across whispers; cleared when a session closes.
     */
    private static final Reassembler reassembler = new Reassembler();

    @Nullable private static TradeSession session;
    /** Invitacion entrante esperando que se acepte. */
    @Nullable private static String pendingInvite;

    @Nullable public static TradeSession session() { return session; }
    @Nullable public static String pendingInvite() { return pendingInvite; }

    // --- iniciar ---

    private static long invitedAt = 0;
    /**
     * Applies only to whisper invites; the plugin path never sets invitedAt.
     */
    private static final long INVITE_TIMEOUT_MS = 25_000;

    /** Invita por el plugin si esta disponible; si no, por el protocolo propio. */
    public static void invite(String player) {
        if (session != null && session.isOpen()) {
            tell(Lang.get("tradecompanion.msg.busy", session.partner));
            return;
        }
        if (ServerLink.available()) {
            // No se abre nada todavia: la mesa se abre cuando el servidor avisa que se abrio.
            ServerLink.send(ServerLink.Wire.INVITE, player);
            return;
        }
        // The session exists before the send and is dropped again if the send fails.
        session = new TradeSession(player, true);
        invitedAt = System.currentTimeMillis();
        if (Transport.send(player, Packets.HELLO, "")) {
            tell(Lang.get("tradecompanion.msg.invited", player));
        } else {
            session = null;
            tell(Lang.get("tradecompanion.msg.invite_failed"));
        }
    }

    /** Contesta la invitacion pendiente. */
    public static void acceptInvite() {
        if (pendingInvite == null) {
            tell(Lang.get("tradecompanion.msg.no_invite"));
            return;
        }
        String from = pendingInvite;
        // Cleared first, so a second accept gets no_invite.
        pendingInvite = null;

        if (ServerLink.available()) {
            ServerLink.send(ServerLink.Wire.JOIN, from);
            return;
        }
        session = new TradeSession(from, false);
        // The send result is ignored; the screen is requested either way.
        Transport.send(from, Packets.WELCOME, "");
        openScreen();
    }

    /** Una invitacion sin contestar se cae sola: el que quedo esperando tiene que saberlo. */
    private static void expireInvite() {
        // Only sessions still INVITING expire. Invited at t, the session closes on the first tick
        // at t+25000 or later.
        if (session == null || session.state() != TradeSession.State.INVITING) return;
        if (invitedAt == 0 || System.currentTimeMillis() - invitedAt < INVITE_TIMEOUT_MS) return;

        String partner = session.partner;
        // The partner is told, so that its pending invite is dropped.
        Transport.send(partner, Packets.CLOSE, "tradecompanion.closed.no_answer");
        session.close(Lang.get("tradecompanion.closed.no_answer"));
        session = null;
        invitedAt = 0;
        tell(Lang.get("tradecompanion.msg.invite_expired", partner));
    }

    // --- durante el trato ---

    public static void close(String reason, boolean notifyPartner) {
        if (session == null) return;
        // An already closed session sends nothing, but local cleanup always runs.
        if (notifyPartner && session.state() != TradeSession.State.CLOSED) {
            if (ServerLink.available()) {
                ServerLink.send(ServerLink.Wire.CLOSE, reason);
            } else {
                Transport.send(session.partner, Packets.CLOSE, reason);
            }
        }
        session.close(reason);
        session = null;
        invitedAt = 0;
        // Half-received envelopes are dropped with the session.
        reassembler.clear();
    }

    public static void sendOffer(Offer offer) {
        if (session == null) return;
        if (!session.setMine(offer)) return; // no se reenvia si no cambio nada

        if (ServerLink.available()) {
            ServerLink.send(ServerLink.Wire.OFFER, offer.encode());
        } else if (!Transport.send(session.partner, Packets.OFFER, offer.encode())) {
            session.addChat("!", "tradecompanion.msg.offer_too_big");
        }
    }

    public static void sendChat(String text) {
        if (session == null) return;
        String clean = Envelope.safe(text);
        if (clean.isEmpty()) return;
        // Shown locally even if the send then fails.
        session.addChat("yo", clean);

        if (ServerLink.available()) ServerLink.send(ServerLink.Wire.CHAT, clean);
        else Transport.send(session.partner, Packets.CHAT, clean);
    }

    public static void sendAccept() {
        if (session == null) return;
        String fingerprint = session.accept();
        if (fingerprint == null) {
            session.addChat("!", "tradecompanion.msg.empty_table");
            return;
        }
        Sounds.accepted();
        if (ServerLink.available()) ServerLink.send(ServerLink.Wire.ACCEPT, fingerprint);
        else Transport.send(session.partner, Packets.ACCEPT, fingerprint);
    }

    // --- llegada ---

    /**
     * Cada linea de chat entra por aca. Si es un sobre del protocolo se consume, aunque todavia no
     * complete un mensaje.
     *
     * @return {@code true} si era del protocolo y no debe mostrarse
     */
    public static boolean onChatLine(String line) {
        Envelope envelope = Envelope.decode(line);
        // Not an envelope: shown as normal chat.
        if (envelope == null) return false;

        class_310 client = class_310.method_1551();
        String me = client != null && client.field_1724 != null ? client.field_1724.method_7334().getName() : "";
        if (envelope.sender().equalsIgnoreCase(me)) {
            // Un mensaje propio reflejado de vuelta.
            return true;
        }

        Reassembler.Message message = reassembler.accept(envelope, System.currentTimeMillis());
        if (message != null) handle(message);
        // Consumed even when the message is still incomplete.
        return true;
    }

    private static void handle(Reassembler.Message message) {
        String from = message.sender();

        // Handled before the partner check, since an invite arrives with no session.
        if (Packets.HELLO.equals(message.type())) {
            onInvited(from);
            return;
        }
        // Partner names match case-insensitively here.
        if (session == null || !session.partner.equalsIgnoreCase(from)) {
            // A BY from whoever invited us withdraws that invite.
            if (Packets.CLOSE.equals(message.type()) && from.equalsIgnoreCase(pendingInvite)) {
                pendingInvite = null;
                tell(Lang.get("tradecompanion.msg.partner_closed", from, Lang.maybe(message.data())));
            }
            return; // mensaje de otra sesion o de una ya cerrada
        }

        switch (message.type()) {
            case Packets.WELCOME -> {
                session.partnerJoined();
                openScreen();
            }
            case Packets.OFFER -> session.setTheirs(Offer.decode(message.data()));
            case Packets.CHAT -> session.addChat(from, message.data());
            case Packets.ACCEPT -> {
                if (!session.partnerAccepted(message.data())) {
                    session.addChat("!", Lang.get("tradecompanion.msg.mismatch", from));
                }
            }
            case Packets.UNACCEPT -> session.setTheirs(session.theirs());
            case Packets.CLOSE -> {
                // The reason is translated only if it is a key of this mod.
                session.close(Lang.get("tradecompanion.msg.partner_closed", from, Lang.maybe(message.data())));
                session = null;
                tell(Lang.get("tradecompanion.msg.closed_by", from));
            }
            default -> {
                // Tipo desconocido: se ignora.
            }
        }
    }

    private static void onInvited(String from) {
        // NOBODY drops invites silently; no other value is checked here.
        if (TradeCompanionClient.config().acceptFrom == TradeConfig.Who.NOBODY) return;

        if (session != null && session.isOpen()) {
            // El protocolo no tiene negativa: se manda un BY para que el otro no quede esperando.
            Transport.send(from, Packets.CLOSE, "ocupado");
            return;
        }
        // A new invite replaces any pending one; only one is kept.
        pendingInvite = from;
        tell(Lang.get("tradecompanion.msg.invited_you", from));
    }

    /** Una invitacion entrante desde el plugin. */
    public static void onServerInvite(String from) {
        if (TradeCompanionClient.config().acceptFrom == TradeConfig.Who.NOBODY) return;
        // Unlike onInvited, there is no busy check and no chat notice.
        pendingInvite = from;
    }

    // --- consultas del plugin y la economia ---

    private static final Map<String, Integer> tradeCounts = new HashMap<>();

    /**
     * Keys are case-sensitive, unlike partner matching elsewhere.
     */
    public static int tradesOf(String player) { return tradeCounts.getOrDefault(player, 0); }
    public static void setTrades(String player, int count) { tradeCounts.put(player, count); }

    /** Cuantos tratos se hicieron con cada jugador. */
    private static final Map<String, Integer> pairCounts = new HashMap<>();

    public static int tradesTogether(String player) { return pairCounts.getOrDefault(player, 0); }
    public static void setTradesTogether(String player, int count) { pairCounts.put(player, count); }

    /** Saldo que informo el plugin. {@code -1} si no hay economia. */
    private static long balance = -1;

    /**
     * A balance of 0 still counts as an economy; only negative means none.
     */
    public static boolean hasEconomy() { return balance >= 0; }
    public static long balance() { return balance; }
    public static void setBalance(long amount) { balance = amount; }

    // --- llegada por el plugin ---

    /** El plugin abrio la mesa con este jugador. */
    public static void onServerOpened(String partner) {
        // Si no hay sesion con este jugador, se crea una nueva.
        if (session == null || !session.partner.equalsIgnoreCase(partner)) {
            session = new TradeSession(partner, false);
        }
        // Also runs for an existing session, such as our own outgoing invite.
        session.partnerJoined();
        openScreen();
    }

    /** El plugin cerro la sesion. */
    public static void onServerClosed(String reason) {
        String text = Lang.maybe(reason);
        if (session != null) session.close(text);
        session = null;
        // Shown even when there was no session.
        tell(text);
    }

    // --- pantalla ---

    /**
     * La pantalla no se abre en el medio del procesamiento de la red: el pedido se deja anotado y
     * se abre en el tick.
     */
    public static void openScreen() {
        screenRequested = true;
    }

    /** Procesa una linea como si hubiera llegado por chat. */
    public static void injectLocal(String line) {
        onChatLine(line);
    }

    private static boolean screenRequested = false;

    public static void tick(class_310 client) {
        // Runs every tick, even when no screen is requested.
        expireInvite();

        if (!screenRequested) return;
        // The request is cleared even if the screen cannot open, so it never lingers.
        screenRequested = false;
        if (client == null || session == null || !session.isOpen()) return;

        // Ya abierta: no se vuelve a abrir.
        if (client.field_1755 instanceof TradeScreen) return;
        client.method_1507(new TradeScreen());
    }

    public static void tell(String message) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) return;
        client.field_1724.method_7353(class_2561.method_43470("[Trade] ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(message).method_27692(class_124.field_1080)), false);
    }

    // --- pruebas ---

    /** Instala una sesion ya armada sin participacion de red. */
    public static void installLocalSession(TradeSession created) {
        // Replaces any current session without closing it.
        session = created;
    }
}

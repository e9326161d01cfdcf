/*
 * Serves the mod's channel on the server. It decodes each plugin message, routes it by type, and
 * keeps two maps: pending invites keyed by the inviter, and open trades stored under both players'
 * ids so either side finds the same ServerTrade. A join turns an invite into a trade and tells
 * both players with an opened line. Offers, chat and accepts are passed on to the partner; when
 * both have accepted, the trade is settled and a success records receipts and closes it, while a
 * failure reports the result. Trades also end on a close message, a quit or a once-per-second
 * expiry sweep.
 */
package com.talvoria.tradecompanion.paper;

import com.talvoria.tradecompanion.escrow.Escrow;
import com.talvoria.tradecompanion.model.Offer;
import com.talvoria.tradecompanion.model.TradeItem;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

/** El plugin: atiende el canal de la mod, abre y cierra intercambios y guarda los recibos. */
public final class TradeCompanionPlugin extends JavaPlugin implements Listener, PluginMessageListener {

    /** Invitaciones pendientes: quien invito, a quien. */
    private final Map<UUID, UUID> invites = new HashMap<>();
    /** Cada intercambio abierto, bajo los dos jugadores. */
    private final Map<UUID, ServerTrade> trades = new HashMap<>();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        Messages.load(getConfig());
        Wallet.hook(this);
        // The same channel is registered both ways, since the client sends requests and receives
        // relayed messages on it.
        Bukkit.getMessenger().registerIncomingPluginChannel(this, Channel.NAME, this);
        Bukkit.getMessenger().registerOutgoingPluginChannel(this, Channel.NAME);
        Bukkit.getPluginManager().registerEvents(this, this);
        // Una vez por segundo se cierran los intercambios sin actividad.
        Bukkit.getScheduler().runTaskTimer(this, this::expire, 20L, 20L);
        // getCommand gives null for a command not declared in plugin.yml, so "recibos" must be
        // declared there.
        getCommand("recibos").setExecutor(this);
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] bytes) {
        Channel.Message message = Channel.read(bytes);
        // Unreadable bytes are dropped without a reply.
        if (message == null) {
            return;
        }
        UUID me = player.getUniqueId();
        ServerTrade trade = trades.get(me);
        // The partner may be offline even while the trade exists, so each relay below checks for
        // null.
        Player partner = trade == null ? null : Bukkit.getPlayer(trade.partnerOf(me));
        switch (message.type()) {
            // Hello is answered whatever the player's trade state, which the client uses to detect
            // the plugin.
            case Channel.HELLO -> Channel.send(this, player, Channel.SERVER_HELLO, getDescription().getVersion());
            case Channel.INVITE -> invite(player, message.payload());
            case Channel.ACCEPT_INVITE -> join(player, message.payload());
            case Channel.OFFER -> {
                // The offer reaches the partner only if the trade accepted it; what is sent is
                // re-encoded from the offer the trade now holds.
                if (trade != null && trade.setOffer(me, Offer.decode(message.payload())) && partner != null) {
                    Channel.send(this, partner, Channel.PARTNER_OFFER, trade.offerOf(me).encode());
                }
            }
            case Channel.CHAT -> {
                if (partner != null) Channel.send(this, partner, Channel.PARTNER_CHAT, message.payload());
            }
            case Channel.ACCEPT -> {
                if (trade != null && partner != null) accept(trade, player, partner, message.payload());
            }
            case Channel.CLOSE -> {
                // The player who closed is skipped, so only the partner gets the closed message.
                if (trade != null) end(trade, message.payload(), me);
            }
            // Unknown types are ignored.
            default -> {}
        }
    }

    private void invite(Player inviter, String name) {
        Player target = Bukkit.getPlayerExact(name);
        if (target == null) {
            inviter.sendMessage(Messages.get("no-conectado", name));
        } else if (target.getUniqueId().equals(inviter.getUniqueId())) {
            inviter.sendMessage(Messages.get("vos-mismo"));
        } else if (!Channel.hasMod(target)) {
            inviter.sendMessage(Messages.get("sin-mod", target.getName()));
        } else if (trades.containsKey(inviter.getUniqueId()) || trades.containsKey(target.getUniqueId())) {
            Player busy = trades.containsKey(inviter.getUniqueId()) ? inviter : target;
            inviter.sendMessage(Messages.get("ocupado", busy.getName()));
        } else {
            // One pending invite per inviter: a new invite replaces the previous target.
            invites.put(inviter.getUniqueId(), target.getUniqueId());
            Channel.send(this, target, Channel.INVITED, inviter.getName());
            target.sendMessage(Messages.get("invitacion", inviter.getName()));
            inviter.sendMessage(Messages.get("invitacion-enviada", target.getName()));
        }
    }

    private void join(Player joiner, String name) {
        Player inviter = Bukkit.getPlayerExact(name);
        // The join succeeds only if the named inviter's current pending target is this player; a
        // missing entry compares as not equal.
        if (inviter == null || !joiner.getUniqueId().equals(invites.get(inviter.getUniqueId()))) {
            joiner.sendMessage(Messages.get("sin-invitacion", name));
            return;
        }
        // The invite is removed before the trade opens, so a repeated join finds no invitation.
        invites.remove(inviter.getUniqueId());
        ServerTrade trade = new ServerTrade(inviter.getUniqueId(), joiner.getUniqueId());
        // Stored under both ids so that messages from either player, quits and expiry all reach
        // this trade.
        trades.put(trade.a, trade);
        trades.put(trade.b, trade);
        Channel.send(this, inviter, Channel.OPENED, opened(inviter, joiner));
        // Each side gets the opened line from its own view: its partner's name, its own balance.
        Channel.send(this, joiner, Channel.OPENED, opened(joiner, inviter));
    }

    /** nombre del socio|sus intercambios|mi saldo (vacio sin economia)|intercambios entre los dos. */
    private String opened(Player to, Player partner) {
        // For example, with 4 receipts for the partner, balance 1500 and 2 of my receipts naming
        // the partner, the partner's name is followed by |4|1500|2. Without an economy the balance
        // field stays empty.
        List<Map<?, ?>> mine = getConfig().getMapList("recibos." + to.getUniqueId());
        long together = mine.stream().filter(entry -> partner.getName().equals(entry.get("con"))).count();
        return partner.getName() + "|" + getConfig().getMapList("recibos." + partner.getUniqueId()).size()
                + "|" + (Wallet.active() ? String.valueOf(Wallet.balance(to)) : "") + "|" + together;
    }

    private void accept(ServerTrade trade, Player player, Player partner, String fingerprint) {
        // a and b follow the trade's own order, not who sent the accept, so names in explanations
        // keep a fixed order.
        Player a = trade.a.equals(player.getUniqueId()) ? player : partner;
        Player b = a == player ? partner : player;
        if (!trade.accept(player.getUniqueId(), fingerprint)) {
            // A fingerprint that does not match is reported only to the player who sent it, and
            // the partner hears nothing.
            Channel.send(this, player, Channel.RESULT, Escrow.explain(Escrow.Result.MISMATCH, a.getName(), b.getName()));
            return;
        }
        // The partner learns of each valid accept even before both sides have accepted.
        Channel.send(this, partner, Channel.PARTNER_ACCEPT, fingerprint);
        if (!trade.bothAccepted()) {
            return;
        }
        // Both offers are read before settling and used for the receipt and for the missing-item
        // note.
        Offer offerA = trade.offerOf(trade.a);
        Offer offerB = trade.offerOf(trade.b);
        Escrow.Result result = trade.settle(this, a, b);
        String text = Escrow.explain(result, a.getName(), b.getName());
        if (result.ok()) {
            Receipts.record(this, trade.a, a.getName(), offerA, trade.b, b.getName(), offerB);
            // Ending with no reason sends nothing, so the success text is sent as the closed
            // message just after.
            end(trade, null);
            Channel.send(this, a, Channel.CLOSED, text);
            Channel.send(this, b, Channel.CLOSED, text);
            return;
        }
        Channel.send(this, a, Channel.RESULT, text);
        Channel.send(this, b, Channel.RESULT, text);
        // Only the side the escrow reports as missing gets the detail of what was not found.
        if (result == Escrow.Result.MISSING_A) tellMissing(a, offerA);
        if (result == Escrow.Result.MISSING_B) tellMissing(b, offerB);
    }

    /** Le dice al jugador que linea de su oferta ya no esta y que se vio en su inventario. */
    private void tellMissing(Player player, Offer offer) {
        BukkitInventory inventory = new BukkitInventory(player);
        TradeItem missing = inventory.missing(offer);
        // When no missing line is found, no detail message is sent.
        if (missing != null) {
            player.sendMessage(Messages.get("falta-item", Receipts.name(missing), inventory.seen(missing)));
        }
    }

    /** Termina el intercambio; con un motivo, se lo manda como closed a los que siguen conectados. */
    private void end(ServerTrade trade, String reason, UUID... skip) {
        // Both map entries are removed, so neither player's later messages find this trade.
        trade.finish();
        trades.remove(trade.a);
        trades.remove(trade.b);
        if (reason == null) {
            return;
        }
        for (UUID id : List.of(trade.a, trade.b)) {
            Player player = Bukkit.getPlayer(id);
            // Players in skip, such as the one who closed or quit, and offline players get no
            // closed message.
            if (player != null && !List.of(skip).contains(id)) Channel.send(this, player, Channel.CLOSED, reason);
        }
    }

    private void expire() {
        long now = System.currentTimeMillis();
        // A trade appears twice among the values, and end removes entries while the loop runs. The
        // set copy visits each trade once and avoids changing the map under its own iteration.
        for (ServerTrade trade : new LinkedHashSet<>(trades.values())) {
            if (trade.expired(now)) end(trade, Messages.get("caducado"));
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID me = event.getPlayer().getUniqueId();
        invites.remove(me);
        // Invites sent by the leaving player and invites naming them are both dropped.
        invites.values().removeIf(me::equals);
        ServerTrade trade = trades.get(me);
        // The leaving player is skipped; only the partner is told.
        if (trade != null) end(trade, Messages.get("socio-salio", event.getPlayer().getName()), me);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            // Non-players get false, which makes Bukkit show the command's usage.
            return false;
        }
        // The number of receipts shown comes from recibos-por-jugador, 20 when unset.
        List<String> lines = Receipts.read(this, player.getUniqueId(), getConfig().getInt("recibos-por-jugador", 20));
        if (lines.isEmpty()) {
            // With no receipts the player gets the "none" text; the forEach below then sends
            // nothing.
            player.sendMessage(Messages.get("recibos-ninguno"));
        }
        lines.forEach(player::sendMessage);
        return true;
    }
}

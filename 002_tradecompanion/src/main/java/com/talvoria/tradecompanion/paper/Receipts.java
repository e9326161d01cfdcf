/*
 * Keeps a per-player trade history in the plugin configuration and turns it back into chat text.
 * `record` writes one entry for each side of a finished trade under "recibos.<uuid>", then saves
 * the configuration once. `read` walks those entries from newest to oldest and builds each line
 * through `Messages` and `human`. `human` and `name` share the same item label rules through
 * `shortId`.
 */
package com.talvoria.tradecompanion.paper;

import com.talvoria.tradecompanion.model.Money;
import com.talvoria.tradecompanion.model.Offer;
import com.talvoria.tradecompanion.model.TradeItem;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/** Historial de intercambios por jugador: quién te dio qué y qué le diste tú. */
public final class Receipts {

    /**
     * Shows day, month, hour and minute with no year, using the server's default time zone.
     */
    private static final DateTimeFormatter WHEN =
            DateTimeFormatter.ofPattern("dd/MM HH:mm").withZone(ZoneId.systemDefault());

    private Receipts() {}

    public static void record(Plugin plugin, UUID a, String nameA, Offer offerA,
                              UUID b, String nameB, Offer offerB) {
        // Stored in epoch seconds, the unit `read` expects in `Instant.ofEpochSecond`; both
        // entries share this value.
        long now = System.currentTimeMillis() / 1000L;
        // The sides are mirrored: A's entry stores B's name, with A's offer as "di" and B's offer
        // as "recibi". B's entry is the reverse.
        write(plugin, a, now, nameB, offerA, offerB);
        write(plugin, b, now, nameA, offerB, offerA);
        // Saving once after both writes puts the two entries on disk together.
        plugin.saveConfig();
    }

    private static void write(Plugin plugin, UUID who, long when, String partner, Offer gave, Offer got) {
        FileConfiguration config = plugin.getConfig();
        String path = "recibos." + who;
        List<Map<?, ?>> stored = config.getMapList(path);
        List<Map<?, ?>> out = new ArrayList<>(stored);

        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("cuando", when);
        entry.put("con", partner);
        entry.put("di", gave.encode());
        entry.put("recibi", got.encode());
        out.add(entry);

        // The cap is never below 1 and defaults to 20. New entries go at the end, so removing
        // index 0 drops the oldest. For example, 21 entries with a cap of 20 lose only the first.
        int keep = Math.max(1, config.getInt("recibos-por-jugador", 20));
        while (out.size() > keep) {
            out.remove(0);
        }
        config.set(path, out);
    }

    /** Las entradas más recientes primero, ya traducidas a texto para chat. */
    public static List<String> read(Plugin plugin, UUID who, int limit) {
        List<Map<?, ?>> stored = plugin.getConfig().getMapList("recibos." + who);
        List<String> out = new ArrayList<>();
        // Starts at the last, newest entry and stops once `limit` lines are built; a `limit` of 0
        // or less returns an empty list.
        for (int i = stored.size() - 1; i >= 0 && out.size() < limit; i--) {
            Map<?, ?> entry = stored.get(i);
            // A missing or non-numeric time becomes 0, which `WHEN` formats as the start of the
            // epoch.
            long when = entry.get("cuando") instanceof Number n ? n.longValue() : 0L;
            String partner = String.valueOf(entry.get("con"));
            Offer gave = Offer.decode(String.valueOf(entry.get("di")));
            Offer got = Offer.decode(String.valueOf(entry.get("recibi")));
            out.add(Messages.get("recibo-linea",
                    WHEN.format(Instant.ofEpochSecond(when)), partner, human(gave), human(got)));
        }
        return out;
    }

    public static String human(Offer offer) {
        List<String> parts = new ArrayList<>();
        if (offer.hasMoney()) parts.add(Money.format(offer.money()));
        for (TradeItem item : offer.items()) {
            StringBuilder one = new StringBuilder();
            // A count of 1 gets no prefix, so a count of 3 reads "3x name".
            if (item.count() != 1) one.append(item.count()).append("x ");
            one.append(item.name().isEmpty() ? shortId(item.itemId()) : item.name());
            parts.add(one.toString());
        }
        // An offer with no money and no items shows the "recibo-nada" message instead of an empty
        // string.
        return parts.isEmpty() ? Messages.get("recibo-nada") : String.join(", ", parts);
    }

    public static String name(TradeItem item) {
        String shown = item.name().isEmpty() ? shortId(item.itemId()) : item.name();
        return item.count() == 1 ? shown : item.count() + "x " + shown;
    }

    /**
     * Drops everything up to the first colon, so "a:b:c" becomes "b:c"; an id with no colon is
     * returned whole.
     */
    private static String shortId(String itemId) {
        int colon = itemId.indexOf(':');
        return colon >= 0 ? itemId.substring(colon + 1) : itemId;
    }
}

package com.talvoria.tradecompanion.trade;

import com.talvoria.tradecompanion.model.TradeItem;
import com.talvoria.tradecompanion.protocol.Envelope;
import com.talvoria.tradecompanion.text.Lang;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Codifica un stack al modelo portable. Solo lo que sobrevive viajar y verse igual del otro lado:
 * id, cantidad, nombre, encantamientos y durabilidad. Nada que ver con el dueño: en un intercambio
 * no se guarda quien tenia la espada antes.
 */
public final class ItemCodec {
    private ItemCodec() {}

    /**
     * null for a null or empty stack.
     */
    public static TradeItem describe(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;

        String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        class_2561 custom = stack.method_58694(class_9334.field_49631);
        // "" when the stack has no custom name; otherwise passed through Envelope.safe so it can
        // travel in an envelope.
        String name = custom == null ? "" : Envelope.safe(custom.getString());
        return new TradeItem(id, stack.method_7947(), name, enchantments(stack), stack.method_7919());
    }

    /**
     * Reconstruye un stack VISUAL a partir de lo que llego. No es el item real del otro jugador
     * (nunca se podria entregar de verdad): es lo que se muestra.
     */
    public static class_1799 toDisplayStack(TradeItem item) {
        // A null id, or a lookup that lands on class_1802.field_8162, counts as an unknown item.
        class_2960 id = class_2960.method_12829(item.itemId());
        class_1792 found = id == null ? null : class_7923.field_41178.method_63535(id);
        if (found == null || found == class_1802.field_8162) {
            // Item que este cliente no conoce: barrera con el nombre crudo,
            // antes que tirar la oferta entera por un objeto desconocido.
            class_1799 unknown = new class_1799(class_1802.field_8077);
            unknown.method_57379(class_9334.field_49631, class_2561.method_43470(item.itemId()));
            return unknown;
        }

        // Display only: a count of 150 shows as 99.
        class_1799 stack = new class_1799(found, Math.min(item.count(), 99));
        if (!item.name().isEmpty()) {
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(item.name()));
        }
        // Capped at max-1: with a maximum of 250, damage 300 shows as 249.
        if (item.isDamaged() && stack.method_7963()) {
            stack.method_7974(Math.min(item.damage(), stack.method_7936() - 1));
        }

        // Encantamientos y durabilidad en el tooltip.
        List<class_2561> lore = new ArrayList<>();
        for (String enchantment : readableEnchantments(item)) {
            lore.add(class_2561.method_43470(enchantment).method_27692(class_124.field_1076));
        }
        // Maximum 250 and damage 100 give "150/250" and 60%; Math.max(1, max) avoids dividing by
        // zero.
        if (item.isDamaged() && stack.method_7963()) {
            int max = stack.method_7936();
            int left = Math.max(0, max - item.damage());
            lore.add(class_2561.method_43470(Lang.get("tradecompanion.item.durability",
                    left, max, left * 100 / Math.max(1, max))).method_27692(class_124.field_1080));
        }
        if (!lore.isEmpty()) {
            stack.method_57379(class_9334.field_49632, new class_9290(lore));
        }
        return stack;
    }

    /** Encantamientos legibles: vienen codificados como "nombre=nivel". */
    public static List<String> readableEnchantments(TradeItem item) {
        // Without this check, split on "" would give one empty entry.
        if (item.enchantments().isEmpty()) return List.of();

        List<String> out = new ArrayList<>();
        for (String part : item.enchantments().split(",")) {
            // lastIndexOf splits at the last '=': "fire_aspect=2" becomes "fire aspect 2". A part
            // without '=' is kept as it is.
            int eq = part.lastIndexOf('=');
            if (eq < 0) {
                out.add(part);
                continue;
            }
            out.add(part.substring(0, eq).replace('_', ' ') + " " + part.substring(eq + 1));
        }
        return out;
    }

    private static String enchantments(class_1799 stack) {
        // Los encantamientos conviven en dos componentes: el normal y los guardados (libro encantado).
        TreeSet<String> parts = new TreeSet<>();   // orden estable
        collect(parts, stack.method_58657());
        collect(parts, stack.method_58694(class_9334.field_49643));
        return String.join(",", parts);
    }

    private static void collect(TreeSet<String> into, class_9304 component) {
        if (component == null || component.method_57543()) return;
        for (class_6880<class_1887> entry : component.method_57534()) {
            // Solo la ruta del id, sin el namespace.
            String name = entry.method_40230()
                    .map(key -> key.method_29177().method_12832())
                    .orElseGet(entry::method_55840);
            // Same "name=level" form that readableEnchantments parses.
            into.add(name + "=" + component.method_57536(entry));
        }
    }

    // --- inventario ---

    /** Solo el inventario principal. */
    private static final int MAIN_SLOTS = 36;

    public static List<Slot> inventoryOf(class_1661 inventory) {
        List<Slot> out = new ArrayList<>();
        // At most the first 36 slots, fewer if the inventory is smaller; the index is kept with
        // the stack.
        for (int i = 0; i < Math.min(MAIN_SLOTS, inventory.method_5439()); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (!stack.method_7960()) {
                out.add(new Slot(i, stack));
            }
        }
        return out;
    }

    /** Un item del inventario, con su numero de slot. */
    public record Slot(int index, class_1799 stack) {}
}

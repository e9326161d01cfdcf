package com.talvoria.tradecompanion.trade;

import com.talvoria.tradecompanion.model.TradeSession;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;

/**
 * Invitar o responder apuntando al jugador y agachandose + click derecho: sin comando. Si ese
 * jugador ya nos invito, el mismo gesto acepta.
 */
public final class QuickInvite {
    private QuickInvite() {}

    /** Un solo disparo por gesto. */
    private static final long GESTURE_MS = 1500;
    /**
     * Shared by all targets: a second gesture within 1500 ms of the last one that acted is
     * swallowed.
     */
    private static long lastGesture = 0;

    public static void init() {
        UseEntityCallback.EVENT.register((player, world, hand, target, hit) -> {
            // Solo la mano principal.
            if (hand != class_1268.field_5808) return class_1269.field_5811;

            // Hay que estar agachado: sin agacharse el click derecho sigue con su uso normal.
            if (!player.method_5715()) return class_1269.field_5811;
            if (!(target instanceof class_1657 other)) return class_1269.field_5811;

            long now = System.currentTimeMillis();
            // A repeat inside the window is consumed too, so it does nothing.
            if (now - lastGesture < GESTURE_MS) return class_1269.field_5812;
            // Tratando con alguien, el gesto es para ESE trato — no se abre uno nuevo al costado.
            TradeSession session = TradeManager.session();
            if (session != null && session.isOpen()) return class_1269.field_5812;

            // Updated only when the gesture acts, not when an open trade blocks it.
            lastGesture = now;
            String name = other.method_7334().getName();
            String pending = TradeManager.pendingInvite();
            // Case-insensitive: sneaking on the inviter accepts; on anyone else it sends a new
            // invite.
            if (pending != null && pending.equalsIgnoreCase(name)) {
                TradeManager.acceptInvite();
            } else {
                TradeManager.invite(name);
            }
            // SUCCESS corta el resto de la cadena de callbacks.
            return class_1269.field_5812;
        });
    }
}

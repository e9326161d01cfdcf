package com.talvoria.tradecompanion.paper;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

/**
 * Conecta el sistema de intercambios con la plata del servidor, sin atar el plugin a
 * ningun plugin de economia.
 *
 * Solo habla con Vault, y solo si esta instalado. En servidores sin economia queda inactivo
 * en vez de fallar, y los intercambios son solo de items.
 */
public final class Wallet {

    private static MoneyBackend backend;

    private Wallet() {
    }

    /**
     * Se llama una vez al prender. Usa Vault si esta; si no, y {@code economia-de-prueba} esta
     * encendida en la config, usa la plata de prueba del plugin.
     */
    public static void hook(Plugin owner) {
        // Vault always wins; the test money is used only when Vault resolved to nothing.
        backend = resolve();
        if (backend == null && owner.getConfig().getBoolean("economia-de-prueba", false)) {
            backend = new SimpleWallet(owner);
            owner.getLogger()
                    .warning("ECONOMIA DE PRUEBA encendida. No es la plata del servidor: es solo para probar. Apagala en config.yml.");
        }
        if (backend == null) {
            owner.getLogger().info("Sin economia: los intercambios van a ser solo de items.");
        } else {
            owner.getLogger().info("Economia: " + backend.name());
        }
    }

    private static MoneyBackend resolve() {
        try {
            if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
                return VaultWallet.create();
            }
        }
        catch (Throwable ignored) {
            // sin Vault instalado, las clases de net.milkbowl pueden no cargar
        }
        return null;
    }

    /**
     * While nothing is hooked, every call retries Vault, so an economy registered after hook is
     * picked up on its next use.
     */
    private static MoneyBackend backend() {
        if (backend == null) {
            backend = resolve();
        }
        return backend;
    }

    /**
     * Si quedo un backend enganchado a la plata.
     */
    public static boolean active() {
        return backend() != null;
    }

    public static long balance(OfflinePlayer player) {
        MoneyBackend fuente = backend();
        return fuente == null ? 0 : fuente.balance(player);
    }

    public static boolean has(OfflinePlayer player, long amount) {
        // Non-positive amounts succeed before any lookup, even with no economy at all.
        if (amount <= 0) {
            return true;
        }
        MoneyBackend fuente = backend();
        return fuente != null && fuente.has(player, amount);
    }

    public static boolean withdraw(OfflinePlayer player, long amount) {
        if (amount <= 0) {
            return true;
        }
        MoneyBackend fuente = backend();
        // Without an economy a positive withdrawal fails, so item-only trades can never charge
        // money.
        return fuente != null && fuente.withdraw(player, amount);
    }

    public static void deposit(OfflinePlayer player, long amount) {
        if (amount <= 0) {
            return;
        }
        MoneyBackend fuente = backend();
        // With no economy the deposit is silently dropped.
        if (fuente != null) {
            fuente.deposit(player, amount);
        }
    }
}

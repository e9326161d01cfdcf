/*
 * Test economy whose balances live in the plugin configuration under "saldos.<uuid>". A player
 * with no stored entry has the starting balance, read once from "economia-de-prueba-saldo"
 * (default 100000). `withdraw` and `deposit` go through `set`, which saves the configuration on
 * every change.
 */
package com.talvoria.tradecompanion.paper;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

/** Economía de prueba guardada en la configuración del plugin. */
public final class SimpleWallet implements MoneyBackend {

    private final Plugin plugin;
    private final long start;

    public SimpleWallet(Plugin plugin) {
        this.plugin = plugin;
        // Read only here, so later changes to this setting do not affect an existing instance.
        this.start = plugin.getConfig().getLong("economia-de-prueba-saldo", 100_000L);
    }

    @Override
    public long balance(OfflinePlayer player) {
        return plugin.getConfig().getLong("saldos." + player.getUniqueId(), start);
    }

    @Override
    public boolean has(OfflinePlayer player, long amount) {
        // A zero or negative amount is always covered.
        return amount <= balance(player);
    }

    @Override
    public boolean withdraw(OfflinePlayer player, long amount) {
        // A non-positive amount counts as success and changes nothing.
        if (amount <= 0) {
            return true;
        }
        long balance = balance(player);
        // With a balance of 50, withdrawing 80 returns false and leaves the balance at 50.
        if (amount > balance) {
            return false;
        }
        set(player, balance - amount);
        return true;
    }

    @Override
    public void deposit(OfflinePlayer player, long amount) {
        if (amount <= 0) {
            return;
        }
        set(player, balance(player) + amount);
    }

    private void set(OfflinePlayer player, long amount) {
        plugin.getConfig().set("saldos." + player.getUniqueId(), amount);
        // Saves immediately, so every withdrawal or deposit writes the configuration to disk.
        plugin.saveConfig();
    }

    @Override
    public String name() {
        return "economía de prueba";
    }
}

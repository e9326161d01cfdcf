package com.talvoria.tradecompanion.paper;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Plata real montada por otro plugin, a traves del {@link Economy} de Vault. Asi los
 * intercambios mueven la misma moneda que el resto del servidor.
 */
public final class VaultWallet implements MoneyBackend {

    private final Economy economy;

    private VaultWallet(Economy economy) {
        this.economy = economy;
    }

    /**
     * Returns null when Vault has no economy provider registered; callers take null as running
     * without money.
     */
    public static MoneyBackend create() {
        RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (registration == null || registration.getProvider() == null) {
            return null;  // no hay nada registrado para manejar la plata
        }
        return new VaultWallet(registration.getProvider());
    }

    @Override public long balance(OfflinePlayer player) {
        // Rounds down to whole units, so a balance of 12.7 reports 12.
        return (long) Math.floor(economy.getBalance(player));
    }

    @Override public boolean has(OfflinePlayer player, long amount) {
        // Zero or negative amounts count as affordable without asking the economy.
        return amount <= 0 || economy.has(player, amount);
    }

    @Override public boolean withdraw(OfflinePlayer player, long amount) {
        if (amount <= 0) {
            return true;
        }
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    @Override public void deposit(OfflinePlayer player, long amount) {
        if (amount <= 0) {
            return;
        }
        // The economy response is not checked, so deposit reports nothing back.
        economy.depositPlayer(player, amount);
    }

    @Override public String name() {
        return economy.getName();
    }
}

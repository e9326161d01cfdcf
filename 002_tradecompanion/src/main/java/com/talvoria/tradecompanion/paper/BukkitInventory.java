package com.talvoria.tradecompanion.paper;

import com.talvoria.tradecompanion.escrow.TradeInventory;
import com.talvoria.tradecompanion.model.Offer;
import com.talvoria.tradecompanion.model.TradeItem;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.Nullable;

/**
 * Real player inventories, with enchantments and custom names preserved
 * end to end.
 *
 * Taken items are clones of the stacks in the inventory, so their meta
 * travels with them unchanged.
 */
public final class BukkitInventory implements TradeInventory<List<ItemStack>> {

    private final Player player;
    /**
     * Only slots 0 to 35 are searched, counted as free, or planned from.
     */
    private static final int MAIN_SLOTS = 36;

    public BukkitInventory(Player player) {
        this.player = player;
    }

    @Override
    public String owner() {
        return player.getName();
    }

    @Override
    public boolean has(Offer offer) {
        return plan(offer) != null;
    }

    /**
     * The first item line of the offer that cannot be covered, or null
     * when every line of the offer is covered.
     */
    @Nullable
    public TradeItem missing(Offer offer) {
        // A fresh reservation array makes lines draw on one shared pool. For example, two lines
        // each wanting 40 from a single 64 stack: the first reserves 40, and the second sees only
        // 24.
        int[] reserved = new int[MAIN_SLOTS];
        for (var wanted : offer.items()) {
            if (!grab(wanted, reserved, null)) {
                return wanted;
            }
        }
        return null;
    }

    /**
     * Every main-inventory stack with the same item id as `wanted`, as
     * "slot:encoded" entries, so a player can see why a match failed.
     */
    public String seen(TradeItem wanted) {
        List<String> found = new ArrayList<>();
        PlayerInventory inventory = player.getInventory();
        for (int slot = 0; slot < MAIN_SLOTS; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack == null) continue;
            TradeItem described = ItemBridge.describe(stack);
            if (described == null || !described.itemId().equals(wanted.itemId())) {
                continue;
            }
            found.add(slot + ":" + described.encode());
        }
        return found.isEmpty() ? "no hay ninguno de ese item" : String.join("  ", found);
    }

    @Override
    public boolean hasRoomFor(Offer offer) {
        // Conservative: require that enough empty main slots exist to receive
        // the worst case where nothing stacks with existing items.
        PlayerInventory inventory = player.getInventory();
        // For example, an offer with 3 lines needs 3 empty slots even if its items would stack
        // onto existing ones.
        int free = 0;
        for (int i = 0; i < MAIN_SLOTS; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack == null || stack.getType().isAir()) {
                free++;
            }
        }
        return free >= offer.items().size();
    }

    @Override
    @Nullable
    public List<ItemStack> take(Offer offer) {
        // The plan is rebuilt from the inventory as it is now, not reused from has().
        List<Grab> plan = plan(offer);
        if (plan == null) {
            return null;
        }
        PlayerInventory inventory = player.getInventory();
        List<ItemStack> taken = new ArrayList<>();
        for (Grab grab : plan) {
            ItemStack slot = inventory.getItem(grab.slot());
            // The slot shrank since planning. Pieces already removed go back through addItem.
            if (slot == null || slot.getAmount() < grab.amount()) {
                // The slot no longer holds what was planned. Abort and return
                // what was already removed.
                for (ItemStack back : taken) {
                    inventory.addItem(back);
                }
                return null;
            }
            // Clone carries every meta field, so enchantments survive exactly.
            ItemStack piece = slot.clone();
            piece.setAmount(grab.amount());
            taken.add(piece);

            // A fully used slot is cleared with null rather than left at amount 0.
            if (slot.getAmount() == grab.amount()) {
                inventory.setItem(grab.slot(), null);
            } else {
                slot.setAmount(slot.getAmount() - grab.amount());
            }
        }
        return taken;
    }

    // --- Money ---------------------------------------------------------------
    //
    // Delegated to Wallet. No balance is stored here: it is read fresh each time.

    @Override
    public long balance() {
        return Wallet.balance(player);
    }

    @Override
    public boolean canPay(long amount) {
        return Wallet.has(player, amount);
    }

    @Override
    public boolean withdraw(long amount) {
        return Wallet.withdraw(player, amount);
    }

    @Override
    public void deposit(long amount) {
        Wallet.deposit(player, amount);
    }

    @Override
    public void giveBack(List<ItemStack> taken) {
        deliver(taken);
    }

    @Override
    public void receive(List<ItemStack> items) {
        deliver(items);
    }

    /** Adds the stacks to the inventory and drops whatever doesn't fit at the player's feet. */
    private void deliver(List<ItemStack> items) {
        for (ItemStack stack : items) {
            // addItem returns the stacks that did not fit. Each one is dropped at the player's
            // location, so nothing disappears.
            for (ItemStack overflow : player.getInventory().addItem(stack).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), overflow);
            }
        }
    }

    /** Where each wanted stack comes from, or null if the inventory can't cover it. */
    @Nullable
    private List<Grab> plan(Offer offer) {
        List<Grab> plan = new ArrayList<>();
        int[] reserved = new int[MAIN_SLOTS];
        for (var wanted : offer.items()) {
            if (!grab(wanted, reserved, plan)) {
                return null;
            }
        }
        return plan;
    }

    /**
     * Tries to cover `wanted` from slots that are still free, recording where.
     * Passing a null plan makes it a pure availability check with the same
     * matching, so has() and take() agree.
     */
    private boolean grab(TradeItem wanted, int[] reserved, @Nullable List<Grab> plan) {
        PlayerInventory inventory = player.getInventory();
        int missing = wanted.count();
        for (int slot = 0; slot < MAIN_SLOTS && missing > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack == null || !ItemBridge.matches(stack, wanted)) {
                continue;
            }
            // Subtracting reservations keeps two lines matching one slot from planning more than
            // the slot holds.
            int available = stack.getAmount() - reserved[slot];
            if (available <= 0) {
                continue;
            }
            // For example, a stack of 64 with 40 reserved and 30 missing: take 24, then look for 6
            // more in later slots.
            int take = Math.min(available, missing);
            reserved[slot] += take;
            if (plan != null) {
                plan.add(new Grab(slot, take));
            }
            missing -= take;
        }
        // True only when the whole count was covered. A line that fails still leaves its partial
        // reservations behind.
        return missing <= 0;
    }

    private record Grab(int slot, int amount) {}
}

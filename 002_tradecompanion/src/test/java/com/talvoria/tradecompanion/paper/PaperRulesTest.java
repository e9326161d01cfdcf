/*
 * Exercises the plugin's rules on a ServerHost. BukkitInventory plans and takes stacks, ItemBridge
 * describes and matches items, Wallet and SimpleWallet hold balances, Receipts keeps history, and
 * Channel rejects malformed messages. Most tests start a TestServer in the temporary folder, so
 * config.yml and saved data land there. The rollback test builds its inventory and player
 * directly.
 */
package com.talvoria.tradecompanion.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvoria.tradecompanion.model.Offer;
import com.talvoria.tradecompanion.model.TradeItem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ItemSpec;
import stubs.ServerHost;
import stubs.ServerPlayer;

/** The rules the plugin's jobs rest on: inventory planning, item matching, wallets, receipts, channel bytes. */
class PaperRulesTest {

    /**
     * Each test gets its own folder, so config files and balances don't carry over between tests.
     */
    @TempDir
    Path dir;

    /**
     * Turns a spec line such as "dirt 64" into an ItemStack through ItemSpec and ServerHost.
     */
    private static ItemStack stack(String line) {
        return ServerHost.stack(ItemSpec.parse(line));
    }

    @Test
    void linesSharingOneStackDrawOnOnePool() throws Exception {
        ServerPlayer ana = new TestServer(dir, null).join("Ana", true);
        ana.getInventory().setItem(0, stack("dirt 64"));
        // Both lines name the same item, so they draw on the same stacks: 70 is needed against 64
        // held.
        Offer offer = Offer.decode("minecraft:dirt*40;minecraft:dirt*30");
        BukkitInventory inventory = new BukkitInventory(ana);
        assertFalse(inventory.has(offer));
        // The first line claims 40 of the 64, leaving 24. The second line is therefore the one
        // reported missing, with its whole count of 30.
        assertEquals(30, inventory.missing(offer).count());
        assertNull(inventory.take(offer));
        // A failed take leaves the slot untouched.
        assertEquals(64, ana.getInventory().getItem(0).getAmount());

        ana.getInventory().setItem(5, stack("dirt 6"));
        // With 6 more in slot 5 there are exactly 70, so both slots are emptied.
        assertEquals(70, inventory.take(offer).stream().mapToInt(ItemStack::getAmount).sum());
        assertNull(ana.getInventory().getItem(0));
        assertNull(ana.getInventory().getItem(5));
    }

    @Test
    void takeRollsBackWhenASlotChangedMidway() {
        ItemStack later = stack("dirt 10");
        // Emptying slot 0 also shrinks slot 1, as if the player moved items in between.
        PlayerInventory inventory = new PlayerInventory() {
            @Override
            public void setItem(int slot, ItemStack item) {
                super.setItem(slot, item);
                if (slot == 0 && item == null) later.setAmount(2);
            }
        };
        inventory.setItem(0, stack("dirt 10"));
        inventory.setItem(1, later);
        // Slot 0 gives 10 of the 15, but then slot 1 has shrunk to 2, so the take fails and rolls
        // back.
        assertNull(new BukkitInventory(holding(inventory)).take(Offer.decode("minecraft:dirt*15")));
        // The 10 already taken came back, stacking onto what was left.
        assertNull(inventory.getItem(0));
        assertEquals(12, later.getAmount());
    }

    @Test
    void itemsMatchOnNameEnchantmentsAndDamage() {
        ItemStack sword = stack("diamond_sword 1 damage=5 enchant=sharpness:5 enchant=unbreaking:3 name=Filo");
        TradeItem described = ItemBridge.describe(sword);
        // The count of 1 is left out of the encoding, enchantments appear as name=level, and the
        // name follows '#'.
        assertEquals("minecraft:diamond_sword%5|sharpness=5,unbreaking=3#Filo", described.encode());
        // The count is ignored in matching. The three refusals that follow differ only by a
        // missing name, a lower enchantment level or a missing damage.
        assertTrue(ItemBridge.matches(sword, TradeItem.decode("minecraft:diamond_sword*3%5|sharpness=5,unbreaking=3#Filo")));
        assertFalse(ItemBridge.matches(sword, TradeItem.decode("minecraft:diamond_sword%5|sharpness=5,unbreaking=3")));
        assertFalse(ItemBridge.matches(sword, TradeItem.decode("minecraft:diamond_sword%5|sharpness=4,unbreaking=3#Filo")));
        assertFalse(ItemBridge.matches(sword, TradeItem.decode("minecraft:diamond_sword|sharpness=5,unbreaking=3#Filo")));
        // An enchanted book's enchantment is described the same way as one on a tool.
        assertEquals("minecraft:enchanted_book|mending=1", ItemBridge.describe(stack("enchanted_book 1 enchant=mending:1")).encode());
        // Air has no description.
        assertNull(ItemBridge.describe(new ItemStack(Material.AIR, 1)));
    }

    @Test
    void walletPrefersVaultThenTheTestEconomyElseNone() throws Exception {
        // With an economy balance of 50 available, that balance wins over the test economy.
        ServerPlayer ana = new TestServer(dir.resolve("a"), 50.0, "economia-de-prueba: true").join("Ana", true);
        assertEquals(50, Wallet.balance(ana));

        ana = new TestServer(dir.resolve("b"), null, "economia-de-prueba: true").join("Ana", true);
        // Without one, the test economy opens every player at 100000.
        assertEquals(100_000, Wallet.balance(ana));

        // With neither economy there is no wallet: withdrawals fail, but having 0 still passes.
        ana = new TestServer(dir.resolve("c"), null).join("Ana", true);
        assertFalse(Wallet.active());
        assertFalse(Wallet.withdraw(ana, 1));
        assertTrue(Wallet.has(ana, 0));
    }

    @Test
    void simpleWalletRefusesOverdraftsAndSavesChanges() throws Exception {
        TestServer server = new TestServer(dir, null, "economia-de-prueba-saldo: 100");
        ServerPlayer ana = server.join("Ana", true);
        SimpleWallet wallet = new SimpleWallet(server.host.plugin());
        // Starting from the configured 100, a withdrawal of 101 is refused and one of 40 leaves
        // 60. The negative deposit changes nothing.
        assertFalse(wallet.withdraw(ana, 101));
        assertTrue(wallet.withdraw(ana, 40));
        wallet.deposit(ana, -5);
        assertEquals(60, wallet.balance(ana));
        // The new balance is written to config.yml, keyed by the player's UUID.
        assertTrue(Files.readString(dir.resolve("plugins/TradeCompanion/config.yml")).contains(ana.getUniqueId() + ": 60"));
    }

    @Test
    void receiptsKeepTheNewestUpToTheCap() throws Exception {
        Plugin plugin = new TestServer(dir, null, "recibos-por-jugador: 2").host.plugin();
        UUID ana = UUID.randomUUID();
        // Three receipts, for dirt counts 1, 2 and 3, are recorded against a cap of 2.
        for (int i = 1; i <= 3; i++) {
            Receipts.record(plugin, ana, "Ana", Offer.decode("minecraft:dirt*" + i), UUID.randomUUID(), "Beto", Offer.EMPTY);
        }
        List<String> lines = Receipts.read(plugin, ana, 10);
        // Only the two newest remain, newest first, even though 10 were asked for.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith("diste 3x dirt, recibiste nada"), lines.get(0));
        assertTrue(lines.get(1).endsWith("diste 2x dirt, recibiste nada"), lines.get(1));
    }

    @Test
    void channelRejectsBadBytes() {
        // Messages are a length-prefixed type followed by a length-prefixed payload, as
        // TestServer.send writes them with writeUTF. An empty array has no type at all.
        assertNull(Channel.read(new byte[0]));
        // The type claims 5 bytes, but only 2 follow.
        assertNull(Channel.read(new byte[] {0, 5, 'h', 'e'}));
        // An empty type with an empty payload is refused.
        assertNull(Channel.read(new byte[] {0, 0, 0, 0}));
        // The array holds 2 length bytes, 33 type bytes and 2 bytes for an empty payload, so only
        // the type's length of 33 can make it fail.
        byte[] longType = new byte[2 + 33 + 2];
        longType[1] = 33;
        Arrays.fill(longType, 2, 35, (byte) 'x');
        assertNull(Channel.read(longType));
    }

    /** A player holding the given inventory. */
    private static Player holding(PlayerInventory inventory) {
        // Only the members this test needs are given; world and location are null.
        return new Player() {
            @Override public UUID getUniqueId() { return UUID.nameUUIDFromBytes(new byte[0]); }
            @Override public String getName() { return "Ana"; }
            @Override public void sendMessage(String message) {}
            @Override public PlayerInventory getInventory() { return inventory; }
            @Override public World getWorld() { return null; }
            @Override public Location getLocation() { return null; }
            @Override public void sendPluginMessage(Plugin source, String channel, byte[] message) {}
            @Override public Set<String> getListeningPluginChannels() { return Set.of(); }
        };
    }
}

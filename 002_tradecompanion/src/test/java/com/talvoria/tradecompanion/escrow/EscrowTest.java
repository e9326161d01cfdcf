/*
 * Checks Escrow.execute against two in-memory inventories. A successful swap must move items and
 * money crosswise, and each failure result must leave both sides exactly as they were. Inv keeps
 * items, a balance and a free-slot count, and can be told to fail on take or on withdraw. run
 * builds a fresh pair for each case, applies the per-case tweaks, snapshots both sides and
 * executes the escrow. For any result that is not ok, it then compares both sides against the
 * snapshot and checks that everything taken from the first side was given back.
 */
package com.talvoria.tradecompanion.escrow;

import static org.junit.jupiter.api.Assertions.*;

import com.talvoria.tradecompanion.escrow.Escrow.Result;
import com.talvoria.tradecompanion.model.Offer;
import com.talvoria.tradecompanion.model.TradeItem;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.junit.jupiter.api.Test;

class EscrowTest {

    /** Items by id with a free-slot count and a balance; counts what was taken and given back. */
    static final class Inv implements TradeInventory<List<TradeItem>> {
        final Map<String, Integer> items = new HashMap<>();
        long balance;
        /**
         * room is compared with the number of offer lines, not with item counts, so 9 fits any
         * one-line offer and 0 refuses it. taken and givenBack add up item counts so that a
         * rollback can be checked.
         */
        int room = 9, taken, givenBack;
        boolean takeFails, withdrawFails;

        Inv(String id, int count, long balance) {
            items.put(id, count);
            this.balance = balance;
        }

        public String owner() { return "inv"; }

        public boolean has(Offer offer) {
            return offer.items().stream().allMatch(i -> items.getOrDefault(i.itemId(), 0) >= i.count());
        }

        public boolean hasRoomFor(Offer offer) { return offer.items().size() <= room; }

        public List<TradeItem> take(Offer offer) {
            // Returning null without touching the map is how a failed take is simulated.
            if (takeFails) return null;
            // merge with a negative count can leave a zero entry: 64 dirt minus 64 stays as
            // "dirt"=0, which the map assertions below expect.
            offer.items().forEach(i -> items.merge(i.itemId(), -i.count(), Integer::sum));
            offer.items().forEach(i -> taken += i.count());
            return offer.items();
        }

        public void giveBack(List<TradeItem> back) {
            receive(back);
            back.forEach(i -> givenBack += i.count());
        }

        public void receive(List<TradeItem> in) { in.forEach(i -> items.merge(i.itemId(), i.count(), Integer::sum)); }

        public long balance() { return balance; }

        public boolean canPay(long amount) { return amount <= balance; }

        public boolean withdraw(long amount) {
            // The flag lets withdraw fail even when canPay has said yes.
            if (withdrawFails || amount > balance) return false;
            balance -= amount;
            return true;
        }

        public void deposit(long amount) { balance += amount; }
    }

    private static final Offer OFFER_A = Offer.of(List.of(new TradeItem("diamond", 3, "", "")), 100);
    private static final Offer OFFER_B = Offer.of(List.of(new TradeItem("dirt", 64, "Tierra", "")), 50);
    private static final String SIG_A = Offer.fingerprint(OFFER_A, OFFER_B);
    private static final String SIG_B = Offer.fingerprint(OFFER_B, OFFER_A);

    private static Inv[] run(Result expected, Consumer<Inv> tweakA, Consumer<Inv> tweakB, String sigA, String sigB) {
        Inv a = new Inv("diamond", 5, 150), b = new Inv("dirt", 64, 60);
        tweakA.accept(a);
        tweakB.accept(b);
        // The copies are needed because Inv changes its own map in place during execute.
        Map<String, Integer> itemsA = new HashMap<>(a.items), itemsB = new HashMap<>(b.items);
        long balanceA = a.balance, balanceB = b.balance;
        assertEquals(expected, Escrow.execute(a, b, OFFER_A, OFFER_B, sigA, sigB));
        if (!expected.ok()) {
            // One assertion covers all four values and is labelled with the result name, so a
            // failing case shows which result left a side changed.
            assertEquals(List.of(itemsA, balanceA, itemsB, balanceB), List.of(a.items, a.balance, b.items, b.balance), expected.name());
            // Only the first side's counters are compared.
            assertEquals(a.taken, a.givenBack);
        }
        return new Inv[] {a, b};
    }

    @Test
    void doneMovesItemsAndMoneyCrosswise() {
        // Traced: the first side starts with 5 diamonds and 150, gives 3 diamonds and 100, and
        // gets 64 dirt and 50, ending at 2 diamonds and 100. The second side starts with 64 dirt
        // and 60 and ends with 3 diamonds, 0 dirt and 110.
        Inv[] ab = run(Result.DONE, a -> {}, b -> {}, SIG_A, SIG_B);
        assertEquals(Map.of("diamond", 2, "dirt", 64), ab[0].items);
        assertEquals(Map.of("diamond", 3, "dirt", 0), ab[1].items);
        assertEquals(100L, ab[0].balance);
        assertEquals(110L, ab[1].balance);
    }

    @Test
    void everyFailureLeavesBothSidesAsTheyWere() {
        Consumer<Inv> none = i -> {};
        // A null partner signature means not accepted. Passing SIG_A twice gives a signature made
        // from the wrong side, which is a mismatch.
        run(Result.NOT_ACCEPTED, none, none, SIG_A, null);
        run(Result.MISMATCH, none, none, SIG_A, SIG_A);
        // Each shortfall is one below what the offers need: 2 of 3 diamonds, 63 of 64 dirt, 99 of
        // 100 money, 49 of 50 money.
        run(Result.MISSING_A, a -> a.items.put("diamond", 2), none, SIG_A, SIG_B);
        run(Result.MISSING_B, none, b -> b.items.put("dirt", 63), SIG_A, SIG_B);
        run(Result.NO_MONEY_A, a -> a.balance = 99, none, SIG_A, SIG_B);
        run(Result.NO_MONEY_B, none, b -> b.balance = 49, SIG_A, SIG_B);
        run(Result.NO_ROOM_A, a -> a.room = 0, none, SIG_A, SIG_B);
        run(Result.NO_ROOM_B, none, b -> b.room = 0, SIG_A, SIG_B);
        // A withdraw that fails is reported as a money shortage even though canPay passes.
        run(Result.NO_MONEY_A, a -> a.withdrawFails = true, none, SIG_A, SIG_B);
        run(Result.NO_MONEY_B, none, b -> b.withdrawFails = true, SIG_A, SIG_B);
        run(Result.FAILED, a -> a.takeFails = true, none, SIG_A, SIG_B);
        // When the second take fails, the first side's 3 diamonds have already been taken and must
        // come back, so givenBack is 3.
        Inv[] ab = run(Result.FAILED, none, b -> b.takeFails = true, SIG_A, SIG_B);
        assertEquals(3, ab[0].givenBack);
    }
}

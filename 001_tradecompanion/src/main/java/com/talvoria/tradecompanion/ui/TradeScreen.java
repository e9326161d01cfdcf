package com.talvoria.tradecompanion.ui;

import com.talvoria.tradecompanion.dev.DemoPartner;
import com.talvoria.tradecompanion.model.Money;
import com.talvoria.tradecompanion.model.Offer;
import com.talvoria.tradecompanion.model.TradeItem;
import com.talvoria.tradecompanion.model.TradeSession;
import com.talvoria.tradecompanion.protocol.ServerLink;
import com.talvoria.tradecompanion.text.Lang;
import com.talvoria.tradecompanion.trade.ItemCodec;
import com.talvoria.tradecompanion.trade.TradeManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

/**
 * The workbench: a two-pane dialog. Each side has a head, the accept light
 * and a 3x3 grid (yours puts items down, theirs mirror in). Your inventory
 * below catches the cursor for placement; the right column holds the chat.
 * Money is one row per side under the grids: your offer field on the left,
 * their amount on the right.
 */
public class TradeScreen extends class_437 {

    /**
     * Slot pitch in pixels. Cells are drawn SLOT - 1 wide, leaving a 1 px seam between them.
     */
    private static final int SLOT = 18;
    private static final int PAD = 12;
    private static final int GAP = 14;
    private static final int ROW = 11;

    /** A grid staged for this trade: which inventory index went down and how much. */
    private record Staged(int slot, int amount) {}

    private static final int INVENTORY_W = SLOT * 9;
    private static final int CHAT_W = 168;
    // Inventory and chat side by side with a gap between them; the panel adds padding.
    private static final int CONTENT_W = INVENTORY_W + GAP + CHAT_W;
    /**
     * CONTENT_W = 162 + 14 + 168 = 344, so the panel is 368 px wide.
     */
    private static final int WIDTH = CONTENT_W + PAD * 2;

    /** Money row height on both sides (left editable, right their amount). */
    private static final int MONEY_H = 16;

    /** Ticks before an offer goes out after the last click; short with the server link, longer without. */
    private static final int OFFER_DELAY = 8;
    private static final int OFFER_DELAY_WHISPER = 20;
    /** Ticks your side stays locked after a change. */
    private static final int LOCK_BASE = 20;
    /** Ticks for a throw of a big share of your money. */
    private static final int LOCK_BIG = 80;
    /** 25 percent of your balance staged counts as throwing money. */
    private static final int BIG_SHARE = 25;
    /** A jump of this many times since the last refresh counts as big too. */
    private static final int BIG_JUMP = 5;

    /** Chat window height, in lines. */
    private static final int CHAT_LINES = 4;

    private static final int BUTTON_H = 18;
    private static final int BANNER_H = 15;
    private static final int DEV_H = 11;

    /** Our staged items for this trade, by inventory index. Our offer is always this. */
    private final List<Staged> staged = new ArrayList<>();
    /** The stack hanging on the cursor, mid placement in the grid. */
    @Nullable
    private Staged carried;
    /** Chat scroll back, 0 means pinned to the newest lines. */
    private int chatScroll = 0;
    private int chatRows = 0;
    private class_342 input;
    @Nullable
    private class_342 moneyField;
    /** Ticks until the staged offer goes out, recounted on every change to our side. */
    private int offerPending = 0;
    /** Whether money exists in this pack at all, false hides the controls. */
    private boolean economy;
    /** The session revision we already saw. */
    private long seenRevision = -1;
    /** Remaining lock ticks on your side after an edit. */
    private int lockTicks = 0;
    private int lockTotal = 0;
    /** Your staged amount at the last refresh, for spotting big throws. */
    private long lastMoney = 0;
    private boolean bigMoney = false;

    private int left;
    private int top;
    private int panelHeight;
    private int headY;
    private int gridY;
    private int bannerY;
    private int columnY;
    private int chatY;
    private int buttonY;
    private int devY;
    private int moneyY;
    private int halfW;
    private int leftGridX;
    private int rightHeadX;
    private int rightGridX;
    private int invX;
    private int chatX;

    public TradeScreen() {
        super(class_2561.method_43470("Trade"));
    }

    @Override
    protected void method_25426() {
        boolean dev = isDemo();
        economy = TradeManager.hasEconomy();
        // Must add up to the same offsets used for headY through buttonY below. The money band and
        // dev row count only when shown. Without either the total is 268 px; money adds 20 and the
        // dev row 17.
        panelHeight = PAD + ROW + 9 + 20 + 3 + SLOT * 3
                + (economy ? MONEY_H + 4 : 0) + 10 + BANNER_H + 8
                + ROW + 3 + (SLOT * 4) + 10 + BUTTON_H + (dev ? DEV_H + 6 : 0) + PAD;
        left = (field_22789 - WIDTH) / 2;
        // Keeps a 4 px top margin when the window is shorter than the panel; the panel then runs
        // off the bottom instead.
        top = Math.max(4, (field_22790 - panelHeight) / 2);
        int cornerX = left + PAD;
        // halfW = (344 - 14) / 2 = 165. Each 54 px grid sits (165 - 54) / 2 = 55 px into its pane.
        halfW = (CONTENT_W - GAP) / 2;
        rightHeadX = cornerX + halfW + GAP;
        // Centered grids keep both sides symmetric, a fixed gap on either side.
        leftGridX = cornerX + (halfW - SLOT * 3) / 2;
        rightGridX = rightHeadX + (halfW - SLOT * 3) / 2;
        invX = cornerX;
        chatX = cornerX + INVENTORY_W + GAP;
        int y = top + PAD + ROW + 9;
        headY = y;
        gridY = y + 20 + 3;
        y = gridY + SLOT * 3;
        moneyY = y + 4;              // money row under the grids, same band
        if (economy) {
            y += MONEY_H + 4;
        }
        bannerY = y + 10;
        columnY = bannerY + BANNER_H + 8 + ROW + 3;
        chatY = columnY;

        if (economy) {
            // Keep whatever was typed when the fields are rebuilt.
            String typed = moneyField == null ? "" : moneyField.method_1882();
            // Reserve a strip at the right for the balance readout.
            int hint = field_22793.method_1727(balanceHint()) + 8;
            moneyField = new class_342(field_22793, cornerX + 14, moneyY + 3, halfW - 20 - hint, 10,
                    class_2561.method_43470(""));
            // The same 15 characters the filter below allows.
            moneyField.method_1880(15);
            moneyField.method_1858(false);
            moneyField.method_47404(class_2561.method_43470("0"));
            moneyField.method_1852(typed);
            // Empty stays allowed so the field can be cleared. Otherwise only digits and dots are
            // accepted, at most 15, and never more than the balance at the moment of typing.
            moneyField.method_1890(text -> text.isEmpty()
                    || (text.matches("[0-9.]{1,15}") && Money.parse(text) <= TradeManager.balance()));
            // Every keystroke restarts the delay, so a burst of typing goes out as one offer.
            moneyField.method_1863(text -> queueOffer());
            method_37063(moneyField);
        }

        // The bottom of the chat input lines up with the bottom of the four inventory rows:
        // columnY + 72 - 18.
        input = new class_342(field_22793, chatX, columnY + SLOT * 4 - BUTTON_H, CHAT_W, BUTTON_H,
                class_2561.method_43470(""));
        input.method_1880(90);
        input.method_47404(class_2561.method_43470(Lang.get("tradecompanion.ui.chat_hint")));
        method_37063(input);
        // Typing starts in the chat field.
        method_48265(input);

        y = columnY + SLOT * 4 + 10;
        buttonY = y;
        // devY is only set in demo mode and is only read when isDemo() holds.
        if (dev) {
            devY = y + BUTTON_H + 6;
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float tick) {
        super.method_25420(g, mouseX, mouseY, tick);

        TradeSession s = TradeManager.session();
        if (s == null || !s.isOpen()) {
            return;
        }
        Theme.panel(g, left, top, WIDTH, panelHeight);

        int iX = left + PAD;
        int iR = left + WIDTH - PAD;
        // Fallback name when no player exists. Own chat rows are matched against this same name.
        String me = field_22787 != null && field_22787.field_1724 != null
                ? field_22787.field_1724.method_7334().getName() : "vos";

        // Top band: mark, title, close.
        int titleY = top + PAD;
        int em = Theme.pulse();
        g.method_25294(iX, titleY, iX + 2, titleY + 8, em);
        Theme.text(g, field_22793, Lang.get("tradecompanion.ui.title"), iX + 5 + 2, titleY, em);
        String close = Lang.get("tradecompanion.ui.exit");
        // ESC sits right before the close label, and both end at the right padding.
        Theme.text(g, field_22793, "ESC", iR - field_22793.method_1727(close) - field_22793.method_1727("ESC"), titleY,
                Theme.DOWN);
        Theme.right(g, field_22793, close, iR, titleY, Theme.TEXT_3);
        Theme.divider(g, iX, iR, titleY + ROW + 2);

        // Two symmetric panes: head and accept light above each grid.
        drawSide(g, iX, leftGridX, me, s.iAccepted(), stagedStacks(), mouseX, mouseY);
        drawSide(g, rightHeadX, rightGridX, s.partner, s.theyAccepted(), stacksOf(s.theirs()), mouseX, mouseY);
        int seam = iX + halfW + GAP / 2;
        g.method_25294(seam, headY, seam + 1, gridY + SLOT * 3, Theme.BORDER_SOFT);

        if (economy) {
            drawMoney(g, iX, s);
        }
        drawBanner(g, iX, s);

        Theme.text(g, field_22793, Lang.get("tradecompanion.ui.inventory"), invX, columnY - ROW - 2, Theme.TEXT_3);
        drawInventory(g, mouseX, mouseY);

        Theme.text(g, field_22793, Lang.get("tradecompanion.ui.chat"), chatX, columnY - ROW - 2, Theme.TEXT_3);
        drawChat(g, s, me);

        // The accept button is live only when something is on the table and the lock has run out.
        boolean accepted = s.state() == TradeSession.State.SEALED || s.iAccepted();
        // Armed from the offers the session holds, not from local staging, so items still waiting
        // on the delay do not arm it.
        boolean armed = !s.mine().isEmpty() || !s.theirs().isEmpty();

        String label = s.state() == TradeSession.State.SEALED
                ? Lang.get("tradecompanion.ui.sealed")
                : s.iAccepted() ? Lang.get("tradecompanion.ui.accepted")
                : s.mine().hasMoney()
                        ? Lang.get("tradecompanion.ui.accept_money", Money.format(s.mine().money()))
                        : Lang.get("tradecompanion.ui.accept");
        // Must match the width used for hit testing in the click handler. Cancel gets the rest:
        // 344 - 229 - 6 = 109 px.
        int acceptW = 229;
        Theme.primary(g, field_22793, label, iX, buttonY, acceptW, BUTTON_H,
                over(mouseX, mouseY, iX, buttonY, acceptW, BUTTON_H), accepted, armed && !locked());
        if (locked() && lockTotal > 0) {
            // The sweep runs over the button: how long until accept goes live.
            // A big throw shows in red, an ordinary change in gold.
            int fill = acceptW * lockTicks / lockTotal;
            g.method_25294(iX, buttonY + BUTTON_H - 2, iX + fill, buttonY + BUTTON_H,
                    bigMoney ? Theme.DOWN : Theme.ACCENT);
        }

        int cancelW = CONTENT_W - acceptW - 6;
        int cancelX = iR - cancelW;
        Theme.ghost(g, field_22793, Lang.get("tradecompanion.ui.cancel"), cancelX, buttonY, cancelW, BUTTON_H,
                over(mouseX, mouseY, cancelX, buttonY, cancelW, BUTTON_H));

        if (isDemo()) {
            drawDevRow(g, iX, iR, mouseX, mouseY);
        }
    }

    private void drawSide(class_332 g, int x, int gridX, String name, boolean accepted, List<class_1799> shown,
            int mouseX, int mouseY) {
        Heads.draw(g, name, x, headY, Heads.BIG);
        String word = Lang.get(accepted ? "tradecompanion.ui.side_accepted" : "tradecompanion.ui.side_pending");
        int wordW = field_22793.method_1727(word);
        Theme.right(g, field_22793, word, x + halfW, headY + 1, accepted ? Theme.UP : Theme.TEXT_3);
        // 21 px go to the head and its gap on the left, and 6 px sit before the accept word on the
        // right.
        int room = halfW - 27 - wordW;
        Theme.text(g, field_22793, field_22793.method_27523(name, room), x + 21, headY + 1, Theme.TEXT);

        List<String> history = new ArrayList<>();
        int trades = TradeManager.tradesOf(name);
        if (trades > 0) {
            history.add(Lang.get(trades == 1 ? "tradecompanion.ui.trades_one" : "tradecompanion.ui.trades_many", trades));
        }
        int together = TradeManager.tradesTogether(name);
        if (together > 0) {
            history.add(Lang.get(together == 1 ? "tradecompanion.ui.together_one" : "tradecompanion.ui.together_many", together));
        }
        if (!history.isEmpty()) {
            Theme.text(g, field_22793, field_22793.method_27523(String.join(" · ", history), halfW - 22),
                    x + 21, headY + 11, Theme.TEXT_3);
        }
        g.method_25294(x, headY + 20, x + halfW, headY + 22,
                accepted ? Theme.UP : Theme.BORDER_SOFT);

        // Only the first nine stacks are drawn.
        for (int i = 0; i < 9; i++) {
            int col = i % 3;
            int row = i / 3;
            int sx = gridX + col * SLOT;
            int sy = gridY + row * SLOT;
            Theme.slot(g, sx, sy, SLOT - 1);
            if (i < shown.size()) {
                g.method_51427(shown.get(i), sx + 1, sy + 1);
                g.method_51431(field_22793, shown.get(i), sx + 1, sy + 1);
                if (over(mouseX, mouseY, sx, sy, SLOT - 1, SLOT - 1)) {
                    g.method_25294(sx + 1, sy + 1, sx + SLOT - 2, sy + SLOT - 2, 0x33FFFFFF);
                }
            }
        }
    }

    private void drawMoney(class_332 g, int x, TradeSession s) {
        // Your side: dollar mark, the field over the well, the balance to the right.
        Theme.well(g, x, moneyY, halfW, MONEY_H);
        Theme.text(g, field_22793, "$", x + 6, moneyY + 4, Theme.ACCENT);
        Theme.right(g, field_22793, balanceHint(), x + halfW - 6, moneyY + 4, Theme.TEXT_3);
        // Their side: the staged amount, in gold while there is something to get.
        long theirs = s.theirs().money();
        Theme.well(g, rightHeadX, moneyY, halfW, MONEY_H);
        Theme.text(g, field_22793, Money.format(theirs), rightHeadX + 6, moneyY + 4,
                theirs > 0 ? Theme.ACCENT : Theme.TEXT_3);
    }

    private String balanceHint() {
        return Lang.get("tradecompanion.ui.balance", Money.format(TradeManager.balance()));
    }

    /** Staged amount of ours, read from the field, 0 when there is none yet. */
    private long moneyAmount() {
        return moneyField == null ? 0 : Money.parse(moneyField.method_1882());
    }

    @Override
    public void method_25393() {
        super.method_25393();
        TradeSession s = TradeManager.session();
        // seenRevision starts at -1, so the first tick with a session always starts a lock. Any
        // new revision, ours or theirs, restarts it.
        if (s != null && s.revision() != seenRevision) {
            seenRevision = s.revision();
            // Every new revision restarts the lock on our accept.
            lockTotal = lockFor(s);
            lockTicks = lockTotal;
        }
        if (lockTicks > 0) {
            lockTicks--;
        }
        // Zero means nothing is queued. The offer goes out on the tick the count reaches zero.
        if (offerPending <= 0) {
            return;
        }
        if (--offerPending == 0) {
            pushOffer();
        }
    }

    /** Puts off the offer; shorter when the server link is available. */
    private void queueOffer() {
        // Counted in ticks, at 20 per second: 0.4 s with the server link, a full second without.
        offerPending = ServerLink.available() ? OFFER_DELAY : OFFER_DELAY_WHISPER;
    }

    /** Lock length for this refresh: whether we staged money, and how much. */
    private int lockFor(TradeSession s) {
        long money = s.mine().money();
        long prev = lastMoney;
        // Updated on every revision, also when the amount is zero or money is off, so the jump
        // test always compares against the previous revision.
        lastMoney = money;
        bigMoney = false;
        if (money <= 0 || !economy) {
            return LOCK_BASE;
        }
        // A big throw is a decent share of all you have, or a sharp jump from
        // the last amount.
        long have = Math.max(1, TradeManager.balance());
        // Integer percent. With a balance of 1000, staging 250 gives 25 and counts as big, while
        // 249 gives 24 and does not.
        boolean share = money * 100 / have >= BIG_SHARE;
        // A jump needs a positive previous amount. Going from 10 to 50 counts; going from 0 to
        // anything never does.
        boolean jump = prev > 0 && money >= prev * BIG_JUMP;
        bigMoney = share || jump;
        return bigMoney ? LOCK_BIG : LOCK_BASE;
    }

    private boolean locked() {
        return lockTicks > 0;
    }

    private void drawBanner(class_332 g, int x, TradeSession s) {
        // While the lock runs: a warning in place of the status.
        if (locked() && s.state() == TradeSession.State.NEGOTIATING) {
            String text;
            int color;
            if (bigMoney) {
                long money = s.mine().money();
                long have = Math.max(1, TradeManager.balance());
                text = Lang.get("tradecompanion.banner.big_money", Money.format(money),
                        Math.min(100, money * 100 / have));
                color = Theme.DOWN;
            } else {
                text = Lang.get("tradecompanion.banner.changed");
                color = Theme.ACCENT;
            }
            Theme.well(g, x, bannerY, CONTENT_W, BANNER_H);
            g.method_25294(x, bannerY, x + 2, bannerY + BANNER_H, color);
            Theme.text(g, field_22793, field_22793.method_27523(text, CONTENT_W - 14), x + 8, bannerY + 4, color);
            return;
        }
        String text;
        int color;
        if (s.state() == TradeSession.State.SEALED) {
            text = Lang.get(isDemo() ? "tradecompanion.banner.demo" : "tradecompanion.banner.sealed");
            color = isDemo() ? Theme.TEXT_3 : Theme.UP;
        } else if (s.state() == TradeSession.State.INVITING) {
            text = Lang.get("tradecompanion.banner.waiting", s.partner);
            color = Theme.TEXT_3;
        } else if (s.iAccepted()) {
            text = Lang.get("tradecompanion.banner.you_accepted", s.partner);
            color = Theme.ACCENT;
        } else if (s.theyAccepted()) {
            text = Lang.get("tradecompanion.banner.they_accepted", s.partner);
            color = Theme.ACCENT;
        } else {
            text = Lang.get("tradecompanion.banner.hint");
            color = Theme.TEXT_3;
        }
        Theme.well(g, x, bannerY, CONTENT_W, BANNER_H);
        g.method_25294(x, bannerY, x + 2, bannerY + BANNER_H, color);
        Theme.text(g, field_22793, field_22793.method_27523(text, CONTENT_W - 14), x + 8, bannerY + 4, color);
    }

    /** One wrapped chat row: its author, the text piece, whether it is a line's first, and whether it is an alert. */
    private record Row(String who, String text, boolean head, boolean alert) {}

    private void drawChat(class_332 g, TradeSession s, String me) {
        // The same 50 px height is used for the scroll hit box.
        int colH = 50;
        Theme.well(g, chatX, chatY, CHAT_W, colH);
        int textX = chatX + 15;
        // Wrap here so every row fits the well.
        List<Row> rows = new ArrayList<>();
        for (TradeSession.ChatLine line : s.chat()) {
            // "!" marks an alert line and "yo" marks our own. Our own rows are stored under the
            // player's name for the drawing loop below.
            boolean alert = "!".equals(line.who());
            boolean own = "yo".equals(line.who());
            // Alerts start 4 px in; other rows start 15 px in, past the chat head.
            int indent = alert ? 4 : textX - chatX;
            if (own) {
                // Your own rows are shifted past the "you" prefix.
                indent += field_22793.method_1727(Lang.get("tradecompanion.ui.you") + " ");
            }
            boolean first = true;
            String text = alert ? Lang.maybe(line.text()) : line.text();
            for (String piece : wrap(text, CHAT_W - indent - 4)) {
                rows.add(new Row(own ? me : line.who(), piece, first, alert));
                first = false;
            }
        }
        // Stored for the wheel handler, which has no rows of its own to count.
        chatRows = rows.size();
        int maxScroll = Math.max(0, chatRows - CHAT_LINES);
        // Clamped here as well as in the wheel handler, because the row count is only known after
        // wrapping on each frame.
        chatScroll = Math.min(chatScroll, maxScroll);
        // chatScroll counts rows back from the newest. With 10 rows and 4 visible, scroll 0 shows
        // rows 6 to 9, and the top limit of 6 shows rows 0 to 3.
        int to = rows.size() - chatScroll;
        int from = Math.max(0, to - CHAT_LINES);
        for (int i = from; i < to; i++) {
            Row row = rows.get(i);
            int ly = chatY + 4 + (i - from) * ROW;
            if (row.alert()) {
                Theme.text(g, field_22793, row.text(), chatX + 4, ly, Theme.DOWN);
                continue;
            }
            // Own rows are recognised by the name stored when wrapping.
            boolean own = row.who().equals(me);
            int tx = textX;
            // Head and name only on the first row of a line, the rest hang under it.
            if (row.head()) {
                Heads.draw(g, row.who(), chatX + 4, ly - 1, Heads.SMALL);
                if (own) {
                    Theme.text(g, field_22793, Lang.get("tradecompanion.ui.you"), tx, ly, Theme.ACCENT);
                }
            }
            if (own) {
                tx += field_22793.method_1727(Lang.get("tradecompanion.ui.you") + " ");
            }
            Theme.text(g, field_22793, row.text(), tx, ly, own ? Theme.TEXT : Theme.TEXT_2);
        }
        // Scroll arrows only when there is something to scroll to.
        if (chatScroll < maxScroll) {
            Theme.right(g, field_22793, "▲", chatX + CHAT_W - 3, chatY + 1, Theme.TEXT_3);
        }
        if (chatScroll > 0) {
            Theme.right(g, field_22793, "▼", chatX + CHAT_W - 3, chatY + colH - 9, Theme.TEXT_3);
        }
    }

    private List<String> wrap(String s, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String word : s.split(" ")) {
            if (cur.isEmpty()) {
                cur.append(word);
            } else if (field_22793.method_1727(cur + " " + word) <= width) {
                cur.append(' ').append(word);
            } else {
                lines.add(cur.toString());
                cur = new StringBuilder(word);
            }
            // A word longer than the whole line gets cut rather than drawn outside
            // the well.
            while (field_22793.method_1727(cur.toString()) > width && cur.length() > 1) {
                String head = field_22793.method_27523(cur.toString(), width);
                if (head.isEmpty()) {
                    break;
                }
                lines.add(head);
                // The rest of the word carries on after the piece that fit and is measured again
                // on the next pass.
                cur = new StringBuilder(cur.substring(head.length()));
            }
        }
        if (!cur.isEmpty()) {
            lines.add(cur.toString());
        }
        // An empty message still yields one empty row, so every chat line takes at least one row
        // and keeps its head.
        return lines.isEmpty() ? List.of("") : lines;
    }

    private void drawInventory(class_332 g, int mouseX, int mouseY) {
        List<ItemCodec.Slot> items = inventory();
        // Four rows of nine; inventory entries past 36 are not drawn.
        for (int i = 0; i < 36; i++) {
            int col = i % 9;
            int row = i / 9;
            int sx = invX + col * SLOT;
            int sy = columnY + row * SLOT;
            Theme.slot(g, sx, sy, SLOT - 1);
            if (i < items.size()) {
                ItemCodec.Slot slot = items.get(i);
                int free = availableIn(slot);
                // A fully staged slot stays visible but dimmed and without a count. Otherwise the
                // count shown is what is still free.
                if (free <= 0) {
                    g.method_51427(slot.stack(), sx + 1, sy + 1);
                    g.method_25294(sx + 1, sy + 1, sx + SLOT - 2, sy + SLOT - 2, 0xA0000000);
                } else {
                    class_1799 show = slot.stack().method_7972();
                    show.method_7939(free);
                    g.method_51427(show, sx + 1, sy + 1);
                    g.method_51431(field_22793, show, sx + 1, sy + 1);
                }
                if (carried == null && over(mouseX, mouseY, sx, sy, SLOT - 1, SLOT - 1)) {
                    g.method_25294(sx + 1, sy + 1, sx + SLOT - 2, sy + SLOT - 2, 0x33FFFFFF);
                }
            }
        }
    }

    private void drawDevRow(class_332 g, int x, int iR, int mouseX, int mouseY) {
        Theme.text(g, field_22793, Lang.get("tradecompanion.ui.dev"), x, devY + 2, Theme.TEXT_3);
        int twinW = 92;
        int acceptX = iR - twinW * 2 - 4;
        Theme.ghost(g, field_22793, Lang.get("tradecompanion.ui.dev_accept"), acceptX, devY, twinW, DEV_H,
                over(mouseX, mouseY, acceptX, devY, twinW, DEV_H));
        int scamX = iR - twinW;
        Theme.ghost(g, field_22793, Lang.get("tradecompanion.ui.dev_scam"), scamX, devY, twinW, DEV_H,
                over(mouseX, mouseY, scamX, devY, twinW, DEV_H));
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        TradeSession s = TradeManager.session();
        if (s == null || !s.isOpen()) {
            // No open session left to show: close the screen.
            if (field_22787 != null) {
                field_22787.method_1507(null);
            }
            return;
        }
        super.method_25394(g, mouseX, mouseY, partialTick);

        // While a stack is in hand, it takes the place of the tooltip.
        class_1799 held = carriedStack();
        if (held != null) {
            // The staged item follows your mouse while you find its slot.
            g.method_51427(held, mouseX - 8, mouseY - 8);
            g.method_51431(field_22793, held, mouseX - 8, mouseY - 8);
            return;
        }
        // Tooltip for the stack under the cursor.
        class_1799 hovered = itemAt(mouseX, mouseY, s);
        if (hovered != null) {
            g.method_51446(field_22793, hovered, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        TradeSession s = TradeManager.session();
        if (s == null) {
            return super.method_25402(mouseX, mouseY, button);
        }
        int iX = left + PAD;
        int iR = left + WIDTH - PAD;
        int x = (int) mouseX;
        int y = (int) mouseY;
        boolean right = button == 1;

        int acceptW = 229;
        if (over(x, y, iX, buttonY, acceptW, BUTTON_H)) {
            // Staged but not yet sent: the first click flushes the offer, the
            // next one sends the real accept once the lock has run out.
            if (offerPending > 0) {
                pushOffer();
            } else if (locked()) {
                Sounds.warning();
            } else if (!s.iAccepted()) {
                TradeManager.sendAccept();
            }
            return true;
        }
        int cancelW = CONTENT_W - acceptW - 6;
        if (over(x, y, iR - cancelW, buttonY, cancelW, BUTTON_H)) {
            TradeManager.close("tradecompanion.closed.cancelled", true);
            if (field_22787 != null) {
                field_22787.method_1507(null);
            }
            return true;
        }

        if (isDemo()) {
            int twinW = 92;
            if (over(x, y, iR - twinW * 2 - 4, devY, twinW, DEV_H)) {
                DemoPartner.accept();
                return true;
            }
            if (over(x, y, iR - twinW, devY, twinW, DEV_H)) {
                DemoPartner.tryScam();
                return true;
            }
        }

        // Shift-click moves the whole stack at once.
        boolean quick = method_25442();
        int mine = slotAt(mouseX, mouseY, leftGridX, gridY, 3, 3);
        if (mine >= 0) {
            if (quick) {
                quickFromTable(mine);
            } else {
                clickTable(mine, right);
            }
            return true;
        }
        int slot = slotAt(mouseX, mouseY, invX, columnY, 9, 4);
        if (slot >= 0) {
            if (quick) {
                quickFromInventory(slot);
            } else {
                clickInventory(slot, right);
            }
            return true;
        }

        // A click anywhere else cancels a placement already in hand.
        if (carried != null) {
            carried = null;
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /** Shift-click in your inventory: the whole stack goes into the trade. */
    private void quickFromInventory(int row) {
        if (carried != null) {
            return;
        }
        List<ItemCodec.Slot> items = inventory();
        if (row >= items.size()) {
            return;
        }
        ItemCodec.Slot entry = items.get(row);
        int free = availableIn(entry);
        if (free <= 0) {
            return;
        }
        // Stages everything still free in that slot, merged with any entry it already has.
        place(entry.index(), free);
        queueOffer();
    }

    /** Shift-click in your grid: the whole line comes back to your inventory. */
    private void quickFromTable(int row) {
        if (carried != null) {
            return;
        }
        if (row >= staged.size()) {
            return;
        }
        // Removing shifts later cells up one, since the grid is drawn in list order.
        staged.remove(row);
        queueOffer();
    }

    /**
     * Clicking in your grid: with an item in hand it goes down (right click
     * one item), otherwise the stack is picked up (right click half of it).
     */
    private void clickTable(int row, boolean right) {
        if (carried != null) {
            // Left click pours the whole hand, right click pours one item; whatever is left stays
            // in hand.
            int pour = right ? 1 : carried.amount();
            place(carried.slot(), pour);
            int rest = carried.amount() - pour;
            carried = rest > 0 ? new Staged(carried.slot(), rest) : null;
            queueOffer();
            return;
        }
        if (row >= staged.size()) {
            return;
        }
        Staged entry = staged.get(row);
        if (right && entry.amount() > 1) {
            // Half rounds down into the hand: 5 leaves 3 in the grid and puts 2 in hand. A single
            // item is picked up whole.
            int half = entry.amount() / 2;
            staged.set(row, new Staged(entry.slot(), entry.amount() - half));
            carried = new Staged(entry.slot(), half);
        } else {
            staged.remove(row);
            carried = entry;
        }
        queueOffer();
    }

    /**
     * Picks one inventory stack into hand (right click half of it), or drops
     * the one in hand back into your inventory.
     */
    private void clickInventory(int row, boolean right) {
        List<ItemCodec.Slot> items = inventory();
        if (carried != null) {
            carried = null;
            return;
        }
        if (row >= items.size()) {
            return;
        }
        ItemCodec.Slot slot = items.get(row);
        int free = availableIn(slot);
        if (free <= 0) {
            return;
        }
        // Right click takes half, rounded down but at least one: 5 free gives 2, 1 free gives 1.
        carried = new Staged(slot.index(), right ? Math.max(1, free / 2) : free);
    }

    /**
     * Entries merge by inventory index, so one inventory slot fills at most one grid cell.
     */
    private void place(int slot, int amount) {
        for (int i = 0; i < staged.size(); i++) {
            if (staged.get(i).slot() == slot) {
                staged.set(i, new Staged(slot, staged.get(i).amount() + amount));
                return;
            }
        }
        // A new entry is only added while fewer than 9 cells are used, the size of the grid.
        if (staged.size() < 9) {
            staged.add(new Staged(slot, amount));
        }
    }

    /** The chat scrolls with the wheel while the cursor is over it. */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        TradeSession s = TradeManager.session();
        if (s != null && over((int) mouseX, (int) mouseY, chatX, chatY, CHAT_W, 50)) {
            int maxScroll = Math.max(0, chatRows - CHAT_LINES);
            // signum moves one row per wheel event regardless of its size. Scrolling up goes back
            // in history.
            chatScroll = Math.max(0, Math.min(maxScroll, chatScroll + (int) Math.signum(scrollY)));
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 257 and 335 are the GLFW Enter and keypad Enter keys. In the money field, Enter sends
        // the offer at once and moves typing to the chat.
        if ((keyCode == 257 || keyCode == 335) && moneyField != null && moneyField.method_25370()) {
            pushOffer();
            method_25395(input);
            return true;
        }
        if ((keyCode == 257 || keyCode == 335) && input != null && input.method_25370()) {
            String text = input.method_1882();
            // A blank line is not sent, but Enter is still consumed.
            if (!text.isBlank()) {
                TradeManager.sendChat(text);
                input.method_1852("");
                // Sending a message jumps back to the newest lines.
                chatScroll = 0;
            }
            return true;
        }
        // 256 is Escape. With an item in hand the first press only drops it; the next press
        // reaches the screen's close.
        if (keyCode == 256 && carried != null) {
            // Escape puts the item back down before closing the trade.
            carried = null;
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Closing the screen ends the trade.
        TradeManager.close("tradecompanion.closed.window", true);
        super.method_25419();
    }

    /** Money goes in the same offer as the items, one proposal for everything. */
    private void pushOffer() {
        List<TradeItem> items = new ArrayList<>();
        for (class_1799 stack : stagedStacks()) {
            TradeItem item = ItemCodec.describe(stack);
            // Stacks the codec cannot describe are left out of the offer.
            if (item != null) {
                items.add(item);
            }
        }
        // Cleared so the tick countdown does not send the same offer a second time.
        offerPending = 0;
        TradeManager.sendOffer(Offer.of(items, moneyAmount()));
    }

    /** How many of this slot's items are still free to stage. */
    private int availableIn(ItemCodec.Slot slot) {
        int used = 0;
        for (Staged stage : staged) {
            if (stage.slot() == slot.index()) {
                used += stage.amount();
            }
        }
        if (carried != null && carried.slot() == slot.index()) {
            used += carried.amount();
        }
        // Free is the stack count minus everything staged and carried from it, never below zero:
        // 64 - 40 - 10 = 14.
        return Math.max(0, slot.stack().method_7947() - used);
    }

    /** Our staged grid, translated into stacks for the drawing code. */
    private List<class_1799> stagedStacks() {
        // An entry whose slot has emptied since is dropped, so the cells and the clicks stay in step.
        if (field_22787 != null && field_22787.field_1724 != null) {
            staged.removeIf(stage -> field_22787.field_1724.method_31548().method_5438(stage.slot()).method_7960());
        }
        return resolve(staged);
    }

    /** The stack hanging on the cursor, translated for the drawing code. */
    @Nullable
    private class_1799 carriedStack() {
        if (carried == null) {
            return null;
        }
        List<class_1799> one = resolve(List.of(carried));
        return one.isEmpty() ? null : one.get(0);
    }

    /** Reads the given staged entries back out of the real inventory, clamped to what is there. */
    private List<class_1799> resolve(List<Staged> from) {
        // Without a player there is nothing to read, so nothing is drawn and the offer goes out
        // empty.
        if (field_22787 == null || field_22787.field_1724 == null) {
            return List.of();
        }
        List<class_1799> out = new ArrayList<>(from.size());
        for (Staged stage : from) {
            class_1799 stack = field_22787.field_1724.method_31548().method_5438(stage.slot());
            if (stack.method_7960()) {
                continue; // It left the inventory since we staged it.
            }
            class_1799 piece = stack.method_7972();
            // Clamped to what the slot holds now: 40 staged from a slot that has dropped to 30
            // shows 30.
            piece.method_7939(Math.min(stage.amount(), stack.method_7947()));
            out.add(piece);
        }
        return out;
    }

    /** The stack under the cursor, or null, for a hover tooltip. */
    @Nullable
    private class_1799 itemAt(int mouseX, int mouseY, TradeSession s) {
        List<class_1799> mine = stagedStacks();
        int mineSlot = slotAt(mouseX, mouseY, leftGridX, gridY, 3, 3);
        if (mineSlot >= 0 && mineSlot < mine.size()) {
            return mine.get(mineSlot);
        }
        List<class_1799> theirs = stacksOf(s.theirs());
        int theirSlot = slotAt(mouseX, mouseY, rightGridX, gridY, 3, 3);
        if (theirSlot >= 0 && theirSlot < theirs.size()) {
            return theirs.get(theirSlot);
        }
        List<ItemCodec.Slot> inv = inventory();
        int invSlot = slotAt(mouseX, mouseY, invX, columnY, 9, 4);
        if (invSlot >= 0 && invSlot < inv.size()) {
            return inv.get(invSlot).stack();
        }
        return null;
    }

    /** Whether the current session runs against the demo partner. */
    private boolean isDemo() {
        TradeSession s = TradeManager.session();
        // The demo is recognised by exact partner name only.
        return s != null && DemoPartner.NAME.equals(s.partner);
    }

    private List<class_1799> stacksOf(Offer offer) {
        List<class_1799> out = new ArrayList<>(offer.items().size());
        for (TradeItem item : offer.items()) {
            out.add(ItemCodec.toDisplayStack(item));
        }
        return out;
    }

    /** Your inventory as slots for the drawing code. */
    private List<ItemCodec.Slot> inventory() {
        if (field_22787 == null || field_22787.field_1724 == null) {
            return List.of();
        }
        return ItemCodec.inventoryOf(field_22787.field_1724.method_31548());
    }

    /** Which grid cell a point falls on, or -1 outside the grid. Cols x rows wide. */
    private static int slotAt(double mouseX, double mouseY, int x, int y, int cols, int rows) {
        int col = (int) ((mouseX - x) / SLOT);
        int row = (int) ((mouseY - y) / SLOT);
        // The sign checks come first because the int cast truncates toward zero. A point 10 px
        // left of the grid gives (int)(-10 / 18.0) = 0, which would otherwise land in column 0.
        if (mouseX < x || mouseY < y || col < 0 || row < 0 || col >= cols || row >= rows) {
            return -1;
        }
        // Row-major index, the same order the staged entries and grid cells use: row 1, column 2
        // of a 3-wide grid is 5.
        return row * cols + col;
    }

    private static boolean over(int mouseX, int mouseY, int x, int y, int width, int height) {
        // Half-open box: the right and bottom edges belong to the next cell.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

}

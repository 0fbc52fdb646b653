/*
 * Plays the game through its static fields and buttons, the way the window's own handlers use
 * them. A single window, opened once in openWindow, serves every test, so each test calls start to
 * deal a fresh game and may then overwrite rows with row and hands with choose. Handlers that run
 * on the event thread are called through edt, which waits, so assertions after it see their
 * result. open runs on a thread of its own, so play polls status until it leaves 4.
 */
package nimmt;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays through the window that main opens. Each test starts its own game.
 */
public class NimmtGameTest {

    @BeforeClass
    public static void openWindow() throws Exception {
        // main only queues the frame's creation with invokeLater; the empty task below returns
        // only after that creation has run, so the static buttons and panels exist before any
        // test.
        NimmtGame.main(new String[0]);
        edt(() -> {});
    }

    static void edt(Runnable r) throws Exception {
        // invokeAndWait blocks until r has run on the event thread, and an exception thrown there
        // reaches the test wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    /** Presses start for a new game. */
    static void start(int players, int level) throws Exception {
        // With status 0, bt_startActionPerformed builds new players; with 1 it would keep them for
        // a next round, and with 4 it would return at once. For example, 4 players and level 1
        // select indexes 2 and 0.
        NimmtGame.status = 0;
        edt(() -> {
            NimmtGame.cb_pNum.setSelectedIndex(players - 2);
            NimmtGame.cb_level.setSelectedIndex(level - 1);
            NimmtGame.bt_start.doClick();
        });
    }

    /** Lays row r anew with cards of these numbers. */
    static void row(int r, int... numbers) {
        // Setting the length to 0 makes toRane write from index 0 again, and each toRane call
        // recounts ranePoint and maxPointRane. Old cards beyond the length stay in the array, and
        // the new cards are not added to mainPanel.
        NimmtGame.raneLength[r] = 0;
        for (int n : numbers) {
            NimmtGame.toRane(new NimmtCard(11 + r, n), r);
        }
    }

    static void mouse(Component c, int id) throws Exception {
        // One click at (5, 5), dispatched on the event thread so that the card's own mouse
        // listeners run.
        edt(() -> c.dispatchEvent(new MouseEvent(c, id, 0, 0, 5, 5, 1, false)));
    }

    /** Player i holds ten cards of numbers[i]; the user hovers and clicks one. Returns it. */
    static NimmtCard choose(int... numbers) throws Exception {
        // Every card of player i gets the number numbers[i], so whichever card that player chooses
        // has that number. Players beyond numbers.length keep the hands they were dealt.
        for (int i = 0; i < numbers.length; i++) {
            int[] hand = new int[10];
            Arrays.fill(hand, numbers[i]);
            NimmtGame.player[i].getCards(hand);
        }
        NimmtCard card = NimmtGame.player[0].cards[0];
        // Hovering comes before the click: hovering makes the computers choose, and the click
        // chooses the user's card and sets status 3.
        mouse(card, MouseEvent.MOUSE_ENTERED);
        mouse(card, MouseEvent.MOUSE_CLICKED);
        return card;
    }

    /** Plays a turn with these cards and waits until all are on the rows. */
    static void play(int... numbers) throws Exception {
        choose(numbers);
        edt(() -> NimmtGame.bt_open.doClick());
        // Waits at most 400 × 50 ms, or 20 s, for open to set status 2, 1 or 0. If it times out,
        // the later assertions fail.
        for (int i = 0; NimmtGame.status == 4 && i < 400; i++) {
            Thread.sleep(50);
        }
    }

    static int[] numbers(int r) {
        // Reads only up to raneLength, so cards left past the end by row are not seen.
        int[] n = new int[NimmtGame.raneLength[r]];
        for (int j = 0; j < n.length; j++) {
            n[j] = NimmtGame.rane[r][j].number;
        }
        return n;
    }

    @Test
    public void startDealsANewGame() throws Exception {
        start(4, 1);
        assertEquals(4, NimmtGame.player.length);
        assertEquals("Comp3", NimmtGame.player[3].lb_name.getText());
        assertEquals("0 / 0", NimmtGame.player[3].lb_score.getText());
        HashSet<Integer> dealt = new HashSet<>();
        for (int r = 0; r < 4; r++) {
            assertEquals(1, NimmtGame.raneLength[r]);
            NimmtCard c = NimmtGame.rane[r][0];
            assertEquals(1, c.side);
            assertEquals(NimmtGame.raneCardPlace[r][0].getLocation(), c.getLocation());
            dealt.add(c.number);
        }
        NimmtCard[] mine = NimmtGame.player[0].cards;
        for (int i = 0; i < 10; i++) {
            assertEquals(1, mine[i].side);
            assertEquals(NimmtGame.player[0].cardsPlace[i].getLocation(), mine[i].getLocation());
            assertSame(NimmtGame.player[0].cardsPlace[i], mine[i].getPlace());
            if (i > 0) {
                assertTrue(mine[i - 1].number < mine[i].number);
            }
            for (NimmtPlayer p : NimmtGame.player) {
                dealt.add(p.cards[i].number);
            }
        }
        // 4 hands of 10 plus 4 row cards give 44 numbers, so a size of 44 means no number was
        // dealt twice.
        assertEquals(44, dealt.size());
        // Only player 0's cards are added to mainPanel at the deal.
        assertNull(NimmtGame.player[1].cards[0].getParent());
        assertEquals(2, NimmtGame.status);
        assertEquals(1, NimmtGame.turn);

        // Status is now 2, not 1, so start deals a new game for the 2 players of index 0.
        edt(() -> {
            NimmtGame.cb_pNum.setSelectedIndex(0);
            NimmtGame.bt_start.doClick();
        });
        assertEquals(2, NimmtGame.pNum);
        assertEquals(2, NimmtGame.player.length);
    }

    @Test
    public void backReturnsTheCardToTheHand() throws Exception {
        start(3, 1);
        NimmtCard card = NimmtGame.player[0].cards[4];
        mouse(card, MouseEvent.MOUSE_ENTERED);
        mouse(card, MouseEvent.MOUSE_CLICKED);
        assertEquals(3, NimmtGame.status);
        assertEquals(9, NimmtGame.player[0].hand);
        edt(() -> NimmtGame.bt_back.doClick());
        assertEquals(2, NimmtGame.status);
        assertEquals(10, NimmtGame.player[0].hand);
        assertEquals(1, card.side);
        assertFalse(NimmtGame.bt_open.isEnabled() || NimmtGame.bt_back.isEnabled());
        // Hovering again chooses the computer's card again, but it still holds nine.
        mouse(card, MouseEvent.MOUSE_ENTERED);
        assertEquals(9, NimmtGame.player[1].hand);
        // back slides the card over moveTime ms on a Swing Timer, so its final spot is checked
        // only after that time.
        Thread.sleep(NimmtCard.moveTime + 300);
        assertEquals(NimmtGame.player[0].cardsPlace[4].getLocation(), card.getLocation());
    }

    @Test
    public void openPutsEachCardOnTheRowBelowIt() throws Exception {
        start(3, 1);
        row(0, 10);
        row(1, 20);
        row(2, 30);
        row(3, 40);
        // 12 is lower, so it goes onto row 0 first and 15 behind it.
        play(25, 15, 12);
        assertArrayEquals(new int[] {10, 12, 15}, numbers(0));
        assertArrayEquals(new int[] {20, 25}, numbers(1));
        NimmtCard mine = NimmtGame.rane[1][1];
        // toRane sets the owner to 11 + r, here 11 + 1.
        assertEquals(12, mine.owner);
        assertSame(NimmtGame.raneCardPlace[1][1], mine.getPlace());
        assertEquals(3 + 1 + 2, NimmtGame.ranePoint[0]);
        assertEquals(3 + 1 + 2, NimmtGame.maxPointRane);
        assertEquals(0, NimmtGame.player[1].score + NimmtGame.player[2].score);
        assertEquals(2, NimmtGame.turn);
        assertEquals(2, NimmtGame.status);
    }

    @Test
    public void aRowIsTakenByTheSixthCardOrByALowCard() throws Exception {
        start(3, 2);
        row(0, 11, 12, 13, 14, 15);
        row(1, 20);
        row(2, 33);
        row(3, 44);
        NimmtCard taken = NimmtGame.rane[0][0];
        // 3 is lower than every row: the level 2 computer takes the row of fewest points, row 1.
        play(25, 16, 3);
        assertEquals(5 + 1 + 1 + 1 + 2, NimmtGame.player[1].score);
        assertEquals("10 / 0", NimmtGame.player[1].lb_score.getText());
        assertEquals(3, NimmtGame.player[2].score);
        assertEquals(-10, taken.owner);
        assertFalse(taken.isVisible());
        assertArrayEquals(new int[] {16, 25}, numbers(0));
        assertArrayEquals(new int[] {3}, numbers(1));

        // The user's 2 is lower than every row: the user is asked, and chooses row 3.
        new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        AbstractButton b = button((Container) w, "4列目 (5点)");
                        SwingUtilities.invokeLater(b::doClick);
                        return;
                    }
                }
                NimmtGame.pause(50);
            }
        }).start();
        // Rows end in 25, 3, 33 and 44, so 2 is below all of them, 30 follows 25, and 40 follows
        // 33.
        play(2, 30, 40);
        assertEquals(5, NimmtGame.player[0].score);
        assertArrayEquals(new int[] {2}, numbers(3));
        assertArrayEquals(new int[] {33, 40}, numbers(2));
    }

    static AbstractButton button(Container c, String text) {
        // Searches the window's components depth first for a button with exactly this text, and
        // returns null if there is none.
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
            if (k instanceof Container) {
                AbstractButton b = button((Container) k, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void theTenthTurnEndsTheRoundAndStartDealsTheNext() throws Exception {
        start(2, 1);
        NimmtPlayer comp = NimmtGame.player[1];
        row(0, 11, 12, 13, 14, 15);
        // Turn 10 is the last turn: open raises it to 11, and the round ends.
        NimmtGame.turn = 10;
        // 16 is row 0's sixth card, so the computer takes 10 points, and the round end moves its
        // score into its total.
        play(25, 16);
        assertEquals(1, NimmtGame.status);
        assertEquals(0, comp.score);
        assertEquals(10, comp.total);
        assertEquals("0 / 10", comp.lb_score.getText());
        // Status 1 keeps the same players and their totals, and deals new hands and rows.
        edt(() -> NimmtGame.bt_start.doClick());
        assertSame(comp, NimmtGame.player[1]);
        assertEquals(10, comp.total);
        assertEquals(1, NimmtGame.turn);
        assertEquals(2, NimmtGame.status);
        assertEquals(10, NimmtGame.player[0].hand);
    }

    @Test
    public void aTotalOf66EndsTheGame() throws Exception {
        start(2, 1);
        row(0, 11, 12, 13, 14, 15);
        // 60 plus row 0's 10 reaches 66, so the game ends, and the user, with total 0, is the
        // player of lowest total.
        NimmtGame.player[1].total = 60;
        NimmtGame.turn = 10;
        play(25, 16);
        assertEquals(0, NimmtGame.status);
        assertTrue(NimmtGame.lb_message.getText().contains("You"));
        edt(() -> NimmtGame.bt_start.doClick());
        // Status 0 builds new players, so the totals restart at 0.
        assertEquals(0, NimmtGame.player[1].total);
    }

    /** Starts a game of level 3 computers on rows of four cards, ending in 10, 20, 30 and 40. */
    static void levelThreeTable(int players) throws Exception {
        start(players, 3);
        for (int r = 0; r < 4; r++) {
            // Four cards in each row, so a card that joins a row is its fifth and takes nothing.
            row(r, 10 * r + 7, 10 * r + 8, 10 * r + 9, 10 * r + 10);
        }
    }

    /** The card the level 3 computer, player 1, chooses from this hand. */
    static int levelThreeChooses(int... hand) {
        // cardSelect is called directly, without the mouse, so the choice depends only on this
        // hand and the rows.
        NimmtGame.player[1].getCards(hand);
        NimmtGame.player[1].cardSelect();
        return NimmtGame.player[1].selectedCard.number;
    }

    @Test
    public void levelThreeJudgesACardByTheRowItJoins() throws Exception {
        // With three players, only player 1's choice is checked. Cards 1 to 6 in its hand are
        // lower than every row.
        levelThreeTable(3);
        // 45 joins the row ending in 40, 5 away; 29 joins the one ending in 20, 9 away.
        assertEquals(45, levelThreeChooses(1, 2, 3, 4, 5, 6, 29, 45, 2, 3));
    }

    @Test
    public void levelThreeRiskStaysWithinTheRowPoints() throws Exception {
        levelThreeTable(10);
        // A card below every row risks 6 points; 51, with a chance of about 0.64 to take row 3's
        // 6, risks less than that and less than 60, 70 and 80.
        assertEquals(51, levelThreeChooses(1, 2, 3, 4, 5, 6, 51, 60, 70, 80));
    }
}

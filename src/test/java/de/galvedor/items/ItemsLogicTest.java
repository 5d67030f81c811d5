/*
 * Checks ItemsLogic's rules directly, with timestamps in milliseconds and no server.
 */
package de.galvedor.items;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Die Regeln aus ItemsLogic. */
final class ItemsLogicTest {

    private static final long DAY = 86_400_000L;

    @Test
    void windowKeepsOnlyNewerStampsOldestFirst() {
        long now = 10 * DAY;
        // A seven-day window before day 10 starts at day 3: a stamp exactly there drops, one a
        // millisecond later stays, and the result is sorted ascending.
        assertEquals(List.of(3 * DAY + 1, 9 * DAY),
                ItemsLogic.recent(List.of(9 * DAY, 3 * DAY, 3 * DAY + 1, DAY), now, 7 * DAY));
    }

    @Test
    void waitIsMinusOneWithoutLimitZeroWithFreeSlotElseUntilTheBlockingStampExpires() {
        long now = 10 * DAY;
        List<Long> uses = List.of(4 * DAY, 6 * DAY, 9 * DAY);
        assertEquals(-1, ItemsLogic.waitMs(uses, 0, now, 7 * DAY));
        assertEquals(0, ItemsLogic.waitMs(uses, 4, now, 7 * DAY));
        // With limit 3 and three uses, the wait lasts until the oldest use, day 4, leaves the
        // window at day 11; with limit 2, the use at day 6 must also leave, at day 13.
        assertEquals(DAY, ItemsLogic.waitMs(uses, 3, now, 7 * DAY));
        assertEquals(3 * DAY, ItemsLogic.waitMs(uses, 2, now, 7 * DAY));
    }

    @Test
    void waitTextRoundsUpToMinutesAndNamesDaysHoursOrMinutes() {
        assertEquals("1 Min.", ItemsLogic.waitText(1));
        // 3,660,000 ms is 61 minutes; 90,000,000 ms is 25 hours.
        assertEquals("1 Std. 1 Min.", ItemsLogic.waitText(3_660_000));
        assertEquals("1 Tag 1 Std.", ItemsLogic.waitText(90_000_000));
        assertEquals("2 Tage 0 Std.", ItemsLogic.waitText(2 * DAY));
    }

    @Test
    void repairLimitTakesTheLargestNodeElseTheDefault() {
        // The prefix matches with case ignored, a non-numeric suffix and other nodes are skipped,
        // and the largest, 5, wins.
        assertEquals(5, ItemsLogic.repairLimit(List.of("awd.items.repair.limit.2", "AWD.items.repair.limit.5",
                "awd.items.repair.limit.x", "awd.items.hat"), 1));
        // An explicit 0 beats the default.
        assertEquals(0, ItemsLogic.repairLimit(List.of("awd.items.repair.limit.0"), 3));
        assertEquals(3, ItemsLogic.repairLimit(List.of("awd.items.repair.limit.x"), 3));
    }

    @Test
    void visibleLengthAndStripCodesDropColourAndHexCodes() {
        assertEquals(3, ItemsLogic.visibleLength("&aHi&#ff0000!"));
        // &z stays because z is not a code.
        assertEquals("Hi!&z", ItemsLogic.stripCodes("&lHi&#FF00aa!&z"));
    }

    @Test
    void loreSplitsOnBarsTrimsAndDropsEmptyLines() {
        assertEquals(List.of("a", "b c"), ItemsLogic.splitLore(" a | |b c|"));
    }
}

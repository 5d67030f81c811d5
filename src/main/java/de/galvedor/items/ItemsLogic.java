/*
 * Holds the Bukkit-free helpers that ItemsAddon calls for lore splitting, colour-code stripping
 * and measuring, and choosing a repair limit from permission nodes. It also keeps the
 * sliding-window timestamp logic. recent narrows stored timestamps to the window and sorts them,
 * waitMs depends on that order, and waitText formats its result.
 */
package de.galvedor.items;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/** Die reine Logik aus ItemsAddon - Zeitfenster, Lore-Splitting, Farbcodes. Ohne Bukkit. */
final class ItemsLogic {

    private ItemsLogic() {
    }

    /** {@code |} wird zum Zeilenumbruch in der Lore. */
    static List<String> splitLore(String input) {
        List<String> out = new ArrayList<>();
        for (String part : input.split("\\|")) {
            String trimmed = part.strip();
            if (!trimmed.isEmpty()) {
                out.add(trimmed);
            }
        }
        return out;
    }

    /** Laenge ohne Farbcodes - fuer die Limits, damit {@code &a} nichts kostet. */
    static int visibleLength(String text) {
        // Hex codes are removed first so their six digits vanish with the &#; "&aHi&#ff0000!"
        // measures 3.
        return text.replaceAll("&#[0-9a-fA-F]{6}", "").replaceAll("&[0-9a-fk-orA-FK-OR]", "").length();
    }

    static String stripCodes(String text) {
        return text.replaceAll("&#[0-9a-fA-F]{6}", "").replaceAll("&[0-9a-fk-orA-FK-OR]", "");
    }

    /** Das groesste {@code awd.items.repair.limit.<n>} gewinnt. */
    static int repairLimit(Collection<String> permissions, int defaultLimit) {
        // Starting at -1 lets any parsable node, even limit.0, override the default. With limit.2
        // and limit.5 the result is 5, with no such node it is defaultLimit, and a non-numeric
        // suffix is skipped.
        int best = -1;
        for (String node : permissions) {
            String perm = node.toLowerCase(Locale.ROOT);
            if (!perm.startsWith("awd.items.repair.limit.")) {
                continue;
            }
            try {
                best = Math.max(best, Integer.parseInt(perm.substring("awd.items.repair.limit.".length())));
            } catch (NumberFormatException ignored) {
            }
        }
        return best >= 0 ? best : defaultLimit;
    }

    /** Nur die Eintraege innerhalb des Zeitfensters zaehlen - abgelaufene fliegen raus. */
    static List<Long> recent(List<Long> stamps, long now, long periodMs) {
        // Keeps stamps strictly newer than now minus the period, sorted ascending so waitMs can
        // index the oldest entry that still blocks a slot.
        return stamps.stream().filter(t -> t > now - periodMs).sorted().toList();
    }

    /**
     * Wie lange bis ein Platz frei wird? 0 bei freiem Platz, -1 bei einem Limit von 0 oder
     * kleiner. Der aelteste Eintrag faellt als Erster raus.
     */
    static long waitMs(List<Long> recent, int limit, long now, long periodMs) {
        if (limit <= 0) {
            return -1;
        }
        if (recent.size() < limit) {
            return 0;
        }
        // With limit 2 the entry at size minus 2 is the one whose expiry frees a slot; if it is 6
        // days old in a 7-day period, the wait is 1 day.
        return recent.get(recent.size() - limit) + periodMs - now;
    }

    /** Menschenlesbare Wartezeit in ganzen Minuten, aufgerundet. */
    static String waitText(long ms) {
        // Rounds up to whole minutes, so 1 ms shows as "1 Min."; 90,000,000 ms is 1500 minutes,
        // shown as "1 Tag 1 Std.".
        long minutes = (ms + 59_999) / 60_000;
        long days = minutes / 1440;
        long hours = (minutes % 1440) / 60;
        if (days > 0) {
            return days + (days == 1 ? " Tag " : " Tage ") + hours + " Std.";
        }
        if (hours > 0) {
            return hours + " Std. " + (minutes % 60) + " Min.";
        }
        return minutes + " Min.";
    }
}

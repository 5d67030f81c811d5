/*
 * Provides chat commands that act on the item in the player's main hand: wearing it as a helmet,
 * repairing durability, filling the stack, setting name and lore, and handing out player heads.
 * onEnable loads the two YAML usage stores and registers each command enabled in config, all
 * routed to onCommand, which dispatches by command name. Repair and skull use follow one pattern.
 * Per-UUID timestamps are narrowed to the current window by ItemsLogic.recent and checked with
 * ItemsLogic.waitMs. A new timestamp is appended and saved only after something was actually fixed
 * or given. All player feedback goes through say, which reads message text from config keys under
 * messages.
 */
package de.galvedor.items;

import de.galvedor.api.AddonContext;
import de.galvedor.api.AwdAddon;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.profile.PlayerProfile;

/**
 * /hat, /repair, /more, /itemname, /itemlore und /skull - Quality-of-life-Befehle rund
 * um das Item in der Hand.
 */
public final class ItemsAddon extends AwdAddon implements CommandExecutor {

    /** repairs.yml - UUID nach Liste aller Reparatur-Zeitpunkte (ms). */
    private final YamlConfiguration repairs = new YamlConfiguration();
    /** skulls.yml - dasselbe fuer /skull. */
    private final YamlConfiguration skulls = new YamlConfiguration();
    /** Wer gerade auf ein Profil wartet - gegen Mehrfachklick bei /skull. */
    private final Set<UUID> loadingSkull = new HashSet<>();

    /**
     * Captures the six hex digits of an &#rrggbb code so color can rewrite them into the per-digit
     * form.
     */
    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");

    /** Befehl -> optionaler Alias. */
    private static final String[][] DEFS = {
            {"hat"}, {"repair", "fix"}, {"more"}, {"itemname", "iname"}, {"itemlore", "ilore"},
            {"skull"},
    };

    /**
     * Permissions are registered and both stores loaded before any command exists, so no handler
     * can run against unloaded usage data. A file that fails to load only logs a warning, and
     * counting then goes on without its earlier timestamps.
     */
    @Override
    public void onEnable() {
        AddonContext ctx = ctx();
        ctx.registerPermission("awd.items.repair.all", false);
        ctx.registerPermission("awd.items.repair.unlimited", false);
        ctx.registerPermission("awd.items.skull.unlimited", false);

        File skullFile = new File(ctx.dataFolder(), "skulls.yml");
        if (skullFile.isFile()) {
            try {
                skulls.load(skullFile);
            } catch (Exception e) {
                ctx.logger().warning("skulls.yml nicht lesbar: " + e.getMessage());
            }
        }

        File repairFile = repairsFile();
        if (repairFile.isFile()) {
            try {
                repairs.load(repairFile);
            } catch (Exception e) {
                ctx.logger().warning("repairs.yml nicht lesbar: " + e.getMessage());
            }
        }

        ctx.registerPermission("awd.items.color", false);
        for (String[] def : DEFS) {
            // A command whose commands.<name> flag is false gets neither its permission node nor a
            // registration; a missing flag defaults to true, so commands.more: false is what turns
            // /more off.
            if (!ctx.config().getBoolean("commands." + def[0], true)) {
                continue;
            }
            ctx.registerPermission("awd.items." + def[0], false);
            // A second DEFS entry becomes the single alias, so repair also answers to fix, while
            // one-entry rows like hat get an empty alias array.
            ctx.registerCommand(def[0], "awd.items." + def[0], this,
                    def.length > 1 ? new String[]{def[1]} : new String[0]);
        }
    }

    // ---------------------------------------------------------------- Meldungen

    private void say(CommandSender to, String key, String... repl) {
        // A missing or empty message key makes say send nothing at all, which silences that
        // message.
        String raw = ctx().config().getString("messages." + key, "");
        if (raw.isEmpty()) {
            return;
        }
        raw = raw.replace("{prefix}", ctx().config().getString("messages.prefix", ""));
        // Replacements come as key/value pairs: say(p, "repaired-all", "count", "3") turns {count}
        // into 3; a trailing key without a value is ignored because the loop needs i + 1 in range.
        for (int i = 0; i + 1 < repl.length; i += 2) {
            raw = raw.replace("{" + repl[i] + "}", repl[i + 1]);
        }
        // Codes are translated after substitution, so & codes inside inserted values are
        // translated as well.
        to.sendMessage(ChatColor.translateAlternateColorCodes('&', raw));
    }

    /**
     * & -Codes und &#rrggbb. Hex-Farben werden in die "&x&r&r..."-Variante umgeschrieben,
     * die ChatColor dann uebersetzt.
     */
    private static String color(String text) {
        // Example: "&#ff8800Hi" becomes "&x&f&f&8&8&0&0Hi", and translateAlternateColorCodes then
        // converts every & followed by a valid code character.
        Matcher m = HEX.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            StringBuilder repl = new StringBuilder("&x");
            for (char c : m.group(1).toCharArray()) {
                repl.append('&').append(c);
            }
            // quoteReplacement keeps appendReplacement from reading a $ or backslash in the built
            // text as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(repl.toString()));
        }
        m.appendTail(sb);
        return ChatColor.translateAlternateColorCodes('&', sb.toString());
    }

    /** Farbcodes nur mit awd.items.color - sonst werden sie entfernt. */
    private String text(Player player, String raw) {
        // Without awd.items.color both &x and &#rrggbb codes are removed first, so only the &r or
        // &r&7 prefixes added by the caller still colour the result.
        return player.hasPermission("awd.items.color") ? raw : ItemsLogic.stripCodes(raw);
    }

    // --------------------------------------------------------------- Befehle

    @Override
    public boolean onCommand(CommandSender sender, Command command, String ignored, String[] args) {
        // Always returns true so the server never prints a usage line; only players can use these
        // commands, and everyone else gets only-players.
        if (!(sender instanceof Player player)) {
            say(sender, "only-players");
            return true;
        }
        switch (command.getName()) {
            case "hat" -> hat(player);
            case "repair" -> repair(player, args);
            case "more" -> more(player, args);
            case "itemname" -> itemName(player, args);
            case "itemlore" -> itemLore(player, args);
            case "skull" -> skull(player, args);
            default -> {
            }
        }
        return true;
    }

    /**
     * Returns null after sending hold-item when the main hand is empty, so callers only need to
     * return on null.
     */
    private ItemStack held(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        if (item == null || item.getType() == Material.AIR) {
            say(player, "hold-item");
            return null;
        }
        return item;
    }

    /** Helm aus/an/umtauschen: Ohne Item nimmt man ihn ab, mit Item wird getauscht. */
    private void hat(Player player) {
        PlayerInventory inv = player.getInventory();
        ItemStack hand = inv.getItemInMainHand();

        // With an empty hand the helmet is taken off and put in the inventory; addItem returns
        // what did not fit, and that is dropped at the player's location.
        if (hand == null || hand.getType() == Material.AIR) {
            ItemStack helmet = inv.getHelmet();
            if (helmet == null || helmet.getType() == Material.AIR) {
                say(player, "hold-item");
                return;
            }
            inv.setHelmet(null);
            inv.addItem(helmet).values()
                    .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            say(player, "hat-removed");
            return;
        }

        if (hand.getType().getMaxStackSize() > 64 || hand.getType().isAir()) {
            say(player, "hat-bad");
            return;
        }
        ItemStack old = inv.getHelmet();
        // Only one item goes on the head; the clone keeps the held stack's meta and name.
        ItemStack put = hand.clone();
        put.setAmount(1);
        inv.setHelmet(put);
        // Bei einem 1er Stapel nimmt das alte Item den Platz in der Hand ein.
        if (hand.getAmount() > 1) {
            hand.setAmount(hand.getAmount() - 1);
            inv.setItemInMainHand(hand);
            // Here the rest of the stack stays in hand, so the old helmet has to go into the
            // inventory, with any overflow dropped.
            if (old != null && old.getType() != Material.AIR) {
                inv.addItem(old).values()
                        .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            }
        } else {
            // For a single item the old helmet takes its place in the hand; if there was no
            // helmet, the hand is left holding null.
            inv.setItemInMainHand(old);
        }
        say(player, "hat-set");
    }

    /** true, wenn das Item ganz frisch gemacht wurde. */
    private static boolean fix(ItemStack item) {
        // Returns false for null, for items whose meta is not Damageable and for undamaged items.
        // This lets repair tell "nothing to fix" apart from success; setItemMeta then writes the
        // zeroed damage back onto the stack.
        if (item == null || !(item.getItemMeta() instanceof Damageable damageable)) {
            return false;
        }
        if (damageable.getDamage() == 0) {
            return false;
        }
        damageable.setDamage(0);
        item.setItemMeta(damageable);
        return true;
    }

    private File repairsFile() {
        return new File(ctx().dataFolder(), "repairs.yml");
    }

    private long periodMs() {
        // Config values of 0 or below are clamped to one day; the long literal keeps the product
        // out of int range, e.g. 30 days gives 2,592,000,000 ms.
        return Math.max(1, ctx().config().getInt("repair.period-days", 7)) * 86_400_000L;
    }

    private int repairLimit(Player player) {
        // Only permissions granted true are passed on, so a negated awd.items.repair.limit.<n>
        // node does not raise the limit.
        List<String> perms = new ArrayList<>();
        for (PermissionAttachmentInfo info : player.getEffectivePermissions()) {
            if (info.getValue()) {
                perms.add(info.getPermission());
            }
        }
        return ItemsLogic.repairLimit(perms, ctx().config().getInt("repair.default-limit", 1));
    }

    private void repair(Player player, String[] args) {
        // /repair all repariert das gesamte Inventar.
        boolean all = args.length > 0 && args[0].equalsIgnoreCase("all");
        if (all && !player.hasPermission("awd.items.repair.all")) {
            say(player, "no-repair-all");
            return;
        }

        boolean unlimited = player.hasPermission("awd.items.repair.unlimited");
        // Unlimited players skip the permission scan; their limit stays 0 and is never compared
        // against.
        int limit = unlimited ? 0 : repairLimit(player);
        String uuid = player.getUniqueId().toString();
        long now = System.currentTimeMillis();
        // Holds only this player's timestamps inside the current window, sorted oldest first as
        // waitMs expects.
        List<Long> uses = ItemsLogic.recent(repairs.getLongList(uuid), now, periodMs());

        // Das Limit gilt fuer /repair und /repair all gleichermassen.
        if (!unlimited) {
            // wait is -1 for a limit of 0 or below, shown as "-". Example: limit 1, last repair 2
            // days ago, 7-day period gives 5 days, shown as "5 Tage 0 Std.".
            long wait = ItemsLogic.waitMs(uses, limit, now, periodMs());
            if (wait != 0) {
                say(player, "repair-limit", "limit", String.valueOf(limit),
                        "days", String.valueOf(periodMs() / 86_400_000L), "time", wait < 0 ? "-" : ItemsLogic.waitText(wait));
                return;
            }
        }

        // Der Zeitpunkt zaehlt erst, wenn wirklich etwas repariert wurde.
        if (all) {
            // count only includes items fix actually changed; with zero, repaired-all is still
            // sent but the method returns before a use is recorded.
            int count = 0;
            // Empty slots come through as null entries, which fix rejects.
            for (ItemStack item : player.getInventory().getContents()) {
                if (fix(item)) {
                    count++;
                }
            }
            say(player, "repaired-all", "count", String.valueOf(count));
            if (count == 0) {
                return;
            }
        } else {
            ItemStack hand = held(player);
            if (hand == null) {
                return;
            }
            if (!fix(hand)) {
                say(player, "not-repairable");
                return;
            }
            // The repaired stack is written back to the main hand before the success message.
            player.getInventory().setItemInMainHand(hand);
            say(player, "repaired");
        }

        if (unlimited) {
            return;
        }

        // recent returns a Stream.toList result, which cannot be modified, hence the copy; saving
        // it also drops expired timestamps from the file.
        List<Long> updated = new ArrayList<>(uses);
        updated.add(now);
        repairs.set(uuid, updated);
        try {
            repairs.save(repairsFile());
        } catch (IOException e) {
            ctx().logger().warning("repairs.yml nicht speicherbar: " + e.getMessage());
        }
        // Example: limit 3 with one earlier use gives updated of size 2, so 1 remains; Math.max
        // keeps the count from going negative after the limit was lowered.
        say(player, "repair-left", "left", String.valueOf(Math.max(0, limit - updated.size())),
                "limit", String.valueOf(limit), "days", String.valueOf(periodMs() / 86_400_000L));
    }

    private void more(Player player, String[] args) {
        ItemStack hand = held(player);
        if (hand == null) {
            return;
        }
        // With no argument the stack is filled to its max size. A number is clamped into 1..max,
        // and text that is not a number keeps the max; e.g. /more 100 on a 16-stack item gives 16,
        // and /more 0 gives 1.
        int amount = hand.getMaxStackSize();
        if (args.length > 0) {
            try {
                amount = Math.max(1, Math.min(hand.getMaxStackSize(), Integer.parseInt(args[0])));
            } catch (NumberFormatException ignored) {
            }
        }
        hand.setAmount(amount);
        player.getInventory().setItemInMainHand(hand);
        say(player, "more");
    }

    private void itemName(Player player, String[] args) {
        ItemStack hand = held(player);
        if (hand == null) {
            return;
        }
        ItemMeta meta = hand.getItemMeta();

        if (args.length == 0) {
            // Running without arguments clears the custom name instead of setting one.
            meta.setDisplayName(null);
            hand.setItemMeta(meta);
            player.getInventory().setItemInMainHand(hand);
            say(player, "name-removed");
            return;
        }

        String name = text(player, String.join(" ", args));
        int max = ctx().config().getInt("max-name-length", 50);
        // Length is measured without colour codes, so colouring does not eat into max-name-length.
        if (ItemsLogic.visibleLength(name) > max) {
            say(player, "too-long", "max", String.valueOf(max));
            return;
        }
        // The &r prefix resets the default styling in front of the name.
        meta.setDisplayName(color("&r" + name));
        hand.setItemMeta(meta);
        player.getInventory().setItemInMainHand(hand);
        say(player, "name-set");
    }

    /** Zeilenumbrueche mit {@code |}, Farben per & . */
    private void itemLore(Player player, String[] args) {
        ItemStack hand = held(player);
        if (hand == null) {
            return;
        }
        ItemMeta meta = hand.getItemMeta();

        if (args.length == 0) {
            meta.setLore(null);
            hand.setItemMeta(meta);
            player.getInventory().setItemInMainHand(hand);
            say(player, "lore-removed");
            return;
        }

        // Arguments are joined with spaces and split on |, with empty segments dropped, so "a |
        // |b" gives two lines.
        List<String> lines = ItemsLogic.splitLore(text(player, String.join(" ", args)));
        int maxLines = ctx().config().getInt("max-lore-lines", 8);
        int maxLen = ctx().config().getInt("max-lore-line-length", 80);
        // The line count and each line's visible length are all checked before meta changes, so a
        // rejected lore leaves the old lore untouched.
        if (lines.size() > maxLines) {
            say(player, "too-long", "max", maxLines + " Zeilen");
            return;
        }
        List<String> lore = new ArrayList<>();
        for (String line : lines) {
            if (ItemsLogic.visibleLength(line) > maxLen) {
                say(player, "too-long", "max", String.valueOf(maxLen));
                return;
            }
            // Each line is prefixed with &r&7, a reset followed by a grey colour code, before the
            // player's own codes.
            lore.add(color("&r&7" + line));
        }
        meta.setLore(lore);
        hand.setItemMeta(meta);
        player.getInventory().setItemInMainHand(hand);
        say(player, "lore-set");
    }

    // ------------------------------------------------------------ /skull

    private long skullPeriodMs() {
        // Same one-day minimum clamp as periodMs, read from skull.period-days.
        return Math.max(1, ctx().config().getInt("skull.period-days", 7)) * 86_400_000L;
    }

    private List<Long> skullUses(Player player) {
        return ItemsLogic.recent(skulls.getLongList(player.getUniqueId().toString()),
                System.currentTimeMillis(), skullPeriodMs());
    }

    /**
     * Unlimited players always pass. A refused player is sent skull-limit here, so callers just
     * return on false.
     */
    private boolean skullAllowed(Player player) {
        if (player.hasPermission("awd.items.skull.unlimited")) {
            return true;
        }
        int limit = ctx().config().getInt("skull.limit", 1);
        long wait = ItemsLogic.waitMs(skullUses(player), limit, System.currentTimeMillis(), skullPeriodMs());
        if (wait == 0) {
            return true;
        }
        say(player, "skull-limit", "limit", String.valueOf(limit),
                "days", String.valueOf(skullPeriodMs() / 86_400_000L), "time", wait < 0 ? "-" : ItemsLogic.waitText(wait));
        return false;
    }

    /**
     * Ein Spielerkopf mit Skin des genannten Spielers. Ist der Spieler nicht online, wird
     * sein Profil asynchron nachgeschlagen; ohne Skin gibt es keinen Kopf.
     */
    private void skull(Player player, String[] args) {
        if (args.length == 0) {
            say(player, "usage-skull");
            return;
        }
        // Only 1 to 16 letters, digits, underscores or dots are accepted; anything else shows
        // usage-skull.
        if (!args[0].matches("[A-Za-z0-9_.]{1,16}")) {
            say(player, "usage-skull");
            return;
        }
        // Checked before any profile work, so a player over the limit triggers no lookup.
        if (!skullAllowed(player)) {
            return;
        }

        // An exact online match sets the live player as owner directly, with no asynchronous
        // lookup.
        Player online = Bukkit.getPlayerExact(args[0]);
        if (online != null) {
            giveSkull(player, meta -> meta.setOwningPlayer(online), online.getName());
            return;
        }

        OfflinePlayer cached = Bukkit.getOfflinePlayerIfCached(args[0]);
        PlayerProfile profile;
        try {
            // A cached offline player supplies its UUID and name. Otherwise the profile is built
            // from the typed name alone, and an IllegalArgumentException from either call is
            // treated as bad usage.
            profile = cached != null && cached.getName() != null
                    ? Bukkit.createPlayerProfile(cached.getUniqueId(), cached.getName())
                    : Bukkit.createPlayerProfile(args[0]);
        } catch (IllegalArgumentException e) {
            say(player, "usage-skull");
            return;
        }

        // While a lookup for this player is pending, a further /skull is ignored without a
        // message.
        if (!loadingSkull.add(player.getUniqueId())) {
            return;
        }
        // The result is handled on the main thread via runSync, and the pending flag is cleared
        // before any early return so the player can try again.
        profile.update().whenComplete((resolved, error) -> ctx().runSync(() -> {
            loadingSkull.remove(player.getUniqueId());
            if (!player.isOnline()) {
                return;
            }
            // A failed lookup, a null profile or a profile without a skin all end in
            // skull-not-found.
            if (error != null || resolved == null || resolved.getTextures().getSkin() == null) {
                say(player, "skull-not-found", "name", args[0]);
                return;
            }
            // Limit nach dem Lookup erneut pruefen.
            if (!skullAllowed(player)) {
                return;
            }
            // The resolved profile name is preferred for the message, falling back to the typed
            // name.
            giveSkull(player, meta -> meta.setOwnerProfile(resolved),
                    resolved.getName() != null ? resolved.getName() : args[0]);
        }));
    }

    /**
     * The head is given first and any overflow dropped; the use is recorded afterwards unless the
     * player is unlimited, so the online and looked-up paths each count exactly once.
     */
    private void giveSkull(Player player, Consumer<SkullMeta> fill, String owner) {
        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        fill.accept(meta);
        skull.setItemMeta(meta);
        player.getInventory().addItem(skull).values()
                .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        say(player, "skull", "name", owner);

        if (player.hasPermission("awd.items.skull.unlimited")) {
            return;
        }
        List<Long> uses = new ArrayList<>(skullUses(player));
        uses.add(System.currentTimeMillis());
        skulls.set(player.getUniqueId().toString(), uses);
        try {
            skulls.save(new File(ctx().dataFolder(), "skulls.yml"));
        } catch (IOException e) {
            ctx().logger().warning("skulls.yml nicht speicherbar: " + e.getMessage());
        }
    }
}

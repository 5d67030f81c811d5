/* Stand-in for the server's CommandMap: finds a command by name or alias, case ignored. */
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class CommandMap {

    private final Map<String, Command> known = new HashMap<>();

    /**
     * The prefix is ignored here; Bukkit also registers each label as prefix:label.
     */
    public boolean register(String fallbackPrefix, Command command) {
        known.put(command.getName().toLowerCase(Locale.ROOT), command);
        command.getAliases().forEach(alias -> known.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
        return true;
    }

    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Command command = known.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}

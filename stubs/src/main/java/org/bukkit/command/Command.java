/* Stand-in for Bukkit's Command: name, aliases and the permission it asks for. */
package org.bukkit.command;

import java.util.List;

public abstract class Command {

    private final String name;
    private final List<String> aliases;
    private String permission;

    /**
     * Description and usage are ignored here; Bukkit keeps them for help output.
     */
    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean testPermission(CommandSender target) {
        if (permission == null || target.hasPermission(permission)) {
            return true;
        }
        target.sendMessage("You may not use this command.");
        return false;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}

/*
 * Acts as the Bukkit plug-in and as the AddonContext of ItemsAddon. onEnable makes sure config.yml
 * exists, then enables the addon with this object, so the addon's onEnable runs with these methods
 * as its context. Each context method hands the call to this plug-in's own server, data folder,
 * configuration, logger or scheduler.
 */
package de.galvedor.items;

import de.galvedor.api.AddonContext;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

/** Einstieg des Plug-ins - aktiviert ItemsAddon mit sich selbst als Kontext. */
public final class ItemsPlugin extends JavaPlugin implements AddonContext {

    @Override
    public void onEnable() {
        // Comes first so the file is on disk with the bundled defaults before the addon reads
        // config(); an existing file is kept as it is.
        saveDefaultConfig();
        new ItemsAddon().enable(this);
    }

    @Override
    public void registerPermission(String node, boolean granted) {
        getServer().getPluginManager().addPermission(
                new Permission(node, granted ? PermissionDefault.TRUE : PermissionDefault.OP));
    }

    @Override
    public void registerCommand(String name, String permission, CommandExecutor executor, String[] aliases) {
        // List.of throws NullPointerException for a null array or a null alias, so aliases must be
        // non-null; an empty array gives no aliases.
        Command command = new Command(name, "", "/" + name, List.of(aliases)) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                // The executor always gets this command, so an alias reaches it under the
                // command's own name; testPermission answers a refused sender itself.
                return !testPermission(sender) || executor.onCommand(sender, this, label, args);
            }
        };
        command.setPermission(permission);
        getServer().getCommandMap().register("awditems", command);
    }

    @Override
    public File dataFolder() {
        return getDataFolder();
    }

    @Override
    public FileConfiguration config() {
        return getConfig();
    }

    @Override
    public Logger logger() {
        return getLogger();
    }

    @Override
    public void runSync(Runnable task) {
        // runTask queues the task for the main thread's next tick instead of running it during
        // this call.
        getServer().getScheduler().runTask(this, task);
    }
}

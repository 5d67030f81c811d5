/*
 * Stand-in for the Minecraft server: loads the plug-in named by plugin.yml's main, then takes
 * console lines (join, quit, op, perm, give, inv, NAME: /command, /command) and prints every
 * message as [NAME] text.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {

    private final File folder;
    private final PrintStream out;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandMap commandMap = new CommandMap();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("console", message);
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }
    };

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "server"),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            server.line(line);
        }
    }

    // Creates and enables each plug-in whose plugin.yml is on the class path.
    public void start() throws Exception {
        // Plug-ins come from every plugin.yml on the class path here, without dependency order,
        // where Bukkit loads jar files from the plugins folder.
        for (URL url : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
            Map<String, Object> description;
            try (InputStream in = url.openStream()) {
                description = new Yaml().load(in);
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                    .getDeclaredConstructor().newInstance();
            plugin.init(this, new File(folder, "plugins/" + description.get("name")));
            plugin.onEnable();
        }
    }

    // Handles one console line, then runs the queued tasks.
    public void line(String line) {
        String text = line.strip();
        String[] w = text.split(" +");
        try {
            if (text.startsWith("/")) {
                commandMap.dispatch(console, text.substring(1));
            } else if (w[0].endsWith(":") && w.length > 1 && w[1].startsWith("/")) {
                Player player = online(w[0].substring(0, w[0].length() - 1));
                commandMap.dispatch(player, text.substring(text.indexOf('/') + 1));
            } else {
                switch (w[0]) {
                    case "join" -> players.computeIfAbsent(w[1].toLowerCase(Locale.ROOT), k -> new Player(this, w[1]))
                            .setOnline(true);
                    case "quit" -> online(w[1]).setOnline(false);
                    case "op" -> seenOrFail(w[1]).setOp(true);
                    case "perm" -> seenOrFail(w[1]).setPermission(w[2], Boolean.parseBoolean(w[3]));
                    case "give" -> give(online(w[1]), w);
                    case "inv" -> inv(seenOrFail(w[1]));
                    default -> out.println("? join|quit|op|perm|give|inv NAME ..., NAME: /command, /command, stop");
                }
            }
        } catch (RuntimeException e) {
            out.println("! " + e.getMessage());
        }
        // Queued tasks run after every console line here, whereas Bukkit runs them on a later
        // server tick.
        scheduler.runQueued();
    }

    private void give(Player player, String[] w) {
        ItemStack item = new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)),
                w.length > 3 ? Integer.parseInt(w[3]) : 1);
        if (w.length > 4) {
            Damageable meta = (Damageable) item.getItemMeta();
            meta.setDamage(Integer.parseInt(w[4]));
            item.setItemMeta(meta);
        }
        player.getInventory().addItem(item).values().forEach(left -> world.dropItemNaturally(player.getLocation(), left));
    }

    private void inv(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        // Slot 0 is always treated as the hand here; in Bukkit the hand is the selected hotbar
        // slot.
        out.println("hand: " + (contents[0] != null ? contents[0] : "-"));
        // Index 36 is read as the helmet here; in Bukkit's getContents that index holds the boots
        // and 39 holds the helmet.
        out.println("helmet: " + (contents[36] != null ? contents[36] : "-"));
        for (int i = 1; i < 36; i++) {
            if (contents[i] != null) {
                out.println("slot " + i + ": " + contents[i]);
            }
        }
        player.getLocation().dropped.forEach(item -> out.println("dropped: " + item));
    }

    private Player seenOrFail(String name) {
        Player player = seen(name);
        if (player == null) {
            throw new IllegalArgumentException("unknown player " + name);
        }
        return player;
    }

    private Player online(String name) {
        Player player = seenOrFail(name);
        if (!player.isOnline()) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    Player seen(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public void print(String who, String text) {
        out.println("[" + who + "] " + text);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld() {
        return world;
    }
}

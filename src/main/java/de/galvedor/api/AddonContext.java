package de.galvedor.api;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.command.CommandExecutor;
import org.bukkit.configuration.file.FileConfiguration;

/** Was ein Addon vom Plug-in bekommt - Befehle, Rechte, Dateien, Config. */
public interface AddonContext {

    /** Rechte-Knoten anlegen; granted = jeder hat ihn, sonst nur OPs. */
    void registerPermission(String node, boolean granted);

    /** Befehl mit Recht und Aliasen anmelden. */
    void registerCommand(String name, String permission, CommandExecutor executor, String[] aliases);

    /** Ordner fuer die Daten des Addons. */
    File dataFolder();

    /** config.yml des Plug-ins. */
    FileConfiguration config();

    Logger logger();

    /** Fuehrt die Aufgabe auf dem Haupt-Thread aus. */
    void runSync(Runnable task);
}

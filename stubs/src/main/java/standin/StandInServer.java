// Stand-in for a Minecraft server: loads the plugin named by plugin.yml, registers an in-memory
// Vault economy, and runs one line of input at a time (see README.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    private final PrintStream out;
    private final Map<String, User> players = new HashMap<>();
    private final Map<UUID, Double> balances = new HashMap<>();
    private final Bank bank = new Bank();
    private Server server;

    private StandInServer(PrintStream out) {
        this.out = out;
    }

    /** Starts the plugin with the data folder given, or plugins/StockMart, and reads standard input. */
    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "plugins/StockMart");
        run(folder, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /** Enables the plugin, runs every line of the input, then disables it. */
    public static void run(File dataFolder, BufferedReader in, PrintStream out) throws Exception {
        new StandInServer(out).serve(dataFolder, in);
    }

    private void serve(File dataFolder, BufferedReader in) throws Exception {
        Map<String, Object> description;
        try (InputStream yml = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(yml);
        }
        server = new Server(((Map<String, ?>) description.get("commands")).keySet());
        server.getServicesManager().register(Economy.class, bank, null, ServicePriority.Normal);
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, dataFolder);
        plugin.onEnable();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                handle(line.trim().split("\\s+"));
            } catch (NumberFormatException e) {
                out.println("Not a number: " + line);
            }
        }
        plugin.onDisable();
    }

    private void handle(String[] words) {
        if (words.length < 2) {
            return;
        }
        if (words[0].equals("op")) {
            player(words[1]).op = true;
        } else if (words[0].equals("give") && words.length > 2) {
            bank.depositPlayer(player(words[1]), Double.parseDouble(words[2]));
        } else if (words[1].startsWith("/")) {
            Console sender = words[0].equals("console") ? new Console("console", true) : player(words[0]);
            dispatch(sender, words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
        } else if (words[1].equals("click") && words.length > 2) {
            User player = player(words[0]);
            if (player.view == null) {
                out.println("[" + player.name + "] no inventory open");
                return;
            }
            InventoryClickEvent event = new InventoryClickEvent(player.view, Integer.parseInt(words[2]));
            server.getPluginManager().callEvent(event);
            out.println("[" + player.name + "] click " + words[2] + (event.isCancelled() ? " cancelled" : " allowed"));
        } else {
            out.println("Unknown line: " + String.join(" ", words));
        }
    }

    private void dispatch(CommandSender sender, String label, String[] args) {
        PluginCommand command = server.getPluginCommand(label.toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            // The boolean that onCommand returns is dropped here. Bukkit sends the command's usage
            // message when it is false.
            command.getExecutor().onCommand(sender, command, label, args);
        } catch (RuntimeException e) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            e.printStackTrace(out);
        }
    }

    private User player(String name) {
        return players.computeIfAbsent(name, User::new);
    }

    /** The console, and the base of every player: its messages are printed with its name. */
    private class Console implements CommandSender {
        final String name;
        boolean op;

        Console(String name, boolean op) {
            this.name = name;
            this.op = op;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + ChatColor.stripColor(message));
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean hasPermission(String permission) {
            // Every permission is granted or denied by op status alone. Bukkit also applies each
            // permission's declared default, so a non-op can hold a permission that defaults to
            // true.
            return op;
        }
    }

    /** A player, whose UUID comes from the name as on an offline-mode server. */
    private final class User extends Console implements Player {
        InventoryView view;

        User(String name) {
            super(name, false);
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public InventoryView openInventory(Inventory inventory) {
            // The open view is replaced without firing InventoryCloseEvent or InventoryOpenEvent.
            // Bukkit fires both when a player opens an inventory.
            view = new InventoryView(this, inventory);
            out.println("[" + name + "] opened " + ChatColor.stripColor(inventory.getTitle()));
            for (int slot = 0; slot < inventory.getSize(); slot++) {
                ItemStack item = inventory.getItem(slot);
                if (item != null) {
                    List<String> lore = item.getItemMeta().getLore();
                    out.println("  " + slot + " " + item.getType() + " " + ChatColor.stripColor(item.getItemMeta().getDisplayName())
                            + (lore == null || lore.isEmpty() ? "" : " | " + ChatColor.stripColor(String.join(" | ", lore))));
                }
            }
            return view;
        }
    }

    /** The in-memory Vault economy: each player's balance, starting at 0. */
    private final class Bank implements Economy {
        @Override
        public boolean has(OfflinePlayer player, double amount) {
            return balances.getOrDefault(player.getUniqueId(), 0.0) >= amount;
        }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (!has(player, amount)) {
                return new EconomyResponse(0, balances.getOrDefault(player.getUniqueId(), 0.0), EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
            }
            return depositPlayer(player, -amount);
        }

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
            return new EconomyResponse(Math.abs(amount), balance, EconomyResponse.ResponseType.SUCCESS, null);
        }
    }
}

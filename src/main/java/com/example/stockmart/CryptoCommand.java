/*
 * Prints a chat summary of the calling player's cryptocurrency holdings and their current dollar
 * value. Holdings are read from the plugin's data config under "players.<uuid>", where each key is
 * a symbol and each value is an amount. Positive amounts are collected first, then each one is
 * priced through the plugin's crypto map. The value lines and a running total are sent to the
 * player. Non-player senders, players with no section, and players with only zero or negative
 * amounts each get a single error line.
 */
package com.example.stockmart;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Command executor for quick crypto portfolio summary.
 */
public class CryptoCommand implements CommandExecutor {
    
    private final StockMart plugin;
    /**
     * Formats with at most three decimal places, no trailing zeros and no grouping, so 2.0 prints
     * as "2", 1.5 as "1.5" and 1234.5678 as "1234.568".
     */
    private final DecimalFormat df = new DecimalFormat("#.###");
    
    /**
     * Constructor for the crypto command executor.
     *
     * @param plugin The StockMart plugin instance
     */
    public CryptoCommand(StockMart plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
            return true;
        }
        
        Player player = (Player) sender;
        String playerUUID = player.getUniqueId().toString();
        
        // Load player's crypto holdings
        ConfigurationSection playerSection = plugin.getDataConfig().getConfigurationSection("players." + playerUUID);
        // No "players.<uuid>" section means the player has never been written to the data config.
        if (playerSection == null) {
            player.sendMessage(ChatColor.RED + "You don't own any cryptocurrency!");
            return true;
        }
        
        // Filter out zero holdings
        double totalValue = 0;
        Map<String, Double> holdings = new HashMap<>();
        
        // getKeys(false) returns only the direct children, so each key is a symbol. getDouble
        // gives 0 for a missing or non-numeric value, so such entries are dropped by the amount >
        // 0 test.
        for (String symbol : playerSection.getKeys(false)) {
            double amount = playerSection.getDouble(symbol);
            if (amount > 0) {
                holdings.put(symbol, amount);
            }
        }
        
        // A section can exist with only zero balances, for example after selling everything, so
        // this check is separate from the null check above.
        if (holdings.isEmpty()) {
            player.sendMessage(ChatColor.RED + "You don't own any cryptocurrency!");
            return true;
        }
        
        // Compact portfolio display
        player.sendMessage(ChatColor.GOLD + "===== Your Crypto Portfolio =====");
        
        // Display each crypto
        for (Map.Entry<String, Double> entry : holdings.entrySet()) {
            String symbol = entry.getKey();
            double amount = entry.getValue();
            StockMart.CryptoCurrency crypto = plugin.getCryptoMap().get(symbol);
            
            // Symbols held in the data config but absent from the crypto map are skipped silently
            // and add nothing to the total.
            if (crypto != null) {
                // Example: 0.5 units at a price of 30000 gives a value of 15000, shown as
                // "($15000)".
                double value = amount * crypto.getPrice();
                totalValue += value;
                
                player.sendMessage(ChatColor.YELLOW + crypto.getName() + " (" + symbol + "): " + 
                                  ChatColor.AQUA + df.format(amount) + " " + symbol + " " + 
                                  ChatColor.GREEN + "($" + df.format(value) + ")");
            }
        }
        
        // Total portfolio value
        player.sendMessage(ChatColor.GOLD + "Total Portfolio Value: " + ChatColor.GREEN + "$" + df.format(totalValue));
        player.sendMessage(ChatColor.YELLOW + "Use /stockmart to open the trading interface");
        
        // Returns true on every path, so Bukkit never falls back to printing the command's usage
        // text.
        return true;
    }
}

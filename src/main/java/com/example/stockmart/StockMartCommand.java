/*
 * Handles /stockmart for players. With no arguments it opens the market GUI at page 1. Otherwise
 * it dispatches on the first argument to show help, open the portfolio, buy, sell or show a price.
 * Buy and sell validate the amount here and hand the actual trade to the plugin's buyCrypto and
 * sellCrypto methods. Price lookups read the plugin's crypto map directly.
 */
package com.example.stockmart;

import java.text.DecimalFormat;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command executor for the main StockMart command.
 * Handles /stockmart and subcommands.
 */
public class StockMartCommand implements CommandExecutor {
    
    private final StockMart plugin;
    /**
     * Shows prices with at most three decimals and no trailing zeros, for example 42.10 as "42.1".
     */
    private final DecimalFormat df = new DecimalFormat("#.###");
    
    /**
     * Constructor for the stockmart command executor.
     *
     * @param plugin The StockMart plugin instance
     */
    public StockMartCommand(StockMart plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every subcommand needs a Player, either to open an inventory GUI or to act on that
        // player's holdings, so console senders are turned away.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
            return true;
        }
        
        Player player = (Player) sender;
        
        // The GUI opens at page 1 whenever no subcommand is given.
        if (args.length == 0) {
            // Open main GUI
            plugin.openStockMarketGUI(player, 1);
            return true;
        }
        
        // The subcommand is lowercased, so matching is case-insensitive. Symbols are uppercased to
        // match the keys of the crypto map.
        if (args.length >= 1) {
            String subCommand = args[0].toLowerCase();
            
            switch (subCommand) {
                case "help":
                    showHelp(player);
                    break;
                    
                case "portfolio":
                    plugin.openPortfolioGUI(player);
                    break;
                    
                case "buy":
                    if (args.length < 3) {
                        player.sendMessage(ChatColor.RED + "Usage: /stockmart buy <symbol> <amount>");
                        return true;
                    }
                    // The symbol is passed to buyCrypto unchecked, so lookup of the symbol and its
                    // error message are left to the plugin.
                    String buySymbol = args[1].toUpperCase();
                    try {
                        // parseDouble accepts "NaN" and "Infinity", which the finiteness test
                        // rejects. Malformed text such as "1,5" throws and is reported by the
                        // catch below.
                        double buyAmount = Double.parseDouble(args[2]);
                        if (!Double.isFinite(buyAmount)) {
                            player.sendMessage(ChatColor.RED + "Invalid amount!");
                            return true;
                        }
                        // This single test also rejects zero and negative amounts. For example,
                        // "1e-4" parses to 0.0001 and is refused, while "0.001" is accepted.
                        if (buyAmount < 0.001) {
                            player.sendMessage(ChatColor.RED + "Minimum purchase amount is 0.001!");
                            return true;
                        }
                        // Balance checks and the trade itself happen inside buyCrypto.
                        plugin.buyCrypto(player, buySymbol, buyAmount);
                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.RED + "Invalid amount!");
                    }
                    break;
                    
                case "sell":
                    if (args.length < 3) {
                        player.sendMessage(ChatColor.RED + "Usage: /stockmart sell <symbol> <amount>");
                        return true;
                    }
                    String sellSymbol = args[1].toUpperCase();
                    try {
                        // Validation mirrors buy: the amount must be finite and at least 0.001.
                        double sellAmount = Double.parseDouble(args[2]);
                        if (!Double.isFinite(sellAmount)) {
                            player.sendMessage(ChatColor.RED + "Invalid amount!");
                            return true;
                        }
                        if (sellAmount < 0.001) {
                            player.sendMessage(ChatColor.RED + "Minimum sell amount is 0.001!");
                            return true;
                        }
                        // Whether the player holds enough to sell is decided inside sellCrypto.
                        plugin.sellCrypto(player, sellSymbol, sellAmount);
                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.RED + "Invalid amount!");
                    }
                    break;
                    
                case "price":
                    if (args.length < 2) {
                        player.sendMessage(ChatColor.RED + "Usage: /stockmart price <symbol>");
                        return true;
                    }
                    String priceSymbol = args[1].toUpperCase();
                    // An unknown symbol gives an error line. A known symbol shows its name, symbol
                    // and current price in the shared format.
                    StockMart.CryptoCurrency crypto = plugin.getCryptoMap().get(priceSymbol);
                    if (crypto == null) {
                        player.sendMessage(ChatColor.RED + "Crypto not found: " + priceSymbol);
                        return true;
                    }
                    player.sendMessage(ChatColor.GOLD + crypto.getName() + " (" + crypto.getSymbol() + "): " + 
                                      ChatColor.GREEN + "$" + df.format(crypto.getPrice()));
                    break;
                    
                default:
                    player.sendMessage(ChatColor.RED + "Unknown command. Use /stockmart help for commands.");
                    break;
            }
            // Every handled subcommand, including unknown ones, returns true, so Bukkit never adds
            // its own usage message.
            return true;
        }
        
        return false;
    }
    
    /**
     * Help text for each subcommand above plus the separate /crypto summary command.
     */
    private void showHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "===== StockMart Commands =====");
        player.sendMessage(ChatColor.YELLOW + "/stockmart" + ChatColor.WHITE + " - Open the main market GUI");
        player.sendMessage(ChatColor.YELLOW + "/stockmart portfolio" + ChatColor.WHITE + " - View your crypto portfolio");
        player.sendMessage(ChatColor.YELLOW + "/stockmart buy <symbol> <amount>" + ChatColor.WHITE + " - Buy crypto");
        player.sendMessage(ChatColor.YELLOW + "/stockmart sell <symbol> <amount>" + ChatColor.WHITE + " - Sell crypto");
        player.sendMessage(ChatColor.YELLOW + "/stockmart price <symbol>" + ChatColor.WHITE + " - Check crypto price");
        player.sendMessage(ChatColor.YELLOW + "/crypto" + ChatColor.WHITE + " - View your crypto summary");
    }
}

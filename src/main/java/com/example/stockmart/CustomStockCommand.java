/*
 * Handles the admin-only /customstock command, dispatching on its first argument to create,
 * remove, reprice, rename, re-icon, list, inspect or toggle cryptocurrencies. Live objects are
 * kept in the plugin's crypto map, and persisted data lives in the plugin's data config, which is
 * saved after each change. A symbol counts as "custom" only when a "custom_crypto.<symbol>" entry
 * exists in the data config, and anything else is treated as a default. Removal, renaming, re-icon
 * and toggling check that key and refuse defaults. Setting the price and showing info accept any
 * symbol in the crypto map.
 */
package com.example.stockmart;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Command executor for custom stock management (admin only).
 * Handles creation and management of custom cryptocurrencies.
 */
public class CustomStockCommand implements CommandExecutor {
    
    private final StockMart plugin;
    /**
     * Output format shared by every message here: up to three decimals with trailing zeros
     * dropped, for example 0.5 prints as "0.5" and 10.0 as "10".
     */
    private final DecimalFormat df = new DecimalFormat("#.###");
    
    /**
     * Constructor for the custom stock command executor.
     * 
     * @param plugin The StockMart plugin instance
     */
    public CustomStockCommand(StockMart plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check admin permission
        if (!sender.hasPermission("stockmart.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
            return true;
        }
        
        // A bare /customstock shows the help text instead of an error.
        if (args.length == 0) {
            showHelp(sender);
            return true;
        }
        
        // The subcommand is lowercased, so "CREATE" and "Create" both match "create". Symbols are
        // uppercased separately inside each handler.
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "create":
                // The count includes the subcommand itself: "create", symbol, name and price make
                // four, and the material is an optional fifth argument.
                if (args.length < 4) {
                    sender.sendMessage(ChatColor.RED + "Usage: /customstock create <symbol> <name> <price> [material]");
                    return true;
                }
                createCustomStock(sender, args);
                break;
                
            case "remove":
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /customstock remove <symbol>");
                    return true;
                }
                removeCustomStock(sender, args[1]);
                break;
                
            case "setprice":
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /customstock setprice <symbol> <price>");
                    return true;
                }
                setCustomStockPrice(sender, args[1], args[2]);
                break;
                
            case "setname":
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /customstock setname <symbol> <new_name>");
                    return true;
                }
                // Every argument after the symbol is joined with single spaces, so "setname ABC
                // Moon Coin" stores the name "Moon Coin".
                setCustomStockName(sender, args[1], String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
                break;
                
            case "seticon":
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /customstock seticon <symbol> <material>");
                    return true;
                }
                setCustomStockIcon(sender, args[1], args[2]);
                break;
                
            case "list":
                listCustomStocks(sender);
                break;
                
            case "info":
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /customstock info <symbol>");
                    return true;
                }
                showStockInfo(sender, args[1]);
                break;
                
            case "toggle":
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /customstock toggle <symbol>");
                    return true;
                }
                toggleStock(sender, args[1]);
                break;
                
            // Unrecognised subcommands show the help text rather than an error message.
            default:
                showHelp(sender);
                break;
        }
        
        // Always returns true, including after validation failures, so Bukkit never prints the
        // plugin.yml usage string.
        return true;
    }
    
    /**
     * Create a new custom stock with proper validation.
     */
    private void createCustomStock(CommandSender sender, String[] args) {
        // Symbols are stored uppercased, so "abc" and "ABC" collide in the existence check below.
        // Underscores in the name become spaces, so "Moon_Coin" becomes "Moon Coin", because a
        // single argument cannot contain a space.
        String symbol = args[1].toUpperCase();
        String name = args[2].replace("_", " ");
        
        // Validate symbol doesn't exist
        if (plugin.getCryptoMap().containsKey(symbol)) {
            sender.sendMessage(ChatColor.RED + "A cryptocurrency with symbol " + symbol + " already exists!");
            return;
        }
        
        // Parse and validate price properly
        double price;
        try {
            // parseDouble accepts strings such as "NaN" and "Infinity" without throwing, so the
            // finiteness test is needed in addition to catching NumberFormatException.
            price = Double.parseDouble(args[3]);
            if (!Double.isFinite(price)) {
                sender.sendMessage(ChatColor.RED + "Invalid price format!");
                return;
            }
            // Zero and negative prices are rejected, so only strictly positive values reach
            // createCustomCrypto.
            if (price <= 0) {
                sender.sendMessage(ChatColor.RED + "Price must be greater than 0!");
                return;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Invalid price format!");
            return;
        }
        
        // Parse material if provided
        Material icon = Material.EMERALD;
        // The fifth argument is optional, and EMERALD is kept when it is absent.
        if (args.length > 4) {
            try {
                // Material.valueOf needs the exact enum constant name, so "diamond" becomes
                // DIAMOND, while a name that is not a constant throws IllegalArgumentException.
                icon = Material.valueOf(args[4].toUpperCase());
            } catch (IllegalArgumentException e) {
                // An unknown material only warns. Creation still goes ahead with EMERALD, unlike
                // seticon, which aborts on the same error.
                sender.sendMessage(ChatColor.YELLOW + "Invalid material, using EMERALD as default.");
            }
        }
        
        // Create the custom crypto
        plugin.createCustomCrypto(name, symbol, price, icon);
        
        // The confirmation echoes the parsed values (normalised name, uppercased symbol, formatted
        // price and chosen icon) rather than the raw arguments.
        sender.sendMessage(ChatColor.GREEN + "Successfully created custom cryptocurrency:");
        sender.sendMessage(ChatColor.YELLOW + "Name: " + ChatColor.WHITE + name);
        sender.sendMessage(ChatColor.YELLOW + "Symbol: " + ChatColor.WHITE + symbol);
        sender.sendMessage(ChatColor.YELLOW + "Price: " + ChatColor.WHITE + "$" + df.format(price));
        sender.sendMessage(ChatColor.YELLOW + "Icon: " + ChatColor.WHITE + icon.name());
    }
    
    /**
     * Remove a custom stock (admin only, cannot remove default cryptos).
     */
    private void removeCustomStock(CommandSender sender, String symbol) {
        symbol = symbol.toUpperCase();
        
        // Two checks run in order: the symbol must be loaded in the crypto map, and it must also
        // have a custom_crypto entry, which is what separates custom entries from defaults.
        if (!plugin.getCryptoMap().containsKey(symbol)) {
            sender.sendMessage(ChatColor.RED + "Cryptocurrency " + symbol + " not found!");
            return;
        }
        
        // Check if this is a default crypto (cannot be removed)
        if (!plugin.getDataConfig().contains("custom_crypto." + symbol)) {
            sender.sendMessage(ChatColor.RED + "Cannot remove default cryptocurrency " + symbol + "!");
            return;
        }
        
        // Remove the custom crypto
        StockMart.CryptoCurrency crypto = plugin.getCryptoMap().remove(symbol);
        // In Bukkit configuration, setting a path to null deletes it. Both the definition under
        // "custom_crypto" and the price data under "crypto" are cleared for this symbol.
        plugin.getDataConfig().set("custom_crypto." + symbol, null);
        plugin.getDataConfig().set("crypto." + symbol, null); // Also remove from crypto section
        // Saving here writes the removal to disk immediately. Player balances under "players" are
        // left untouched, as the message below tells the admin.
        plugin.saveDataConfig();
        
        // crypto is non-null here because containsKey succeeded above, so its name can be read
        // after removal from the map.
        sender.sendMessage(ChatColor.GREEN + "Successfully removed cryptocurrency " + crypto.getName() + " (" + symbol + ")");
        sender.sendMessage(ChatColor.YELLOW + "Note: Player holdings for this cryptocurrency still exist but are inaccessible.");
    }
    
    /**
     * Set custom stock price with proper validation.
     */
    private void setCustomStockPrice(CommandSender sender, String symbol, String priceStr) {
        symbol = symbol.toUpperCase();
        
        // There is no custom_crypto check in this handler, so default cryptocurrencies can be
        // repriced as well.
        StockMart.CryptoCurrency crypto = plugin.getCryptoMap().get(symbol);
        if (crypto == null) {
            sender.sendMessage(ChatColor.RED + "Cryptocurrency " + symbol + " not found!");
            return;
        }
        
        double price;
        try {
            price = Double.parseDouble(priceStr);
            if (!Double.isFinite(price)) {
                sender.sendMessage(ChatColor.RED + "Invalid price format!");
                return;
            }
            if (price <= 0) {
                sender.sendMessage(ChatColor.RED + "Price must be greater than 0!");
                return;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Invalid price format!");
            return;
        }
        
        // The old price is read before setPrice so that both values can be reported afterwards.
        double oldPrice = crypto.getPrice();
        crypto.setPrice(price);
        // The new price is stored under "crypto.<symbol>.price" and saved in addition to the
        // in-memory update.
        plugin.getDataConfig().set("crypto." + symbol + ".price", price);
        plugin.saveDataConfig();
        
        sender.sendMessage(ChatColor.GREEN + "Successfully updated price for " + crypto.getName() + " (" + symbol + ")");
        sender.sendMessage(ChatColor.YELLOW + "Old Price: " + ChatColor.WHITE + "$" + df.format(oldPrice));
        sender.sendMessage(ChatColor.YELLOW + "New Price: " + ChatColor.WHITE + "$" + df.format(price));
    }
    
    /**
     * Set custom stock name (admin only).
     */
    private void setCustomStockName(CommandSender sender, String symbol, String newName) {
        symbol = symbol.toUpperCase();
        
        // Like remove, the symbol must be loaded and must have a custom_crypto entry, so default
        // names cannot be changed.
        if (!plugin.getCryptoMap().containsKey(symbol)) {
            sender.sendMessage(ChatColor.RED + "Cryptocurrency " + symbol + " not found!");
            return;
        }
        
        // Check if this is a default crypto
        if (!plugin.getDataConfig().contains("custom_crypto." + symbol)) {
            sender.sendMessage(ChatColor.RED + "Cannot modify default cryptocurrency " + symbol + "!");
            return;
        }
        
        // Update the name
        plugin.getDataConfig().set("custom_crypto." + symbol + ".name", newName);
        plugin.saveDataConfig();
        plugin.reloadCustomCrypto(symbol); // Reload to update the CryptoCurrency object
        
        sender.sendMessage(ChatColor.GREEN + "Successfully updated name for " + symbol + " to: " + ChatColor.WHITE + newName);
    }
    
    /**
     * Set custom stock icon (admin only).
     */
    private void setCustomStockIcon(CommandSender sender, String symbol, String materialStr) {
        symbol = symbol.toUpperCase();
        
        if (!plugin.getCryptoMap().containsKey(symbol)) {
            sender.sendMessage(ChatColor.RED + "Cryptocurrency " + symbol + " not found!");
            return;
        }
        
        // Check if this is a default crypto
        if (!plugin.getDataConfig().contains("custom_crypto." + symbol)) {
            sender.sendMessage(ChatColor.RED + "Cannot modify default cryptocurrency " + symbol + "!");
            return;
        }
        
        Material material;
        try {
            // Unlike create, an invalid material aborts here and nothing is written.
            material = Material.valueOf(materialStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            sender.sendMessage(ChatColor.RED + "Invalid material: " + materialStr);
            return;
        }
        
        // Update the icon
        plugin.getDataConfig().set("custom_crypto." + symbol + ".icon", material.name());
        // Only the material's enum name is stored, for example "DIAMOND".
        plugin.saveDataConfig();
        plugin.reloadCustomCrypto(symbol); // Reload to update the CryptoCurrency object
        
        sender.sendMessage(ChatColor.GREEN + "Successfully updated icon for " + symbol + " to: " + ChatColor.WHITE + material.name());
    }
    
    /**
     * List all cryptocurrencies (default and custom).
     */
    private void listCustomStocks(CommandSender sender) {
        // Custom entries are listed first with an enabled marker, then the default entries follow,
        // capped at ten lines.
        sender.sendMessage(ChatColor.GOLD + "===== All Cryptocurrencies =====");
        
        // Show custom cryptos first
        if (plugin.getDataConfig().contains("custom_crypto")) {
            sender.sendMessage(ChatColor.GREEN + "Custom Cryptocurrencies:");
            // Iterates the keys of the data config's custom_crypto section and skips any key that
            // has no object in the crypto map.
            for (String symbol : plugin.getDataConfig().getConfigurationSection("custom_crypto").getKeys(false)) {
                StockMart.CryptoCurrency crypto = plugin.getCryptoMap().get(symbol);
                if (crypto != null) {
                    // A missing "enabled" key counts as enabled, which matches the default used by
                    // toggle and info.
                    boolean enabled = plugin.getDataConfig().getBoolean("custom_crypto." + symbol + ".enabled", true);
                    String status = enabled ? ChatColor.GREEN + "✓" : ChatColor.RED + "✗";
                    sender.sendMessage(ChatColor.YELLOW + "  " + status + " " + crypto.getName() + " (" + symbol + ") - $" + df.format(crypto.getPrice()));
                }
            }
        }
        
        // Show default cryptos
        sender.sendMessage(ChatColor.AQUA + "Default Cryptocurrencies:");
        // count tracks how many default entries have been printed so far.
        int count = 0;
        for (StockMart.CryptoCurrency crypto : plugin.getCryptoMap().values()) {
            // Skip if it's a custom crypto (already shown above)
            if (plugin.getDataConfig().contains("custom_crypto." + crypto.getSymbol())) {
                // Custom entries were already shown above, so they are not counted towards the cap
                // of ten.
                continue;
            }
            
            if (count < 10) { // Only show first 10
                sender.sendMessage(ChatColor.YELLOW + "  " + crypto.getName() + " (" + crypto.getSymbol() + ") - $" + df.format(crypto.getPrice()));
                count++;
            } else if (count == 10) {
                // This branch is reached on the eleventh default entry. It prints the total number
                // of defaults minus ten; for example, 14 defaults give "... and 4 more". With
                // exactly ten defaults the branch is never reached and no trailing line appears.
                sender.sendMessage(ChatColor.GRAY + "  ... and " + (plugin.getCryptoMap().keySet().stream().filter(s -> !plugin.getDataConfig().contains("custom_crypto." + s)).count() - count) + " more default cryptocurrencies");
                break;
            }
        }
    }
    
    /**
     * Show detailed information about a specific cryptocurrency.
     */
    private void showStockInfo(CommandSender sender, String symbol) {
        // Any loaded symbol, custom or default, can be inspected.
        symbol = symbol.toUpperCase();
        
        StockMart.CryptoCurrency crypto = plugin.getCryptoMap().get(symbol);
        if (crypto == null) {
            sender.sendMessage(ChatColor.RED + "Cryptocurrency " + symbol + " not found!");
            return;
        }
        
        sender.sendMessage(ChatColor.GOLD + "===== " + crypto.getName() + " (" + symbol + ") =====");
        sender.sendMessage(ChatColor.YELLOW + "Current Price: " + ChatColor.WHITE + "$" + df.format(crypto.getPrice()));
        sender.sendMessage(ChatColor.YELLOW + "Icon: " + ChatColor.WHITE + crypto.getIcon().name());
        
        // Check if it's custom or default
        boolean isCustom = plugin.getDataConfig().contains("custom_crypto." + symbol);
        sender.sendMessage(ChatColor.YELLOW + "Type: " + (isCustom ? ChatColor.GREEN + "Custom" : ChatColor.AQUA + "Default"));
        
        if (isCustom) {
            boolean enabled = plugin.getDataConfig().getBoolean("custom_crypto." + symbol + ".enabled", true);
            sender.sendMessage(ChatColor.YELLOW + "Status: " + (enabled ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"));
        }
        
        // Show price range from history if available
        List<Double> history = crypto.getHistory();
        // Low and high come from the stored history list, and the section is omitted when the list
        // is empty.
        if (!history.isEmpty()) {
            // orElse(0) cannot take effect here, because the list is known to be non-empty.
            double min = history.stream().mapToDouble(Double::doubleValue).min().orElse(0);
            double max = history.stream().mapToDouble(Double::doubleValue).max().orElse(0);
            sender.sendMessage(ChatColor.YELLOW + "24h Low: " + ChatColor.WHITE + "$" + df.format(min));
            sender.sendMessage(ChatColor.YELLOW + "24h High: " + ChatColor.WHITE + "$" + df.format(max));
        }
        
        // Show holders count
        int holders = 0;
        // Holders are counted by scanning every player's section for a positive balance of this
        // symbol. For example, balances of 1.0, 0.0 and missing count as one holder.
        if (plugin.getDataConfig().contains("players")) {
            for (String playerUUID : plugin.getDataConfig().getConfigurationSection("players").getKeys(false)) {
                if (plugin.getDataConfig().getDouble("players." + playerUUID + "." + symbol, 0.0) > 0) {
                    holders++;
                }
            }
        }
        sender.sendMessage(ChatColor.YELLOW + "Total Holders: " + ChatColor.WHITE + holders);
    }
    
    /**
     * Toggle stock enabled/disabled status (admin only).
     */
    private void toggleStock(CommandSender sender, String symbol) {
        symbol = symbol.toUpperCase();
        
        // Only the custom_crypto entry is required here. The symbol does not need to be in the
        // crypto map, and when it is absent the symbol itself stands in for the name.
        if (!plugin.getDataConfig().contains("custom_crypto." + symbol)) {
            sender.sendMessage(ChatColor.RED + "Cannot toggle default cryptocurrency " + symbol + "!");
            return;
        }
        
        // A missing flag reads as true, so the first toggle on a new entry disables it.
        boolean currentStatus = plugin.getDataConfig().getBoolean("custom_crypto." + symbol + ".enabled", true);
        boolean newStatus = !currentStatus;
        
        plugin.getDataConfig().set("custom_crypto." + symbol + ".enabled", newStatus);
        plugin.saveDataConfig();
        
        // The name lookup happens after the flag has been saved and is used only for the message.
        StockMart.CryptoCurrency crypto = plugin.getCryptoMap().get(symbol);
        String name = crypto != null ? crypto.getName() : symbol;
        
        if (newStatus) {
            sender.sendMessage(ChatColor.GREEN + "Enabled cryptocurrency " + name + " (" + symbol + ")");
            sender.sendMessage(ChatColor.YELLOW + "Players can now trade this cryptocurrency.");
        } else {
            sender.sendMessage(ChatColor.RED + "Disabled cryptocurrency " + name + " (" + symbol + ")");
            sender.sendMessage(ChatColor.YELLOW + "Players can no longer trade this cryptocurrency, but existing holdings remain.");
        }
    }
    
    /**
     * Show help information.
     */
    private void showHelp(CommandSender sender) {
        // Lists every subcommand that the switch in onCommand handles.
        sender.sendMessage(ChatColor.GOLD + "===== Custom Stock Commands =====");
        sender.sendMessage(ChatColor.YELLOW + "/customstock create <symbol> <name> <price> [material]" + ChatColor.WHITE + " - Create a new cryptocurrency");
        sender.sendMessage(ChatColor.YELLOW + "/customstock remove <symbol>" + ChatColor.WHITE + " - Remove a custom cryptocurrency");
        sender.sendMessage(ChatColor.YELLOW + "/customstock setprice <symbol> <price>" + ChatColor.WHITE + " - Set cryptocurrency price");
        sender.sendMessage(ChatColor.YELLOW + "/customstock setname <symbol> <new_name>" + ChatColor.WHITE + " - Change cryptocurrency name");
        sender.sendMessage(ChatColor.YELLOW + "/customstock seticon <symbol> <material>" + ChatColor.WHITE + " - Change cryptocurrency icon");
        sender.sendMessage(ChatColor.YELLOW + "/customstock list" + ChatColor.WHITE + " - List all cryptocurrencies");
        sender.sendMessage(ChatColor.YELLOW + "/customstock info <symbol>" + ChatColor.WHITE + " - Show detailed information");
        sender.sendMessage(ChatColor.YELLOW + "/customstock toggle <symbol>" + ChatColor.WHITE + " - Enable/disable trading");
        sender.sendMessage(ChatColor.GRAY + "Note: Only custom cryptocurrencies can be modified or removed.");
    }
}

/*
 * Runs a crypto market on a Bukkit server, with prices, custom coins and each player's holdings
 * all kept in one YAML configuration that onEnable loads from data.yml. Buying, selling and
 * creating a coin save that configuration back. onEnable must load the configuration before
 * loadCryptos reads stored prices, and must look up the Vault economy before buyCrypto and
 * sellCrypto move money. The command executors get the plugin itself and work through its public
 * methods and the shared crypto map. The market and portfolio GUIs are chest inventories that
 * onInventoryClick later recognises only by their titles, so it can cancel clicks and turn pages.
 */
package com.example.stockmart;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class of the StockMart plugin: the crypto market, its data file, trading and the GUIs.
 */
public class StockMart extends JavaPlugin implements Listener {
    
    /**
     * The page number is appended to this prefix, and onInventoryClick both recognises a market
     * view by the prefix and parses the page back from what follows it, so the text must match in
     * both places.
     */
    private static final String MARKET_TITLE = "StockMart Market - Page ";
    private static final String PORTFOLIO_TITLE = "Your Crypto Portfolio";
    /**
     * Cryptos fill slots 0 to 44 of the 54-slot chest, which leaves the bottom row free; slots 45
     * and 53 of that row hold the arrows that onInventoryClick looks for.
     */
    private static final int PAGE_SIZE = 45;
    
    /**
     * Keyed by symbol. Its insertion order (the twelve defaults, then custom cryptos in data.yml
     * order) is the order the market pages show.
     */
    private final Map<String, CryptoCurrency> cryptoMap = new LinkedHashMap<>();
    /**
     * Shows at most three decimals and drops trailing zeros, so 42000.0 shows as 42000 and 0.5 as
     * 0.5.
     */
    private final DecimalFormat df = new DecimalFormat("#.###");
    private File dataFile;
    /**
     * The in-memory copy of data.yml, which the command executors also change through
     * getDataConfig; edits reach the file when saveDataConfig runs.
     */
    private YamlConfiguration dataConfig;
    private Economy economy;
    
    @Override
    public void onEnable() {
        dataFile = new File(getDataFolder(), "data.yml");
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        // A missing file loads as an empty configuration, so saving at once writes an empty
        // data.yml for later runs.
        if (!dataFile.exists()) {
            saveDataConfig();
        }
        // Must follow the load above, since default prices and custom cryptos are read from
        // dataConfig.
        loadCryptos();
        // Vault's economy provider, through which buyCrypto charges and sellCrypto pays.
        economy = getServer().getServicesManager().getRegistration(Economy.class).getProvider();
        
        getCommand("stockmart").setExecutor(new StockMartCommand(this));
        getCommand("crypto").setExecutor(new CryptoCommand(this));
        getCommand("customstock").setExecutor(new CustomStockCommand(this));
        // Registers this plugin as its own listener, so that onInventoryClick receives clicks.
        getServer().getPluginManager().registerEvents(this, this);
    }
    
    @Override
    public void onDisable() {
        saveDataConfig();
    }
    
    /**
     * Fills the map with the default cryptos, at their stored price where data.yml has one, then
     * the custom ones.
     */
    private void loadCryptos() {
        // A price stored under crypto.<SYMBOL>.price wins over the number given here; the symbols
        // become the map keys that the commands look up.
        addDefault("Bitcoin", "BTC", 42000, Material.GOLD_INGOT);
        addDefault("Ethereum", "ETH", 2500, Material.DIAMOND);
        addDefault("Tether", "USDT", 1, Material.IRON_INGOT);
        addDefault("BNB", "BNB", 300, Material.GOLD_NUGGET);
        addDefault("Solana", "SOL", 100, Material.AMETHYST_SHARD);
        addDefault("XRP", "XRP", 0.6, Material.EMERALD);
        addDefault("Cardano", "ADA", 0.5, Material.LAPIS_LAZULI);
        addDefault("Dogecoin", "DOGE", 0.08, Material.BONE);
        addDefault("Polkadot", "DOT", 7, Material.REDSTONE);
        addDefault("Litecoin", "LTC", 70, Material.QUARTZ);
        addDefault("Chainlink", "LINK", 15, Material.COPPER_INGOT);
        addDefault("Avalanche", "AVAX", 35, Material.COAL);
        
        ConfigurationSection custom = dataConfig.getConfigurationSection("custom_crypto");
        if (custom != null) {
            // A custom symbol equal to a default one replaces that default's entry, and the entry
            // keeps the default's place in the map's order.
            for (String symbol : custom.getKeys(false)) {
                cryptoMap.put(symbol, loadCustomCrypto(symbol));
            }
        }
    }
    
    private void addDefault(String name, String symbol, double price, Material icon) {
        // Only a numeric value counts; a missing or non-numeric entry falls back to the built-in
        // price.
        double stored = dataConfig.getDouble("crypto." + symbol + ".price", price);
        cryptoMap.put(symbol, new CryptoCurrency(name, symbol, stored, icon));
    }
    
    /**
     * The name and icon come from custom_crypto.<symbol>, while the price comes from
     * crypto.<symbol>.price as it does for defaults, reading 0 when absent. Material.valueOf
     * throws when the stored icon is missing or is not a Material name.
     */
    private CryptoCurrency loadCustomCrypto(String symbol) {
        String path = "custom_crypto." + symbol;
        return new CryptoCurrency(dataConfig.getString(path + ".name"), symbol,
                dataConfig.getDouble("crypto." + symbol + ".price"), Material.valueOf(dataConfig.getString(path + ".icon")));
    }
    
    public Map<String, CryptoCurrency> getCryptoMap() {
        return cryptoMap;
    }
    
    public YamlConfiguration getDataConfig() {
        return dataConfig;
    }
    
    public void saveDataConfig() {
        try {
            // An IOException is logged and not rethrown, so callers carry on with the unsaved
            // in-memory state.
            dataConfig.save(dataFile);
        } catch (IOException e) {
            getLogger().severe("Could not save data.yml: " + e.getMessage());
        }
    }
    
    /**
     * Stores a new custom crypto in data.yml and puts it in the map.
     */
    public void createCustomCrypto(String name, String symbol, double price, Material icon) {
        // An entry under custom_crypto is what loadCryptos later loads as custom. No enabled flag
        // is written here, and getTradable treats a missing flag as enabled.
        dataConfig.set("custom_crypto." + symbol + ".name", name);
        dataConfig.set("custom_crypto." + symbol + ".icon", icon.name());
        dataConfig.set("crypto." + symbol + ".price", price);
        saveDataConfig();
        cryptoMap.put(symbol, new CryptoCurrency(name, symbol, price, icon));
    }
    
    /**
     * Builds a custom crypto again from data.yml, keeping the price history it had.
     */
    public void reloadCustomCrypto(String symbol) {
        // The fresh object's history holds only the stored price. Swapping in the old list leaves
        // the history exactly as it was, without adding the reloaded price.
        CryptoCurrency reloaded = loadCustomCrypto(symbol);
        CryptoCurrency old = cryptoMap.get(symbol);
        if (old != null) {
            reloaded.history.clear();
            reloaded.history.addAll(old.history);
        }
        // Replacing an existing key keeps its place in the map, so the market order does not
        // change.
        cryptoMap.put(symbol, reloaded);
    }
    
    /**
     * Finds a crypto that may be traded, telling the player why not when it can't.
     */
    private CryptoCurrency getTradable(Player player, String symbol) {
        CryptoCurrency crypto = cryptoMap.get(symbol);
        if (crypto == null) {
            player.sendMessage(ChatColor.RED + "Crypto not found: " + symbol);
        } else if (!dataConfig.getBoolean("custom_crypto." + symbol + ".enabled", true)) {
            player.sendMessage(ChatColor.RED + "Trading of " + crypto.getName() + " (" + symbol + ") is disabled!");
            return null;
        }
        // Reached with null for an unknown symbol (after its message has been sent), and with the
        // crypto when trading is allowed.
        return crypto;
    }
    
    public void buyCrypto(Player player, String symbol, double amount) {
        CryptoCurrency crypto = getTradable(player, symbol);
        if (crypto == null) {
            return;
        }
        // Priced at the current price: 0.5 BTC at 42000 costs 21000.
        double cost = crypto.getPrice() * amount;
        // Checked before withdrawing, so a refused buy changes neither the balance nor the
        // holding.
        if (!economy.has(player, cost)) {
            player.sendMessage(ChatColor.RED + "You don't have enough money! Cost: $" + df.format(cost));
            return;
        }
        economy.withdrawPlayer(player, cost);
        // Holdings live at players.<uuid>.<symbol>. A missing entry reads as 0, so the first
        // purchase stores just the amount.
        String path = "players." + player.getUniqueId() + "." + symbol;
        dataConfig.set(path, dataConfig.getDouble(path) + amount);
        saveDataConfig();
        player.sendMessage(ChatColor.GREEN + "Bought " + df.format(amount) + " " + symbol + " for $" + df.format(cost));
    }
    
    public void sellCrypto(Player player, String symbol, double amount) {
        CryptoCurrency crypto = getTradable(player, symbol);
        if (crypto == null) {
            return;
        }
        String path = "players." + player.getUniqueId() + "." + symbol;
        double held = dataConfig.getDouble(path);
        // Selling exactly what is held is allowed; with 0.8 held, selling 0.9 is refused and the
        // message reports 0.8.
        if (amount > held) {
            player.sendMessage(ChatColor.RED + "You don't have enough " + symbol + "! You have: " + df.format(held));
            return;
        }
        double earned = crypto.getPrice() * amount;
        economy.depositPlayer(player, earned);
        // A holding sold down to 0 stays in data.yml at 0, and openPortfolioGUI skips it.
        dataConfig.set(path, held - amount);
        saveDataConfig();
        player.sendMessage(ChatColor.GREEN + "Sold " + df.format(amount) + " " + symbol + " for $" + df.format(earned));
    }
    
    /**
     * Opens a page of the market: 45 cryptos a page, with arrows to the pages before and after.
     */
    public void openStockMarketGUI(Player player, int page) {
        List<CryptoCurrency> cryptos = new ArrayList<>(cryptoMap.values());
        Inventory inventory = Bukkit.createInventory(null, 54, MARKET_TITLE + page);
        // Pages start at 1, so page 2 begins at list index 45; with 48 cryptos it shows indices 45
        // to 47 in slots 0 to 2.
        int start = (page - 1) * PAGE_SIZE;
        // Bounded by the list size, so a page past the end opens with no cryptos and only a
        // Previous arrow.
        for (int i = start; i < Math.min(start + PAGE_SIZE, cryptos.size()); i++) {
            CryptoCurrency crypto = cryptos.get(i);
            inventory.setItem(i - start, createItem(crypto.getIcon(), ChatColor.GOLD + crypto.getName() + " (" + crypto.getSymbol() + ")",
                    ChatColor.GREEN + "Price: $" + df.format(crypto.getPrice())));
        }
        if (page > 1) {
            inventory.setItem(45, createItem(Material.ARROW, ChatColor.YELLOW + "Previous Page"));
        }
        // The Next arrow is shown only while cryptos remain after this page: 45 < 48 holds on page
        // 1, but 90 < 48 fails on page 2.
        if (start + PAGE_SIZE < cryptos.size()) {
            inventory.setItem(53, createItem(Material.ARROW, ChatColor.YELLOW + "Next Page"));
        }
        player.openInventory(inventory);
    }
    
    /**
     * Opens the player's holdings: one item for each crypto in the map held above zero.
     */
    public void openPortfolioGUI(Player player) {
        Inventory inventory = Bukkit.createInventory(null, 54, PORTFOLIO_TITLE);
        // Null for a player who has never traded, in which case an empty inventory opens.
        ConfigurationSection holdings = dataConfig.getConfigurationSection("players." + player.getUniqueId());
        if (holdings != null) {
            int slot = 0;
            // The slot advances only for shown entries, so skipped ones (zero amounts, symbols no
            // longer in the map) leave no gaps. Filling stops at the inventory's 54 slots, and the
            // order follows the keys in data.yml.
            for (String symbol : holdings.getKeys(false)) {
                double amount = holdings.getDouble(symbol);
                CryptoCurrency crypto = cryptoMap.get(symbol);
                if (amount > 0 && crypto != null && slot < inventory.getSize()) {
                    inventory.setItem(slot++, createItem(crypto.getIcon(), ChatColor.GOLD + crypto.getName() + " (" + symbol + ")",
                            ChatColor.AQUA + "Amount: " + df.format(amount),
                            ChatColor.GREEN + "Value: $" + df.format(amount * crypto.getPrice())));
                }
            }
        }
        player.openInventory(inventory);
    }
    
    private ItemStack createItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        // With no lore arguments, the lore is an empty list.
        meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }
    
    /**
     * Cancels every click in the market and portfolio, and turns the market's arrows into page
     * changes.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();
        // Views are told apart by title alone, so any inventory whose title starts with the market
        // prefix is handled as a market page.
        boolean market = title.startsWith(MARKET_TITLE);
        if (!market && !title.equals(PORTFOLIO_TITLE)) {
            return;
        }
        // Cancelled before any other check, so nothing can be taken from or put into either view,
        // arrows included.
        event.setCancelled(true);
        ItemStack item = event.getCurrentItem();
        int slot = event.getRawSlot();
        // Only arrows in the two slots that openStockMarketGUI gives them turn pages; any other
        // click is just cancelled.
        if (market && item != null && item.getType() == Material.ARROW && (slot == 45 || slot == 53)) {
            // The page comes from the title: "StockMart Market - Page 2" gives 2, and that page's
            // slot 45 arrow reopens page 1.
            int page = Integer.parseInt(title.substring(MARKET_TITLE.length()));
            openStockMarketGUI((Player) event.getWhoClicked(), slot == 45 ? page - 1 : page + 1);
        }
    }
    
    /**
     * A cryptocurrency: its name, symbol, icon, current price and every price it has had.
     */
    public static class CryptoCurrency {
        private final String name;
        private final String symbol;
        private final Material icon;
        /**
         * Gains an entry on every setPrice call, including the constructor's, so it is never
         * empty. getHistory hands out this live list, and reloadCustomCrypto edits it directly.
         */
        private final List<Double> history = new ArrayList<>();
        private double price;
        
        public CryptoCurrency(String name, String symbol, double price, Material icon) {
            this.name = name;
            this.symbol = symbol;
            this.icon = icon;
            setPrice(price);
        }
        
        public String getName() {
            return name;
        }
        
        public String getSymbol() {
            return symbol;
        }
        
        public double getPrice() {
            return price;
        }
        
        public void setPrice(double price) {
            // Equal prices are appended too, so the list records each call rather than each
            // change.
            this.price = price;
            history.add(price);
        }
        
        public Material getIcon() {
            return icon;
        }
        
        public List<Double> getHistory() {
            return history;
        }
    }
}

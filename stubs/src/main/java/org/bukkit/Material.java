// Stand-in for the Bukkit API's Material: only the items the plugin and its examples name.
package org.bukkit;

public enum Material {
    AMETHYST_SHARD, ARROW, BONE, COAL, COPPER_INGOT, DIAMOND, EMERALD, GOLD_INGOT, GOLD_NUGGET,
    IRON_INGOT, LAPIS_LAZULI, QUARTZ, REDSTONE
}

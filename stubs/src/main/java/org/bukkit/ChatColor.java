// Stand-in for the Bukkit API's ChatColor: only the colours the plugin uses.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), WHITE('f'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    /** Removes every colour and format code from the text. */
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}

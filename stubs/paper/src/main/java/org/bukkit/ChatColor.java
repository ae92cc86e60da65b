// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), GRAY('7'), RED('c'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + this.code;
    }

    public static String stripColor(String input) {
        // Unlike Bukkit, leaves the x code in place.
        return input == null ? null : input.replaceAll("\u00a7[0-9a-fk-orA-FK-OR]", "");
    }
}

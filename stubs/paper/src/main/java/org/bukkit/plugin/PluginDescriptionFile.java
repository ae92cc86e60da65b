// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit.plugin;

import java.util.Map;

/**
 * A plugin's plugin.yml, as the YAML parser read it.
 */
public final class PluginDescriptionFile {
    private final Map<String, Object> values;

    public PluginDescriptionFile(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * A missing key gives the text "null" here, while Bukkit refuses such a plugin.yml.
     */
    public String getName() {
        return String.valueOf(this.values.get("name"));
    }

    public String getMain() {
        return String.valueOf(this.values.get("main"));
    }

    public String getVersion() {
        return String.valueOf(this.values.get("version"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) this.values.getOrDefault("commands", Map.of());
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        return (Map<String, Map<String, Object>>) this.values.getOrDefault("permissions", Map.of());
    }
}

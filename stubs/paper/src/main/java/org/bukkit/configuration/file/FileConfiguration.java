// Stand-in for the Paper API type of this name (not served here): only the members OneClient calls.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file's top-level values.
 */
public class FileConfiguration {
    private Map<String, Object> values = Map.of();

    public void load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file)) {
            Map<String, Object> loaded = new Yaml().load(reader);
            this.values = loaded == null ? Map.of() : loaded;
        }
    }

    public String getString(String path, String def) {
        Object value = this.values.get(path);
        return value == null ? def : value.toString();
    }
}

/*
 * Keeps all settings in one Properties map. The constructor loads the bundled defaults from the
 * classpath, then the user's file when it exists, which overrides any key both define. Keys are
 * the ClientSetting constant names, and save writes the whole merged map back to the user's file,
 * defaults included.
 */
package au.com.bravitro.trademax.client.settings;

import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/** The shipped defaults overlaid by the user's settings file, where save() keeps them. */
@Singleton
public class ClientSettings {

    /**
     * The trademax.settings system property overrides the path; otherwise it is
     * client-settings.properties under .trademax in the user's home directory.
     */
    private final Path file = Path.of(System.getProperty("trademax.settings",
            System.getProperty("user.home") + "/.trademax/client-settings.properties"));
    private final Properties settings = new Properties();

    public ClientSettings() {
        try (InputStream defaults = getClass().getResourceAsStream("/client-settings.properties")) {
            // The bundled resource must be on the classpath: without it the stream is null and
            // load throws.
            settings.load(defaults);
            if (Files.exists(file)) {
                try (InputStream own = Files.newInputStream(file)) {
                    settings.load(own);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String get(ClientSetting setting) {
        return settings.getProperty(setting.name());
    }

    /** A blank value removes the setting. */
    public void set(ClientSetting setting, String value) {
        // Removing a key also drops its shipped default from the map, so get then returns null;
        // other values are trimmed, so " 2 " is stored as "2".
        if (value == null || value.isBlank()) {
            settings.remove(setting.name());
        } else {
            settings.setProperty(setting.name(), value.trim());
        }
    }

    public void save() {
        try {
            // Creating the parent directory first lets the first save succeed on a machine that
            // has no settings folder yet.
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                settings.store(out, null);
            }
        } catch (IOException e) {
            // IO failures surface unchecked, so callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }
}

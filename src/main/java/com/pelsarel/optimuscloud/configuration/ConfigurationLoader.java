/*
 * Each instance loads the file once in its constructor, and the four host getters all go through
 * one lookup, so a -D system property wins without editing the file.
 */
package com.pelsarel.optimuscloud.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Reads the hosts from optimuscloud.properties on the classpath. A system property with the same
 * key overrides the file.
 */
public class ConfigurationLoader {

    private final Properties properties = new Properties();

    public ConfigurationLoader() {
        try (InputStream inputStream = ConfigurationLoader.class.getResourceAsStream("/optimuscloud.properties")) {
            // A missing file gives a null stream, and Properties.load then throws
            // NullPointerException; a read error is rethrown unchecked.
            properties.load(inputStream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getAkiraHost() {
        return getProperty("akira.host");
    }

    public String getMdbHost() {
        return getProperty("mdb.host");
    }

    public String getMatchMakerHost() {
        return getProperty("matchmaker.host");
    }

    public String getRabbitMQHost() {
        return getProperty("rabbitmq.host");
    }

    private String getProperty(String key) {
        // Falls back to the file's value, and to null when neither has the key.
        return System.getProperty(key, properties.getProperty(key));
    }
}

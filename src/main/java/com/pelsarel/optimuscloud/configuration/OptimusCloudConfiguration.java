/*
 * Exposes four service hosts as constants. Interface fields are implicitly public static final, so
 * a single ConfigurationLoader reads each value once, when the interface is first initialized.
 */
package com.pelsarel.optimuscloud.configuration;

public interface OptimusCloudConfiguration {

    ConfigurationLoader configurationLoader = new ConfigurationLoader();
    String AKIRA_HOST = configurationLoader.getAkiraHost();
    String MDB_HOST = configurationLoader.getMdbHost();
    String MATCH_MAKER_HOST = configurationLoader.getMatchMakerHost();
    String RABBIT_MQ_HOST = configurationLoader.getRabbitMQHost();
}

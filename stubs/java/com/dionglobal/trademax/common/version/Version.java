// Stands in for the maker's shared class com.dionglobal.trademax.common.version.Version (not available).
package com.dionglobal.trademax.common.version;

/**
 * The client's version: the system property "trademax.version", else the jar manifest's
 * Implementation-Version, else "1.0.0".
 */
public final class Version {

    private static final String DEFAULT_VERSION = "1.0.0";

    private Version() {
    }

    public static String getVersion() {
        String version = System.getProperty("trademax.version");
        if (version == null || version.isEmpty()) {
            version = Version.class.getPackage() != null ? Version.class.getPackage().getImplementationVersion() : null;
        }
        return version == null || version.isEmpty() ? DEFAULT_VERSION : version;
    }
}

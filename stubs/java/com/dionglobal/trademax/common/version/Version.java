// Stands in for the maker's shared class com.dionglobal.trademax.common.version.Version (not available).
package com.dionglobal.trademax.common.version;

/**
 * The client's version: the jar manifest's Implementation-Version, else "1.0.0".
 */
public final class Version {

    private static final String DEFAULT_VERSION = "1.0.0";

    private Version() {
    }

    public static String getVersion() {
        String version = Version.class.getPackage() != null ? Version.class.getPackage().getImplementationVersion() : null;
        return version == null || version.isEmpty() ? DEFAULT_VERSION : version;
    }
}

package de.lansatec.elock.emac.app;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package eu.calrirex.ourhills;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

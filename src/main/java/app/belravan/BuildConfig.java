package app.belravan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

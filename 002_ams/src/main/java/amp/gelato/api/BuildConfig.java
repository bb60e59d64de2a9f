package amp.gelato.api;

public final  class BuildConfig {
    public final static boolean DEBUG = true;
}

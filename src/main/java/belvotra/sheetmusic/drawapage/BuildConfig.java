package belvotra.sheetmusic.drawapage;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

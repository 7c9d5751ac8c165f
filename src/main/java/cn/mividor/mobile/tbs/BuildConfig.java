package cn.mividor.mobile.tbs;

/** Automatic generated BuildConfig */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}

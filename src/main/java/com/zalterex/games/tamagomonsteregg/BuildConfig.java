package com.zalterex.games.tamagomonsteregg;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.facebook.ads;

/** Stand-in for Facebook's creative cache flags. */
public enum CacheFlag {
    NONE
}

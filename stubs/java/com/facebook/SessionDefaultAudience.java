package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionDefaultAudience, which is not rebuilt here.
 */
public enum SessionDefaultAudience {
    /**
     * Only FRIENDS here; the SDK also has NONE, ONLY_ME and EVERYONE.
     */
    FRIENDS
}

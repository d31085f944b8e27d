package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AdMob SDK's AdRequest, which is not rebuilt here: the test devices it names.
 */
public class AdRequest {
    public static final String TEST_EMULATOR = "emulator";

    public enum ErrorCode {
        /**
         * Only NO_FILL here; the SDK also has INVALID_REQUEST, NETWORK_ERROR and INTERNAL_ERROR.
         */
        NO_FILL
    }

    final Set<String> mTestDevices = new HashSet<String>();

    public AdRequest addTestDevice(String device) {
        mTestDevices.add(device);
        return this;
    }
}

// Stand-in for the payment gateway SDK's Config (com.obdafen.android.sdk), which no registry here
// serves: the environment and the hash algorithm a payment is set up with.
package com.obdafen.android.sdk;

public final class Config {

    private Config() {
    }

    public enum Mode {
        ENV_TEST, ENV_LIVE
    }

    public enum Encryption {
        ALGORITHM_MD5("MD5"), ALGORITHM_SHA1("SHA-1"), ALGORITHM_SHA512("SHA-512");

        final String digest;

        Encryption(String digest) {
            this.digest = digest;
        }
    }
}

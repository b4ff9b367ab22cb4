package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request; it carries nothing, as nothing is fetched.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for Google Mobile Ads' AdRequest: a request carries nothing, as no ad server is asked.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The code every load reports: the network had no ad to give (the real library's no-fill, 3). */
    static final int NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

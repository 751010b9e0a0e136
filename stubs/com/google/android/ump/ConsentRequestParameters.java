// Stand-in for com.google.android.ump.ConsentRequestParameters (Google User Messaging Platform SDK). The consent-form
// service is not rebuilt here: the stand-in answers that no consent form is required.
package com.google.android.ump;

public final class ConsentRequestParameters {
    private final String adMobAppId;

    private ConsentRequestParameters(Builder builder) {
        this.adMobAppId = builder.adMobAppId;
    }

    public static final class Builder {
        private String adMobAppId;

        public Builder setAdMobAppId(String adMobAppId) {
            this.adMobAppId = adMobAppId;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}

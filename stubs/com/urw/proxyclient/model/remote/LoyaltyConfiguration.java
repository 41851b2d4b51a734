// Stand-in for the loyalty configuration model of the maker's backend client
// (com.urw.proxyclient), which cannot be had: only the members that the app calls.
package com.urw.proxyclient.model.remote;

public class LoyaltyConfiguration {

    private final Premium premium;
    private final String ctaColor;
    private final String ctaColorText;

    public LoyaltyConfiguration(Premium premium, String ctaColor, String ctaColorText) {
        this.premium = premium;
        this.ctaColor = ctaColor;
        this.ctaColorText = ctaColorText;
    }

    public Premium getPremium() {
        return premium;
    }

    public String getCtaColor() {
        return ctaColor;
    }

    public String getCtaColorText() {
        return ctaColorText;
    }

    public static class Premium {
        private final String urlDiscover;

        public Premium(String urlDiscover) {
            this.urlDiscover = urlDiscover;
        }

        public String getUrlDiscover() {
            return urlDiscover;
        }
    }
}

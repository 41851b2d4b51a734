// Stand-in for the maker's backend client (com.urw.proxyclient.ProxyClient), which cannot be had:
// it holds the configurations that the backend would send; a run sets them.
package com.urw.proxyclient;

import com.urw.proxyclient.model.remote.AppConfiguration;
import com.urw.proxyclient.model.remote.LoyaltyConfiguration;

public class ProxyClient {

    public static final ProxyClient INSTANCE = new ProxyClient();

    private AppConfiguration appConfiguration;
    private LoyaltyConfiguration loyaltyConfig;

    public AppConfiguration getAppConfiguration() {
        return appConfiguration;
    }

    public void setAppConfiguration(AppConfiguration appConfiguration) {
        this.appConfiguration = appConfiguration;
    }

    public LoyaltyConfiguration getLoyaltyConfig() {
        return loyaltyConfig;
    }

    public void setLoyaltyConfig(LoyaltyConfiguration loyaltyConfig) {
        this.loyaltyConfig = loyaltyConfig;
    }
}

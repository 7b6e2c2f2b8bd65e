// Stand-in for the maker's ads client: the factory that makes the providers the server lists.
package com.privenex.tafad.client;

import com.privenex.tafad.providers.AdProvider;

public interface AdsProviderFactory {
    AdProvider createAdProvider(String providerType);
}

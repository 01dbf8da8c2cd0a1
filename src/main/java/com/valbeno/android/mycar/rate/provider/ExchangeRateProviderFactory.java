/*
 * Its single constant, defaultProvider, builds a new DefaultRateProvider on each createProvider
 * call.
 */
package com.valbeno.android.mycar.rate.provider;

public enum ExchangeRateProviderFactory {

    defaultProvider {
        @Override
        public ExchangeRateProvider createProvider() {
            return new DefaultRateProvider();
        }
    };

    public abstract ExchangeRateProvider createProvider();

}

// Stand-in for Google's AutocompleteFilter (Places SDK) for local runs and tests.
package com.google.android.gms.location.places;

/**
 * Narrows autocomplete predictions. The stand-in supports a country only; an empty or null
 * country means any country.
 */
public class AutocompleteFilter {
    final String country;

    private AutocompleteFilter(String country) {
        this.country = country;
    }

    public static final class Builder {
        private String country;

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}

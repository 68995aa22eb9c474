/*
 * On the first getInstance call, builds one list per process with every region libphonenumber
 * supports. Each entry gets its calling code and a country name in the device's default locale,
 * and the list is then sorted by name, ignoring case. Every Country shares the same flag drawable.
 * getCountries hands out the live list, so a caller's changes are seen by all callers.
 */
package net.obnovel.tracker.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import net.obnovel.tracker.R;

/**
 * The countries libphonenumber knows, with their dial prefixes, sorted by name.
 */
public class CountryMaster {

    private static CountryMaster instance;

    private final ArrayList<Country> countries = new ArrayList<>();

    private CountryMaster(Context context) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(context);
        for (String region : phoneNumberUtil.getSupportedRegions()) {
            // An empty language with the region code gives the country name in the default locale:
            // region DE gives Germany, prefix 49, on an English device.
            String name = new Locale("", region).getDisplayCountry();
            countries.add(new Country(region, String.valueOf(phoneNumberUtil.getCountryCodeForRegion(region)),
                    name, R.drawable.country_flag));
        }
        Collections.sort(countries, (a, b) -> a.mCountryName.compareToIgnoreCase(b.mCountryName));
    }

    /**
     * Synchronized so that two concurrent first calls still build the list only once.
     */
    public static synchronized CountryMaster getInstance(Context context) {
        if (instance == null)
            instance = new CountryMaster(context.getApplicationContext());
        return instance;
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }
}

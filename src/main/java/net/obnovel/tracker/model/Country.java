package net.obnovel.tracker.model;

/**
 * A country the user can pick for a phone number: ISO region, dial prefix (digits without "+"),
 * display name and flag drawable.
 */
public class Country {

    public String mCountryIso;
    public String mDialPrefix;
    public String mCountryName;
    public int mImageId;

    public Country(String countryIso, String dialPrefix, String countryName, int imageId) {
        mCountryIso = countryIso;
        mDialPrefix = dialPrefix;
        mCountryName = countryName;
        mImageId = imageId;
    }

    /**
     * The text of the country's row in the picker, which its search also matches.
     */
    @Override
    public String toString() {
        return mCountryName + " (+" + mDialPrefix + ")";
    }
}

/*
 * Constant string keys for folder name, folder location and public-temp entries.
 */
package net.obnovel.tracker.util.images;

public interface BundleKeys {
    String FOLDER_NAME = "folder_name";
    String FOLDER_LOCATION = "folder_location";
    String PUBLIC_TEMP = "public_temp";
}

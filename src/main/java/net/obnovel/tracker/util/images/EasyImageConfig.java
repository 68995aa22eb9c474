/*
 * Distinct request codes for picking from documents or gallery, taking a picture, or choosing
 * source.
 */
package net.obnovel.tracker.util.images;

public interface EasyImageConfig {
    //Request codes
    int REQ_PICK_PICTURE_FROM_DOCUMENTS = 7457;
    int REQ_PICK_PICTURE_FROM_GALLERY = 7458;
    int REQ_TAKE_PICTURE = 7459;
    int REQ_SOURCE_CHOOSER = 7460;


}

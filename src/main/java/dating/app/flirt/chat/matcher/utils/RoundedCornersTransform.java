/*
 * Fixes Picasso's rounded-corner transformation at a radius of 30 pixels with no margin, so it
 * needs no constructor arguments.
 */
package dating.app.flirt.chat.matcher.utils;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Rounds the corners of a Picasso image (the pictures sent in a chat).
 */
public class RoundedCornersTransform extends RoundedCornersTransformation {

    public RoundedCornersTransform() {
        super(30, 0);
    }
}

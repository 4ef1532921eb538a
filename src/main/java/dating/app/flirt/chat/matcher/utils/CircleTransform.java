package dating.app.flirt.chat.matcher.utils;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Crops a Picasso image to a circle.
 */
public class CircleTransform extends CropCircleTransformation {
}

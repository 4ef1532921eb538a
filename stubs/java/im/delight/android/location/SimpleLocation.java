// Stand-in for the SimpleLocation library class, which no registry serves: the app only declares a
// field of this type, so the class is empty.
package im.delight.android.location;

/**
 * Unlike the library class, it has no Context constructor and no latitude or longitude getters.
 */
public class SimpleLocation {
}

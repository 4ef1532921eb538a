/*
 * Only the horizontal sides exist; a drag picks Right for positive dx.
 */
package dating.app.flirt.chat.matcher.internals;

/** The side a card leaves the CardStackView by. */
public enum SwipeDirection {
    Left, Right
}

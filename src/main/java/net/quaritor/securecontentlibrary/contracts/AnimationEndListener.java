package net.quaritor.securecontentlibrary.contracts;

/**
 * Represents a listener that gets notified when animation ends.
 */
public interface AnimationEndListener {
    /**
     * Called after the animation ends.
     */
    void onAnimationEnd();
}

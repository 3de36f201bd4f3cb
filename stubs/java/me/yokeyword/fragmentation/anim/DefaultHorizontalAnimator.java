/*
 * Stand-in for Fragmentation's DefaultHorizontalAnimator: pushed screens slide in from the side.
 */
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        // Push and pop share Android's slide_in_left and slide_out_right here, unlike
        // Fragmentation's own four distinct animations.
        super(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}

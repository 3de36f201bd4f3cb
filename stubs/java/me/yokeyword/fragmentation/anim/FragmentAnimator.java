/*
 * Stand-in for Fragmentation's FragmentAnimator (the library is not served by any registry):
 * the four transition animation resources of a fragment transaction, 0 meaning none.
 */
package me.yokeyword.fragmentation.anim;

/**
 * Only a constructor here; Fragmentation's class also has getters and setters for the four
 * resources.
 */
public class FragmentAnimator {
    protected int enter;
    protected int exit;
    protected int popEnter;
    protected int popExit;

    public FragmentAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }
}

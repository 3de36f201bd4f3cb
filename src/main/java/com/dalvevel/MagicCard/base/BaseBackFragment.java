package com.dalvevel.MagicCard.base;

/**
 * Base of the screens pushed over others: as BaseMainFragment, but back is left to the activity,
 * which pops the screen.
 */
public abstract class BaseBackFragment extends BaseMainFragment {

    @Override
    public boolean onBackPressedSupport() {
        // Returning false skips the double-press exit of BaseMainFragment, so back goes to the
        // activity.
        return false;
    }
}

/*
 * Stand-in for Fragmentation's SupportActivity (not served by any registry), built on the support
 * FragmentManager: root fragments, show/hide between them, a back stack of pushed screens, and
 * back dispatch to the visible fragments first.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {

    public FragmentAnimator onCreateFragmentAnimator() {
        // Nothing in this stub applies the animator, so screens switch without animation, unlike
        // Fragmentation.
        return new DefaultHorizontalAnimator();
    }

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            ft.add(containerId, toFragments[i], toFragments[i].getClass().getName());
            if (i != showPosition) {
                ft.hide(toFragments[i]);
            }
        }
        ft.commitAllowingStateLoss();
    }

    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        if (showFragment == hideFragment) {
            return;
        }
        getSupportFragmentManager().beginTransaction().show(showFragment).hide(hideFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Pushes a screen over whatever the container of the top fragment shows now.
     */
    public void start(SupportFragment toFragment) {
        SupportFragment top = SupportFragment.topOf(getSupportFragmentManager());
        if (top != null) {
            top.start(toFragment);
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /**
     * The deepest visible fragment handles back first, then its parents; otherwise the top
     * pushed screen pops, or the activity finishes when none is left.
     */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment active = SupportFragment.activeOf(fm);
        while (active != null) {
            if (active instanceof SupportFragment && ((SupportFragment) active).onBackPressedSupport()) {
                return;
            }
            active = active.getParentFragment();
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }
}

/*
 * Single-method click callback that takes no arguments and returns nothing.
 */
package com.dalvevel.MagicCard.interfaces;

public interface OnClickListener {
    void onClick();
}

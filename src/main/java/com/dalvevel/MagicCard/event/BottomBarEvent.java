/*
 * Event object carrying a bottom bar tab position as a public int.
 */
package com.dalvevel.MagicCard.event;

public class BottomBarEvent {
    public int position;

    public BottomBarEvent(int position) {
        this.position = position;
    }
}

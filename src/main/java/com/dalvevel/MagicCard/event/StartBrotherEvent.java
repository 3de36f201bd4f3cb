/*
 * Event holding one target SupportFragment from the Fragmentation library in a public field.
 */
package com.dalvevel.MagicCard.event;

import me.yokeyword.fragmentation.SupportFragment;

public class StartBrotherEvent {
    public SupportFragment targetFragment;

    public StartBrotherEvent(SupportFragment targetFragment) {
        this.targetFragment = targetFragment;
    }
}

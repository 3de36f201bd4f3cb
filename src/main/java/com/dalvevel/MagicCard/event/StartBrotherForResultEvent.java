/*
 * Event holding a target SupportFragment and an int request code, both set by the constructor and
 * left public and mutable.
 */
package com.dalvevel.MagicCard.event;

import me.yokeyword.fragmentation.SupportFragment;

public class StartBrotherForResultEvent {

    public StartBrotherForResultEvent(SupportFragment targetFragment, int requestCode) {
        this.targetFragment = targetFragment;
        this.requestCode = requestCode;
    }
    public SupportFragment targetFragment;
    public int requestCode;
}

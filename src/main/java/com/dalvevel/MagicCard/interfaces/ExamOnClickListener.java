/*
 * Click callback that receives two int indexes: a position and an item position.
 */
package com.dalvevel.MagicCard.interfaces;

public interface ExamOnClickListener {
    void onClick(int position, int itemPosition);
}

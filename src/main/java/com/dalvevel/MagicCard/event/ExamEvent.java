/*
 * Field-less class whose type alone is the message; it carries no data.
 */
package com.dalvevel.MagicCard.event;

public class ExamEvent {
}

/*
 * Part of the lender server stand-in: a bank a card can be bound to, with its limits in yuan.
 */
package lender;

public class Bank {
    public String id;
    public String name;
    public double singleLimit;
    public double todayLimit;
}

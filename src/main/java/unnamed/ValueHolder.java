/*
 * Wraps one mutable int; the constructor stores only value.
 */
package unnamed;

final class ValueHolder
{
    int value;

    public ValueHolder(PopupDialog dlg, int value)
    {
        this.value = value;
    }
}

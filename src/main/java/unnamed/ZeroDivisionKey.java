/*
 * Holds no state, since the constructor ignores its screen argument, and equals never returns
 * normally.
 */
package unnamed;

final class ZeroDivisionKey
{

    ZeroDivisionKey(StartupScreen screen)
    {
    }

    public final boolean equals(Object obj) {
        // always throws ArithmeticException
        System.out.println(1 / 0);
        return false;
    }
}

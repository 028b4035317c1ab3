package unnamed;

/** Boxed byte wrapper. */
public final class ByteBox {
    /**
     * Public and mutable, so a holder can be passed to code that sets the byte.
     */
    public byte value;
}

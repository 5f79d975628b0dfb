/* Stand-in for the Ably client library (io.ably.lib), which the registries here do not serve: a query parameter. */
package io.ably.lib.types;

/** A named query parameter; the value is kept as a string. */
public class Param {

    public final String key;
    public final String value;

    /** Takes any value, such as an Integer limit, and stores its string form. */
    public Param(String key, Object value) {
        this.key = key;
        this.value = String.valueOf(value);
    }
}

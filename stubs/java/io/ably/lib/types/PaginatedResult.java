/* Stand-in for the Ably client library (io.ably.lib), which the registries here do not serve: one page of results. */
package io.ably.lib.types;

/** One page of a query's results. */
public interface PaginatedResult<T> {

    /** Returns the items of this page, in the order the query asked for. */
    T[] items();
}

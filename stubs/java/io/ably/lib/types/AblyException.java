/* Stand-in for the Ably client library (io.ably.lib), which the registries here do not serve: its checked exception. */
package io.ably.lib.types;

/** Raised when an Ably operation fails; nothing in the in-process stand-in fails. */
public class AblyException extends Exception {
}

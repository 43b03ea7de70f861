/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package ch.telritix.customer;

public final class Stub { }

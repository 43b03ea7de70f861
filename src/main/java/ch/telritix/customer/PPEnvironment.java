/*
 * Environment values; envStrToEnum maps names to them, and createTwint tests for Prod.
 */
package ch.telritix.customer;

public enum PPEnvironment {
    Prod,
    Test,
    Dev1,
    Dev2,
    Dev3,
    Dev4,
    Ebi
}

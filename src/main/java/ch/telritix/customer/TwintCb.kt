/*
 * Holds a pairing token, a state string and a TwintMode value.
 */
package ch.telritix.customer

internal data class TwintCb(val pairingToken: String, val state: String, val mode: TwintMode)

/*
 * Pairs a token string with a boolean status flag.
 */
package ch.telritix.customer

internal data class TokenStatus(val token: String, val status: Boolean)

/*
 * Marks whether a callback belongs to twint (PAYMENT) or twintUoF (UOF).
 */
package ch.telritix.customer;

 enum TwintMode { PAYMENT, UOF }

/*
 * An empty package-private class that declares no fields, methods or constructors.
 */
package c5;

class c0_2 {
}

/*
 * An empty package-private class that declares no fields, methods or constructors.
 */
package c5;

class d_2 {
}

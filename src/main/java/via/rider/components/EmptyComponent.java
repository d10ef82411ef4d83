/*
 * Declares an empty package-private class with no fields or methods.
 */
package via.rider.components;

class EmptyComponent {
}

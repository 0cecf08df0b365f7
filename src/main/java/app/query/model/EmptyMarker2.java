/*
 * Declares an empty package-private class with no fields or methods.
 */
package app.query.model;

class EmptyMarker2 {
}

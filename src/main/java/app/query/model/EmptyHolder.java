/*
 * Package-private class with no members or behavior.
 */
package app.query.model;

class EmptyHolder {
}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.galmelor.pointer.lib.ui.adapters;

class UnusedStubTwo {
}

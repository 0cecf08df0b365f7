/*
 * Empty package-private class with no fields, methods or behavior.
 */
package com.galmelor.pointer.lib.ui.fragments;

class Placeholder {}

/*
 * Declares an empty class with no fields or methods.
 */
package com.ralrino.android.todomapr;

class SpareHolder {
}

/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.alvato.utils;

public class ProcessDialogs {
}

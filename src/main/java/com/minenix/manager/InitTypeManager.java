/*
 * Declares an empty public class with no fields or methods.
 */
package com.minenix.manager;

public class InitTypeManager {

}

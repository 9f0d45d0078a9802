/*
 * Declares an empty public class with no fields or methods.
 */
package com.beldanor.kgezhiwang.utils;

public class SgUtils {
}

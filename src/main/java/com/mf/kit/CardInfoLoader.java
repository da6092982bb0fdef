/*
 * Declares an empty public class with no fields or methods.
 */
package com.mf.kit;

public class CardInfoLoader
{
}

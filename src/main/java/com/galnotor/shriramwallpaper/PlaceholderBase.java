/*
 * An empty abstract class with no members or behaviour of its own.
 */
package com.galnotor.shriramwallpaper;

public abstract class PlaceholderBase
{
}

/*
 * Holds a single mutable time value as a long.
 */
package app.keyboard;

public final class TimeStamp {
	public long time;
}

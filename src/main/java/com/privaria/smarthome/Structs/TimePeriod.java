/*
 * Mutable holder for a start and end integer pair, both 0 by default.
 */
package com.privaria.smarthome.Structs;

public class TimePeriod {
	public TimePeriod(){};
	public int START = 0;
	public int END = 0;
}

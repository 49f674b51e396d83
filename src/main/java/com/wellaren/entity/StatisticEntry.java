/*
 * Pairs a label with its value, both held as text.
 */
package com.wellaren.entity;

public final class StatisticEntry {
	public String label;
	public String value;
}

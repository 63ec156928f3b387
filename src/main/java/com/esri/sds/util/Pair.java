/*
 * Holds two final values as one object whose equality and hash code both come from the two values,
 * nulls included, so a pair can key a map or set.
 */
package com.esri.sds.util;

import java.util.Objects;

/**
 * Two values held together, equal when both values are equal.
 */
public class Pair<A, B> {

	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Pair))
			return false;
		Pair<?, ?> pair = (Pair<?, ?>) other;
		return Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}

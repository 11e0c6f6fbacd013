package com.mirator.userapi.common;

/**
 * T is the declared result type of deepCopy.
 */
public interface IDeepCopy<T> {
	/**
	 * Creates an independent complete copy of itself without reference
	 * overlapping.
	 * 
	 * @return The deep copy.
	 */
	public T deepCopy();
}

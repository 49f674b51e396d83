package com.wellaren.manager.forum;

/**
 * A forum's answer: whether it succeeded, its message, and its data.
 */
public final class ServiceResult<T> {
	public boolean success;
	public String message;
	public T data;
}

/*
 * Generic server reply carrying a message, a status code and a single Result of type T. The class
 * is abstract, so a concrete subclass must bind T; that lets Gson resolve which type to build for
 * Result.
 */
package com.prisania.walktalkie.entity;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents server ResponseEntity class.
 */
public abstract class ResponseEntity<T> {
	@SerializedName("Message")
	private String Message;
	@SerializedName("Result")
	private T Result;
	@SerializedName("Status")
	private int Status;

	public String getMessage() {
		return Message;
	}

	public T getResult() {
		return Result;
	}

	public int getStatus() {
		return Status;
	}

	public void setMessage(String Message) {
		this.Message = Message;
	}

	public void setResult(T Result) {
		this.Result = Result;
	}

	public void setStatus(int Status) {
		this.Status = Status;
	}

}

/*
 * Generic server reply whose Result is a list of T, with a message, a status code and a Total
 * count. As with the single-result form, a concrete subclass binds T so Gson can build the list
 * elements.
 */
package com.prisania.walktalkie.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class represents server ResponseListEntity class.
 */
public abstract class ResponseListEntity<T> {
	@SerializedName("Message")
	private String Message;
	@SerializedName("Result")
	private List<T> Result;
	@SerializedName("Status")
	private int Status;
	/**
	 * Parsed separately from the list, so it need not equal getResult().size().
	 */
	@SerializedName("Total")
	private int Total;

	public String getMessage() {
		return Message;
	}

	public List<T> getResult() {
		return Result;
	}

	public int getStatus() {
		return Status;
	}

	public int getTotal() {
		return Total;
	}

	public void setMessage(String Message) {
		this.Message = Message;
	}

	public void setResult(List<T> Result) {
		this.Result = Result;
	}

	public void setStatus(int Status) {
		this.Status = Status;
	}

	public void setTotal(int Total) {
		this.Total = Total;
	}
}

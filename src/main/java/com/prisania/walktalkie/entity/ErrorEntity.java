package com.prisania.walktalkie.entity;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents server ErrorEntity class.
 *
 * It describes some useful data information of some error instance.
 */
public class ErrorEntity {

    @SerializedName("Message")
    private String Message;
    /**
     * Status is an int, so a status that is never set reads as 0.
     */
    @SerializedName("Status")
    private int Status;

    public String getMessage() {
        return Message;
    }

    public int getStatus() {
        return Status;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }
}

/*
 * Generic reply envelope holding a success flag, a message and a typed payload. As a mutable bean,
 * success is false and msg and data are null until they are set.
 */
package com.lorlevik.board.citymsg.sdk.response;

/**
 * 服务返回的通用结构
 */
public class BaseResponse<T> {
    private boolean success;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

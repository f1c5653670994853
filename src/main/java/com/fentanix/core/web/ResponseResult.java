/*
 * Immutable response envelope holding a success flag and optional data. Instances come only from
 * the success factories, and the no-argument factory leaves data null.
 */
package com.fentanix.core.web;

import java.io.Serializable;

import lombok.Getter;
import lombok.ToString;

/**
 * 接口统一返回结果
 */
@Getter
@ToString
public class ResponseResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 是否成功 */
	private final boolean success;
	/** 返回数据 */
	private final T data;

	private ResponseResult(boolean success, T data) {
		this.success = success;
		this.data = data;
	}

	public static <T> ResponseResult<T> success() {
		return success(null);
	}

	public static <T> ResponseResult<T> success(T data) {
		return new ResponseResult<T>(true, data);
	}
}

/*
 * Supplies the current time; DEFAULT reads it from the system clock.
 */
package com.fentanix.util.general;

import java.time.LocalDateTime;

/**
 * 时钟, 提供当前时间
 */
public interface Clock {
	/** 系统时钟 */
	Clock DEFAULT = LocalDateTime::now;

	LocalDateTime getCurrentDate();
}

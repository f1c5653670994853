/*
 * Chooses whether search conditions are combined with AND or OR.
 */
package com.fentanix.core.data;

/**
 * 查询条件的连接方式
 */
public enum LinkType {
	AND, OR
}

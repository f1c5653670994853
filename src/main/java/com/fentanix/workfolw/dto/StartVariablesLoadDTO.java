/*
 * Pairs a primary key value with a process variable map that starts empty rather than null.
 */
package com.fentanix.workfolw.dto;

import com.google.common.collect.Maps;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class StartVariablesLoadDTO {
	/** 主键ID */
	private String pkValue;
	private Map<String, Object> variablesPool = Maps.newHashMap();
}

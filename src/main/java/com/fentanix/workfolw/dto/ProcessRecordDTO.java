/*
 * Query parameters for the record search: the controller checks only businessKey, and the
 * definition key and ID may stay null.
 */
package com.fentanix.workfolw.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ProcessRecordDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 业务主键ID */
	private String businessKey;
	/** 流程定义KEY */
	private String processDefineKey;
	/** 流程定义ID */
	private String processDefineId;
}

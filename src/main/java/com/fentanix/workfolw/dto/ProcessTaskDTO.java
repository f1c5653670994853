/*
 * Form data for handling a task; the controller replaces taskId with the path value, and variable
 * carries process variables as one string.
 */
package com.fentanix.workfolw.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ProcessTaskDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 任务ID */
	private String taskId;
	/** 处理结果 */
	private String processResult;
	/** 处理内容 */
	private String proceesContent;
	/** 流程变量 */
	private String variable;
	/** 附件ID */
	private String attachmentId;
}

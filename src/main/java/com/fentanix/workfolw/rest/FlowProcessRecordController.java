/*
 * A single GET endpoint at /flowrecords binds query parameters into ProcessRecordDTO and requires
 * businessKey. It returns the records found by FlowProcessRecordService, wrapped in a success
 * result.
 */
package com.fentanix.workfolw.rest;

import com.fentanix.core.web.ResponseResult;
import com.fentanix.workfolw.domain.FlowProcessRecord;
import com.fentanix.workfolw.dto.ProcessRecordDTO;
import com.fentanix.workfolw.service.FlowProcessRecordService;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 主流程记录表
 */
@RestController
@RequestMapping("/flowrecords")
public class FlowProcessRecordController {
	private static final Logger log = LoggerFactory.getLogger(FlowProcessRecordController.class);
	@Resource
	private FlowProcessRecordService flowProcessRecordService;

	/**
	 * 流程审批记录查询
	 * <p>
	 * 参数: 
	 * businessKey - 必填，业务主键ID
	 * 
	 * @return
	 */
	@GetMapping
	public ResponseResult<List<FlowProcessRecord>> findProcessRecord(ProcessRecordDTO dto) {
		// Validate.notNull rejects only null, by throwing NullPointerException with this message,
		// so an empty businessKey still reaches the search.
		Validate.notNull(dto.getBusinessKey(), "参数[businessKey]为空");
		// processDefineKey and processDefineId may be null; the service decides how they narrow
		// the search.
		List<FlowProcessRecord> recordList = flowProcessRecordService.findProcessRecordByParams(dto);
		return ResponseResult.success(recordList);
	}
}

/*
 * Stores and looks up FlowProcessRecord rows, the approval history written when processes start
 * and tasks complete. Lookups pass search maps with "EQ_field" keys to the inherited findAll, and
 * buildSpecification delegates to SpecificationUtil. Records are matched on mainDataId and
 * processDefineKey, and a definition ID is resolved to its key through the Activiti engine when no
 * key is given.
 */
package com.fentanix.workfolw.service;

import com.fentanix.core.data.LinkType;
import com.fentanix.core.exception.ServiceException;
import com.fentanix.core.service.BaseDomainService;
import com.fentanix.core.service.GeneralService;
import com.fentanix.data.util.SpecificationUtil;
import com.fentanix.workfolw.domain.FlowProcessRecord;
import com.fentanix.workfolw.dto.ProcessRecordDTO;
import com.fentanix.workfolw.repository.FlowProcessRecordRepository;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class FlowProcessRecordService extends BaseDomainService<FlowProcessRecord, Long> implements GeneralService<FlowProcessRecord, Long>{

	@Resource
	private FlowProcessRecordRepository flowProcessRecordRepository;
	@Resource
	private BussActivitiEngine bussActivitiEngine; 

	@Override
	public FlowProcessRecordRepository getRepository() {
		return flowProcessRecordRepository;
	}
	
	public Specification<FlowProcessRecord> buildSpecification(
			Class<FlowProcessRecord> classz, Map<String, Object> searchParams,
			LinkType type) {
		return SpecificationUtil.buildSpecification(classz, searchParams, type);
	}
	
	/**
	 * 根据主数据ID和流程定义获取流程处理记录
	 * @param dto 主数据ID以及流程定义ID或流程定义KEY
	 * @return 流程处理记录
	 */
	public List<FlowProcessRecord> findProcessRecordByParams(
			ProcessRecordDTO dto) {
		Validate.notNull(dto.getBusinessKey(), "参数[businessKey]为空");
		// At least one of the two must be set; a given key is used as it is, and the ID is
		// consulted only when the key is empty.
		if (StringUtils.isEmpty(dto.getProcessDefineId())&&StringUtils.isEmpty(dto.getProcessDefineKey())) {
			throw new ServiceException("参数[processDefineId]或[processDefineKey]至少一个有值，不能同时为空");
		}
		Map<String, Object> searchParams = Maps.newHashMap();
		searchParams.put("EQ_mainDataId", dto.getBusinessKey());
		//获取流程定义KEY
		if (StringUtils.isEmpty(dto.getProcessDefineKey())) {
			//查询流程定义
			String processDefineKey = bussActivitiEngine.getProcessDefineKeyByProcessDefineId(dto.getProcessDefineId());
			System.out.println(processDefineKey);
			if (StringUtils.isNotEmpty(processDefineKey)) {
				// The resolved key is written back into the caller's DTO, so the caller sees it
				// after the call.
				dto.setProcessDefineKey(processDefineKey);
			}
		}
		// Thrown when the ID resolved to nothing, so the message names the ID rather than a key.
		if (StringUtils.isEmpty(dto.getProcessDefineKey())) {
			throw new ServiceException(MessageFormat.format("不存在ID为:[{0}]的流程定义", dto.getProcessDefineId()));
		}
		searchParams.put("EQ_processDefineKey", dto.getProcessDefineKey());

		return this.findAll(searchParams,null);
	}

	/**
	 * 删除流程处理记录
	 * @param businessKey 流程实例业务key
	 * @param processDefineKey 流程定义KEY
	 */
	public void deleteProcessRecord(String businessKey, String processDefineKey) {
		Map<String, Object> searchParams = Maps.newHashMap();
		searchParams.put("EQ_mainDataId", businessKey);
		searchParams.put("EQ_processDefineKey", processDefineKey);
		// Removes every record matching both the business key and the definition key; when none
		// match, nothing is removed.
		List<FlowProcessRecord> list = this.findAll(searchParams,null);
		if(CollectionUtils.isNotEmpty(list)){
			batchRemove(list);
		}
	}

}

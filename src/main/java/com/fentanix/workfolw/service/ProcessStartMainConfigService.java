/*
 * Stores ProcessStartMainConfig rows, which tie a process definition key to the name of the
 * variable-loading method the flow engine invokes when a process is submitted. Lookup by key
 * builds an "EQ_processDefineKey" search map for the inherited findOne.
 */
package com.fentanix.workfolw.service;

import com.fentanix.core.data.LinkType;
import com.fentanix.core.service.BaseDomainService;
import com.fentanix.core.service.GeneralService;
import com.fentanix.data.util.SpecificationUtil;
import com.fentanix.workfolw.domain.ProcessStartMainConfig;
import com.fentanix.workfolw.repository.ProcessStartMainConfigRepository;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class ProcessStartMainConfigService extends BaseDomainService<ProcessStartMainConfig, Long> implements GeneralService<ProcessStartMainConfig, Long>{

	@Resource
	private ProcessStartMainConfigRepository processStartMainConfigRepository;
	
	@Override
	public ProcessStartMainConfigRepository getRepository() {
		return processStartMainConfigRepository;
	}
	
	public Specification<ProcessStartMainConfig> buildSpecification(
			Class<ProcessStartMainConfig> classz,
			Map<String, Object> searchParams, LinkType type) {
		return SpecificationUtil.buildSpecification(classz, searchParams, type);
	}

	public ProcessStartMainConfig getProcessStartMainConfigByProcessDefineKey(
			String processDefineKey) {
		Map<String, Object> searchParams = Maps.newHashMap();
		searchParams.put("EQ_processDefineKey", processDefineKey);
		// Whatever findOne yields for no match is returned as is; the flow engine treats null as
		// missing configuration.
		return findOne(searchParams);
	}
}

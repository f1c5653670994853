/*
 * Supplies start variables for new process instances: a method here named in a start config is
 * called reflectively with a StartVariablesLoadDTO, and its map is merged into the start
 * variables.
 */
package com.fentanix.workfolw.service;

import com.fentanix.workfolw.dto.StartVariablesLoadDTO;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 模拟测试用的流程启动变量加载服务,用户提交流程时根据流程定义的KEY
 * 找到对应的配置,通过反射调用本服务中配置的方法加载流程变量
 */
@Service
public class StartProcessVariablesLoadService {
	private static final Logger log = LoggerFactory.getLogger(StartProcessVariablesLoadService.class);
	
	/**
	 * 在这个方法里面来设置流程启动的时候需要从业务数据里面获取的参数,
	 * 例如 流程的业务主表记录中需要提取哪些数据用来决定流程中的判断
	 * @param dto 当前操作的主数据ID值
	 */
	public Map<String, Object> testStartProcessVariablesLoadService(StartVariablesLoadDTO dto){
		// Returns fixed sample values: "id" is the pkValue and "name" is a constant, so the
		// process sees the variables id and name.
		Validate.notNull(dto.getPkValue(), "pkValue不能为空");
		Map<String, Object> variablesPool = Maps.newHashMap();
		variablesPool.put("id", dto.getPkValue());
		variablesPool.put("name", "张三");
		return variablesPool;
	}
}

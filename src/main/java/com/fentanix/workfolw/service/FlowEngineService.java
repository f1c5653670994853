/*
 * Starts workflow process instances for business records, completes workflow tasks, and lists
 * pending tasks. Submitting builds a business key from the definition key and primary key,
 * reserves it in a static in-memory map, and loads start variables through a method named in the
 * stored start config and invoked by reflection. It then starts the instance and saves a start or
 * restart FlowProcessRecord. Executing a task reserves the task ID in the same map, resolves the
 * task's process data, and saves the approval record. It then completes the task with the result
 * merged into the process variables. On both paths a finally block removes the map entry, so a
 * failed call releases its reservation.
 */
package com.fentanix.workfolw.service;

import com.fentanix.core.exception.ServiceException;
import com.fentanix.org.domain.Person;
import com.fentanix.org.service.PersonService;
import com.fentanix.util.general.Clock;
import com.fentanix.workfolw.dict.ActivitiConstants;
import com.fentanix.workfolw.domain.FlowProcessRecord;
import com.fentanix.workfolw.domain.ProcessStartMainConfig;
import com.fentanix.workfolw.dto.ProcessTaskDTO;
import com.fentanix.workfolw.dto.StartVariablesLoadDTO;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Resource;

import org.activiti.engine.ActivitiObjectNotFoundException;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/*
 * 公共bean, 用于提交流程(启动流程);执行任务;
 */
@Service
public class FlowEngineService {
	private static final Logger log = LoggerFactory.getLogger(FlowEngineService.class);
	/**
	 * Static and in memory, so it only guards calls made within this running process; business
	 * keys and task IDs share this one map, and the stored value only mirrors the key.
	 */
	private static final ConcurrentMap<String, String> FLOW_CHECK_MAP = new ConcurrentHashMap<String, String>();
	@Resource
	private PersonService personService;
	@Resource
	private BussActivitiEngine bussActivitiEngine; 
	@Resource
	private FlowProcessRecordService flowProcessRecordService;
	
	@Resource
	private ProcessStartMainConfigService processStartMainConfigService;
	@Resource
	private StartProcessVariablesLoadService startProcessVariablesLoadService;
	
	/**
	 * 提交业务流程
	 * @param userName 当前登录用户
	 * @param pkValue 流程主表主键ID值
	 * @param processDefineKey 流程定义KEY
	 * @param processStartDesc 提交流程填写的流程描述
	 */
	@Transactional
	public Map<String, Object> submitToFlowProcess(String userName,
			String pkValue, String processDefineKey, String processStartDesc) {
		// For example, definition key "leave" and pkValue "42" give "leave:42", the key used for
		// the reservation, the executing and history checks, and the instance start.
		String businessKey = processDefineKey+":"+pkValue;
		//预防多客户端同时操作的易错检查
		synchronized (FLOW_CHECK_MAP) {
			// Check and insert run under one lock, so two concurrent submits for the same key
			// cannot both pass.
			if (FLOW_CHECK_MAP.containsKey(businessKey)) {
				// Thrown before the try block, so the finally below does not remove the entry held
				// by the call already in progress.
				throw new ServiceException("提交正在处理中,请勿重复提交");
			}else{
				FLOW_CHECK_MAP.put(businessKey, businessKey);
			}
		}
		// From here on the finally block releases the reservation whether the start succeeds or
		// fails.
		try{
			//防止重复启动流程的检查
			if(bussActivitiEngine.checkHasExecuting(businessKey)){
				throw new ServiceException("已经启动流程,已启动流程完成之前不可重复启动");
			}
			
			//调用加载启动流程变量接口加载变量
			Map<String, Object> startConfigMap = Maps.newHashMap();	
			StartVariablesLoadDTO dto = new StartVariablesLoadDTO();
			dto.setPkValue(pkValue);
			// Throws when no start config exists for the key or the reflective call fails; a null
			// or empty result just adds no variables.
			Map<String, Object> variablesPool = loadStartVariables(processDefineKey, dto);
			if(variablesPool != null && !variablesPool.isEmpty()){
				startConfigMap.putAll(variablesPool);
			}
			//插入流程描述到流程变量中
			startConfigMap.put("taskDesc", processStartDesc);
			//判断主表数据是否有流程历史记录,如果有则为重新发起流程
			boolean hasHistory = bussActivitiEngine.checkHasHistory(businessKey);
			// Read before the new instance starts; it later chooses between a "restart" and a
			// "start" record.
			String processInstanceId = null;
			// Failures while starting are turned into ServiceExceptions with a readable message.
			try {
				processInstanceId = startProcessInst(processDefineKey, businessKey,startConfigMap);
			} catch (ActivitiObjectNotFoundException e) {
				throw new ServiceException(MessageFormat.format("编码为:[{0}]的流程未部署", processDefineKey));
			}catch (Exception e) {
				throw new ServiceException("流程启动失败:"+ e.getMessage());
			}
			
			// The user lookup comes after the instance has started; a missing user stops the call
			// before any process record is written.
			Person current = personService.findPersonByUserName(userName);
			if (current == null) {
				throw new ServiceException("获取当前登录用户失败");
			}
			buildFlowProcessRecord(current,hasHistory,pkValue,processDefineKey,processInstanceId,processStartDesc);
			//返回提交的流程ID, pkValue, processDefineKey
			Map<String, Object> result = Maps.newHashMap();
			result.put("processInstanceId", processInstanceId);
			result.put("pkValue", pkValue);
			result.put("processDefineKey", processDefineKey);
			return result;
		}catch (Exception e) {
			// Every exception from the try block, including the ServiceExceptions thrown above, is
			// wrapped again here with the original's toString text.
			throw new ServiceException("启动工作流失败,错误详情请检查日志:"+e);
		} finally{
			//删除提交记录;
			FLOW_CHECK_MAP.remove(businessKey);
		}
	}

	/**
	 * 加载需要加入工作流流程的业务数据,用与流程执行过程中的判断变量
	 * @param processDefineKey 流程定义KEY
	 * @param dto 加载参数
	 * @return 流程变量,加载失败时抛出异常
	 */
	private Map<String, Object> loadStartVariables(String processDefineKey, StartVariablesLoadDTO dto) {
		//获取流程启动配置
		ProcessStartMainConfig config = processStartMainConfigService.getProcessStartMainConfigByProcessDefineKey(processDefineKey);
		// The config names the loader method to call; without it no variables can be loaded, so
		// submission stops.
		if(config == null){
			throw new ServiceException(MessageFormat.format("没有找到流程定义KEY为[{0}]的配置数据", processDefineKey));
		}
		try {
			// The configured name must match a method declared on the injected bean's runtime
			// class that takes exactly one StartVariablesLoadDTO; getDeclaredMethod does not
			// search inherited methods.
			Method method =  startProcessVariablesLoadService.getClass().getDeclaredMethod(config.getStartVariablesLoadService(), dto.getClass());
			// The unchecked cast throws ClassCastException if the method returns a non-Map; that
			// exception is caught and logged below, while a null return passes through.
			return (Map<String, Object>)method.invoke(startProcessVariablesLoadService, dto);
		} catch (Exception e) {
			log.error("加载流程启动变量失败",e);
			throw new ServiceException("加载流程启动变量失败", e);
		}
	}

	/**
	 * 生成流程提交件的处理记录
	 * @param current 当前提交人
	 * @param hasHistory 是否重新提交
	 * @param pkValue 流程主表主键ID
	 * @param processDefineKey 流程定义KEY
	 * @param processInstanceId 实例ID
	 * @param startDesc 提交描述
	 */
	private void buildFlowProcessRecord(Person current, boolean hasHistory,
			String pkValue, String processDefineKey,
			String processInstanceId, String startDesc) {
		try {
			// Produces text such as "用户:[name] [发起] 流程", and when startDesc is non-empty appends
			// ",  说明:" plus the description.
			StringBuilder processContent = new StringBuilder("用户:[");
			processContent.append(current.getName());
			processContent.append("] [");
			processContent.append(hasHistory ? "重新发起" : "发起");
			processContent.append("] 流程");
			if (StringUtils.isNotEmpty(startDesc)) {
				processContent.append(",  说明:");
				processContent.append(startDesc);
			}
			FlowProcessRecord fpr = new FlowProcessRecord();
			fpr.setMainDataId(pkValue);
			fpr.setProcessDefineKey(processDefineKey);
			fpr.setProcessInstanceId(processInstanceId);
			fpr.setProcessResult(hasHistory ? "restart" : "start");
			fpr.setProcessContent(processContent.toString());
			fpr.setProcessTime(Clock.DEFAULT.getCurrentDate());
			fpr.setProcessUser(current.getUserName());
			fpr.setProcessUserTrueName(current.getName());
			fpr.setProcessVersion(1);
			this.flowProcessRecordService.add(fpr);
		} catch (Exception e) {
			log.error("审批处理记录保存失败:"+e);
			throw new ServiceException("审批处理记录保存失败",e);
		}	
	}

	/**
	 * 通过流程定义启动流程实例
	 * @param processDefineKey 流程定义KEY
	 * @param businessKey 自定义流程实例业务KEY
	 * @param variables 流程启动变量,用于流程判断条件以及task任务的监听器参数
	 * @return 流程实例id
	 */
	private String startProcessInst(String processDefineKey,
			String businessKey,Map<String, Object> variables) {
		//开始启动流程前需要再次判断流程是否正在处理中
		if (bussActivitiEngine.checkHasExecuting(businessKey)) {
			throw new ServiceException("已经启动流程,已启动流程完成之前不可重复启动");
		}
		if (variables == null) {
			variables = Maps.newHashMap();
		}
		//启动流程
		String processInstanceId = null;
		try {
			//启用activiti的跳过表达式
			variables.put(ActivitiConstants._ACTIVITI_SKIP_EXPRESSION_ENABLED, true);
			processInstanceId = bussActivitiEngine.startProcessIntance(processDefineKey, businessKey, variables);
			if (processInstanceId == null) {
				throw new ServiceException("流程实例启动失败, activiti没有返回有效的流程实例ID值");				
			}
			return processInstanceId;
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * 执行Task任务
	 * @param userName 当前执行task的用户
	 * @param dto 执行任务相关参数传递DTO
	 */
	@Transactional
	public synchronized void executeProcessTask(String userName, ProcessTaskDTO dto) {
		// Validate.notNull throws NullPointerException with the given message, before any task
		// reservation is taken.
		Validate.notNull(dto.getTaskId(), "任务ID为空");
		Validate.notNull(dto.getProcessResult(), "处理结果为空");
		Validate.notNull(dto.getProceesContent(), "处理意见为空");
		//对要处理的任务进行占用标识,预防多客户端操作时的易错检查
		synchronized (FLOW_CHECK_MAP) {
			if (FLOW_CHECK_MAP.containsKey(dto.getTaskId())) {
				// Task IDs are reserved in the same map as business keys; this rejection happens
				// before the try, so the other caller's reservation stays in place.
				throw new ServiceException("任务已被认领或正在处理");
			}else{
				FLOW_CHECK_MAP.put(dto.getTaskId(), dto.getTaskId());
			}
		}
		
		try{		
			//检查任务是否存在
			if (!bussActivitiEngine.checkTaskExists(dto.getTaskId())) {
				// Reached when the engine no longer reports the task, for example after another
				// user has completed it.
				throw new ServiceException("任务已处理完成");
			}
			// The task map is read by the keys "name", "processDefinitionId", "processInstanceId"
			// and "processVariables"; the definition key and business key are resolved from those
			// IDs.
			Map<String, Object> taskMap = bussActivitiEngine.queryTaskById(dto.getTaskId());
			String taskName = (String)taskMap.get("name");
			String procDefId = (String)taskMap.get("processDefinitionId");
			String procInstId = (String)taskMap.get("processInstanceId");
			String processDefineKey = bussActivitiEngine.getProcessDefineKeyByProcessDefineId(procDefId);
			String bussinessKey = bussActivitiEngine.getBussinessKeyByProcessInstanceId(procInstId);				
			//保存审批记录
			Person current = personService.findPersonByUserName(userName);
			if (current == null) {
				throw new ServiceException("获取当前登录用户失败");
			}
			FlowProcessRecord fpr = new FlowProcessRecord();
			// Here mainDataId holds the instance's business key as returned by the engine, whereas
			// the start record stores pkValue.
			fpr.setMainDataId(bussinessKey);
			fpr.setProcessDefineKey(processDefineKey);
			fpr.setProcessInstanceId(procInstId);
			fpr.setTaskId(dto.getTaskId());
			fpr.setTaskName(taskName);
			fpr.setProcessResult(dto.getProcessResult());
			fpr.setProcessContent(dto.getProceesContent());
			fpr.setProcessTime(Clock.DEFAULT.getCurrentDate());
			fpr.setProcessUser(current.getUserName());
			fpr.setProcessUserTrueName(current.getName());
			fpr.setProcessVersion(1);
			// The record is saved before the task is completed, so a save failure leaves the task
			// open.
			try {
				this.flowProcessRecordService.add(fpr);
			} catch (Exception e) {
				log.error("审批处理记录保存失败:"+e);
				throw new ServiceException("审批处理记录保存失败");
			}				
			//处理流程,推送activiti做下一步操作
			Map<String,Object> variablesMap = Maps.newHashMap();
			//流程变量
			@SuppressWarnings("unchecked")
			Map<String, Object> processVariablesMap = (Map<String, Object>) taskMap.get("processVariables");
			// Existing process variables are copied first, and processResult then overwrites any
			// earlier value, so later steps see the latest task's result.
			if(processVariablesMap != null){
				variablesMap.putAll(processVariablesMap);
			}
			//把任务的操作结果放入流程变量中,用做之后任务判断依据
			variablesMap.put("processResult", dto.getProcessResult());
			//完成任务
			bussActivitiEngine.completeTask(dto.getTaskId(), variablesMap);		
		}catch (Exception e) {
			log.error("任务执行失败,错误信息:"+e);
			// The message prefers the cause's message and falls back to the exception's own
			// message when there is no cause.
			throw new ServiceException("任务执行失败,错误信息:"+(e.getCause()== null ?e.getMessage():e.getCause().getMessage()));			
		}finally{
			//释放任务占用标识
			FLOW_CHECK_MAP.remove(dto.getTaskId());
		}
		
	}

	/**
	 * 查询当前用户要处理的任务
	 * @param userName 当前登录用户
	 * @param assignee 被指派人
	 */
	public Map<String, Object> listExecuteTask(String userName, String assignee) {
		//未指定被指派人时查询当前登录用户的任务, admin查询全部任务
		String taskUser = StringUtils.isEmpty(assignee) ? userName : assignee;
		// Example: with an empty assignee and user "admin", taskUser becomes null, and null is
		// what queryTask receives.
		if (taskUser.equals("admin")) {
			taskUser = null;
		}
		List<Map<String, Object>> allTaskList = Lists.newArrayList();
		List<Map<String, Object>> assigneeTaskList = bussActivitiEngine.queryTask(taskUser);
		// A null or empty query result still yields an empty taskList, never null.
		if (CollectionUtils.isNotEmpty(assigneeTaskList)) {
			allTaskList.addAll(assigneeTaskList);
		}

		Map<String, Object> result = Maps.newHashMap();
		result.put("taskList", allTaskList);
		return result;
	}
}

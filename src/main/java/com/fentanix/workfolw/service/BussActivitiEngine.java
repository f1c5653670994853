/*
 * Wraps the Activiti repository, runtime, task and history services in one Spring service that
 * deploys zipped process archives, starts and cancels process instances, lists, claims and
 * completes tasks, and reports on deployments, definitions, instances and variables. Most lookups
 * copy engine objects into HashMaps of named fields, and taskObjectConvertMap does this for both
 * task queries. Several reads ask the runtime service first and turn to the history service once
 * an instance has ended, with isFinished deciding the branch. processTracking renders a PNG trace
 * of one instance: it marks the active or end activities and gets the traversed sequence flows
 * from getHighLightedFlows, which reads the activity history in start-time order. Failures meant
 * for callers are reported as BussProcessExcpetion.
 */
package com.fentanix.workfolw.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipInputStream;

import javax.annotation.Resource;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.FormService;
import org.activiti.engine.HistoryService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngineConfiguration;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.activiti.image.impl.DefaultProcessDiagramGenerator;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 工作流引擎；
 */
@Service
public class BussActivitiEngine {

    /**
     * The engine itself is used only to reach its configuration class loader for diagram rendering
     * in processTracking, and it is handed out by getProcessEngine.
     */
    @Resource
    private ProcessEngine processEngine;
	/**
	 * Engine services injected by type; each query and command below goes through one of them.
	 */
	@Autowired
	private RepositoryService repositoryService;
	@Autowired
	private RuntimeService runtimeService;
	@Autowired
	private TaskService taskService;
	@Autowired
	private FormService formService;
	@Autowired
	private HistoryService historyService;

	/**
	 * 测试用
	 */
	public void demoHelloworldActiviti(){
		// Counts running process instances only and prints the number, which shows whether the
		// runtime service is wired.
		long count = runtimeService.createProcessInstanceQuery().count();
		System.out.println("=========activiti helloworld=========" + count);
	}
	
	/**
	 * 返回当前使用的processEngine；
	 */
	public ProcessEngine getProcessEngine(){
	    return processEngine;
	}
	
	/**
	 * zip文件部署；
	 * <br>重复部署，就会有多个部署ID；相应的，就有多个流程版本；
	 * @param processName  部署的流程名称；
	 * @param in  文件输入流；
	 * @return 部署ID
	 * @throws BussProcessExcpetion 
	 */
	@Transactional
	public String deployZipFile(String processName,InputStream in) throws BussProcessExcpetion{
		ZipInputStream zipInputStream = new ZipInputStream(in);
		// The deployment name comes from processName, not from the archive, and each entry of the
		// zip is deployed as a resource of this one deployment.
		Deployment deployment = repositoryService.createDeployment().name(processName)
				.addZipInputStream(zipInputStream).deploy(); //发布流程  
		if(deployment == null){
			throw new BussProcessExcpetion("流程"+processName+"部署失败");
		}
		return deployment.getId();
	}
	
	/**
	 * 删除流程部署；
	 * <br>如果流程当前正在被使用，删除会报错;
	 * @param deploymentId
	 */
	@Transactional(rollbackFor = BussProcessExcpetion.class)
	public void delDeploy(String deploymentId) throws BussProcessExcpetion{
	    try {
	        // The deployment is looked up first, so an unknown ID is a silent no-op rather than an
	        // engine error.
	        Deployment deployment = this.getDeployById(deploymentId);
	        if(deployment != null){
	            // Deletes without cascading, so the engine refuses while instances of this
	            // deployment still exist; that failure, like any other here, becomes a
	            // BussProcessExcpetion with a fixed message.
	            repositoryService.deleteDeployment(deploymentId);
	        }
        } catch (Exception e) {
            throw new BussProcessExcpetion("删除流程失败！原因可能是由于该流程正在被使用");
        }
	}

	/**
	 * 获取所有的部署列表；
	 */
	public List<Deployment> findAllDeployment() {
		// Newest deployment first; the list is not paged, so every deployment is loaded.
		return repositoryService.createDeploymentQuery().orderByDeploymenTime().desc().list();
	}
	
	/**
	 * 通过流程部署ID查找对应的流程部署；
	 * @param deploymentId
	 */
	public Deployment findDeploymentById(String deploymentId) {
		// Returns null when no deployment has this ID; it runs the same query as the private
		// getDeployById.
		return repositoryService.createDeploymentQuery().
				deploymentId(deploymentId).singleResult();
	}
	
	/**
	 * 通过流程部署ID，获取ID最大的流程定义的ID
	 * @param deploymentId 流程部署ID
	 * @return 对应的流程定义ID
	 * @throws BussProcessExcpetion  如果未找到
	 */
	public String getModelIdByDeploymentId(String deploymentId) throws BussProcessExcpetion{
		// Definitions are sorted by their ID string in descending order, so the chosen one has the
		// lexically greatest ID, which is not necessarily the highest version.
		List<ProcessDefinition> list = repositoryService.createProcessDefinitionQuery().
				deploymentId(deploymentId).orderByProcessDefinitionId().desc().list();
		// An empty list gives an empty array here, so the exception is thrown before get(0) could
		// fail with an IndexOutOfBoundsException.
		if(ArrayUtils.isEmpty(list.toArray())){
			throw new BussProcessExcpetion("未查询到流程定义");
		}
		return list.get(0).getId();
	}
	
	/**
	 * 通过业务ID是否有执行中的流程实例；
	 * <br>BusinessKey:业务ID，业务数据主要Id
	 * @param businessKey
	 * @return true -- 存在，false -- 不存在；
	 */
	public boolean checkHasExecuting(String businessKey){
		 List<ProcessInstance> instList = runtimeService.createProcessInstanceQuery()
						.processInstanceBusinessKey(businessKey).list();
		 // True when at least one running instance carries this business key; ended instances are
		 // not counted.
		 return instList!=null && !instList.isEmpty();
	}
	
	/**
	 * 通过业务ID是否有历史的流程实例；
	 * <br>BusinessKey:业务ID，业务数据主要Id
	 * @param businessKey
	 * @return true -- 存在，false -- 不存在；
	 */
	public boolean checkHasHistory(String businessKey){
		 List<HistoricProcessInstance> instList = historyService.createHistoricProcessInstanceQuery()
						.processInstanceBusinessKey(businessKey).list();
		 // Unlike checkHasExecuting, the historic query is not restricted to finished or running
		 // instances.
		 return instList!=null && !instList.isEmpty();
	}
	
	/**
	 * 通过流程Key开始执行流程；
	 * <br>按ProcessDefinitionKey执行最新版本的流程定义；因此，要保证ProcessDefinitionKey的唯一性
	 * @param processDefinitionKey  流程Key
	 * @param varMap 流程变量
	 * @return  流程实例ID
	 */
	public String startProcessIntance(String processDefinitionKey, Map<String,Object> varMap){
		ProcessInstance pi = null;
		if(!ObjectUtils.NULL.equals(varMap)){
			pi = runtimeService.startProcessInstanceByKey(processDefinitionKey,varMap);
		}else{
			pi = runtimeService.startProcessInstanceByKey(processDefinitionKey);
		}
		// The engine starts the latest deployed version for the key; the returned ID is the one
		// that the tracking, variable and cancel methods take.
		return pi.getProcessInstanceId();
	}
	
	/**
	 * 使用业务主键启动流程
	 * @param processDefinitionKey 流程Key
	 * @param businessKey 业务主键
	 * @param varMap 流程变量信息
	 * @return  流程实例ID
	 */
	public String startProcessIntance(String processDefinitionKey, String businessKey, Map<String,Object> varMap){
		ProcessInstance pi = null;
		if(!ObjectUtils.NULL.equals(varMap)){
			// The business key is stored on the instance, where checkHasExecuting, checkHasHistory
			// and getBussinessKeyByProcessInstanceId read it back.
			pi = runtimeService.startProcessInstanceByKey(processDefinitionKey, businessKey,varMap);
		}else{
			pi = runtimeService.startProcessInstanceByKey(processDefinitionKey, businessKey);
		}
		return pi.getProcessInstanceId();
	}
	
	/**
	 * 判断流程实例是否已完成
	 * @param processInstanceId  流程实例ID
	 * @return  true -- 已完成，false -- 正在执行中
	 */
	public boolean isFinished(String processInstanceId) {  
		// Counts finished historic instances with this ID; an unknown ID gives 0 and so false, the
		// same answer as for a running instance.
		return historyService.createHistoricProcessInstanceQuery().finished().
				processInstanceId(processInstanceId).count() > 0;
	}
	
	/**
	 * 检查指定TaskId的TASK是否存在。 
	 * @param taskId 任务ID
	 * @return true---task存在 ；false---task不存在 
	 */
	public boolean checkTaskExists(String taskId){
		try{
			// Counting avoids loading the task; a count above zero means the task is still open,
			// because completed tasks leave the runtime task table.
			long count = taskService.createTaskQuery().taskId(taskId).count();
			return count>0;
		}catch(Exception e){
			// Any query failure is reported as a missing task rather than passed on.
			return false;
		}
	}
	
	/**
	 * 通过流程实例id获取流跟踪图像
	 * @param processInstanceId
	 * @throws Exception
	 * @see 1.通过流程实例id获取流程定义ID
	 * @see 2.通过流程定义id把流程定义的各节点信息获取（各节点的输入，输出的线（flow））
	 * @see 3.历史的流程实例节点信息
	 * @see 4.对比上面的2和3来判断已覆盖的线和当前节点
	 * @see 5.通过流程定义后去的流程定义图，然后着色获取的2和3
	 */
	public byte[] processTracking(String processInstanceId) throws Exception{
		// The definition is resolved through runtime or history, so finished instances can be
		// traced too, and the work is handed to the two-argument overload.
		String processDefinitionId = getProcessDefinitionIdByProcessInstanceId(processInstanceId);
		return processTracking(processDefinitionId, processInstanceId);
	}
	
	/**
	 * 通过流程实例获取流程定义ID
	 * @param processInstanceId  流程实例ID
	 * @return 对应的流程定义ID
	 */
	public String getProcessDefinitionIdByProcessInstanceId(String processInstanceId){
		// Running instances are found here; an ended instance exists only in history, hence the
		// fallback below.
		ProcessInstance pi = runtimeService.createProcessInstanceQuery()
				.processInstanceId(processInstanceId).includeProcessVariables().singleResult();
		if(pi == null){
			HistoricProcessInstance hpi = historyService.createHistoricProcessInstanceQuery()
					.processInstanceId(processInstanceId)
					.singleResult();
			if(hpi == null){
				// Neither store knows the ID, so an unchecked NullPointerException carrying the ID
				// is thrown instead of returning null.
				throw new NullPointerException("不存在Id为:[" + processInstanceId +"]的流程实例");
			}
			return hpi.getProcessDefinitionId();
		}
		return pi.getProcessDefinitionId();
	}
	
	/**
	 * 通过流程定义Id 查询流程定义Key;
	 * @param processDefineId 流程定义Id
	 * @return 流程定义Key, 不存在时为null
	 */
	public String getProcessDefineKeyByProcessDefineId(String processDefineId){
		ProcessDefinition pd = repositoryService.createProcessDefinitionQuery()
				.processDefinitionId(processDefineId)
				.singleResult();
		// Null when no definition has that ID.
		return pd == null?null:pd.getKey();
	}
	
	/**
	 * 通过流程实例Id 查询BussinessKey；
	 * @param processInstanceId 流程实例ID
	 * @return 对应的BusinessKey
	 */
	public String getBussinessKeyByProcessInstanceId(String processInstanceId){
		// Only running instances are searched, unlike getProcessDefinitionIdByProcessInstanceId,
		// so an ended instance raises the NullPointerException below; variables are loaded because
		// the fallback key is read from them.
		ProcessInstance pi = runtimeService.createProcessInstanceQuery()
				.processInstanceId(processInstanceId).includeProcessVariables().singleResult();
		if(pi == null){
			throw new NullPointerException("不存在Id为:[" + processInstanceId +"]的流程实例");
		}
		String businessKey = pi.getBusinessKey();
		// 业务主键为空时，从流程变量pkValue中获取
		if (businessKey==null||businessKey.trim().length()==0) {
			businessKey = (String) pi.getProcessVariables().get("pkValue");
		}
		// The definition key is needed to strip a leading key-plus-colon prefix; only a prefix at
		// the very start is removed, once.
		String processDefinitionKey = pi.getProcessDefinitionKey();
		// 去掉"流程定义Key:"前缀
		if (businessKey!=null && businessKey.startsWith(processDefinitionKey+":")) {
			// For example, key "leave" and value "leave:a:b" give "a:b".
			businessKey = businessKey.substring(processDefinitionKey.length()+1);
		}
		return businessKey;
	}

	/**
	 * 通过流程定义ID和流程实例的ID获得流程跟踪图像  
	 * 
	 * @param processDefinitionId
	 * @param processInstanceId
	 * @throws IOException
	 */
	public byte[] processTracking(String processDefinitionId, String processInstanceId) throws IOException {
		// 记录节点流转轨迹的ACTIVITY ID列表
		List<String> activeActivityIds = new ArrayList<String>();

		/**
		 * **************************** 获取流程定义资源相关信息And 获取节点 Start
		 * ****************************
		 */
		boolean isFinished = this.isFinished(processInstanceId);
		// 如果流程已经结束，则得到结束节点
		if (isFinished) {
			// An instance records several endEvents when it passed a subprocess or parallel ends.
			List<HistoricActivityInstance> endList = historyService.createHistoricActivityInstanceQuery()
					.processInstanceId(processInstanceId).activityType("endEvent").list();

			// Each endEvent the instance reached is marked, so the trace can show several end
			// nodes highlighted.
			for (HistoricActivityInstance hai : endList) {
				activeActivityIds.add(hai.getActivityId());
			}
		}
		// 如果流程没有结束，则取当前活动节点
		else {
			// 根据流程实例ID获得当前处于活动状态的ActivityId合集
			activeActivityIds = runtimeService.getActiveActivityIds(processInstanceId);
		}

		/**
		 * ******************************* 获取流程定义资源相关信息And 获取节点 End
		 * *******************************
		 */

		/**
		 * **************************** 获得活动的线 Start *****************************
		 */
		List<String> highLightedFlows = new ArrayList<String>();

		// 获得历史活动记录实体（通过启动时间正序排序）
		List<HistoricActivityInstance> historicActivityInstances = historyService
				.createHistoricActivityInstanceQuery().processInstanceId(processInstanceId)
				.orderByHistoricActivityInstanceStartTime().asc().list();
		// 计算活动线
		ProcessDefinitionEntity definitionEntity = (ProcessDefinitionEntity) repositoryService
				.getProcessDefinition(processDefinitionId);
		// The history must be in start-time order because getHighLightedFlows pairs each activity
		// with those that started right after it; the cast relies on the engine returning its
		// ProcessDefinitionEntity implementation.
		highLightedFlows = getHighLightedFlows(definitionEntity, historicActivityInstances);
		/**
		 * ************************ 获得活动的线 End **************************
		 */
		if (null != activeActivityIds) {
			// Reached only when the engine returned a list of activity IDs; otherwise the method
			// returns null without rendering.
			InputStream imageStream = null;
			try {
				// 获得流程引擎配置
				ProcessEngineConfiguration processEngineConfiguration = processEngine.getProcessEngineConfiguration();
				// The BPMN model carries the diagram layout that the generator draws;
				// activeActivityIds become highlighted nodes and highLightedFlows become
				// highlighted sequence flows.
				BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinitionId);
				// 使用默认配置获得流程图表生成器，并生成追踪图片字符流
				DefaultProcessDiagramGenerator diagramGenerator = new DefaultProcessDiagramGenerator();
				// The three font arguments set the fonts for activity, label and annotation text,
				// and 1.0 is the scale factor.
				imageStream = diagramGenerator.generateDiagram(bpmnModel, "png", activeActivityIds, highLightedFlows,
						"宋体", "宋体", "宋体", processEngineConfiguration.getClassLoader(), 1.0);
				// The whole PNG is read into memory before the stream is closed in the finally
				// block.
				return IOUtils.toByteArray(imageStream);
			} finally {
				try {
					if (imageStream != null) {
						// A failure on close is only printed, so it never replaces the returned
						// bytes or an earlier exception.
						imageStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * 通过流程实例ID查询流程实例相关信息
	 * @param processInstanceId 流程实例ID
	 * @return  流程实例信息
	 */
	public Map<String,Object> queryProcessInstanceById(String processInstanceId) {
		Map<String,Object> piMap = new HashMap<String,Object>();
		// Only running instances are looked up; for an unknown or ended instance the map comes
		// back empty rather than null.
		ProcessInstance pi = runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
		if(pi != null){
			piMap.put("activityId", pi.getActivityId());
			piMap.put("businessKey", pi.getBusinessKey());
			piMap.put("deploymentId", pi.getDeploymentId());
			piMap.put("description", pi.getDescription());
			piMap.put("id", pi.getId());
			piMap.put("localizedDescription", pi.getLocalizedDescription());
			piMap.put("localizedName", pi.getLocalizedName());
			piMap.put("name", pi.getName());
			piMap.put("parentId", pi.getParentId());
			piMap.put("processDefinitionId", pi.getProcessDefinitionId());
			piMap.put("processDefinitionKey", pi.getProcessDefinitionKey());
			piMap.put("processDefinitionName", pi.getProcessDefinitionName());
			piMap.put("processDefinitionVersion", pi.getProcessDefinitionVersion());
			piMap.put("processInstanceId", pi.getProcessInstanceId());
			piMap.put("processVariables", pi.getProcessVariables());
			piMap.put("tenantId", pi.getTenantId());
		}	
		return piMap;
	}
	
	/**
	 * 查看流程定义信息
	 * @param deploymentId 部署ID
	 */
	public Map<String,Object> viewProcessDefinition(String deploymentId) {
		ProcessDefinitionQuery processDefinitionQuery = repositoryService.createProcessDefinitionQuery();
		// These fluent calls configure the same query object that list() runs below, so their
		// return values are not needed.
		processDefinitionQuery.deploymentId(deploymentId).orderByProcessDefinitionVersion().desc();
		// The deployment may hold several process definitions; the first in version order is taken.
		// Null is returned when it holds none.
		List<ProcessDefinition> pdList = processDefinitionQuery.list();
		ProcessDefinition pd = pdList.isEmpty() ? null : pdList.get(0);
		if(pd != null){
			Map<String,Object> procDefMap = new HashMap<String,Object>();
			procDefMap.put("id", pd.getId());
			procDefMap.put("name", pd.getName());
			procDefMap.put("description", pd.getDescription());
			procDefMap.put("key", pd.getKey());
			procDefMap.put("resourceName", pd.getResourceName());
			procDefMap.put("version", pd.getVersion());
			procDefMap.put("diagramResourceName", pd.getDiagramResourceName());
			procDefMap.put("deploymentId", pd.getDeploymentId());
			procDefMap.put("category", pd.getCategory());
			procDefMap.put("tenantId", pd.getTenantId());						
			return procDefMap;
		}
		return null;

	}
	
	/**
	 * 获取流程定义PNG图片
	 * @param deploymentId 部署ID
	 */
	public byte[] viewImage(String deploymentId) {
		// Every resource name is checked; when several contain ".png" anywhere in the name, the
		// last one listed wins.
		List<String> names = repositoryService.getDeploymentResourceNames(deploymentId);
		String imageName = null;
		for (String name : names) {
			if (name.indexOf(".png") >= 0) {
				imageName = name;
			}
		}
		if (imageName != null) {
			InputStream in = repositoryService.getResourceAsStream(deploymentId, imageName);
			try {
				// A read failure is printed and the method falls through to return null; the
				// stream is closed quietly in every case.
				return IOUtils.toByteArray(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(in);
			}
		}

		return null;
	}

	/**
	 * 获取待办任务
	 * @param assignee 参与者ID
	 * @return  待办任务列表
	 */
	public List<Map<String,Object>> queryTask(String assignee) {
		List<Task> taskList = new ArrayList<Task>();
		// A null or empty assignee returns every open task in the engine, whoever it belongs to.
		if(StringUtils.isEmpty(assignee)){
			List<Task> allTaskList = taskService.createTaskQuery().list();
			taskList.addAll(allTaskList);
		}else{
			// Tasks the user may claim come first, then tasks already assigned to them; the two
			// lists are joined as they are.
			List<Task> candiList = taskService.createTaskQuery()
					.taskCandidateUser(assignee)
					.list();
			if(candiList!=null){
				taskList.addAll(candiList);
			}
			List<Task> personList = taskService.createTaskQuery()
					.taskAssignee(assignee)
					.list();
			if(personList!=null){
				taskList.addAll(personList);
			}
		}
		List<Map<String,Object>> retList = new ArrayList<Map<String,Object>>();
		if(taskList != null){
			Map<String,Object> map = null;
			for(Task task : taskList){
				// Each task is turned into a map by taskObjectConvertMap, which also formats
				// createTime as text.
				map = this.taskObjectConvertMap(task);
				retList.add(map);
			}
		}
		return retList;
	}
	
	/**
	 * 通过任务ID获取任务信息
	 * @param taskId 任务ID
	 * @return 待办任务信息
	 */
	public Map<String,Object> queryTaskById(String taskId){
		// Null when no open task has this ID, because taskObjectConvertMap maps a null task to
		// null.
		Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
		return taskObjectConvertMap(task);
	}

	/**
	 * 认领任务
	 * @param taskId 任务ID
	 * @param assignee 认领人ID
	 */
	public void claimTask(String taskId, String assignee) {
		// The engine's claim command sets the assignee, after which queryTask finds the task under
		// that user's ID.
		taskService.claim(taskId, assignee);
	}

	/**
	 * 完成任务
	 * @param taskId 任务ID
	 * @param variables  执行任务时传入的变量；
	 * @throws BussProcessExcpetion 
	 */
	public void completeTask(String taskId,Map<String,Object> variables) throws BussProcessExcpetion {
	    try {
	        // A null map completes the task without variables; a given map is applied to the
	        // process before it moves on.
	        if(variables!= null){
	            taskService.complete(taskId, variables);
	        }else{
	            taskService.complete(taskId);
	        }
        } catch (Exception e) {
            // Each engine failure, for example an unknown task ID, is wrapped with its cause kept.
            throw new BussProcessExcpetion("完成任务失败",e);
        }
	}
	
	/**
	 * 根据流程ID查询完成任务信息
	 * @param instanceId 流程ID
	 */
	public List<Map<String,Object>> queryCompletedTaskByInstanceId(String instanceId){
		// Only tasks with an end time are returned, and unlike taskObjectConvertMap the date
		// fields stay Date objects here.
		List<HistoricTaskInstance> completedTaskList = historyService
				.createHistoricTaskInstanceQuery().processInstanceId(instanceId)
				.finished().list();
		if (completedTaskList != null) {
			List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = null;
			for (HistoricTaskInstance hti : completedTaskList) {
				map = new HashMap<String, Object>();
				map.put("assignee", hti.getAssignee());
				map.put("category", hti.getCategory());
				map.put("claimTime", hti.getClaimTime());
				map.put("createTime", hti.getCreateTime());
				map.put("deleteReason", hti.getDeleteReason());
				map.put("description", hti.getDescription());
				map.put("dueDate", hti.getDueDate());
				map.put("durationInMillis", hti.getDurationInMillis());
				map.put("endTime", hti.getEndTime());
				map.put("executionId", hti.getExecutionId());
				map.put("formKey", hti.getFormKey());
				map.put("id", hti.getId());
				map.put("name", hti.getName());
				map.put("owner", hti.getOwner());
				map.put("parentTaskId", hti.getParentTaskId());
				map.put("priority", hti.getPriority());
				map.put("processDefinitionId", hti.getProcessDefinitionId());
				map.put("processInstanceId", hti.getProcessInstanceId());
				map.put("processVariables", hti.getProcessVariables());
				map.put("startTime", hti.getStartTime());
				map.put("taskDefinitionKey", hti.getTaskDefinitionKey());
				map.put("taskLocalVariables", hti.getTaskLocalVariables());
				map.put("tenantId", hti.getTenantId());
				map.put("time", hti.getTime());
				
				retList.add(map);
			}
			return retList;
		}
		return null;
	}
	
	/**
	 * 取消流程实例
	 * @param processInstanceId 流程实例ID
	 * @param cancelReason 取消原因
	 */
	public void cancleProcessInstance(String processInstanceId,String cancelReason){
		// A missing or already ended instance is ignored, so deleteProcessInstance is only called
		// for a running one.
		ProcessInstance pi =  runtimeService.createProcessInstanceQuery()
				.processInstanceId(processInstanceId).singleResult();
		if(pi != null){
			// The engine records cancelReason as the delete reason of the instance.
			runtimeService.deleteProcessInstance(processInstanceId, cancelReason);
		}
	}
	
	/**
	 * 通过流程实例ID,查询流程实例的变量信息
	 * @param proInstanceId  流程实例ID
	 * @return  流程变量
	 */
	public List<Map<String,Object>> queryVariablesBy(String proInstanceId) throws BussProcessExcpetion{
		//流程变量
		List<Map<String,Object>> list =new ArrayList<Map<String,Object>>();
	    try {
            // Ended instances have only historic variables, so isFinished picks the source; each
            // variable becomes a map with a name entry and a value entry.
            if (isFinished(proInstanceId)) {
                  List<HistoricVariableInstance> hvlist = historyService
                                          .createHistoricVariableInstanceQuery()
                                          .processInstanceId(proInstanceId)
                                          .list();
                  if (hvlist != null) {
                  	for (HistoricVariableInstance hvi : hvlist) {
                      	Map<String,Object> retMap = new HashMap<String,Object>();
                          retMap.put("name", hvi.getVariableName());
                          retMap.put("value", hvi.getValue());
                          list.add(retMap);
                      }
                  }
            }else{
                  // A running instance's ID is also the ID of its root execution, so getVariables
                  // on it returns the process-level variables.
                  ProcessInstance pi = runtimeService
                                          .createProcessInstanceQuery()
                                          .processInstanceId(proInstanceId)
                                          .singleResult();
                  // If the instance is neither finished nor running, as with an unknown ID, the
                  // list stays empty.
                  if (pi != null) {
                      String executionId = pi.getId();
                      Map<String, Object> map = runtimeService.getVariables(executionId);
                      if (map != null) {
                          Set<String> keys = map.keySet();
                          for (String key : keys) {
                          	Map<String,Object> retMap = new HashMap<String,Object>();
                              retMap.put("name", key);
                              retMap.put("value", map.get(key));
                              list.add(retMap);
                          }
                      }
                  }
            }
		} catch (ActivitiObjectNotFoundException e) {
			// The engine's not-found error becomes this checked exception, with the original kept
			// as cause.
			throw new BussProcessExcpetion("未查询到变量！",e);
		}
		return list;
	}
	
	/**
	 * 通过部署ID获取部署信息；
	 * @param deploymentId 流程部署ID
	 */
	private Deployment getDeployById(String deploymentId){
		// Null when no deployment has this ID.
		return repositoryService.createDeploymentQuery().deploymentId(deploymentId).singleResult();
	}

	/**
	 * 获取流经的线
	 * @param processDefinitionEntity
	 * @param historicActivityInstances
	 */
	private List<String> getHighLightedFlows(
			ProcessDefinitionEntity processDefinitionEntity,
			List<HistoricActivityInstance> historicActivityInstances) {

		List<String> highFlows = new ArrayList<String>();// 用以保存高亮的线flowId
		// For each activity in start-time order, the activities that started next are collected:
		// the immediate successor plus any following entries sharing its start time. An outgoing
		// transition of the current activity is highlighted when its destination is in that set.
		// Example: history start, A, B, C with B and C starting together gives start-to-A for i=0,
		// and for i=1 gives A-to-B and A-to-C where A has those transitions.
		for (int i = 0; i < historicActivityInstances.size(); i++) {// 对历史流程节点进行遍历
			ActivityImpl activityImpl = processDefinitionEntity
					.findActivity(historicActivityInstances.get(i).getActivityId());// 得到节点定义的详细信息
			List<ActivityImpl> sameStartTimeNodes = new ArrayList<ActivityImpl>();// 用以保存后需开始时间相同的节点
			// The last activity has no successor, so the loop ends here without reading past the
			// list.
			if (i + 1 >= historicActivityInstances.size()) {
				break;
			}
			ActivityImpl sameActivityImpl1 = processDefinitionEntity
					.findActivity(historicActivityInstances.get(i + 1)
							.getActivityId());// 将后面第一个节点放在时间相同节点的集合里
			sameStartTimeNodes.add(sameActivityImpl1);
			// Runs one short of the end because each step compares entry j with j+1; the run of
			// equal start times ends at the first difference.
			for (int j = i + 1; j < historicActivityInstances.size() - 1; j++) {
				HistoricActivityInstance historicActivityInstance1 = historicActivityInstances
						.get(j);// 后续第一个节点
				HistoricActivityInstance historicActivityInstance2 = historicActivityInstances
						.get(j + 1);// 后续第二个节点
				if (historicActivityInstance1.getStartTime().equals(
						historicActivityInstance2.getStartTime())) {// 如果第一个节点和第二个节点开始时间相同保存
					ActivityImpl sameActivityImpl2 = processDefinitionEntity
							.findActivity(historicActivityInstance2.getActivityId());
					sameStartTimeNodes.add(sameActivityImpl2);
				} else {// 有不相同跳出循环
					break;
				}
			}
			// An activity ID that findActivity cannot resolve contributes no flows, but its
			// successors are still examined on later rounds.
			if (activityImpl != null) {
				List<PvmTransition> pvmTransitions = activityImpl
						.getOutgoingTransitions();// 取出节点的所有出去的线
				for (PvmTransition pvmTransition : pvmTransitions) {// 对所有的线进行遍历
					ActivityImpl pvmActivityImpl = (ActivityImpl) pvmTransition
							.getDestination();// 如果取出的线的目标节点存在时间相同的节点里，保存该线的id，进行高亮显示
					// Both the destinations and the collected nodes come from the same
					// processDefinitionEntity, so the same activity is found on both sides.
					if (sameStartTimeNodes.contains(pvmActivityImpl)) {
						highFlows.add(pvmTransition.getId());
					}
				}
			}
		}
		return highFlows;

	}
	
	/**
	 * 把对象转为map对象；
	 * @param task 任务Task
	 * @return  任务Task的Map封装
	 */
	private Map<String,Object> taskObjectConvertMap(Task task){
		// A null task gives null, and queryTaskById relies on this for unknown IDs.
		if(task == null){
			return null;
		}
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("assignee", task.getAssignee());
		map.put("category", task.getCategory());
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe;
		// createTime becomes a yyyy-MM-dd HH:mm:ss string while dueDate below stays a Date.
		map.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(task.getCreateTime()));
		if(task.getDelegationState()!=null){
			// Stored as the enum constant's name, and left out of the map when the task has no
			// delegation state.
			map.put("delegationState", task.getDelegationState().name());
		}
		map.put("description", task.getDescription());
		map.put("dueDate", task.getDueDate());
		map.put("executionId", task.getExecutionId());
		map.put("formKey", task.getFormKey());
		map.put("id", task.getId());
		map.put("name", task.getName());
		map.put("owner", task.getOwner());
		map.put("parentTaskId", task.getParentTaskId());
		map.put("priority", task.getPriority());
		map.put("processDefinitionId", task.getProcessDefinitionId());
		map.put("processInstanceId", task.getProcessInstanceId());
		map.put("processVariables", task.getProcessVariables());
		map.put("taskDefinitionKey", task.getTaskDefinitionKey());
		map.put("taskLocalVariables", task.getTaskLocalVariables());
		map.put("tenantId", task.getTenantId());
		return map;
	}
	
	/**
	 * 根据流程定义找到所有的需要录入信息的节点
	 * @param processDefineId 流程定义ID
	 */
	public List<Map<String, Object>> getAllUserTaskByProcessDefineId(String processDefineId) {
		List<Map<String, Object>> list = null;
		// Null, not an empty list, signals an empty ID, an undeployed definition or one without
		// activities; a definition with activities but no user tasks gives an empty list.
		if (StringUtils.isEmpty(processDefineId)) {
			return null;
		}
		// getDeployedProcessDefinition is reached through the implementation class, and it returns
		// the parsed definition with its activity graph.
		ProcessDefinitionEntity processDefinitionEntity = (ProcessDefinitionEntity) 
				((RepositoryServiceImpl)repositoryService).getDeployedProcessDefinition(processDefineId);
		if (processDefinitionEntity == null) {
			return null;
		}
		List<ActivityImpl> actlist = processDefinitionEntity.getActivities();
		if (CollectionUtils.isEmpty(actlist)) {
			return null;
		}
		String type = null;
		String id = null;
		String name = null;
		list = Lists.newArrayList();
		for (ActivityImpl act : actlist) {
			// Type and name are read from the parsed activity's property map; only entries of type
			// userTask are kept, and each map also records the definition key.
			type = (String) act.getProperty("type");
			if (!"userTask".equals(type)) {
				continue;
			}
			id = act.getId();
			name = (String) act.getProperty("name");
			Map<String, Object> map = Maps.newHashMap();
			map.put("id", id);
			map.put("type", type);
			map.put("name", name);
			map.put("key", processDefinitionEntity.getKey());
			list.add(map);
		}
		return list;
	}
}

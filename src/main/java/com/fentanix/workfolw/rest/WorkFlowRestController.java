/*
 * REST endpoints under /workflows over the process engine. Deployment listing, lookup, upload and
 * deletion, tracking images and user-task listing call BussActivitiEngine. Submitting a business
 * item, listing pending tasks and handling a task call FlowEngineService with the login user's
 * name. Checks use Validate.notNull, which rejects only null, so empty strings pass. Deploy and
 * delete failures are logged and rethrown as ServiceException with a fixed message, which drops
 * the engine's detail.
 */
package com.fentanix.workfolw.rest;

import com.fentanix.core.context.LoginAccountContext;
import com.fentanix.core.web.ResponseResult;
import com.fentanix.workfolw.dto.ProcessTaskDTO;
import com.fentanix.workfolw.service.BussActivitiEngine;
import com.fentanix.workfolw.service.BussProcessExcpetion;
import com.fentanix.workfolw.service.FlowEngineService;
import com.fentanix.workfolw.service.ProcessCustomService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.repository.Deployment;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.Validate;
import org.hibernate.service.spi.ServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/workflows")
public class WorkFlowRestController {

	private static final Logger log = LoggerFactory.getLogger(WorkFlowRestController.class);

	@Resource
	ProcessCustomService processCustomService;
	@Resource
	BussActivitiEngine bussActivitiEngine;
	@Resource
	FlowEngineService flowEngineService;
	/**
	 * 工作流demo演示
	 * 
	 * @return
	 */
	@GetMapping("/demo")
	public ResponseResult demoActiviti() {
		// Only triggers the engine's demo routine; the response carries no data.
		bussActivitiEngine.demoHelloworldActiviti();
		return ResponseResult.success();
	}

	/**
	 * 查询所有流程部署
	 * 
	 * @return
	 */
	@GetMapping
	public ResponseResult<List<Map<String, Object>>> findAllDeploy() {
		// The list keeps whatever order findAllDeployment returns; the tests expect the newest
		// deployment first.
		List<Deployment> deployments = bussActivitiEngine.findAllDeployment();
		List<Map<String, Object>> list = Lists.newArrayList();
		deployments.forEach(deployment -> {
			Map<String, Object> deploy = Maps.newHashMap();
			deploy.put("id", deployment.getId());// 部署的ID
			deploy.put("name", deployment.getName());// 服务名称
			deploy.put("tenantId", deployment.getTenantId());// 租户ID
			deploy.put("category", deployment.getCategory());// 流程定义分类
			// toLocaleString uses the server JVM's default locale and time zone, so the text
			// differs between hosts; the single lookup below formats the same way.
			deploy.put("deploymentTime", deployment.getDeploymentTime().toLocaleString());// 部署的时间
			list.add(deploy);
		});
		return ResponseResult.success(list);
	}
	@GetMapping("/{deploymentId}")
	public ResponseResult<Map<String,Object>> findDeploymentById(@PathVariable("deploymentId")String deploymentId){
		Validate.notNull(deploymentId,"ID参数为空");
		Deployment deployment = bussActivitiEngine.findDeploymentById(deploymentId);
		Map<String, Object> deploy = Maps.newHashMap();
		// An unknown ID still returns success with an empty map, which the delete test uses to
		// confirm removal.
		if(deployment!=null) {
			deploy.put("id", deployment.getId());// 部署的ID
			deploy.put("name", deployment.getName());// 服务名称
			deploy.put("tenantId", deployment.getTenantId());// 租户ID
			deploy.put("category", deployment.getCategory());// 流程定义分类
			deploy.put("deploymentTime", deployment.getDeploymentTime().toLocaleString());// 部署的时间
		}
		return ResponseResult.success(deploy);
	}

	/**
	 * 部署流程文件
	 * 
	 * @param request
	 * @return
	 */
	@PostMapping
	public ResponseResult<String> deployZip(HttpServletRequest request, String processName) {
		// processName only labels the deployment; the archive deployed is always the classpath
		// resource /processes/personleave.zip, whatever the request carries.
		Validate.notNull(processName,"流程部署名称为空");
		InputStream in = this.getClass().getResourceAsStream("/processes/personleave.zip");
		System.out.println(in);
		String deploymentId = "";
		try {
			deploymentId = bussActivitiEngine.deployZipFile(processName, in);
			System.out.println("流程部署ID：" + deploymentId);
		} catch (BussProcessExcpetion e) {
			log.error("流程上传失败");
			throw new ServiceException("流程上传失败");
		}
		return ResponseResult.success(deploymentId);
	}

	/**
	 * 根据部署ID删除流程及流程部署相关资料
	 * 
	 * @param deploymentId
	 * @return
	 */
	@DeleteMapping(value = "/{deploymentId}", produces = "application/json;charset=UTF-8")
	public ResponseResult deleteDeploy(@PathVariable("deploymentId") String deploymentId) {
		Validate.notNull(deploymentId,"ID参数为空");
		try {
			// As the tests show, deletion fails while an instance of the deployment is running,
			// and the caller then sees only 删除流程失败 while the detail goes to the log.
			bussActivitiEngine.delDeploy(deploymentId);
		} catch (BussProcessExcpetion e) {
			log.error("删除部署ID为[" + deploymentId + "]的流程失败:" + e.getMessage());
			throw new ServiceException("删除流程失败");
		}
		return ResponseResult.success();
	}

	/**
	 * 提交流程处理
	 * <p>
	 * 需要传入:1.主键ID 2.流程定义KEY 3.流程启动反馈/说明
	 * 
	 * @param context
	 * @param pkValue
	 * @param processDefineKey
	 * @param processStartDesc
	 * @return
	 */
	@PostMapping("/submitflow")
	public ResponseResult<Map<String, Object>> submitToFlowProcess(LoginAccountContext context,String pkValue,String processDefineKey,String processStartDesc) {
		// All three values must be non-null. Per the tests, a second submit for the same pkValue
		// is refused while its first process runs, and a submit by an unknown login user fails.
		Validate.notNull(pkValue, "pkValue不能为空");
		Validate.notNull(processDefineKey, "流程定义KEY不能为空");
		Validate.notNull(processStartDesc, "描述不能为空");
		Map<String, Object> map = flowEngineService.submitToFlowProcess(context.getUserName(), pkValue, processDefineKey, processStartDesc);
		return ResponseResult.success(map);
	}

	/**
	 * 工作流待处理任务
	 * 
	 * @return
	 */
	@GetMapping("/tasks")
	public ResponseResult<Map<String, Object>> listExecuteTask(HttpServletRequest request,LoginAccountContext context) {
		// The optional assignee query parameter is passed as null when absent; listExecuteTask
		// decides how it combines with the login name.
		Map<String, Object> data = flowEngineService.listExecuteTask(context.getUserName(), request.getParameter("assignee"));
		return ResponseResult.success(data);
	}

	/**
	 * 工作流任务处理
	 * 
	 * @return
	 */
	@PostMapping("/tasks/{taskId}")
	public ResponseResult executeProcessTask(LoginAccountContext context,@PathVariable("taskId") String taskId, ProcessTaskDTO dto) {
		Validate.notNull(taskId, "任务ID为空");
		Validate.notNull(dto, "处理结果参数为空");
		// The path task ID overwrites any taskId bound from the request, so the URL alone selects
		// the task.
		dto.setTaskId(taskId);
		flowEngineService.executeProcessTask(context.getUserName(), dto);
		return ResponseResult.success();
	}

	/**
	 * 流程跟踪
	 * 
	 * @param request
	 * @param response
	 * @param processInstanceId
	 */
	@GetMapping("/tasks/img")
	public void flowProcessTracking(HttpServletRequest request, HttpServletResponse response, String processInstanceId) {
		Validate.notNull(processInstanceId, "流程实例ID为空");
		byte[] img = null;
		try {
			// The inner try turns any rendering failure into a ServiceException, which is not an
			// IOException and so escapes the outer catch; that catch only logs failures while
			// encoding the header or writing the bytes.
			try {
				img = bussActivitiEngine.processTracking(processInstanceId);
			} catch (Exception e) {
				log.error("获取流程执行过程图失败:" + e);
				throw new ServiceException("获取流程执行过程图失败:" + e.getMessage());
			}
			// No image gives an empty body with no Content-Disposition header.
			if (img == null) {
				return;
			}
			// The name is URL-encoded as UTF-8 because it is not ASCII; no Content-Type is set.
			response.setHeader("Content-Disposition", "fileName=" + URLEncoder.encode("流程跟踪", "UTF-8"));
			ServletOutputStream op = response.getOutputStream();
			op.write(img, 0, img.length);
			op.flush();
			op.close();
		} catch (IOException e) {
			log.error("" + e);
		}
	}

	/**
	 * 查询该流程定义的所有用户任务，每个任务附带人员列表
	 * 
	 * @return
	 */
	@GetMapping("/define/{defineId}")
	public ResponseResult<Map<String, Object>> loadProcessDefineUserTaskData(@PathVariable("defineId") String processDefineId) {
		// Each user task map gains a userTaskAssignee key holding a new empty list; a null or
		// empty result is stored under userTaskList as it is.
		Map<String, Object> data = Maps.newHashMap();
		List<Map<String, Object>> userTaskList = bussActivitiEngine.getAllUserTaskByProcessDefineId(processDefineId);
		if (CollectionUtils.isNotEmpty(userTaskList)) {
			for (Map<String, Object> item : userTaskList) {
				List<Object> userTaskAssignee = Lists.newArrayList();
				item.put("userTaskAssignee", userTaskAssignee);
			}
		}
		data.put("userTaskList", userTaskList);
		return ResponseResult.success(data);
	}

}

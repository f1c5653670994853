/*
 * Base class for HTTP tests against the fully started service. Before each test it deploys the
 * leave process through the workflows endpoint and keeps the deployment ID. Its helpers submit
 * that process for a business key, list one user's tasks within a single instance, and complete a
 * task as admin. Responses are parsed as maps whose data entry holds the payload.
 */
package com.fentanix.workfolw;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * 测试基类: 启动整个服务(H2数据库与流程引擎), 每个测试前部署打包的请假流程
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@SuppressWarnings("unchecked")
public abstract class WorkflowApiTestSupport {
	@Resource
	protected TestRestTemplate rest;
	/** 本测试部署的流程部署ID */
	protected String deploymentId;

	@BeforeEach
	protected void deployPersonLeave() {
		// Runs before every test, so each test works on its own deployment; the deployment ID is
		// taken from the data entry of the response.
		deploymentId = (String) post("/workflows?processName={name}", "请假流程").get("data");
	}

	/**
	 * The body is parsed as a raw map, and vars fill the URL placeholders in order.
	 */
	protected Map<String, Object> get(String url, Object... vars) {
		return rest.getForObject(url, Map.class, vars);
	}

	protected Map<String, Object> post(String url, Object... vars) {
		return rest.postForObject(url, null, Map.class, vars);
	}

	/** 以用户admin提交请假流程, 返回接口应答 */
	protected Map<String, Object> submit(String pkValue) {
		return submit(pkValue, "admin");
	}

	protected Map<String, Object> submit(String pkValue, String userName) {
		// The start description is 请假 followed by the key; for example, rec-1 gives 请假rec-1.
		return post("/workflows/submitflow?pkValue={pk}&processDefineKey=personleave&processStartDesc={desc}&userName={u}", pkValue, "请假" + pkValue, userName);
	}

	/** 提交请假流程, 返回流程实例ID */
	protected String start(String pkValue) {
		// Reads processInstanceId from the data map; a response without data makes this throw
		// NullPointerException.
		return (String) ((Map<String, Object>) submit(pkValue).get("data")).get("processInstanceId");
	}

	/** 指定被指派人的待办任务中属于该流程实例的任务 */
	protected List<Map<String, Object>> tasks(String assignee, String processInstanceId) {
		return taskList("assignee=" + assignee, processInstanceId);
	}

	/** 按查询参数(assignee或当前用户userName)取待办任务中属于该流程实例的任务 */
	protected List<Map<String, Object>> taskList(String query, String processInstanceId) {
		Map<String, Object> data = (Map<String, Object>) get("/workflows/tasks?" + query).get("data");
		// Keeps only the tasks of the given instance, so tasks left open by other instances do not
		// interfere.
		return ((List<Map<String, Object>>) data.get("taskList")).stream()
				.filter(task -> processInstanceId.equals(task.get("processInstanceId"))).collect(Collectors.toList());
	}

	/** 处理流程实例当前唯一的任务 */
	protected Map<String, Object> handle(String processInstanceId, String processResult) {
		// Takes admin's first task of the instance and fails with IndexOutOfBoundsException when
		// there is none.
		String taskId = (String) tasks("admin", processInstanceId).get(0).get("id");
		return handleTask(taskId, processResult);
	}

	protected Map<String, Object> handleTask(String taskId, String processResult) {
		// The comment is built from the result; for example, pass gives 意见:pass.
		return post("/workflows/tasks/{id}?processResult={r}&proceesContent={c}&userName=admin", taskId, processResult, "意见:" + processResult);
	}
}

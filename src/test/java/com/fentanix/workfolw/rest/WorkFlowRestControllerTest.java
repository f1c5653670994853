package com.fentanix.workfolw.rest;

import static org.assertj.core.api.Assertions.assertThat;

import com.fentanix.workfolw.WorkflowApiTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

@SuppressWarnings("unchecked")
public class WorkFlowRestControllerTest extends WorkflowApiTestSupport {

	@Test
	void demoChecksEngine() {
		assertThat(get("/workflows/demo")).containsEntry("success", true);
	}

	@Test
	void deploysListsAndFindsDeployments() throws InterruptedException {
		Thread.sleep(5);
		String newest = (String) post("/workflows?processName={name}", "请假流程新版").get("data");
		List<Map<String, Object>> list = (List<Map<String, Object>>) get("/workflows").get("data");
		assertThat(list.get(0)).containsEntry("id", newest);
		assertThat(list.get(1)).containsEntry("id", deploymentId);
		assertThat((Map<String, Object>) get("/workflows/{id}", deploymentId).get("data")).containsEntry("name", "请假流程");
		assertThat(post("/workflows")).containsEntry("message", "流程部署名称为空");
	}

	@Test
	void deletesDeploymentUnlessInUse() {
		assertThat(delete(deploymentId))
				.containsEntry("success", true);
		assertThat((Map<String, Object>) get("/workflows/{id}", deploymentId).get("data")).isEmpty();

		deployPersonLeave();
		start("del-1");
		assertThat(delete(deploymentId))
				.containsEntry("message", "删除流程失败");
		assertThat((Map<String, Object>) get("/workflows/{id}", deploymentId).get("data")).containsEntry("id", deploymentId);
	}

	@Test
	void submitStartsProcessOnce() {
		assertThat(start("sub-1")).isNotEmpty();
		assertThat((String) submit("sub-1").get("message")).endsWith("已经启动流程,已启动流程完成之前不可重复启动");
		assertThat((String) post("/workflows/submitflow?pkValue=sub-2&processDefineKey=nokey&processStartDesc=x").get("message"))
				.endsWith("没有找到流程定义KEY为[nokey]的配置数据");
		assertThat(post("/workflows/submitflow?processDefineKey=personleave&processStartDesc=x")).containsEntry("message", "pkValue不能为空");
	}

	@Test
	void listsTasksOfAssignee() {
		String instanceId = start("task-1");
		List<Map<String, Object>> adminTasks = tasks("admin", instanceId);
		assertThat(adminTasks).hasSize(1);
		assertThat(adminTasks.get(0)).containsEntry("name", "部门审批").containsEntry("description", "请假task-1");
		assertThat(tasks("zhangsan", instanceId)).isEqualTo(adminTasks);
		assertThat(tasks("nobody", instanceId)).isEmpty();
	}

	@Test
	void handlesTasksThroughGateway() {
		String passed = start("gw-1");
		String taskId = (String) tasks("admin", passed).get(0).get("id");
		assertThat(handleTask(taskId, "pass")).containsEntry("success", true);
		assertThat(tasks("admin", passed).get(0)).containsEntry("name", "人事审批");
		assertThat((String) handleTask(taskId, "pass").get("message")).isEqualTo("任务执行失败,错误信息:任务已处理完成");
		handle(passed, "pass");
		assertThat(tasks("admin", passed)).isEmpty();

		String rejected = start("gw-2");
		handle(rejected, "reject");
		assertThat(tasks("admin", rejected)).isEmpty();
	}

	@Test
	void drawsTrackingPicture() {
		String instanceId = start("img-1");
		assertPng(rest.getForObject("/workflows/tasks/img?processInstanceId={id}", byte[].class, instanceId));
		handle(instanceId, "reject");
		assertPng(rest.getForObject("/workflows/tasks/img?processInstanceId={id}", byte[].class, instanceId));
	}

	private void assertPng(byte[] img) {
		assertThat(img).startsWith((byte) 0x89, (byte) 'P', (byte) 'N', (byte) 'G');
	}

	private Map<String, Object> delete(String id) {
		return rest.exchange("/workflows/{id}", HttpMethod.DELETE, null, Map.class, id).getBody();
	}

	@Test
	void listsUserTasksOfDefinition() {
		String defineId = (String) tasks("admin", start("def-1")).get(0).get("processDefinitionId");
		Map<String, Object> data = (Map<String, Object>) get("/workflows/define/{id}", defineId).get("data");
		assertThat((List<Map<String, Object>>) data.get("userTaskList")).extracting(task -> task.get("id"))
				.containsExactlyInAnyOrder("deptApprove", "hrApprove");
	}
}

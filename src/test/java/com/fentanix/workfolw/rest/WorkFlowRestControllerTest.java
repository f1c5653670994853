/*
 * Integration tests drive the /workflows endpoints over HTTP through inherited helpers and check
 * the JSON maps returned, including the messages of failed calls. Every test uses its own pkValue
 * values, so no two tests start the same business item. In the personleave process, a 部门审批 task
 * comes first, a pass leads to 人事审批, and a reject leaves admin with no tasks.
 */
package com.fentanix.workfolw.rest;

import static org.assertj.core.api.Assertions.assertThat;

import com.fentanix.workfolw.WorkflowApiTestSupport;
import com.fentanix.workfolw.service.BussActivitiEngine;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.activiti.engine.RepositoryService;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

@SuppressWarnings("unchecked")
public class WorkFlowRestControllerTest extends WorkflowApiTestSupport {
	/**
	 * Deploys an extra BPMN model directly, since the HTTP upload endpoint always deploys the
	 * bundled zip.
	 */
	@Resource
	private RepositoryService repositoryService;
	@Resource
	private BussActivitiEngine bussActivitiEngine;

	@Test
	void demoChecksEngine() {
		assertThat(get("/workflows/demo")).containsEntry("success", true);
	}

	@Test
	void deploysListsAndFindsDeployments() throws InterruptedException {
		// The pause keeps the new deployment's time apart from the earlier one, so the
		// newest-first order asserted below cannot hinge on equal timestamps.
		Thread.sleep(5);
		// The upload carries a new name but the same bundled archive; its deployment ID comes back
		// as data.
		String newest = (String) post("/workflows?processName={name}", "请假流程新版").get("data");
		List<Map<String, Object>> list = (List<Map<String, Object>>) get("/workflows").get("data");
		assertThat(list.get(0)).containsEntry("id", newest);
		assertThat(list.get(1)).containsEntry("id", deploymentId);
		assertThat((Map<String, Object>) get("/workflows/{id}", deploymentId).get("data")).containsEntry("name", "请假流程");
		// A missing processName surfaces the Validate message as the response message.
		assertThat(post("/workflows")).containsEntry("message", "流程部署名称为空");
	}

	@Test
	void deletesDeploymentUnlessInUse() {
		assertThat(delete(deploymentId))
				.containsEntry("success", true);
		// A deleted ID yields success with empty data, not an error.
		assertThat((Map<String, Object>) get("/workflows/{id}", deploymentId).get("data")).isEmpty();

		// Redeploying and starting an instance makes the next delete fail, and the deployment must
		// then still be found.
		deployPersonLeave();
		start("del-1");
		assertThat(delete(deploymentId))
				.containsEntry("message", "删除流程失败");
		assertThat((Map<String, Object>) get("/workflows/{id}", deploymentId).get("data")).containsEntry("id", deploymentId);
	}

	@Test
	void submitStartsProcessOnce() {
		assertThat(start("sub-1")).isNotEmpty();
		// Resubmitting the same pkValue is refused while its first process is running.
		assertThat((String) submit("sub-1").get("message")).endsWith("已经启动流程,已启动流程完成之前不可重复启动");
		assertThat((String) post("/workflows/submitflow?pkValue=sub-2&processDefineKey=nokey&processStartDesc=x").get("message"))
				.endsWith("没有找到流程定义KEY为[nokey]的配置数据");
		assertThat(post("/workflows/submitflow?processDefineKey=personleave&processStartDesc=x")).containsEntry("message", "pkValue不能为空");
		// A failed submit by an unknown user must not block sub-3, which then starts normally.
		assertThat((String) submit("sub-3", "nobody").get("message")).endsWith("获取当前登录用户失败");
		assertThat(start("sub-3")).isNotEmpty();
	}

	@Test
	void listsTasksOfAssignee() {
		String instanceId = start("task-1");
		// Admin and zhangsan both see the single 部门审批 task, whose description embeds the pkValue;
		// an unknown user sees none, and the userName filter behaves the same.
		List<Map<String, Object>> adminTasks = tasks("admin", instanceId);
		assertThat(adminTasks).hasSize(1);
		assertThat(adminTasks.get(0)).containsEntry("name", "部门审批").containsEntry("description", "请假task-1");
		assertThat(tasks("zhangsan", instanceId)).isEqualTo(adminTasks);
		assertThat(tasks("nobody", instanceId)).isEmpty();
		assertThat(taskList("userName=zhangsan", instanceId)).isEqualTo(adminTasks);
		assertThat(taskList("userName=nobody", instanceId)).isEmpty();
	}

	@Test
	void handlesTasksThroughGateway() {
		String passed = start("gw-1");
		String taskId = (String) tasks("admin", passed).get(0).get("id");
		// A pass moves the instance to 人事审批, and handling the same finished task again fails with
		// a fixed message.
		assertThat(handleTask(taskId, "pass")).containsEntry("success", true);
		assertThat(tasks("admin", passed).get(0)).containsEntry("name", "人事审批");
		assertThat((String) handleTask(taskId, "pass").get("message")).isEqualTo("任务执行失败,错误信息:任务已处理完成");
		// A second pass ends the flow for admin, and a reject at the first step leaves admin with
		// no tasks either.
		handle(passed, "pass");
		assertThat(tasks("admin", passed)).isEmpty();

		String rejected = start("gw-2");
		handle(rejected, "reject");
		assertThat(tasks("admin", rejected)).isEmpty();
	}

	@Test
	void drawsTrackingPicture() {
		// The image must be a PNG while the instance waits and after a reject; the parallel model
		// ends on start, covering an instance finished at two end events.
		String instanceId = start("img-1");
		assertTrackingPng(instanceId);
		handle(instanceId, "reject");
		assertTrackingPng(instanceId);

		repositoryService.createDeployment().addString("parallelend.bpmn", PARALLEL_END).deploy();
		String ended = bussActivitiEngine.startProcessIntance("parallelend", ImmutableMap.of());
		assertTrackingPng(ended);
	}

	/** 并行分支各到一个结束节点的流程 */
	private static final String PARALLEL_END = """
			<definitions xmlns="http://www.omg.org/spec/BPMN/20100524/MODEL" xmlns:di="http://www.omg.org/spec/BPMN/20100524/DI"
				xmlns:dc="http://www.omg.org/spec/DD/20100524/DC" xmlns:wp="http://www.omg.org/spec/DD/20100524/DI" targetNamespace="test">
				<process id="parallelend" isExecutable="true">
					<startEvent id="s"/><parallelGateway id="g"/><endEvent id="e1"/><endEvent id="e2"/>
					<sequenceFlow id="f0" sourceRef="s" targetRef="g"/>
					<sequenceFlow id="f1" sourceRef="g" targetRef="e1"/>
					<sequenceFlow id="f2" sourceRef="g" targetRef="e2"/>
				</process>
				<di:BPMNDiagram><di:BPMNPlane bpmnElement="parallelend">
					<di:BPMNShape bpmnElement="s"><dc:Bounds x="0" y="0" width="30" height="30"/></di:BPMNShape>
					<di:BPMNShape bpmnElement="g"><dc:Bounds x="60" y="0" width="40" height="40"/></di:BPMNShape>
					<di:BPMNShape bpmnElement="e1"><dc:Bounds x="130" y="0" width="30" height="30"/></di:BPMNShape>
					<di:BPMNShape bpmnElement="e2"><dc:Bounds x="130" y="60" width="30" height="30"/></di:BPMNShape>
					<di:BPMNEdge bpmnElement="f0"><wp:waypoint x="30" y="15"/><wp:waypoint x="60" y="20"/></di:BPMNEdge>
					<di:BPMNEdge bpmnElement="f1"><wp:waypoint x="100" y="20"/><wp:waypoint x="130" y="15"/></di:BPMNEdge>
					<di:BPMNEdge bpmnElement="f2"><wp:waypoint x="80" y="40"/><wp:waypoint x="130" y="75"/></di:BPMNEdge>
				</di:BPMNPlane></di:BPMNDiagram>
			</definitions>""";

	/**
	 * Fetches the raw bytes and checks the first four bytes of the PNG signature.
	 */
	private void assertTrackingPng(String processInstanceId) {
		byte[] img = rest.getForObject("/workflows/tasks/img?processInstanceId={id}", byte[].class, processInstanceId);
		assertThat(img).startsWith((byte) 0x89, (byte) 'P', (byte) 'N', (byte) 'G');
	}

	/**
	 * Sends DELETE through exchange and reads the JSON body as a map.
	 */
	private Map<String, Object> delete(String id) {
		return rest.exchange("/workflows/{id}", HttpMethod.DELETE, null, Map.class, id).getBody();
	}

	@Test
	void listsUserTasksOfDefinition() {
		// The definition ID comes from a live task, and both user tasks of the process must be
		// listed, in any order.
		String defineId = (String) tasks("admin", start("def-1")).get(0).get("processDefinitionId");
		Map<String, Object> data = (Map<String, Object>) get("/workflows/define/{id}", defineId).get("data");
		assertThat((List<Map<String, Object>>) data.get("userTaskList")).extracting(task -> task.get("id"))
				.containsExactlyInAnyOrder("deptApprove", "hrApprove");
	}
}

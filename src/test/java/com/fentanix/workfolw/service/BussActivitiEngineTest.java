/*
 * Calls the engine bean directly rather than over HTTP. It reads the deployed definition and its
 * image, then starts an instance with a variable. The task is claimed and completed by another
 * user, after which the instance must be finished and its history must show that user. A second
 * instance is cancelled, and afterwards it must be finished and no longer found.
 */
package com.fentanix.workfolw.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.fentanix.workfolw.WorkflowApiTestSupport;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

/**
 * 供其他模块调用的引擎方法
 */
public class BussActivitiEngineTest extends WorkflowApiTestSupport {
	@Resource
	private BussActivitiEngine bussActivitiEngine;

	@Test
	void servesEngineCallsOfOtherModules() throws Exception {
		// Maps the base class's deployment to its definition ID, which later checks compare
		// against the started instances.
		String defineId = bussActivitiEngine.getModelIdByDeploymentId(deploymentId);
		assertThat(bussActivitiEngine.viewProcessDefinition(deploymentId)).containsEntry("id", defineId).containsEntry("key", "personleave");
		assertThat(bussActivitiEngine.viewImage(deploymentId)).isNotEmpty();

		String instanceId = bussActivitiEngine.startProcessIntance("personleave", ImmutableMap.of("taskDesc", "引擎调用"));
		assertThat(bussActivitiEngine.queryProcessInstanceById(instanceId)).containsEntry("processDefinitionId", defineId);
		assertThat(bussActivitiEngine.queryVariablesBy(instanceId)).contains(ImmutableMap.of("name", "taskDesc", "value", "引擎调用"));
		String taskId = (String) tasks("admin", instanceId).get(0).get("id");
		// Claiming gives the task to lisi, so it must appear in lisi's query and as the assignee
		// of the completed task.
		bussActivitiEngine.claimTask(taskId, "lisi");
		assertThat(bussActivitiEngine.queryTask("lisi")).extracting(task -> task.get("id")).contains(taskId);
		// A reject result is expected to end the instance at once.
		bussActivitiEngine.completeTask(taskId, ImmutableMap.of("processResult", "reject"));
		assertThat(bussActivitiEngine.isFinished(instanceId)).isTrue();
		assertThat(bussActivitiEngine.queryCompletedTaskByInstanceId(instanceId)).extracting(task -> task.get("assignee")).containsExactly("lisi");

		// Started with no variables, only so it can be cancelled.
		String cancelled = bussActivitiEngine.startProcessIntance("personleave", ImmutableMap.of());
		assertThat(bussActivitiEngine.isFinished(cancelled)).isFalse();
		bussActivitiEngine.cancleProcessInstance(cancelled, "撤回");
		assertThat(bussActivitiEngine.isFinished(cancelled)).isTrue();
		// After cancellation the instance lookup is expected to return an empty map.
		assertThat(bussActivitiEngine.queryProcessInstanceById(cancelled)).isEmpty();
	}
}

/*
 * Checks the flow-record endpoint against real process runs. The records for one business key come
 * back in order with result, handler name and task name, and a lookup by definition key or by
 * definition ID returns the same list. Missing or unknown parameters return error messages.
 * Submitting again after a rejection is recorded as a restart.
 */
package com.fentanix.workfolw.rest;

import static org.assertj.core.api.Assertions.assertThat;

import com.fentanix.workfolw.WorkflowApiTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

@SuppressWarnings("unchecked")
public class FlowProcessRecordControllerTest extends WorkflowApiTestSupport {

	/**
	 * Fetches the records for a business key with one definition filter, named by param, and
	 * returns the data list.
	 */
	private List<Map<String, Object>> records(String businessKey, String param, String value) {
		return (List<Map<String, Object>>) get("/flowrecords?businessKey={b}&" + param + "={v}", businessKey, value).get("data");
	}

	@Test
	void findsRecordsByDefinitionKeyOrId() {
		String instanceId = start("rec-1");
		// Takes the definition ID from the instance's first task, so the ID lookup can be compared
		// with the key lookup.
		String defineId = (String) tasks("admin", instanceId).get(0).get("processDefinitionId");
		handle(instanceId, "pass");
		List<Map<String, Object>> byKey = records("rec-1", "processDefineKey", "personleave");
		// The submit and the approval should give a start record and then a pass record, both made
		// by admin, shown as 管理员.
		assertThat(byKey).extracting(record -> record.get("processResult")).containsExactly("start", "pass");
		assertThat(byKey).extracting(record -> record.get("processUserTrueName")).containsExactly("管理员", "管理员");
		assertThat(byKey.get(1)).containsEntry("taskName", "部门审批").containsEntry("mainDataId", "rec-1");
		assertThat(records("rec-1", "processDefineId", defineId)).isEqualTo(byKey);
	}

	@Test
	void refusesQueryWithoutKnownDefinition() {
		// Each call leaves out or breaks one required parameter and expects its own message.
		assertThat(get("/flowrecords?businessKey=rec-2")).containsEntry("message", "参数[processDefineId]或[processDefineKey]至少一个有值，不能同时为空");
		assertThat(get("/flowrecords?businessKey=rec-2&processDefineId=nope")).containsEntry("message", "不存在ID为:[nope]的流程定义");
		assertThat(get("/flowrecords?processDefineKey=personleave")).containsEntry("message", "参数[businessKey]为空");
	}

	@Test
	void recordsRestartAfterEnd() {
		// A rejected instance followed by a second submit of the same key should be recorded as
		// start, reject, restart.
		handle(start("rec-3"), "reject");
		start("rec-3");
		assertThat(records("rec-3", "processDefineKey", "personleave")).extracting(record -> record.get("processResult"))
				.containsExactly("start", "reject", "restart");
	}

	@Test
	void keepsColonInBusinessKeyOfTaskRecords() {
		// A business key that contains a colon must come back intact in both records.
		handle(start("2026:07"), "pass");
		assertThat(records("2026:07", "processDefineKey", "personleave")).extracting(record -> record.get("mainDataId"))
				.containsExactly("2026:07", "2026:07");
	}
}

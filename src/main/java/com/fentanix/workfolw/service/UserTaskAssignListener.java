/*
 * Activiti task listener that adds candidate users to a task and copies the "taskDesc" variable,
 * set at submission by FlowEngineService, into the task description. It fetches the
 * BussActivitiEngine bean by name through SpringContextUtil rather than through injection.
 */
package com.fentanix.workfolw.service;

import com.fentanix.core.context.SpringContextUtil;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.TaskListener;
import org.apache.commons.lang3.StringUtils;

public class UserTaskAssignListener implements TaskListener {

	private static final long serialVersionUID = 1L;

	@Override
	public void notify(DelegateTask delegateTask) {
		String taskDefineKey = delegateTask.getTaskDefinitionKey();
		String processDefineId = delegateTask.getProcessDefinitionId();
		System.out.println("taskDefineKey:"+taskDefineKey);
		System.out.println("processDefineId:"+processDefineId);
		// Throws when the bean is absent from the context; otherwise the fetched bean is only
		// printed.
		BussActivitiEngine bussActivitiEngine =  getBean("bussActivitiEngine",BussActivitiEngine.class);
		if (bussActivitiEngine == null) {
			throw new NullPointerException("获取流程操作bean失败");
		}
		System.out.println(bussActivitiEngine);
		List<String> candidateUsersList = Lists.newArrayList();
		candidateUsersList.add("admin");
		candidateUsersList.add("zhangsan");
		candidateUsersList.add("1");
		// The candidates are fixed as "admin", "zhangsan" and "1", whatever the task or
		// definition.
		delegateTask.addCandidateUsers(candidateUsersList);
		//获取的是所有变量的总集合
		System.out.println(delegateTask.getVariables());
		// The map includes process-level variables, which is how taskDesc from the start variables
		// reaches this listener.
		Map<String, Object> variables = delegateTask.getVariables();
		String taskDesc = (String)variables.get("taskDesc");
		if (StringUtils.isNotEmpty(taskDesc)) {
			//设置任务描述
			delegateTask.setDescription(taskDesc);
		}
		System.out.println(taskDesc);
	}
	
	private <T> T getBean(String name, Class<T> paramClass){
		// Returns null instead of throwing when no bean has that name.
		if (SpringContextUtil.getApplicationContext().containsBean(name)) {
			return SpringContextUtil.getApplicationContext().getBean(name, paramClass);
		}
		return null;
	}
}

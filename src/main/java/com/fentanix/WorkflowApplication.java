/*
 * Starts the workflow service as a Spring Boot application, so auto-configuration and component
 * scanning assemble every bean below this package.
 */
package com.fentanix;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 工作流服务启动类
 */
@SpringBootApplication
public class WorkflowApplication {
	public static void main(String[] args) {
		SpringApplication.run(WorkflowApplication.class, args);
	}
}

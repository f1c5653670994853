/*
 * A JPA entity in process_start_main_config that keys start-up settings by process definition key.
 * It stores, as plain strings, the name of a variable-loading service and of a start service, plus
 * a URL of up to 1000 characters for loading approval material.
 */
package com.fentanix.workfolw.domain;

import com.fentanix.data.core.JpaDomainEntity;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 业务主表流程启动加载配置表
 */
@Entity
@Table(name = "process_start_main_config")
@JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "id", scope = ProcessStartMainConfig.class)
@Getter
@Setter
@ToString
public class ProcessStartMainConfig extends JpaDomainEntity<Long> {
	private static final long serialVersionUID = 1L;
	/**
	 * The database identity column generates the ID on insert, and it is never updated afterwards.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(updatable = false)
	private Long id;
	/** 流程定义KEY */
	@Column(length = 40)
	private String processDefineKey;
	/** 流程变量加载服务 */
	@Column(length = 100)
	private String startVariablesLoadService;
	/** 流程启动服务 */
	@Column(length = 100)
	private String startProcessService;
	/** 审批材料加载地址 */
	@Column(length = 1000)
	private String approvalDataLoadUrl;
}

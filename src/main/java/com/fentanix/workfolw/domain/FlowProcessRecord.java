/*
 * A JPA entity stored in flow_process_record that ties a business item (mainDataId) to a process
 * definition key, instance, version and task. It also holds the result, content, time and handler
 * of a handling step, a rejection note and two flags. processTime is saved through
 * LocalDateTimePersistenceConverter, parsed from forms with pattern yyyy-MM-dd HH:mm:ss, and
 * written to JSON as a string in that pattern at GMT+08:00. hasAttachment and isSimpleDisplay
 * default to false and map to non-null columns, so a record built without setting them still
 * inserts. JsonIdentityInfo writes later references to the same instance as its id only.
 */
package com.fentanix.workfolw.domain;

import com.fentanix.data.core.JpaDomainEntity;
import com.fentanix.data.jpa.LocalDateTimePersistenceConverter;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 流程记录表
 */
@Entity
@Table(name = "flow_process_record")
@JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "id", scope = FlowProcessRecord.class)
@Getter
@Setter
@ToString
public class FlowProcessRecord extends JpaDomainEntity<Long> {
	private static final long serialVersionUID = 1L;
	/**
	 * The database assigns the ID on insert through an identity column, and the column is left out
	 * of updates.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(updatable = false)
	private Long id;
	/** 业务主体ID */
	@Column(length = 50)
	private String mainDataId;
	/** 流程定义KEY */
	@Column(length = 100)
	private String processDefineKey;
	/** 流程实例ID */
	@Column(length = 100)
	private String processInstanceId;
	/** 任务ID */
	@Column(length = 100)
	private String taskId;
	/** 任务名称 */
	@Column(length = 100)
	private String taskName;
	/** 处理结果 */
	@Column(length = 10)
	private String processResult;
	/** 处理内容 */
	@Column(length = 2000)
	private String processContent;
	/** 处理时间 */
	@Convert(converter = LocalDateTimePersistenceConverter.class)
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
	private LocalDateTime processTime;
	/** 处理人 */
	@Column(length = 40)
	private String processUser;
	/** [冗余字段]处理人名称 */
	@Column(length = 40)
	private String processUserTrueName;
	/** 流程版本号 */
	private Integer processVersion;
	/** 是否有附件 */
	@Column(length = 1, nullable = false)
	private Boolean hasAttachment = false;
	/** 驳回说明 */
	@Column(length = 200)
	private String backDesc;
	/** 是否单人展示必走节点 */
	@Column(length = 1, nullable = false)
	private Boolean isSimpleDisplay = false;
}

/*
 * JPA entity for the person table: a database-generated identity key, a unique login user name of
 * at most 40 characters, and a display name.
 */
package com.fentanix.org.domain;

import com.fentanix.data.core.JpaDomainEntity;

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
 * 人员表
 */
@Entity
@Table(name = "person")
@Getter
@Setter
@ToString
public class Person extends JpaDomainEntity<Long> {
	private static final long serialVersionUID = 1L;
	/**
	 * The database assigns the id on insert, and updatable = false keeps updates from writing it
	 * again.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(updatable = false)
	private Long id;
	/** 用户名 */
	@Column(length = 40, unique = true)
	private String userName;
	/** 姓名 */
	@Column(length = 40)
	private String name;
}

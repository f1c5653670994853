/*
 * Mapped superclass for JPA entities; it adds no columns and makes subclasses serializable.
 */
package com.fentanix.data.core;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

/**
 * JPA领域实体基类
 */
@MappedSuperclass
public abstract class JpaDomainEntity<ID extends Serializable> implements Serializable {
	private static final long serialVersionUID = 1L;
}

/*
 * Generic base for domain services. A subclass supplies the repository and a specification
 * builder, and the shared find, add and remove methods delegate to that repository. Search maps
 * are turned into one specification joined with AND. The entity class is resolved from the
 * subclass's generic declaration.
 */
package com.fentanix.core.service;

import com.fentanix.core.data.LinkType;
import com.fentanix.core.data.jpa.CustomJpaRepository;

import java.util.List;
import java.util.Map;

import org.springframework.core.GenericTypeResolver;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;

/**
 * 领域服务基类, 查询条件由子类的buildSpecification构建
 */
public abstract class BaseDomainService<T, ID> {

	public abstract CustomJpaRepository<T, ID> getRepository();

	public abstract Specification<T> buildSpecification(Class<T> classz, Map<String, Object> searchParams, LinkType type);

	public List<T> findAll(Map<String, Object> searchParams, Sort sort) {
		// A null sort falls back to unsorted, so callers may omit it.
		return getRepository().findAll(buildSpecification(searchParams), sort == null ? Sort.unsorted() : sort);
	}

	public T findOne(Map<String, Object> searchParams) {
		// An empty result becomes null rather than an Optional.
		return getRepository().findOne(buildSpecification(searchParams)).orElse(null);
	}

	public T add(T entity) {
		return getRepository().save(entity);
	}

	public void batchRemove(List<T> entities) {
		getRepository().deleteAll(entities);
	}

	@SuppressWarnings("unchecked")
	private Specification<T> buildSpecification(Map<String, Object> searchParams) {
		// Index 0 is T as the concrete subclass declares it; for example, PersonService extends
		// BaseDomainService<Person, Long> and yields Person.
		Class<T> domainClass = (Class<T>) GenericTypeResolver.resolveTypeArguments(getClass(), BaseDomainService.class)[0];
		return buildSpecification(domainClass, searchParams, LinkType.AND);
	}
}

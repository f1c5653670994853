package com.fentanix.core.service;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Sort;

/**
 * 通用领域服务接口
 */
public interface GeneralService<T, ID> {
	/**
	 * 按条件查询
	 * @param searchParams 查询条件, 键为"操作符_属性名"
	 * @param sort 排序, 可为null
	 */
	List<T> findAll(Map<String, Object> searchParams, Sort sort);

	/**
	 * 按条件查询一条, 没有时返回null
	 */
	T findOne(Map<String, Object> searchParams);

	T add(T entity);

	void batchRemove(List<T> entities);
}

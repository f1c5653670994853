/*
 * Turns a search map whose keys read "operator_property" into a JPA specification. Each entry
 * becomes an equality predicate on the named property, and the predicates are joined with AND or
 * OR.
 */
package com.fentanix.data.util;

import com.fentanix.core.data.LinkType;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.persistence.criteria.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.jpa.domain.Specification;

/**
 * 把"操作符_属性名"形式的查询条件转为JPA查询条件
 */
public class SpecificationUtil {
	public static <T> Specification<T> buildSpecification(Class<T> classz, Map<String, Object> searchParams, LinkType type) {
		return (root, query, builder) -> {
			List<Predicate> predicates = Lists.newArrayList();
			if (searchParams != null) {
				searchParams.forEach((key, value) -> {
					String operator = StringUtils.substringBefore(key, "_");
					// Only EQ is accepted. A key with no underscore makes the whole key the
					// operator, so it throws when the query runs.
					if (!"EQ".equals(operator)) {
						throw new IllegalArgumentException("不支持的查询操作符:" + operator);
					}
					predicates.add(builder.equal(root.get(StringUtils.substringAfter(key, "_")), value));
				});
			}
			Predicate[] array = predicates.toArray(new Predicate[0]);
			// With no entries, AND of nothing matches every row and OR of nothing matches no row.
			return type == LinkType.OR ? builder.or(array) : builder.and(array);
		};
	}
}

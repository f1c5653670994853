/*
 * Person domain service. It hands the injected repository and the generic specification builder to
 * the base class, whose find methods use both. findPersonByUserName builds an EQ_userName
 * condition and returns the single match, or null when none exists.
 */
package com.fentanix.org.service;

import com.fentanix.core.data.LinkType;
import com.fentanix.core.service.BaseDomainService;
import com.fentanix.core.service.GeneralService;
import com.fentanix.data.util.SpecificationUtil;
import com.fentanix.org.domain.Person;
import com.fentanix.org.repository.PersonRepository;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class PersonService extends BaseDomainService<Person, Long> implements GeneralService<Person, Long> {

	@Resource
	private PersonRepository personRepository;

	@Override
	public PersonRepository getRepository() {
		return personRepository;
	}

	/**
	 * Lets the inherited find methods accept search maps in the "operator_property" form, joined
	 * as the base class asks.
	 */
	public Specification<Person> buildSpecification(Class<Person> classz, Map<String, Object> searchParams, LinkType type) {
		return SpecificationUtil.buildSpecification(classz, searchParams, type);
	}

	/**
	 * 根据用户名查找人员
	 * @param userName 用户名
	 * @return 人员, 不存在时为null
	 */
	public Person findPersonByUserName(String userName) {
		Map<String, Object> searchParams = Maps.newHashMap();
		searchParams.put("EQ_userName", userName);
		// The user name column is unique, so at most one row can match.
		return findOne(searchParams);
	}
}

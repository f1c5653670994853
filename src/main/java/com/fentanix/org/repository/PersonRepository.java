/*
 * Spring Data repository for Person that also runs specification queries.
 */
package com.fentanix.org.repository;

import com.fentanix.core.data.jpa.CustomJpaRepository;
import com.fentanix.org.domain.Person;

public interface PersonRepository extends CustomJpaRepository<Person, Long> {}

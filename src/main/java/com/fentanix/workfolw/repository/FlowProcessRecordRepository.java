/*
 * Repository for FlowProcessRecord entities keyed by their Long id; it declares no queries of its
 * own.
 */
package com.fentanix.workfolw.repository;

import com.fentanix.core.data.jpa.CustomJpaRepository;
import com.fentanix.workfolw.domain.FlowProcessRecord;

public interface FlowProcessRecordRepository extends CustomJpaRepository<FlowProcessRecord, Long> { }

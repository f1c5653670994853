package com.fentanix.workfolw.service;

import org.springframework.stereotype.Service;

/**
 * 流程自定义服务
 */
@Service
public class ProcessCustomService {
}

package com.fentanix.core.context;

/**
 * 当前登录账户上下文, 由Spring MVC按请求绑定为控制器参数
 */
public class LoginAccountContext {
}

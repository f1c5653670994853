package com.fentanix.core.context;

import lombok.Getter;
import lombok.Setter;

/**
 * 当前登录账户上下文, 由Spring MVC按请求绑定为控制器参数
 * <p>
 * 登录服务的替身: 本模块不含登录服务, 不做认证, 当前用户取自请求参数userName
 */
@Getter
@Setter
public class LoginAccountContext {
	/** 当前登录用户名 */
	private String userName;
}

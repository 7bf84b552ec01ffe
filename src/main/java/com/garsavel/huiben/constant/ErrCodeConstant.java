package com.garsavel.huiben.constant;

/**
 * 错误代码
 */
public class ErrCodeConstant {

	/** 服务器错误 */
	public final static int SERVER_ERROR = 1;

	/** 服务器连接失败 */
	public final static int SERVER_GATEWAY_ERROR = 1;

	/** 网络连接失败 */
	public final static int SERVER_NET_ERROR = 1;

	/** 服务器响应超时 */
	public final static int SERVER_REQUEST_TIMEOUT = 1;

	/** API不存在 */
	public final static int SERVER_API_NO_EXISTS = 1;

	/** API错误 */
	public final static int SERVER_API_ERROR = 1;

	/** TOKEN失效或过期 */
	public final static int SERVER_TOKEN_INVALID = 1;
}

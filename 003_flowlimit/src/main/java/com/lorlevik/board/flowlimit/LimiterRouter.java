package com.lorlevik.board.flowlimit;

/**
 * 根据业务关键字（进来请求匹配关键字）确认使用哪种配置策略
 */
public interface LimiterRouter {

	/**
	 * 根据业务key返回限流资源分组key
	 * @param bizKey	业务key
	 * @return	限流器cache的key
	 */
	String route(String bizKey);
}

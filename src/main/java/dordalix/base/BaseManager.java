package dordalix.base;

import dordalix.page.Page;
import dordalix.page.PageRequest;

/**
 * 业务管理基类，由使用者实现分页查询
 */
public abstract class BaseManager {
	/**
	 * 按分页请求查询一页数据
	 */
	public abstract Page findByPageRequest(PageRequest pageRequest);
}

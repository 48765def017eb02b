/*
 * Chooses the target data source per thread. setMaster or setSlave stores a key in a ThreadLocal,
 * and Spring's routing data source asks determineCurrentLookupKey for it on each getConnection.
 */
package dordalix.db.datasource.cluster;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 读写分离数据源：按当前线程的选择路由到主库("master")或从库("slave")，
 * targetDataSources 的键为 "master" 和 "slave"
 */
public class DataSourceSwitch extends AbstractRoutingDataSource {
	public static final String MASTER = "master";
	public static final String SLAVE = "slave";

	private static final ThreadLocal<String> contextHolder = new ThreadLocal<String>();

	public static void setMaster() {
		contextHolder.set(MASTER);
	}

	public static void setSlave() {
		contextHolder.set(SLAVE);
	}

	public static void clear() {
		// Removing the entry, rather than setting it, sends the thread back to the master default.
		contextHolder.remove();
	}

	// 未选择时使用主库
	@Override
	protected Object determineCurrentLookupKey() {
		String key = contextHolder.get();
		return key == null ? MASTER : key;
	}
}

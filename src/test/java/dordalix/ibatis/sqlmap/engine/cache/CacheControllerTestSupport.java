package dordalix.ibatis.sqlmap.engine.cache;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

/** Runs a controller inside a real SqlMapClient on H2 (sqlMapConfig.xml, item-sqlmap.xml). */
public abstract class CacheControllerTestSupport {

	/** The cacheModel's prefix in item-sqlmap.xml. */
	protected abstract String model();

	@Test
	public void secondSelectIsCachedUntilTheUpdateFlushes() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive until the JVM exits, even when no
		// connection is open.
		Connection jdbc = DriverManager.getConnection("jdbc:h2:mem:ibatis;DB_CLOSE_DELAY=-1");
		jdbc.createStatement().execute("CREATE TABLE item(id INT PRIMARY KEY, name VARCHAR(20)); INSERT INTO item VALUES (1, 'old')");
		SqlMapClient sqlMap = SqlMapClientBuilder.buildSqlMapClient(Resources.getResourceAsReader("sqlMapConfig.xml"));
		String select = "item." + model() + "Name";
		assertEquals("old", sqlMap.queryForObject(select, 1));
		// This update goes around iBATIS, so the cached "old" must still come back.
		jdbc.createStatement().executeUpdate("UPDATE item SET name = 'behind' WHERE id = 1");
		assertEquals("old", sqlMap.queryForObject(select, 1));

		Map<String, Object> item = new HashMap<String, Object>();
		item.put("id", 1);
		item.put("name", "new");
		// The mapped update flushes the cache model, so the next select reads "new" from the
		// table.
		sqlMap.update("item." + model() + "Update", item);
		assertEquals("new", sqlMap.queryForObject(select, 1));

		// "Aa" and "BB" share a hash code, and so do the cache keys of these two selects
		jdbc.createStatement().execute("INSERT INTO item VALUES (2, 'Aa'), (3, 'BB')");
		// Each select must return its own id, even though both cache keys have the same hash code.
		assertEquals(2, sqlMap.queryForObject("item." + model() + "Id", "Aa"));
		assertEquals(3, sqlMap.queryForObject("item." + model() + "Id", "BB"));
		jdbc.close();
	}
}

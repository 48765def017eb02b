/*
 * Checks that FailoverDataSource moves to the next working target when a connection fails and
 * wraps from the last target to the first. It also checks which error is left when every target is
 * down.
 */
package dordalix.db.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class FailoverDataSourceTest {

	private static FailoverDataSource failover(String... urls) {
		// LinkedHashMap keeps the targets in the given order, which is the order the failover
		// tries them.
		Map<Object, Object> targets = new LinkedHashMap<Object, Object>();
		for (String url : urls) {
			targets.put(url, new DriverManagerDataSource(url));
		}
		FailoverDataSource dataSource = new FailoverDataSource();
		dataSource.setTargetDataSources(targets);
		dataSource.afterPropertiesSet();
		return dataSource;
	}

	@Test
	public void movesToTheNextTargetAndStaysThere() throws Exception {
		// IFEXISTS=TRUE makes H2 refuse to create the file database, so the first URL fails while
		// the in-memory one connects.
		FailoverDataSource dataSource = failover("jdbc:h2:./target/missing/down;IFEXISTS=TRUE", "jdbc:h2:mem:up");
		Connection connection = dataSource.getConnection();
		assertEquals("jdbc:h2:mem:up", connection.getMetaData().getURL());
		connection.close();
		assertEquals(1, (int) FailoverDataSource.getCurrentLookupKeyIndex());
	}

	@Test
	public void aThreadOnTheLastTargetWrapsToTheFirst() throws Exception {
		FailoverDataSource dataSource = failover("jdbc:h2:mem:first", "jdbc:h2:./target/missing/b;IFEXISTS=TRUE", "jdbc:h2:./target/missing/c;IFEXISTS=TRUE");
		// Starting at index 2, target c fails and the next try wraps round to index 0.
		FailoverDataSource.setCurrentLookupKeyIndex(2);
		Connection connection = dataSource.getConnection();
		assertEquals("jdbc:h2:mem:first", connection.getMetaData().getURL());
		connection.close();
	}

	@Test
	public void everyTargetDownGivesTheLastError() {
		try {
			failover("jdbc:h2:./target/missing/first;IFEXISTS=TRUE", "jdbc:h2:./target/missing/last;IFEXISTS=TRUE").getConnection();
			fail();
		} catch (SQLException e) {
			// The error kept is the one from the last target tried, whose URL contains "last".
			assertTrue(e.getMessage(), e.getMessage().contains("last"));
		}
	}
}

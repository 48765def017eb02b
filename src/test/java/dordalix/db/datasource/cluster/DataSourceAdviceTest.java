/*
 * Proxies a service with DataSourceAdvice over a DataSourceSwitch. It checks that methods with a
 * read prefix run on the slave and others on the master, and that the thread's choice is cleared
 * after each call, even one that throws.
 */
package dordalix.db.datasource.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DataSourceAdviceTest {

	/**
	 * The interface lets ProxyFactory build a JDK proxy that the test can cast to.
	 */
	public interface Service {
		String findUrl() throws SQLException;

		String saveUrl() throws SQLException;

		String getBroken();
	}

	static class UrlService implements Service {
		final DataSource dataSource;

		UrlService(DataSource dataSource) {
			this.dataSource = dataSource;
		}

		/**
		 * Each target is its own in-memory H2 database, so the connection's URL shows which one
		 * was used.
		 */
		String url() throws SQLException {
			Connection connection = dataSource.getConnection();
			try {
				return connection.getMetaData().getURL();
			} finally {
				connection.close();
			}
		}

		public String findUrl() throws SQLException {
			return url();
		}

		public String saveUrl() throws SQLException {
			return url();
		}

		public String getBroken() {
			throw new IllegalStateException("broken");
		}
	}

	@Test
	public void readsGoToTheSlaveAndTheChoiceIsCleared() throws Exception {
		Map<Object, Object> targets = new HashMap<Object, Object>();
		targets.put("master", new DriverManagerDataSource("jdbc:h2:mem:master"));
		targets.put("slave", new DriverManagerDataSource("jdbc:h2:mem:slave"));
		DataSourceSwitch dataSource = new DataSourceSwitch();
		dataSource.setTargetDataSources(targets);
		dataSource.afterPropertiesSet();
		DataSourceAdvice advice = new DataSourceAdvice();
		advice.setReadMethodPrefixs("get, find");
		ProxyFactory factory = new ProxyFactory(new UrlService(dataSource));
		factory.addAdvice(advice);
		Service service = (Service) factory.getProxy();

		assertEquals("jdbc:h2:mem:slave", service.findUrl());
		// After the call the lookup key is back to the master default, so the slave choice did not
		// leak out.
		assertEquals("master", dataSource.determineCurrentLookupKey());
		assertEquals("jdbc:h2:mem:master", service.saveUrl());
		try {
			// getBroken matches the get prefix; its exception still passes through unchanged.
			service.getBroken();
			fail();
		} catch (IllegalStateException expected) {
		}
		assertEquals("master", dataSource.determineCurrentLookupKey());
	}
}

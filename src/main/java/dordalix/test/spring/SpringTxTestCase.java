/*
 * Base class for JUnit 4 Spring tests that run each test in a transaction, giving subclasses the
 * context's autowired DataSource.
 */
package dordalix.test.spring;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit4.AbstractTransactionalJUnit4SpringContextTests;

/**
 * Spring Context 事务测试用例基类
 *
 */
public abstract class SpringTxTestCase extends AbstractTransactionalJUnit4SpringContextTests {
	protected @Autowired DataSource dataSource;
}

/*
 * Checks that SpringTxTestCase wraps each test in a transaction that is rolled back: the inserted
 * note row is counted inside the test, and the @AfterTransaction method finds none.
 */
package dordalix.test.spring;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.transaction.AfterTransaction;

@ContextConfiguration("context.xml")
public class SpringTxTestCaseTest extends SpringTxTestCase {

	private int count() {
		return new JdbcTemplate(dataSource).queryForObject("SELECT COUNT(*) FROM note", Integer.class);
	}

	@Test
	public void rowIsWrittenInsideTheTransaction() {
		jdbcTemplate.update("INSERT INTO note VALUES (?)", "hello");
		assertEquals(1, count());
	}

	@AfterTransaction
	public void rowIsRolledBack() {
		assertEquals(0, count());
	}
}

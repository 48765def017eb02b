package dordalix.db.datasource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;
import org.springframework.util.Assert;

/**
 * 
 * 包装多个datasource提供failover功能
 * 
 */
public class FailoverDataSource extends AbstractRoutingDataSource{

    private Object[] targetDataSourcesKeys = null;
    
    /**
     * The chosen index is per thread, so a failover on one thread leaves other threads on their
     * own data source.
     */
    private static final ThreadLocal contextHolder = new ThreadLocal();
    
    public static void setCurrentLookupKeyIndex(Integer currentLookupKeyIndex) {
        Assert.notNull(currentLookupKeyIndex, "current LookupKey cannot be null");
        contextHolder.set(currentLookupKeyIndex);
    }

    public static Integer getCurrentLookupKeyIndex() {
        Integer i = (Integer) contextHolder.get();
        // An unset thread starts at index 0 and stores it, so later reads stay on the first key.
        if(i==null){
        	setCurrentLookupKeyIndex(0);
        	return 0;
        }
        return i;
    }

    public static void clearCurrentLookupKeyIndex() {
        contextHolder.remove();
    }
    

	@Override
	protected Object determineCurrentLookupKey() {
		// The index points into the key order taken from the map; an index past its length throws
		// ArrayIndexOutOfBoundsException.
		return targetDataSourcesKeys[getCurrentLookupKeyIndex()];
	}

	// 从当前数据源起依次轮询各数据源,直到取得连接;全部失败时以最后尝试的数据源再尝试一次
	@Override
	public Connection getConnection() throws SQLException {
		// count is the number of failures so far; the next index to try is count steps on from the
		// thread's index, wrapping past the last key, so a thread on index 2 of three keys moves to
		// indexes 0 and 1.
		int start=getCurrentLookupKeyIndex();
		int count=0;
		while(true)
		{
			try{
				if (logger.isDebugEnabled())
					logger.debug("Datasource connect ..." + "["+this.determineCurrentLookupKey()+"]");
				return determineTargetDataSource().getConnection();
			}
			catch(SQLException e)
			{				
				// Reached only by a failure after the loop has already stepped past every key.
				if (count >= targetDataSourcesKeys.length){
						throw e;
				}
				logger.warn("Datasource connect failed!"+"["+this.determineCurrentLookupKey()+"]",e);
				// The thread keeps the new index after this call, so later calls on this thread
				// start from the source that was moved to.
				if(++count< targetDataSourcesKeys.length) this.setCurrentLookupKeyIndex((start+count)%targetDataSourcesKeys.length);
				// After every key has failed the loop ends and the last one tried is tried once
				// more outside the catch, and any exception from that try goes to the caller.
				if(count>=targetDataSourcesKeys.length){
					break;
				}
			}
		}
		
		return determineTargetDataSource().getConnection();
	}
	
	@Override
	public void setTargetDataSources(Map targetDataSources) {
		// The key order here fixes the failover order, so it follows the iteration order of the
		// given map.
		targetDataSourcesKeys=targetDataSources.keySet().toArray();
		// This sets index 0 only for the thread that configures the bean; other threads get 0 on
		// first use.
		this.setCurrentLookupKeyIndex(0);
		super.setTargetDataSources(targetDataSources);
	}
    
}

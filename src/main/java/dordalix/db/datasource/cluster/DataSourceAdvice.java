/*
 * Spring AOP advice that sends each advised call to the slave or to the master through
 * DataSourceSwitch, depending on whether the method name starts with one of the configured read
 * prefixes. It clears that choice once the call returns or throws. setReadMethodPrefixs must run
 * before the first advised call, and the start time recorded in before is used by afterReturning
 * to log the elapsed milliseconds.
 */
package dordalix.db.datasource.cluster;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import dordalix.util.CollectionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.aop.ThrowsAdvice;

/**
 * 数据源内部评估拦截器,根据约定好以特定前缀打头的方法名为读方法,不带该前缀则被认为是写方法拦截处理
 * (读方法-从库,写方法-主库)
 * 
 */
public class DataSourceAdvice implements MethodBeforeAdvice, AfterReturningAdvice, ThrowsAdvice { 
	
	private static Logger log=LoggerFactory.getLogger(DataSourceAdvice.class);
	
	private long beginTime = 0L; 
	private List<String> readMethodPrefixList = null;
	
	//事务的底层方法执行前执行
	@Override
	public void before(Method method, Object[] args, Object target)
		throws Throwable {		
		
		String methodName = method.getName();
		log.debug("开始业务处理["+methodName+"];"+"全路径["+target.getClass().getName()+"]");
		beginTime = System.currentTimeMillis();
		
		boolean isReadMethod = false;
		//查询方法
		for(String read : readMethodPrefixList)
		{
			// Any matching prefix makes the call a read, e.g. with prefixes get and find, findUser
			// goes to the slave and saveUser to the master.
			if(methodName.startsWith(read))
			{
				isReadMethod = true;
			}
		}
		if(isReadMethod){
			
			DataSourceSwitch.setSlave();
			
		}else{
			
			DataSourceSwitch.setMaster();
		}

	}
	
	//事务的底层方法正常方法返回后执行
	@Override
	public void afterReturning(Object rvalue, Method method, Object[] args, Object target)
		throws Throwable {
		
		DataSourceSwitch.clear();				
		log.debug("结束业务处理[" + method.getName() + "];"+"耗时:"+(System.currentTimeMillis() - beginTime)+"毫秒;"+"全路径["+target.getClass().getName()+"]");
	}
	
	//事务的底层方法有异常时执行
	public void afterThrowing(Method method, Object[] args, Object target, Exception ex)
		throws Throwable {
		
		log.debug("数据源调用发生异常,数据源切换到:slave");
		DataSourceSwitch.clear();
		
		log.error("数据源调用异常信息:"+ex.getMessage()+";全路径["+target.getClass().getName()+"."+method.getName()+"]");
	}

	/**
	  * 设置所有读方法的前缀名，这些方法将会在从数据库执行 
	  * @param readMethodPrefixs
	  */
	public void setReadMethodPrefixs(String readMethodPrefixs)
	{
		// Until this is called the list is null, so before throws on its first advised call.
		readMethodPrefixList = new ArrayList(CollectionUtils.split(readMethodPrefixs));		
	}
	
    
}

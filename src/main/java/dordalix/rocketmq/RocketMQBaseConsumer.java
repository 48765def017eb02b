/*
 * Base for RocketMQ push consumers that subscribe to a single topic. Setters fill the fields, and
 * then init builds, subscribes, registers and starts the consumer using them; later setter calls
 * do not affect a consumer that is already running. Subclasses supply the topic and tag through
 * getTopicAndTag and handle messages in doConsumeMessage. RocketMQ calls consumeMessage, which
 * logs each batch and passes it on. destroy shuts the consumer down.
 */
package dordalix.rocketmq;

import com.alibaba.rocketmq.client.consumer.DefaultMQPushConsumer;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.common.message.MessageExt;

import java.util.List;

import dordalix.util.LogUtil;
import dordalix.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/********************************************AliBaBa RocketMQ Consumer********************************************/

/**
 * 阿里巴巴消息队列消费者模版.<br/>
 * consume可以继承此类实现消息消费.
 *
 */
public abstract class RocketMQBaseConsumer implements MessageListenerConcurrently {

	private static final Logger LOGGER = LoggerFactory.getLogger(RocketMQBaseConsumer.class);
	
	protected DefaultMQPushConsumer consumer;
	protected String rocketMQNamesrvAddr;
	protected String rocketMQClientName;
	protected String group;
	/**
	 * Passed to the consumer only in init; these defaults apply when no setter call overrides
	 * them.
	 */
	protected int minConsumeThread = 2;//default=2
	protected int maxConsumeThread = 5;//default=5
	protected String subExpression;

	
	public void init() throws MQClientException {
		// A name server address already set as a JVM system property wins over this field; the
		// field is used only when that property is empty.
		if(StringUtils.isEmpty(System.getProperty("rocketmq.namesrv.addr"))) {
			System.setProperty("rocketmq.namesrv.addr",this.rocketMQNamesrvAddr);
		}
		
		// Must return at least {topic, tag}, because indexes 0 and 1 are read below.
		String[] topicTags = getTopicAndTag();
		//优先使用外部设置group,若没有则按topic和tag生成
		if(StringUtils.isEmpty(group)) group = new StringBuilder("S_").append(topicTags[0]).append("_").append(topicTags[1]).toString();//同一组consumer认为是同一类应用
	    
		// The group is fixed when the consumer is built. For example, topic "order" with tag
		// "paid" and no group set gives "S_order_paid".
		consumer = new DefaultMQPushConsumer(group);
	    consumer.setConsumeThreadMin(minConsumeThread);
	    consumer.setConsumeThreadMax(maxConsumeThread);
	    if(StringUtils.isEmpty(System.getProperty("rocketmq.client.name"))) System.setProperty("rocketmq.client.name",this.rocketMQClientName);
	    // If no subExpression was set, the tag becomes the filter and is also stored in the field,
	    // so the error log shows it.
	    if(StringUtils.isEmpty(subExpression)) {
	    	this.subExpression = topicTags[1];
	    	consumer.subscribe(topicTags[0], subExpression);//订阅topic和tag
	    } else {
	    	consumer.subscribe(topicTags[0], subExpression);//订阅topic和外部设置的subExpression
	    }
	    
	    try {
			// The listener is registered before start so that no delivered batch arrives without a
			// handler.
			consumer.registerMessageListener(this);
		    consumer.start();
		} catch (MQClientException e) {
			LogUtil.error(LOGGER, e, "consumer start error!topic={0},tags={1},group={2}", topicTags[0], subExpression, group);
			// The error is logged and rethrown, so the caller of init sees the failed start.
			throw e;
		}
		LogUtil.info(LOGGER, "consumer start!topic={0},tag={1},group={2}", topicTags[0], topicTags[1], group);
	}
	
	/**
	 * 实实在在的消息消费抽象方法
	 * @param msgs
	 * @param context
	 * @return
	 */
	public abstract ConsumeConcurrentlyStatus doConsumeMessage(List<MessageExt> msgs,ConsumeConcurrentlyContext context);
	
	/**
	 * 获取{topic,tag,biz}
	 * @return {topic,tag,biz}或{topic,tag}
	 */
	public abstract String[] getTopicAndTag();

	/**
	 * 消费消息,实际处理交给doConsumeMessage
	 */
	public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs,ConsumeConcurrentlyContext context) {
		
		LogUtil.info(LOGGER,"receive_message_begin", msgs);
		return doConsumeMessage(msgs, context);
	}
	
	public void destroy(){
		// Does nothing if init never created a consumer.
		if(consumer != null) {
			consumer.shutdown();
			LogUtil.info(LOGGER, "consumer !topic={0},tag={1}", getTopicAndTag()[0], getTopicAndTag()[1]);
		}
	}


	public void setRocketMQNamesrvAddr(String rocketMQNamesrvAddr) {
		this.rocketMQNamesrvAddr = rocketMQNamesrvAddr;
	}

	public void setRocketMQClientName(String rocketMQClientName) {
		this.rocketMQClientName = rocketMQClientName;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setMinConsumeThread(int minConsumeThread) {
		this.minConsumeThread = minConsumeThread;
	}

	public void setMaxConsumeThread(int maxConsumeThread) {
		this.maxConsumeThread = maxConsumeThread;
	}

	public void setSubExpression(String subExpression) {
		this.subExpression = subExpression;
	}

}

/*
 * Publishes Java-serialized objects to RocketMQ through one DefaultMQProducer. The group and the
 * optional name server address are set first, init creates and starts the producer, and destroy
 * shuts it down. Both send methods go through one path that builds the Message and sends it.
 */
package dordalix.rocketmq;

import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.client.producer.DefaultMQProducer;
import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.common.message.Message;

import dordalix.util.LogUtil;
import dordalix.util.SerializerUtil;
import dordalix.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 阿里巴巴消息队列消息发布者.<br/>
 * 消息体以Java序列化后发送,发送失败时记录日志并返回null.
 */
public class RocketMQPublisherImpl implements RocketMQPublisher {

	private static final Logger LOGGER = LoggerFactory.getLogger(RocketMQPublisherImpl.class);

	protected DefaultMQProducer producer;
	protected String rocketMQNamesrvAddr;
	protected String group;

	public void init() throws MQClientException {
		// The group must be set before init, because the producer is created with it.
		producer = new DefaultMQProducer(group);
		if(StringUtils.isNotEmpty(rocketMQNamesrvAddr)) producer.setNamesrvAddr(rocketMQNamesrvAddr);
		producer.start();
		LogUtil.info(LOGGER, "producer start!group={0}", group);
	}

	@Override
	public SendResult sendMessage(Object msgBody, String topic, String tag) {
		// Level 0 means no delay, because the level is applied only when it is positive.
		return sendMessageDelayTimeLevel(msgBody, topic, tag, 0);
	}

	@Override
	public SendResult sendMessageDelayTimeLevel(Object msgBody, String topic, String tag, int delayTimeLevel) {
		try {
			Message msg = new Message(topic, tag, SerializerUtil.serialize(msgBody));
			if(delayTimeLevel > 0) msg.setDelayTimeLevel(delayTimeLevel);
			return producer.send(msg);
		} catch (Exception e) {
			// Any failure, including serialization, is logged with topic, tag and level and turned
			// into a null return. Callers therefore check for null rather than catch an exception.
			LogUtil.error(LOGGER, e, "send message error!topic={0},tag={1},delayTimeLevel={2}", topic, tag, delayTimeLevel);
			return null;
		}
	}

	public void destroy(){
		// The null check makes destroy do nothing if init never ran.
		if(producer != null) {
			producer.shutdown();
			LogUtil.info(LOGGER, "producer shutdown!group={0}", group);
		}
	}

	public void setRocketMQNamesrvAddr(String rocketMQNamesrvAddr) {
		this.rocketMQNamesrvAddr = rocketMQNamesrvAddr;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}

/*
 * Declares sending an object body to a topic and tag, either immediately or with a delay level.
 */
package dordalix.rocketmq;

import com.alibaba.rocketmq.client.producer.SendResult;

/**
 * RocketMQ消息发布者
 */
public interface RocketMQPublisher {
	public SendResult sendMessage(Object msgBody, String topic, String tag);
	public SendResult sendMessageDelayTimeLevel(Object msgBody, String topic, String tag, int delayTimeLevel);
}

/*
 * Turns a consumed RocketMQ batch into a RocketMQMsgResult. It accepts exactly one message and
 * deserializes its body with SerializerUtil. A null list, an empty list, a batch of more than one,
 * or an IOException during deserialization gives a false result with a null body.
 */
package dordalix.rocketmq;

import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import com.alibaba.rocketmq.common.message.MessageExt;

import java.io.IOException;
import java.util.List;

import dordalix.rocketmq.vo.RocketMQMsgResult;
import dordalix.util.LogUtil;
import dordalix.util.SerializerUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/********************************************AliBaBa RocketMQ Consumer********************************************/

/**
 * 阿里巴巴消息队列
 * 消息消费
 *
 */
public class RocketMQMsgService {

	private static final Logger LOGGER = LoggerFactory.getLogger(RocketMQMsgService.class);
	
	/**
	 * 读取消息数据体
	 */
	public RocketMQMsgResult readMsg(List<MessageExt> msgs,ConsumeConcurrentlyContext context){

		//一次只处理一条消息
		
		if (msgs == null || msgs.size() != 1) {
			// For example, a batch of three messages is rejected as a whole, and none of the three
			// is read.
			LogUtil.error(LOGGER, "receive msg format error! msg's size != 1");
			return new RocketMQMsgResult(false, null);
		}

		MessageExt msg = msgs.get(0);
		
		//反序列化
		Object msgBody = null;
		try {
			msgBody = SerializerUtil.deSerialize(msg.getBody());
		} catch (IOException e) {
			// The message is logged with its raw bytes and skipped rather than retried.
			LogUtil.error(LOGGER, e, "消息反序列化失败,此消息忽略!errMsg={0},msgByteBody={1}",e.getMessage(), msg.getBody());
			return new RocketMQMsgResult(false, null);
		}

		return new RocketMQMsgResult(true, msgBody);
	}
	
}

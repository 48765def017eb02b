/*
 * Immutable pair of a read's success flag and the message body that came with it.
 */
package dordalix.rocketmq.vo;

/**
 * 消息读取结果
 */
public class RocketMQMsgResult {
	private final boolean success;
	private final Object msgBody;

	public RocketMQMsgResult(boolean success, Object msgBody) {
		this.success = success;
		this.msgBody = msgBody;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getMsgBody() {
		return msgBody;
	}
}

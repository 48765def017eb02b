/*
 * Starts a name server on loopback port 19876 and a broker on 10911 in this JVM, storing in a
 * temporary directory, with topic T_orders created and registered before any test. One test
 * subscribes a Receiver to T_orders with tag created, sends an object plainly and then at delay
 * level 1, and waits for each to arrive; after destroy, a send returns null. The other expects
 * readMsg to fail on a two-message batch and on unreadable bytes.
 */
package dordalix.rocketmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.rocketmq.broker.BrokerController;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.common.BrokerConfig;
import com.alibaba.rocketmq.common.MQVersion;
import com.alibaba.rocketmq.common.TopicConfig;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.alibaba.rocketmq.common.namesrv.NamesrvConfig;
import com.alibaba.rocketmq.namesrv.NamesrvController;
import com.alibaba.rocketmq.remoting.netty.NettyClientConfig;
import com.alibaba.rocketmq.remoting.netty.NettyServerConfig;
import com.alibaba.rocketmq.remoting.protocol.RemotingCommand;
import com.alibaba.rocketmq.store.config.MessageStoreConfig;

/** The publisher and a consumer against an in-process name server and broker on loopback. */
public class RocketMQTest {
	private static final String NAMESRV = "127.0.0.1:19876";
	private static final String TOPIC = "T_orders";
	private static NamesrvController namesrv;
	private static BrokerController broker;

	/**
	 * Each delivery is decoded by RocketMQMsgService and only its body is queued; the blocking
	 * queue lets the test thread wait for it with a timeout.
	 */
	static class Receiver extends RocketMQBaseConsumer {
		final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();

		public String[] getTopicAndTag() {
			return new String[] { TOPIC, "created" };
		}

		public ConsumeConcurrentlyStatus doConsumeMessage(List<MessageExt> msgs, ConsumeConcurrentlyContext context) {
			received.add(new RocketMQMsgService().readMsg(msgs, context).getMsgBody());
			return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
		}
	}

	@BeforeClass
	public static void startServers() throws Exception {
		// as the broker's own start-up does: without it the name server takes no topics from the broker
		System.setProperty(RemotingCommand.RemotingVersionKey, Integer.toString(MQVersion.CurrentVersion));
		// One temporary directory holds the name server's kv config and the broker's store and
		// commit log.
		File store = Files.createTempDirectory("rocketmq").toFile();
		NamesrvConfig namesrvConfig = new NamesrvConfig();
		namesrvConfig.setKvConfigPath(new File(store, "kvConfig.json").getPath());
		NettyServerConfig namesrvServer = new NettyServerConfig();
		namesrvServer.setListenPort(19876);
		namesrv = new NamesrvController(namesrvConfig, namesrvServer);
		assertTrue(namesrv.initialize());
		namesrv.start();

		BrokerConfig brokerConfig = new BrokerConfig();
		brokerConfig.setNamesrvAddr(NAMESRV);
		brokerConfig.setBrokerIP1("127.0.0.1");
		brokerConfig.setBrokerIP2("127.0.0.1");
		NettyServerConfig brokerServer = new NettyServerConfig();
		brokerServer.setListenPort(10911);
		MessageStoreConfig storeConfig = new MessageStoreConfig();
		storeConfig.setStorePathRootDir(store.getPath());
		storeConfig.setStorePathCommitLog(new File(store, "commitlog").getPath());
		// Keeps mapped files small: 1 MiB per commit log file and 20,000 bytes per consume queue
		// file.
		storeConfig.setMapedFileSizeCommitLog(1024 * 1024);
		storeConfig.setMapedFileSizeConsumeQueue(20 * 1000);
		broker = new BrokerController(brokerConfig, brokerServer, new NettyClientConfig(), storeConfig);
		assertTrue(broker.initialize());
		broker.start();
		// Creates T_orders with one read queue, one write queue and permission value 6, then
		// registers the broker and its topics with the name server so clients can find a route.
		broker.getTopicConfigManager().updateTopicConfig(new TopicConfig(TOPIC, 1, 1, 6));
		broker.registerBrokerAll(true, false);
	}

	@AfterClass
	public static void stopServers() {
		broker.shutdown();
		namesrv.shutdown();
	}

	@Test
	public void publishedObjectsReachTheConsumer() throws Exception {
		Receiver receiver = new Receiver();
		receiver.setRocketMQNamesrvAddr(NAMESRV);
		receiver.setRocketMQClientName("dordalix-test");
		receiver.init();
		RocketMQPublisherImpl publisher = new RocketMQPublisherImpl();
		publisher.setRocketMQNamesrvAddr(NAMESRV);
		publisher.setGroup("P_orders");
		publisher.init();

		// The body is compared by equals after passing through the broker, so a String and an
		// Integer must both come back as sent.
		ArrayList<Object> order = new ArrayList<Object>(Arrays.asList("order", 7));
		assertEquals(order, sendUntilReceived(publisher, receiver, order, 0));
		ArrayList<Object> delayed = new ArrayList<Object>(Arrays.asList("delayed", 8));
		// Timing starts before any retry, and the check below allows 100 ms of slack under the
		// one-second delay.
		long sent = System.currentTimeMillis();
		assertEquals(delayed, sendUntilReceived(publisher, receiver, delayed, 1));
		// level 1 is the broker's 1 s delay
		assertTrue(System.currentTimeMillis() - sent >= 900);

		receiver.destroy();
		publisher.destroy();
		assertNull(publisher.sendMessage(order, TOPIC, "created"));
	}

	// The route or the consumer's queue may not be in place for the first send: sends are tried again.
	private static Object sendUntilReceived(RocketMQPublisher publisher, Receiver receiver, Object body, int delayLevel) throws Exception {
		// Up to 20 rounds: a null send result means a 1 s pause and another try; after a send the
		// queue is polled with 3 s timeouts, skipping bodies that do not match, such as one left
		// from an earlier round, until one matches or a timeout starts the next round. Returns
		// null once all rounds fail.
		for (int i = 0; i < 20; i++) {
			if (publisher.sendMessageDelayTimeLevel(body, TOPIC, "created", delayLevel) == null) {
				Thread.sleep(1000);
				continue;
			}
			for (Object got; (got = receiver.received.poll(3, TimeUnit.SECONDS)) != null;) {
				if (got.equals(body)) return got;
			}
		}
		return null;
	}

	@Test
	public void readMsgRefusesBatchesAndBadBodies() {
		RocketMQMsgService service = new RocketMQMsgService();
		MessageExt bad = new MessageExt();
		bad.setBody(new byte[] { 1, 2, 3 });
		assertFalse(service.readMsg(Arrays.asList(bad, bad), null).isSuccess());
		assertFalse(service.readMsg(Arrays.asList(bad), null).isSuccess());
	}
}

/*
 * Runs MQTTService against an in-process Moquette broker on a free loopback port. The service
 * reads the device id from the SDK's SharedPreferences, connects with client id pt_ plus that id
 * and subscribes to the id as a topic. It logs each message it receives and disconnects once
 * destroyed. ConstantUtil.HTTP_MQTT_HOST points at the broker during the test and is restored in
 * finally.
 */
package com.pt.gamesdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.ToolUtil;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MQTTServiceTest {

	private static final String DEVICE = "860000000000001";

	@Test
	public void subscribesToTheDeviceTopicLogsMessagesAndDisconnectsOnDestroy() throws Exception {
		int port;
		// Port 0 lets the OS pick a free port. The socket is closed at once so the broker can bind
		// that port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		Properties config = new Properties();
		config.setProperty("host", "127.0.0.1");
		config.setProperty("port", String.valueOf(port));
		// With no persistence, no telemetry and anonymous clients allowed, the service and the
		// test client connect without credentials and nothing is written to disk.
		config.setProperty("persistence_enabled", "false");
		config.setProperty("telemetry_enabled", "false");
		config.setProperty("allow_anonymous", "true");
		Server broker = new Server();
		broker.startServer(new MemoryConfig(config));
		// ConstantUtil is static and outlives this test, so the old host is kept for the finally
		// block.
		String host = ConstantUtil.HTTP_MQTT_HOST;
		ConstantUtil.HTTP_MQTT_HOST = "127.0.0.1:" + port;
		// LogUtil.flag is set before the service is built and is not restored afterwards.
		LogUtil.flag = "ptrue";
		try {
			// the device id that init stores
			ToolUtil.getShare(RuntimeEnvironment.getApplication()).edit().putString("imei", DEVICE)
					.commit();
			ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class)
					.create().startCommand(0, 1);
			waitFor(() -> logged("连接成功:tcp://127.0.0.1:" + port + " topic:" + DEVICE));

			// The test's own client, id server, publishes to the topic named by the device id at
			// QoS 1, not retained.
			MqttClient game = new MqttClient("tcp://127.0.0.1:" + port, "server", new MemoryPersistence());
			game.connect();
			game.publish(DEVICE, "你好".getBytes("UTF-8"), 1, false);
			game.disconnect();
			game.close();
			waitFor(() -> logged("收到消息:" + DEVICE + " 你好"));

			BooleanSupplier connected = () -> broker.listConnectedClients().stream()
					.anyMatch(client -> client.getClientID().equals("pt_" + DEVICE));
			assertTrue(connected.getAsBoolean());
			service.destroy();
			// destroy must disconnect the service's client. The broker is polled because the
			// disconnect can finish on another thread.
			waitFor(() -> !connected.getAsBoolean());
		} finally {
			ConstantUtil.HTTP_MQTT_HOST = host;
			broker.stopServer();
		}
	}

	private static boolean logged(String msg) {
		// Matches the whole message exactly, unlike SdkTestSupport.logged, which matches a prefix.
		return ShadowLog.getLogsForTag("MQTTService").stream().anyMatch(log -> log.msg.equals(msg));
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// This version only sleeps and never idles the main looper, so it sees only work done on
		// other threads.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}

/*
 * Started Android service that opens one MQTT connection on a background thread, subscribes to a
 * topic equal to the value of GameTool.getImei, and only logs what arrives or when the link drops.
 * actionStart and stopService are the entry points. onStartCommand connects only while no client
 * exists, and onDestroy disconnects and clears the client so a later start connects again.
 */
package com.pt.gamesdk.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pt.gamesdk.tools.LogUtil;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Push service: keeps an MQTT connection to ConstantUtil.HTTP_MQTT_HOST ("host" on port 1883, or
 * "host:port"), subscribed to the topic named after the device, and logs each message.
 */
public class MQTTService extends Service implements MqttCallback {

	private static final String TAG = "MQTTService";

	private MqttClient client;

	public static void actionStart(Context context) {
		context.startService(new Intent(context, MQTTService.class));
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, MQTTService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (client == null) {
			// The topic is read on the main thread, while the blocking connect runs on its own
			// thread because Android forbids network I/O on the main thread.
			final String topic = GameTool.getImei(this);
			new Thread() {
				public void run() {
					connect(topic);
				}
			}.start();
		}
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// never read, so a null one does no harm.
		return START_STICKY;
	}

	private synchronized void connect(String topic) {
		String host = ConstantUtil.HTTP_MQTT_HOST;
		// A host without a colon gets port 1883 appended, and a host:port value is used as it
		// stands.
		String uri = "tcp://" + host + (host.contains(":") ? "" : ":1883");
		try {
			// The client id is pt_ followed by the topic, and memory persistence keeps no
			// in-flight state across process restarts.
			client = new MqttClient(uri, "pt_" + topic, new MemoryPersistence());
			client.setCallback(this);
			MqttConnectOptions options = new MqttConnectOptions();
			// With a clean session the broker keeps no subscription between connections, which is
			// why subscribe follows every connect.
			options.setCleanSession(true);
			client.connect(options);
			client.subscribe(topic);
			LogUtil.i(TAG, "连接成功:" + uri + " topic:" + topic);
		} catch (Exception e) {
			LogUtil.e(TAG, "连接失败:" + e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (client != null) {
				// Allows a second for in-flight work and a second for the disconnect itself, then
				// close releases the client.
				client.disconnectForcibly(1000, 1000);
				client.close();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "断开异常:" + e.getMessage());
		}
		client = null;
		super.onDestroy();
	}

	@Override
	public void connectionLost(Throwable cause) {
		// Only logs; nothing in this class reconnects.
		LogUtil.e(TAG, "连接断开:" + cause);
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		// The payload is decoded with the platform's default charset.
		LogUtil.i(TAG, "收到消息:" + topic + " " + new String(message.getPayload()));
	}

	/**
	 * Left empty because this service never publishes.
	 */
	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}

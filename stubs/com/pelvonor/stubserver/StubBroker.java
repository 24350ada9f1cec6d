// Stand-in for the app's backend: the MQTT broker (embedded moquette) that pushes room, user, dating, groupchat and order messages.
package com.pelvonor.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Embedded broker on 127.0.0.1. Clients connect with any user name and password; the server
 * publishes on topics whose names carry the words MqttReceiver routes by (room_, user_, ...).
 */
public class StubBroker {
    private final Server server = new Server();
    private int port;

    public void start(int wantedPort) throws IOException {
        port = wantedPort > 0 ? wantedPort : freePort();
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        props.setProperty("websocket_port", "disabled");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        props.setProperty("netty.epoll", "false");
        server.startServer(props);
    }

    public void stop() {
        server.stopServer();
    }

    public int getPort() {
        return port;
    }

    /** Publishes one JSON message at QoS 0, the level the app subscribes with. */
    public void publish(String topic, JSONObject message) {
        byte[] payload = JSON.toJSONString(message, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        server.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(payload))
                .build(), "stubserver");
        System.out.println("[stubserver] mqtt " + topic + " " + message.getString("type"));
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}

package com.pelsarel.optimuscloud.messaging;

import com.pelsarel.optimuscloud.configuration.OptimusCloudConfiguration;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeoutException;

/**
 * Reads the session queue of a build on RabbitMQ. Each build has its own queue, named by the build
 * number, that carries the URLs of sessions freed for it.
 */
public class SessionQueueReader {

	private Channel channel;

	public SessionQueueReader() throws IOException, TimeoutException {
		ConnectionFactory connectionFactory = new ConnectionFactory();
		try {
			connectionFactory.setUri(OptimusCloudConfiguration.RABBIT_MQ_HOST);
		} catch (URISyntaxException | GeneralSecurityException e) {
			throw new IOException(e);
		}
		channel = connectionFactory.newConnection().createChannel();
	}

	/**
	 * Declares the queue non-durable, not exclusive and not auto-delete, so either side may create
	 * it.
	 */
	public boolean queueHasAMessage(String buildNo) throws IOException {
		return channel.queueDeclare(buildNo, false, false, false, null).getMessageCount() > 0;
	}

	/**
	 * Takes one message, acknowledged on delivery; null when the queue is empty.
	 */
	public String consumeMessage(String buildNo) throws IOException {
		GetResponse response = channel.basicGet(buildNo, true);
		return response == null ? null : new String(response.getBody(), StandardCharsets.UTF_8);
	}
}

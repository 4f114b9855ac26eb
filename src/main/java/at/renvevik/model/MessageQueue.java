package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * Base of the queued outgoing messages (MessageQueuePush).
 */
public class MessageQueue implements Serializable {

	@JsonIgnore
	private static final long serialVersionUID = 3318057294660478213L;
}

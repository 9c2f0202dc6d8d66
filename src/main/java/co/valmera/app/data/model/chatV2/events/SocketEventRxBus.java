package co.valmera.app.data.model.chatV2.events;

import app.core.main.events.bus.EventBus;

/** The bus that socket events from the chat server are relayed on. */
public class SocketEventRxBus extends EventBus {
}

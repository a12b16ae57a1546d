/*
 * Connects a separate XMPP account through Smack, registers it, logs it in and records every
 * incoming Message packet so that tests can check what the app sent it. The constructor opens the
 * connection that request and sendChat both go through, so it must finish before either is used.
 * Every constructed peer is added to a static list, which closeAll walks to disconnect each one
 * before emptying it.
 */
package com.chat.pintel;

import com.chat.pintel.providers.CustomMessagePacketExtension;
import com.chat.pintel.utils.Const;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/** The other side of a chat: a plain Smack client with an account of its own on the stand-in. */
public class Peer {

	/**
	 * Filled by each constructor and emptied only by closeAll.
	 */
	private static final List<Peer> peers = new ArrayList<Peer>();
	/**
	 * A new name per instance: "p" followed by the first ten hex digits of a random UUID with its
	 * dashes removed, so each run registers an account name of its own.
	 */
	public final String user = "p" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	public final XMPPTCPConnection connection;
	/**
	 * The listener appends while the test reads, so a copy-on-write list lets the test iterate
	 * without the list changing under it.
	 */
	public final List<Message> received = new CopyOnWriteArrayList<Message>();
	/** How far the test has read the received messages, and the last one it took. */
	int read;
	Message last;

	public Peer() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(Const.HOST, Const.PORT, Const.DOMAIN);
		// Plain TCP, with TLS turned off.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		connection = new XMPPTCPConnection(config);
		connection.connect();
		// The account is created on the connected but not yet logged-in connection, and login at
		// the end uses the same name and password.
		AccountManager.getInstance(connection).createAccount(user, "secret");
		// Registered before login, so messages delivered as soon as login completes are still
		// recorded.
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// The type filter below ensures that only Message packets reach this cast.
				received.add((Message) packet);
			}
		}, new PacketTypeFilter(Message.class));
		// Sends a delivery receipt back for each incoming message that asks for one.
		DeliveryReceiptManager.getInstanceFor(connection).enableAutoReceipts();
		connection.login(user, "secret", "peer");
		peers.add(this);
	}

	public String jid() {
		return user + "@" + Const.DOMAIN;
	}

	/** Sends a request and returns the server's reply. */
	public IQ request(IQ iq) throws Exception {
		// The collector is created before sending, so a reply with this packet ID that arrives at
		// once is not lost; nextResultOrThrow throws when no reply comes in time or the reply is
		// an error.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		connection.sendPacket(iq);
		IQ reply = (IQ) collector.nextResultOrThrow();
		collector.cancel();
		return reply;
	}

	/** A chat message shaped as the app sends it: a text with < > or & travels URL-encoded. */
	public void sendChat(String to, String convoId, String myPin, String oppPin, String text, String type) throws Exception {
		// When the text contains any <, > or &, the whole text is encoded; for example "a<b c"
		// becomes "a%3Cb+c", because URLEncoder also turns spaces into '+'.
		if (text.matches(".*[<>&].*")) {
			text = URLEncoder.encode(text, "UTF-8");
		}
		Message m = new Message(to, Message.Type.chat);
		m.setBody(text);
		CustomMessagePacketExtension ext = new CustomMessagePacketExtension();
		// The pin field carries the conversation ID, not a PIN.
		ext.packetElements.setPin(convoId);
		ext.packetElements.setSenderID(user);
		ext.packetElements.setMyPin(myPin);
		ext.packetElements.setOppPin(oppPin);
		// The extension holds the same text as the body, encoded when the check above encoded it.
		ext.packetElements.setMsg(text);
		ext.packetElements.setMsgType(type);
		// A fixed message date is used instead of the current time.
		ext.packetElements.setMsgDate("2026-12-18 10:00:00");
		m.addExtension(ext);
		// Asks the receiver to send back a delivery receipt.
		DeliveryReceiptManager.addDeliveryReceiptRequest(m);
		connection.sendPacket(m);
	}

	/**
	 * Disconnects every peer created since the last call and clears the list.
	 */
	static void closeAll() throws Exception {
		for (Peer peer : peers) {
			peer.connection.disconnect();
		}
		peers.clear();
	}
}

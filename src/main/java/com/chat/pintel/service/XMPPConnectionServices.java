/*
 * Keeps one shared connection in the singleton's connection field, built by createConnection on a
 * worker thread. It registers the packet parsers and StreamAckReader as the Smack debugger,
 * creates an account once and stores it in preferences, attaches the listeners, and only then logs
 * in and enables stream management. Listeners run on Smack's threads and post most of their work
 * to mainHandler. Upload and download replies are handed on directly instead. The connection field
 * and the static flags are set together on login and cleared together by closed().
 */
package com.chat.pintel.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.chat.filetransfer.DownloadImage;
import com.chat.filetransfer.UploadImage;
import com.chat.pintel.MainActivity;
import com.chat.pintel.MainApplication;
import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.interfacemodel.IDelegateConnected;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.IQData;
import com.chat.pintel.model.InfoIq;
import com.chat.pintel.model.MessageData;
import com.chat.pintel.providers.CustomMessagePacketExtension;
import com.chat.pintel.providers.CustomMessagePacketExtensionDelConvo;
import com.chat.pintel.providers.CustomMessagePacketExtensionPinDeletionRec;
import com.chat.pintel.providers.QueryIQ;
import com.chat.pintel.providers.ServiceProviders;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.PintelIQ;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.google.gson.Gson;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.debugger.SmackDebugger;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.parsing.ExceptionLoggingCallback;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.UUID;

/**
 * The one XMPP connection of the app. createConnection registers an account on the first run,
 * logs in, and hands every incoming stanza to the part of the app that waits for it: chat
 * messages and peer notices to CADataMng, IQ replies by id and opcode, stream-management acks
 * as first ticks. All of that runs on the main thread.
 */
public class XMPPConnectionServices {

	/**
	 * Created lazily in getInstance, which is synchronized so that callers on any thread share one
	 * object.
	 */
	private static XMPPConnectionServices instance;

	/** The logged-in connection, or null while there is none. */
	public XMPPTCPConnection connection;

	/** The screen that shows the connection state in its title. */
	public IDelegateConnected ideleConnected;

	/**
	 * Kept in step with CONNECTION_CONNECTED: both are set after a successful login and both are
	 * reset by closed().
	 */
	public static boolean connectionConnected = false;

	/** 1 while logged in, 0 otherwise. */
	public static int CONNECTION_CONNECTED = 0;

	/**
	 * Bound to the main looper, so screen callbacks and CADataMng calls posted here run on the UI
	 * thread in the order they are posted.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized XMPPConnectionServices getInstance() {
		if (instance == null) {
			instance = new XMPPConnectionServices();
		}
		return instance;
	}

	public XMPPTCPConnection getInstanceConnection() {
		// Null before the first login, after a failed attempt and after the connection closes, so
		// callers need to check it.
		return connection;
	}

	public boolean checkNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Tells only that a network is up, not that the server answers.
		return info != null && info.isConnected();
	}

	/**
	 * Connects and logs in; blocking, so it runs off the main thread. Returns true when logged in.
	 */
	public synchronized boolean createConnection(Context context) {
		SharedPreferenceUtil set = new SharedPreferenceUtil(context);
		// Posted first, so the screen shows the connecting state before the blocking steps below.
		tellConnecting();
		// Done before connecting, so the first stanzas after login are already parsed into the
		// app's extension and IQ types that onMessage and onReply expect.
		ServiceProviders.Register_Providers();
		// Together with setDebuggerEnabled below, this makes Smack wrap the stream in
		// StreamAckReader; without either one, stream-management acks and ack requests go unseen.
		System.setProperty("smack.debuggerClass", StreamAckReader.class.getName());
		ConnectionConfiguration config = new ConnectionConfiguration(Const.HOST, Const.PORT, Const.DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// Smack does not reconnect by itself; a dropped connection goes through closed(), and a
		// later createConnection call builds a new one.
		config.setReconnectionAllowed(false);
		config.setDebuggerEnabled(true);
		final XMPPTCPConnection conn = new XMPPTCPConnection(config);
		conn.setParsingExceptionCallback(new ExceptionLoggingCallback());
		try {
			conn.connect();
			if (!set.getAppRegiestered()) {
				// The name is "u" plus the first 12 hex digits of a random UUID, e.g.
				// "u3f2a9c1b07de"; the password is a whole random UUID. Both are stored only after
				// createAccount succeeds, so a failed registration leaves the flag false and the
				// next attempt tries a new name.
				String user = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
				String password = UUID.randomUUID().toString();
				AccountManager.getInstance(conn).createAccount(user, password);
				set.setUserOnRegistration(user);
				set.setUserPasswordOnRegistration(password);
				set.setAppRegiestered(true);
			}
			// Listeners go on before login so nothing the server sends just after login is missed,
			// and the field is set before login so closed() recognises this connection.
			addListeners(conn);
			connection = conn;
			conn.login(set.getUserOnRegistration(), set.getUserPasswordOnRegistration(), "android");
			// The server's <enabled> reply starts StreamAckReader's stanza count.
			conn.sendPacket(new PintelIQ().startStreamManagement());
		} catch (Exception e) {
			e.printStackTrace();
			// If the failure came before the field was set, it keeps its earlier value. Clearing
			// it first also makes closed() skip any close event that disconnect raises.
			if (connection == conn) {
				connection = null;
			}
			try {
				conn.disconnect();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return false;
		}
		connectionConnected = true;
		CONNECTION_CONNECTED = 1;
		MainActivity.lastConnectedTime = System.currentTimeMillis();
		// Received photos whose download failed are fetched again now that the app is online.
		context.startService(new Intent(context, DownloadUnRecieveImageIntentService.class));
		// The connected state reaches the screen only after the flags are set, and on the main
		// thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ideleConnected != null) {
					ideleConnected.isConnected();
				}
			}
		});
		return true;
	}

	private void tellConnecting() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ideleConnected != null) {
					ideleConnected.isConnecting();
				}
			}
		});
	}

	private void addListeners(final XMPPTCPConnection conn) {
		conn.addConnectionListener(new ConnectionListener() {
			@Override
			public void connectionClosed() {
				closed();
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				closed();
			}

			// Close events from a connection that is no longer current, such as a failed attempt
			// being disconnected, change nothing. For the current one it clears the field and both
			// flags, resets the login service's running flag and shows the connecting state.
			private void closed() {
				if (connection != conn) {
					return;
				}
				connection = null;
				connectionConnected = false;
				CONNECTION_CONNECTED = 0;
				CheckNetworkOrServerLoginService.isServiceRunning = false;
				tellConnecting();
			}

			// Left empty; createConnection handles the connect and login steps itself.
			@Override
			public void connected(XMPPConnection connection) {
			}

			@Override
			public void authenticated(XMPPConnection connection) {
			}

			@Override
			public void reconnectingIn(int seconds) {
			}

			@Override
			public void reconnectionSuccessful() {
			}

			@Override
			public void reconnectionFailed(Exception e) {
			}
		});
		conn.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// The cast holds because the filter passes only Message packets.
				onMessage((Message) packet);
			}
		}, new PacketTypeFilter(Message.class));
		conn.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// Result and error IQs that are not QueryIQ, such as those of the login itself,
				// are dropped here.
				if (packet instanceof QueryIQ) {
					onReply((QueryIQ) packet);
				}
			}
		}, new OrFilter(new IQTypeFilter(IQ.Type.RESULT), new IQTypeFilter(IQ.Type.ERROR)));
		// Asks the server to acknowledge each chat message; its answer gives the first tick.
		conn.addPacketSendingListener(new PacketListener() {
			// One ack request follows each chat message sent; the server's <a/> answers come back
			// through StreamAckReader and onAck to CADataMng.
			@Override
			public void processPacket(Packet packet) {
				try {
					// An anonymous Packet whose XML is the raw request element.
					conn.sendPacket(new Packet() {
						@Override
						public String toXML() {
							return "<r xmlns='urn:xmpp:sm:3'/>";
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new MessageTypeFilter(Message.Type.chat));
		DeliveryReceiptManager receipts = DeliveryReceiptManager.getInstanceFor(conn);
		// Answers the peers' receipt requests automatically; receipts for this user's messages
		// reach CADataMng by message id, on the main thread.
		receipts.enableAutoReceipts();
		receipts.addReceiptReceivedListener(new ReceiptReceivedListener() {
			@Override
			public void onReceiptReceived(String fromJid, String toJid, final String receiptId) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						CADataMng.getInstance().getDeliveryReciept(receiptId);
					}
				});
			}
		});
	}

	private void onMessage(final Message m) {
		// Read on Smack's thread. Each one is null when absent, and a message that carries more
		// than one is handled once for each.
		final CustomMessagePacketExtension data = m.getExtension("messagedata", "google:pinchat:data");
		final CustomMessagePacketExtensionDelConvo delete = m.getExtension("delete", "jabber:client");
		final CustomMessagePacketExtensionPinDeletionRec deletedPin = m.getExtension("deleted_pin", "jabber:client");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				CADataMng cadm = CADataMng.getInstance();
				if (data != null) {
					CustomMessagePacketExtension.MessagePacketElements ext = data.getMessagePacketExtension();
					String text = ext.getMsg();
					// The sender URL-encodes a text that holds < > or &.
					if (text != null && (text.contains("%3C") || text.contains("%3E") || text.contains("%26"))) {
						try {
							text = URLDecoder.decode(text, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					MessageData md = new MessageData();
					md.setConvoId(ext.getPin());
					md.setMsgID(m.getPacketID());
					md.setMsg(text);
					// A message without a type is treated as text.
					md.setMessageType(ext.getMsgType() == null ? "TextMessage" : ext.getMsgType());
					// The bare address drops the resource, so "user@domain/android" becomes
					// "user@domain".
					md.setOppID(StringUtils.parseBareAddress(m.getFrom()));
					md.setMyPin(ext.getMyPin());
					md.setOppPin(ext.getOppPin());
					md.setMyID(new SharedPreferenceUtil(MainApplication.getContext()).getUserOnRegistration());
					md.setDate(ext.getMsgDate());
					// Every received message starts out unread and marked as received.
					md.setIsRead("0");
					md.setIsReciver("1");
					// The sender's oppPin is this user's own pin.
					cadm.didRecieveMessage(md, ext.getOppPin(), ext.getMyPin(), true);
				}
				if (delete != null) {
					String cid = delete.getMessagePacketExtension().getCid();
					// The contact's name is read before deleteConvoReciever runs; with no name,
					// the PIN is shown instead.
					notifyUser("CONVERSATIONDELETIONONRECIEVER", shownName(cadm.getInstanceDb(MainApplication.getContext())
							.getContactDataByConvoIdID(cid), delete.getMessagePacketExtension().getPin()));
					cadm.deleteConvoReciever(cid, delete.getScreen(), delete.getMessagePacketExtension().getPin());
				}
				if (deletedPin != null) {
					String pin = deletedPin.getMessagePacketExtension().getPin();
					notifyUser("PINDELETIONONRECIEVER", shownName(cadm.getInstanceDb(MainApplication.getContext())
							.getContactDataByPinID(pin), pin));
					// A deleted PIN reuses the conversation deletion, with the PIN as both the id
					// and the PIN, and a fixed screen value.
					cadm.deleteConvoReciever(pin, "deletepinInReciver", pin);
				}
			}
		});
	}

	/**
	 * Falls back to the PIN when there is no contact or its name is null or empty.
	 */
	private static String shownName(Contacts contact, String pin) {
		return contact != null && contact.getPinName() != null && contact.getPinName().length() > 0 ? contact.getPinName() : pin;
	}

	/** Hands an IQ reply to the part of the app that waits for it. */
	private void onReply(final QueryIQ iq) {
		final QueryIQ.QueryElements qe = iq.getQueryElement();
		final String id = iq.getPacketID();
		final String opcode = qe.getOpcode();
		// An ERROR reply means the server refused the request; a RESULT means it was carried out.
		final boolean refused = iq.getType() == IQ.Type.ERROR;
		// S3 policy and signed-URL replies go straight to the uploader and the downloader by id,
		// on the reading thread, without the main thread and without removing a pending request.
		if (opcode.equals("get_s3_poilcy")) {
			UploadImage.notifyPolicy(id, qe);
			return;
		}
		if (opcode.equals("get_signed_url")) {
			DownloadImage.notifyPolicy(id, qe.getSignedUrl());
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Runs for refused replies too, so ReSendIQIntentService does not send an answered
				// request again.
				removePendingRequest(id);
				CADataMng cadm = CADataMng.getInstance();
				if (opcode.equals("pin_match")) {
					if (refused) {
						// A refused PIN match is reported by its request id, while refused set_pin
						// and delete_pin replies are reported by their opcode.
						cadm.updateView(id);
					} else {
						cadm.didRecicevePin(iq);
					}
				} else if (opcode.equals("check_convo")) {
					cadm.updateView(id, qe.getPin(), nz(qe.getSpecialMessage()), nz(qe.getMyOldPin()));
				} else if (opcode.equals("set_pin")) {
					if (refused) {
						cadm.updateView(opcode);
					} else {
						cadm.didReciceve(iq);
					}
					// pinCreate works as a one-shot flag: it is reset before notifying, so one
					// reply gives one notification, and a refused creation notifies with
					// "PINDOESNOTEXIST".
					if (Const.pinCreate == 1) {
						Const.pinCreate = 0;
						notifyUser(refused ? "PINDOESNOTEXIST" : "CREATEPIN", qe.getPin());
					}
				} else if (opcode.equals("delete_pin")) {
					if (refused) {
						cadm.updateView(opcode);
					} else {
						cadm.didReciceve(iq);
						// Unlike set_pin, a refused deletion sends no notification and leaves
						// pinDelete set.
						if (Const.pinDelete == 1) {
							Const.pinDelete = 0;
							notifyUser("PINDELETE", qe.getPin());
						}
					}
				} else if (opcode.equals("delete_conversation")) {
					// Handled the same way whether the reply is a result or an error.
					cadm.updateViewAfterDelete(qe.getCid());
					if (Const.convoDelete == 1) {
						Const.convoDelete = 0;
						notifyUser("CONVODELETE", null);
					}
				} else if (opcode.equals("notification") && !refused) {
					Context context = MainApplication.getContext();
					cadm.getInstanceDb(context).updateCustomNotificationByConvoId(qe.getCid(), qe.getPriv(), qe.getMsg());
					// An empty text stands for the default one, which the screen already shows.
					if (qe.getMsg() != null && qe.getMsg().length() > 0) {
						LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.chat.pintel.customnotification")
								.putExtra("convoId", qe.getCid()).putExtra("message", qe.getMsg()));
					}
				}
			}
		});
	}

	/**
	 * Turns null into "", so updateView never gets a null here.
	 */
	private static String nz(String value) {
		return value == null ? "" : value;
	}

	/** Drops the request with this id from the ones ReSendIQIntentService resends. */
	private void removePendingRequest(String id) {
		SharedPreferenceUtil set = new SharedPreferenceUtil(MainApplication.getContext());
		// The pending requests are kept as one JSON document in preferences; when fromJson yields
		// null there is nothing to remove.
		IQData iqData = new Gson().fromJson(set.getIQ(), IQData.class);
		if (iqData == null) {
			return;
		}
		boolean removed = false;
		// Every entry with this id is removed, duplicates included, and the preferences are
		// rewritten only when at least one was.
		for (Iterator<InfoIq> it = iqData.getIQList().iterator(); it.hasNext();) {
			if (id.equals(it.next().getUniqueId())) {
				it.remove();
				removed = true;
			}
		}
		if (removed) {
			set.setIQ(new Gson().toJson(iqData, IQData.class));
		}
	}

	/** A local notification (NotificationMessageInternal) for an event the user may have missed. */
	private void notifyUser(String screen, String value) {
		Context context = MainApplication.getContext();
		// Nothing is shown when the user has turned alerts off; the value is sent both as PIN and
		// as PINORNAME.
		if (new SharedPreferenceUtil(context).isNotificationAlert()) {
			context.startService(new Intent(context, NotificationMessageInternal.class).putExtra("SCREEN", screen)
					.putExtra("PIN", value).putExtra("PINORNAME", value));
		}
	}

	/** The server acknowledged what was sent: one more sent message has reached it. */
	private void onAck(final String ack) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The raw tag text, e.g. "<a xmlns='urn:xmpp:sm:3' h='3'/>", is passed on without
				// parsing.
				CADataMng.getInstance().AckRecievied(ack);
			}
		});
	}

	/**
	 * Smack 4.0.7 reads no stream-management elements, so this debugger hook watches the incoming
	 * stream for them: it passes each ack to the app and answers the server's ack requests with the
	 * number of stanzas received since stream management was enabled.
	 */
	public static class StreamAckReader implements SmackDebugger {

		private final XMPPConnection connection;
		private Reader reader;
		private Writer writer;

		/**
		 * Smack builds this for the connection; the reader is wrapped at once, so the first stream
		 * is watched.
		 */
		public StreamAckReader(XMPPConnection connection, Writer writer, Reader reader) {
			this.connection = connection;
			this.writer = writer;
			this.reader = watch(reader);
		}

		@Override
		public Reader newConnectionReader(Reader newReader) {
			// A replaced reader gets a new filter, whose count starts again at -1 until another
			// <enabled> arrives.
			reader = watch(newReader);
			return reader;
		}

		private Reader watch(Reader newReader) {
			return new FilterReader(newReader) {
				private final StringBuilder tag = new StringBuilder();
				private boolean inTag;
				private int depth;
				// -1 until stream management is enabled; after that, the number of message, iq and
				// presence stanzas read.
				private long handled = -1;

				@Override
				public int read(char[] buf, int off, int len) throws IOException {
					// At the end of the stream n is -1, so the loop does not run and -1 is passed
					// on.
					int n = super.read(buf, off, len);
					for (int i = off; i < off + n; i++) {
						scan(buf[i]);
					}
					return n;
				}

				// Keeps the characters from each '<' to the next '>' and ignores the text between
				// tags. The builder carries over between reads, so a tag split across two reads is
				// still whole.
				private void scan(char c) {
					if (c == '<') {
						inTag = true;
						tag.setLength(0);
					}
					if (!inTag) {
						return;
					}
					tag.append(c);
					if (c == '>') {
						inTag = false;
						element(tag.toString());
					}
				}

				private void element(String t) {
					if (t.startsWith("<?") || t.startsWith("<!")) {
						return;
					}
					// depth counts open elements, with the stream root at 1; a self-closing tag
					// leaves it unchanged.
					boolean end = t.startsWith("</");
					boolean empty = t.endsWith("/>");
					if (!end && t.startsWith("<stream:stream")) {
						// A stream restarts after login without the old one ending.
						depth = 1;
					} else if (end) {
						depth--;
					} else if (!empty) {
						depth++;
					}
					// Example: "<message>" takes depth from 1 to 2, "<body>" to 3, "</body>" back
					// to 2 and "</message>" to 1, which ends the stanza; "<r
					// xmlns='urn:xmpp:sm:3'/>" read at depth 1 ends at once.
					if ((end && depth == 1) || (empty && depth == 1)) {
						stanzaEnded(t);
					}
				}

				private void stanzaEnded(String t) {
					// Takes the element name: "</message>" gives "message", and "<a
					// xmlns='urn:xmpp:sm:3' h='4'/>" gives "a".
					String name = t.replaceFirst("^</?([^\\s/>]+).*$", "$1");
					boolean sm = t.contains("urn:xmpp:sm:3");
					if (sm && name.equals("enabled")) {
						handled = 0;
					} else if (sm && name.equals("a")) {
						getInstance().onAck(t);
					} else if (sm && name.equals("r") && connection.isConnected()) {
						// Example: after <enabled>, two messages, one iq and one presence give
						// h='4'; a request that comes before <enabled> is answered with h='0'.
						final long h = Math.max(handled, 0);
						try {
							connection.sendPacket(new Packet() {
								@Override
								public String toXML() {
									return "<a xmlns='urn:xmpp:sm:3' h='" + h + "'/>";
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (handled >= 0 && (name.equals("message") || name.equals("iq") || name.equals("presence"))) {
						handled++;
					}
				}
			};
		}

		@Override
		public Writer newConnectionWriter(Writer newWriter) {
			// The writer is kept as given, not wrapped, since only incoming data is watched.
			writer = newWriter;
			return writer;
		}

		@Override
		public void userHasLogged(String user) {
		}

		@Override
		public Reader getReader() {
			return reader;
		}

		@Override
		public Writer getWriter() {
			return writer;
		}

		@Override
		public PacketListener getReaderListener() {
			// Smack gets a listener that does nothing; all the watching happens in the reader.
			return new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
				}
			};
		}

		@Override
		public PacketListener getWriterListener() {
			return null;
		}
	}
}

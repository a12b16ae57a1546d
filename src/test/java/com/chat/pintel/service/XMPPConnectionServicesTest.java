/*
 * Runs the connection service against an XMPP server with a second client, Peer, and checks login,
 * PIN creation, message delivery with both receipts, network detection, the resend queue and
 * reconnection. Several pieces of shared state tie the steps together. XMPPConnectionServices
 * holds the singleton connection and the static connectionConnected flag. CADataMng holds the
 * delegate, and SharedPreferenceUtil holds the stored account and the pending-IQ list as JSON. The
 * local database is read through db(). Replies arrive on other threads, so every effect is polled
 * with await.
 */
package com.chat.pintel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.chat.pintel.AppTest;
import com.chat.pintel.Peer;
import com.chat.pintel.broadcastreciever.Reachability;
import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.database.ContentDataSourceOfImage;
import com.chat.pintel.interfacemodel.IDelegateUpdateView;
import com.chat.pintel.model.IQData;
import com.chat.pintel.model.InfoIq;
import com.chat.pintel.model.MessageData;
import com.chat.pintel.providers.CustomMessagePacketExtensionDelConvo;
import com.chat.pintel.utils.PintelIQ;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.google.gson.Gson;

import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.nio.file.Files;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class XMPPConnectionServicesTest extends AppTest {

	/**
	 * The first login registers an account and stores its user name. The second must reuse that
	 * account on a new connection and close the old one.
	 */
	@Test
	public void firstConnectRegistersLaterConnectsLogInWithTheStoredAccount() throws Exception {
		final SharedPreferenceUtil set = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
		assertFalse(set.getAppRegiestered());
		loginApp();
		assertTrue(set.getAppRegiestered());
		final String user = set.getUserOnRegistration();
		final XMPPTCPConnection first = XMPPConnectionServices.getInstance().connection;
		// The full JID is the stored user, the server domain and the resource android.
		assertEquals(user + "@api.messaging.example/android", first.getUser());
		// The server log in the directory named by the standins.dir property records the device
		// registration. Waiting for it ensures the push token arrived before the second login
		// starts.
		await("push token registered", () -> new String(Files.readAllBytes(Paths.get(System.getProperty("standins.dir"), "prosody.log")))
				.contains("register_device from " + first.getUser() + ": ok"));

		loginApp();
		// The connection may be null between logins. Success needs a different, connected object.
		await("second login", () -> {
			XMPPTCPConnection now = XMPPConnectionServices.getInstance().connection;
			return now != null && now != first && XMPPConnectionServices.connectionConnected;
		});
		assertFalse(first.isConnected());
		assertEquals(user, set.getUserOnRegistration());
		assertEquals(user + "@api.messaging.example/android", XMPPConnectionServices.getInstance().connection.getUser());
	}

	@Test
	public void setPinReplyStoresThePinAndATakenPinIsRefused() throws Exception {
		loginApp();
		// The app first holds a PIN of its own.
		appTakesPin(newPin());

		final List<String> refused = new ArrayList<String>();
		// The delegate collects every id passed to updateView(String). The refusal is expected to
		// arrive as the opcode set_pin.
		CADataMng.getInstance().idelegateUpdate = new IDelegateUpdateView() {
			public void updateView(String id) {
				refused.add(id);
			}

			public void updateView() {
			}
		};
		String taken = newPin();
		Peer peer = new Peer();
		// The peer takes the PIN first, so the app's request for the same PIN conflicts.
		assertEquals(IQ.Type.RESULT, peer.request(new PintelIQ().formXmlPacketForSetPin(taken, "a1b2c3")).getType());

		// The request waits in the resend list until its reply comes, as the PIN screen keeps it.
		final SharedPreferenceUtil set = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
		// The pending entry has type PINCREATE, the PIN under pinToDelete, and the same unique id
		// as the IQ sent below. After the refusal, the list is expected to be empty.
		InfoIq pending = new InfoIq();
		pending.setType("PINCREATE");
		pending.setPinToDelete(taken);
		pending.setUniqueId("d4e5f6");
		IQData iqData = new IQData();
		iqData.getIQList().add(pending);
		set.setIQ(new Gson().toJson(iqData));

		// Sent directly on the connection, not through the PIN screen, with the id of the pending
		// entry.
		XMPPConnectionServices.getInstance().connection.sendPacket(new PintelIQ().formXmlPacketForSetPin(taken, "d4e5f6"));
		await("refusal", () -> refused.contains("set_pin"));
		// A refused PIN must not be stored locally.
		assertFalse(db().hasPinInTable(taken));
		assertTrue(new Gson().fromJson(set.getIQ(), IQData.class).getIQList().isEmpty());
	}

	@Test
	public void textMessagesReachTheOtherSideAndBothTicksComeBack() throws Exception {
		loginApp();
		String appPin = newPin();
		appTakesPin(appPin);
		final Peer peer = new Peer();
		String peerPin = newPin();
		peer.request(new PintelIQ().formXmlPacketForSetPin(peerPin, "a1b2c3"));
		final String convoId = UUID.randomUUID().toString();

		// The peer opens the conversation by sending first. The app must store the message as
		// received and unread, with the peer's JID as the other side.
		peer.sendChat(appJid(), convoId, peerPin, appPin, "hello app", "TextMessage");
		await("message stored", () -> db().getMeassageDataByConvoId(convoId, 10).size() == 1);
		MessageData in = db().getMeassageDataByConvoId(convoId, 10).get(0);
		assertEquals("hello app", in.getMsg());
		assertEquals("1", in.getIsReciver());
		assertEquals(1, db().getUnreadMessageCount(convoId));
		assertEquals(peer.jid(), db().getConversationData(convoId).getOppID());

		// Six characters of a random UUID serve as the message id, and the peer must see the same
		// value as the packet id.
		final String id = UUID.randomUUID().toString().substring(1, 7);
		// Together the two calls store the outgoing message, read back at index 1, and send it.
		// The final false marks a first send; the resend below passes true.
		CADataMng.getInstance().composeFirstMessage("hello peer", peer.jid(), convoId, appUser(), appPin, peerPin, "TextMessage", id, false);
		CADataMng.getInstance().sendMessageToServer("hello peer", peer.jid(), convoId, appUser(), appPin, peerPin, "TextMessage", id, false);
		// Both ticks means sendToServer and sendToServerOpp are both 1: the server's and the
		// peer's acknowledgements came back.
		await("both ticks", () -> {
			MessageData out = db().getMeassageDataByConvoId(convoId, 10).get(1);
			return out.getSendToServer().equals("1") && out.getSendToServerOpp().equals("1");
		});
		// The newest stanza the peer received must be this message, with the id as its packet id.
		Message got = peer.received.get(peer.received.size() - 1);
		assertEquals(id, got.getPacketID());
		assertEquals("hello peer", got.getBody());

		// The send service's resend of a text goes out as typed, "+" and "%" included.
		CADataMng.getInstance().sendMessageToServer("1+1 = 2, 100%", peer.jid(), convoId, appUser(), appPin, peerPin, "TextMessage", "r1b2c3", true);
		await("resent text", () -> peer.received.stream()
				.anyMatch(m -> "r1b2c3".equals(m.getPacketID()) && "1+1 = 2, 100%".equals(m.getBody())));
	}

	@Test
	public void theNetworkIsReadAnewOnEveryChange() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clears the private static singletonObj by reflection. getInstance then builds a new
		// object against the Wi-Fi network set below, not one left from an earlier test.
		Field singleton = Reachability.class.getDeclaredField("singletonObj");
		singleton.setAccessible(true);
		singleton.set(null, null);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// For this Wi-Fi network getNetworkStrength gives -1.
		assertEquals(-1, Reachability.getInstance(app).getNetworkStrength());

		Reachability receiver = new Reachability();
		// The network changes to mobile HSPA only after the receiver exists. Delivering
		// CONNECTIVITY_ACTION must update the type and the speed class.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true, NetworkInfo.State.CONNECTED));
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(ConnectivityManager.TYPE_MOBILE, receiver.getNetworkType());
		assertEquals(Reachability.SPEED_700_1700K, receiver.getNetworkStrength());
		// With a null active network, the next broadcast must report no connection.
		shadowOf(manager).setActiveNetworkInfo(null);
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertFalse(receiver.isConnectedtoNetwork());
	}

	@Test
	public void pendingRequestsAreResentUntilTheirReplyComes() throws Exception {
		String convoId = convoId(chatWithPeer());
		// A chat deleted from both phones while the reply did not come: the request stays pending.
		SharedPreferenceUtil set = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
		// The pending CHATDELETE entry holds what the resend needs: conversation, own pin, peer
		// user and unique id.
		InfoIq pending = new InfoIq();
		pending.setType("CHATDELETE");
		pending.setConvoId(convoId);
		pending.setMyPin(mine);
		pending.setOppId(peer.user);
		pending.setUniqueId("abc123");
		IQData iqData = new IQData();
		iqData.getIQList().add(pending);
		set.setIQ(new Gson().toJson(iqData));

		// Starting ReSendIQIntentService replays the stored list. The peer then receives a delete
		// notice that names the conversation.
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), ReSendIQIntentService.class));
		assertEquals(convoId, ((CustomMessagePacketExtensionDelConvo) lastMessage(peer, "delete", "jabber:client")
				.getExtension("delete", "jabber:client")).getMessagePacketExtension().getCid());
		// Once the reply comes, the entry must be gone from the stored list.
		await("answered request dropped", () -> new Gson().fromJson(set.getIQ(), IQData.class).getIQList().isEmpty());
	}

	@Test
	public void theWatchdogLogsInAgainAfterTheConnectionDrops() throws Exception {
		loginApp();
		XMPPTCPConnection dropped = XMPPConnectionServices.getInstance().connection;
		// Starts the watchdog with flags 0 and start id 1. It is destroyed in finally, even when a
		// wait fails, so it does not keep running into later tests.
		ServiceController<ConnectionTimerService> watchdog = Robolectric.buildService(ConnectionTimerService.class).create().startCommand(0, 1);
		try {
			dropped.disconnect();
			// The service clears its connection field when it sees the drop. Only after that is
			// the reconnect check meaningful.
			await("drop seen", () -> XMPPConnectionServices.getInstance().connection == null);
			// Gives a longer limit of 45 for the watchdog to notice the drop and log in again on a
			// new connection object.
			await("logged in again", 45, () -> XMPPConnectionServices.connectionConnected
					&& XMPPConnectionServices.getInstance().connection != null && XMPPConnectionServices.getInstance().connection != dropped);
		} finally {
			watchdog.destroy();
		}
	}
}

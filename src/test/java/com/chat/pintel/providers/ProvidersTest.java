/*
 * Feeds hand-written XMPP stanzas through Smack's PacketParserUtils after registering the app's
 * providers, and checks the parsed values. Server replies in the urn:xmpp:push:1 query namespace
 * become QueryIQ objects whose QueryElements hold each opcode's fields, error replies included.
 * Message extensions are built, serialized inside a chat message, optionally spaced out with
 * whitespace between tags, and parsed back. This checks each extension's XML output and its
 * provider's parsing against each other.
 */
package com.chat.pintel.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

/** The app's IQ and message-extension parsers, fed through Smack's own stanza parsing. */
public class ProvidersTest {

	@BeforeClass
	public static void register() {
		// Providers are registered once for the whole class. The casts to QueryIQ and the
		// extension lookups below depend on it.
		ServiceProviders.Register_Providers();
	}

	/**
	 * Smack's stanza parsers expect the parser on the stanza's start tag. The first next() moves
	 * it from the start of the document onto the outer element.
	 */
	private static XmlPullParser parser(String xml) throws Exception {
		XmlPullParser parser = PacketParserUtils.newXmppParser();
		parser.setInput(new StringReader(xml));
		parser.next();
		return parser;
	}

	/**
	 * Wraps the given children in a query element in the push namespace, inside an iq of the given
	 * type and id. It checks that the id survives parsing, then returns the QueryIQ's elements.
	 */
	private static QueryIQ.QueryElements reply(String type, String id, String query) throws Exception {
		IQ iq = PacketParserUtils.parseIQ(parser("<iq type='" + type + "' id='" + id + "'>"
				+ "<query xmlns='urn:xmpp:push:1'>" + query + "</query></iq>"), null);
		assertEquals(id, iq.getPacketID());
		return ((QueryIQ) iq).getQueryElement();
	}

	@Test
	public void serverRepliesParseIntoQueryElements() throws Exception {
		// For check_convo the convoid element is read into the pin field, so getPin returns the
		// conversation id c-42.
		QueryIQ.QueryElements convo = reply("result", "2000", "<action opcode='check_convo'/>"
				+ "<convoid>c-42</convoid><specialmessage>1</specialmessage><MyOldPin>oldpin1</MyOldPin>");
		assertEquals("check_convo", convo.getOpcode());
		assertEquals("c-42", convo.getPin());
		assertEquals("1", convo.getSpecialMessage());
		assertEquals("oldpin1", convo.getMyOldPin());

		QueryIQ.QueryElements policy = reply("result", "u1", "<action opcode='get_s3_poilcy'/>"
				+ "<policy>cG9s</policy><signature>sig</signature><bucket>pintel</bucket><aws_key>AK</aws_key>");
		assertEquals("cG9s", policy.getPolicy());
		assertEquals("sig", policy.getSignature());
		assertEquals("pintel", policy.getBucket());
		assertEquals("AK", policy.getAws_key());

		// The &amp; escape in the XML text comes back as a plain & in the signed URL.
		QueryIQ.QueryElements url = reply("result", "u2", "<action opcode='get_signed_url'/>"
				+ "<url>https://pintel.s3.amazonaws.com/c__m?a=1&amp;b=2</url>");
		assertEquals("https://pintel.s3.amazonaws.com/c__m?a=1&b=2", url.getSignedUrl());

		// The notification reply uses the short element names cid, msg, priv and user.
		QueryIQ.QueryElements notification = reply("result", "CUSTOMNOTIFICATION",
				"<action opcode='notification'/><cid>c-42</cid><msg>hi</msg><priv>4</priv><user>bob@d</user>");
		assertEquals("c-42", notification.getCid());
		assertEquals("hi", notification.getMsg());
		assertEquals("4", notification.getPriv());
		assertEquals("bob@d", notification.getUser());
	}

	@Test
	public void refusalKeepsTheEchoedQuery() throws Exception {
		// An error reply still parses into a QueryIQ that keeps the echoed opcode and pin next to
		// the error child.
		IQ iq = PacketParserUtils.parseIQ(parser("<iq type='error' id='ab12cd'>"
				+ "<query xmlns='urn:xmpp:push:1'><action opcode='set_pin'/><pin>taken1</pin></query>"
				+ "<error type='cancel'><conflict xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>"), null);
		assertEquals(IQ.Type.ERROR, iq.getType());
		assertEquals("set_pin", ((QueryIQ) iq).getQueryElement().getOpcode());
		assertEquals("taken1", ((QueryIQ) iq).getQueryElement().getPin());
	}

	/**
	 * Sends ext inside a chat message that has a body and parses the XML back. spacing is put
	 * between every pair of adjacent tags, so a non-empty value tests that the providers step over
	 * whitespace text. The body must still come through next to the extension.
	 */
	private static Message roundTrip(org.jivesoftware.smack.packet.PacketExtension ext, String spacing) throws Exception {
		Message m = new Message("bob@api.messaging.example", Message.Type.chat);
		m.setBody("after");
		m.addExtension(ext);
		String xml = m.toXML().toString().replace("><", ">" + spacing + "<");
		Message parsed = PacketParserUtils.parseMessage(parser(xml));
		assertEquals("after", parsed.getBody());
		return parsed;
	}

	@Test
	public void chatMessageDataRoundTrips() throws Exception {
		CustomMessagePacketExtension ext = new CustomMessagePacketExtension();
		ext.packetElements.setPin("c-42");
		// The text stays in its percent-escaped form through the round trip, so the extension
		// neither encodes nor decodes it.
		ext.packetElements.setMsg("a %3C b");
		ext.packetElements.setSenderID("alice");
		ext.packetElements.setMyPin("alice1");
		ext.packetElements.setOppPin("bobpin");
		ext.packetElements.setMsgType("TextMessage");
		ext.packetElements.setMsgDate("2026-12-18 10:00:00");
		CustomMessagePacketExtension back = (CustomMessagePacketExtension) roundTrip(ext, "")
				.getExtension("messagedata", "google:pinchat:data");
		assertEquals("c-42", back.packetElements.getPin());
		assertEquals("a %3C b", back.packetElements.getMsg());
		assertEquals("alice", back.packetElements.getSenderID());
		assertEquals("alice1", back.packetElements.getMyPin());
		assertEquals("bobpin", back.packetElements.getOppPin());
		assertEquals("TextMessage", back.packetElements.getMsgType());
		assertEquals("2026-12-18 10:00:00", back.packetElements.getMsgDate());
	}

	@Test
	public void deleteConversationNoticeRoundTrips() throws Exception {
		CustomMessagePacketExtensionDelConvo ext = new CustomMessagePacketExtensionDelConvo();
		ext.packetElements.setPin("alice1");
		ext.packetElements.setCid("c-42");
		CustomMessagePacketExtensionDelConvo back = (CustomMessagePacketExtensionDelConvo) roundTrip(ext, "")
				.getExtension("delete", "jabber:client");
		assertEquals("alice1", back.getMessagePacketExtension().getPin());
		assertEquals("c-42", back.getMessagePacketExtension().getCid());
		// getScreen gives delpinConversationSender even though ext never set it, so the value
		// comes from the extension or its provider.
		assertEquals("delpinConversationSender", back.getScreen());
	}

	/**
	 * The timeout turns a parse that never returns into a failure: for both spacings and for the
	 * truncated input at the end.
	 */
	@Test(timeout = 10000)
	public void deletedPinNoticeRoundTripsWithAnySpacing() throws Exception {
		// An empty spacing gives compact XML, while a newline with indent puts whitespace text
		// between every tag.
		for (String spacing : new String[] { "", "\n  " }) {
			CustomMessagePacketExtensionPinDeletionRec ext = new CustomMessagePacketExtensionPinDeletionRec();
			ext.getMessagePacketExtension().setPin("alice1");
			ext.getMessagePacketExtension().setScreen("del");
			CustomMessagePacketExtensionPinDeletionRec back = (CustomMessagePacketExtensionPinDeletionRec)
					roundTrip(ext, spacing).getExtension("deleted_pin", "jabber:client");
			assertTrue(back != null);
			assertEquals("alice1", back.getMessagePacketExtension().getPin());
			assertEquals("del", back.getMessagePacketExtension().getScreen());
		}
		// A notice cut off by the end of the stream ends the parse.
		new CustomMessagePacketExtensionProviderPinDeletionRec().parseExtension(parser("<deleted_pin xmlns='jabber:client'><deleted_pin>alice1"));
	}
}

/*
 * Builds the XMPP stanzas the app sends to its chat server as Smack Packet and IQ objects, each an
 * anonymous subclass whose child XML is put together from captured final values when Smack
 * serialises it. Most payloads are a query in the urn:xmpp:push:1 namespace holding an action
 * opcode and text fields, and every value that comes from a caller or from stored preferences
 * passes through escapeXml first. The packet id is a fixed string, a caller-supplied id or a
 * random six-character fragment, depending on the method. The builders share no state; the login
 * builder reads stored credentials through SharedPreferenceUtil at the moment it is called.
 */
package com.chat.pintel.utils;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class PintelIQ {

	/**
	 * Holds no fields, so one instance can build any number of stanzas in any order.
	 */
	public PintelIQ() {

	}

	/**
	 * Escapes the five XML special characters so that caller text cannot break out of its element;
	 * for example "a<b" becomes "a&lt;b". Null is returned as null, which StringBuilder.append
	 * writes as the text "null".
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The capacity is only a starting size; each replaced character adds up to five more, and
		// StringBuilder grows as needed.
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(ch);
			}
		}
		return out.toString();
	}

	/**
	 * A plain Packet rather than an IQ, so toXML emits only the stream management enable element,
	 * with no iq wrapper, id or type; resume='false' asks the server for no resumable session.
	 */
	public Packet startStreamManagement() {
		Packet iq = new Packet() {
			@Override
			public String toXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<enable xmlns='urn:xmpp:sm:3' resume='false'/>");
				return buf.toString();
			}
		};

		return iq;

	}

	/**
	 * The token goes inside a token element with a constant token_type of 3 and the
	 * register_device opcode; the stanza is an IQ set with the fixed id 8000.
	 */
	public IQ formXmlPacketRegisterDevice(final String registration) {

		IQ iq = new IQ() {

			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<query xmlns='urn:xmpp:push:1'>");
				buf.append("<action opcode='register_device'/>");
				buf.append("<token>").append(escapeXml(registration)).append("</token>");
				buf.append("<token_type>").append("3").append("</token_type>");
				buf.append("</query>");
				// Runs each time the stanza is serialised, and the logged text includes the token.
				Log.v("TAG",
						"XML Stanza with Registering Device "
								+ buf.toString());
				return buf.toString();
			}
		};

		iq.setPacketID("8000");

		iq.setType(IQ.Type.SET);

		return iq;
	}

	/**
	 * Takes no input, so the body is a constant string with nothing to escape; no id or type is
	 * set here, so Smack's defaults apply.
	 */
	public IQ getFileUploadDetailsPacket() {
		IQ packet = new IQ() {

			@Override
			public CharSequence getChildElementXML() {

				return "<query xmlns='urn:xmpp:push:1'><action opcode='get_s3_poilcy'/></query>";
			}

		};
		return packet;
	}

	/**
	 * Credentials are read once, when this method runs, so a password stored after the IQ is built
	 * is not picked up. With nothing stored, the username is "nouser" and the password is null,
	 * which escapeXml passes on and the builder writes as the text "null".
	 */
	public IQ formXmlPacketLogin(Context c) {
		SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(c);
		final String username = sharedPreferenceUtil.getUserOnRegistration();
		final String pswd = sharedPreferenceUtil
				.getUserPasswordOnRegistration();

		IQ iq = new IQ() {

			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<query xmlns='urn:xmpp:push:1'>");
				buf.append("<username>").append(escapeXml(username)).append("</username>");
				buf.append("<password>").append(escapeXml(pswd)).append("</password>");
				buf.append("<resource>").append("android").append("</resource>");
				buf.append("</query>");
				// The stanza carries the password, so only the event is logged
				Log.v("TAG", "Login request stanza formed");
				return buf.toString();
			}
		};

		iq.setPacketID("reg2");
		iq.setType(IQ.Type.SET);

		return iq;

	}

	/**
	 * The storage path is escaped into the key element, so "a&b.jpg" is sent as "a&amp;b.jpg";
	 * like the upload-details request, it sets no id or type.
	 */
	public IQ getSignedUrl(final String awsFilePath) {

		IQ packet = new IQ() {

			@Override
			public CharSequence getChildElementXML() {
				return "<query xmlns='urn:xmpp:push:1'><action opcode='get_signed_url'/><key>"
						+ escapeXml(awsFilePath) + "</key></query>";
			}

		};
		return packet;
	}

	/**
	 * An XEP-0199 ping sent as an IQ get with a fixed id to a fixed recipient, rather than to
	 * whatever address the connection uses.
	 */
	public IQ formXmlPacketForPing() {

		IQ iq = new IQ() {

			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<ping xmlns='urn:xmpp:ping'/>");
				return buf.toString();
			}
		};

		iq.setPacketID("ping1234");

		iq.setType(IQ.Type.GET);

		iq.setTo("api.messaging.example");

		return iq;
	}

	public IQ formXmlPacketForDelConvo(final String convoId,
			final String myPin, final String oppnentId) {

		// The substring takes six characters starting at the second one. A random UUID's first
		// hyphen is at index 8, so the id is always six hex digits; for example, "3f2a9c1b-..."
		// gives "f2a9c1".
		String uniqueId = (UUID.randomUUID().toString()).substring(1, 7);

		IQ iq = new IQ() {

			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<query xmlns='urn:xmpp:push:1'>");
				buf.append("<action opcode='delete_conversation'/>");
				buf.append("<pin>").append(escapeXml(myPin)).append("</pin>");
				buf.append("<otherid>").append(escapeXml(oppnentId)).append("</otherid>");
				buf.append("<cid>").append(escapeXml(convoId)).append("</cid>");
				buf.append("</query>");
				return buf.toString();
			}
		};

		iq.setPacketID(uniqueId);

		iq.setType(IQ.Type.SET);
		return iq;
	}

	/**
	 * The message text is escaped like the other fields, so "x<y" travels as "x&lt;y". Every
	 * notification IQ carries the same fixed id.
	 */
	public IQ formXmlPacketForAddNotification(final String convoId,
			final String message, final String oppnentId, final String privacy) {

		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<query xmlns='urn:xmpp:push:1'>");
				buf.append("<action opcode='notification'/>");
				buf.append("<cid>").append(escapeXml(convoId)).append("</cid>");
				buf.append("<msg>").append(escapeXml(message)).append("</msg>");
				buf.append("<priv>").append(escapeXml(privacy)).append("</priv>");
				buf.append("<user>").append(escapeXml(oppnentId)).append("</user>");
				buf.append("</query>");
				return buf.toString();
			}
		};

		iq.setPacketID("CUSTOMNOTIFICATION");

		iq.setType(IQ.Type.SET);

		System.out.println("Iq" + iq.toString());
		return iq;

	}

	/**
	 * Yields the same set_pin body and id handling as formXmlPacketForSetPin. The only difference
	 * is the console print, which serialises the IQ once at build time.
	 */
	public IQ formXmlPacketForPinCreation(final String pinCreated,
			final String uniqueId) {

		IQ iq = new IQ() {

			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<query xmlns='urn:xmpp:push:1'>");
				buf.append("<action opcode='set_pin'/>");
				buf.append("<pin>").append(escapeXml(pinCreated)).append("</pin>");
				buf.append("</query>");
				return buf.toString();
			}
		};

		iq.setPacketID(uniqueId);

		iq.setType(IQ.Type.SET);
		System.out.println("IQ FOrmed: " + iq.toXML());
		return iq;
	}

	/**
	 * Same stanza as formXmlPacketForPinCreation, minus the print. The id comes from the caller,
	 * so the caller chooses how replies are matched.
	 */
	public IQ formXmlPacketForSetPin(final String pinCreated,
			final String uniqueId) {

		IQ iq = new IQ() {

			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<query xmlns='urn:xmpp:push:1'>");
				buf.append("<action opcode='set_pin'/>");
				buf.append("<pin>").append(escapeXml(pinCreated)).append("</pin>");
				buf.append("</query>");
				return buf.toString();
			}
		};

		iq.setPacketID(uniqueId);

		iq.setType(IQ.Type.SET);
		return iq;
	}

	/**
	 * Same shape as the set_pin builders, with the delete_pin opcode.
	 */
	public IQ formXmlPacketForPinDeletion(final String pinToDelete,
			final String uniqueId) {

		IQ iq = new IQ() {

			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<query xmlns='urn:xmpp:push:1'>");
				buf.append("<action opcode='delete_pin'/>");
				buf.append("<pin>").append(escapeXml(pinToDelete)).append("</pin>");
				buf.append("</query>");
				return buf.toString();
			}
		};

		iq.setPacketID(uniqueId);

		iq.setType(IQ.Type.SET);
		return iq;
	}

	/**
	 * Sends both pins and the other user's id under the check_convo opcode with the fixed id 2000;
	 * the arguments are printed before building, and the full XML after.
	 */
	public IQ formXMLForCreateConvo(final String mypin, final String opppin,
			final String oppId) {
		System.out.println("form xml" + mypin + opppin + oppId);
		IQ iq = new IQ() {

			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<query xmlns='urn:xmpp:push:1'>");
				buf.append("<action opcode='check_convo'/>");
				buf.append("<mypin>").append(escapeXml(mypin)).append("</mypin>");
				buf.append("<otherpin>").append(escapeXml(opppin)).append("</otherpin>");
				buf.append("<user>").append(escapeXml(oppId)).append("</user>");
				buf.append("</query>");
				return buf.toString();
			}
		};

		iq.setPacketID("2000");

		iq.setType(IQ.Type.SET);
		System.out.println("IQ FOrmed: " + iq.toXML());
		return iq;

	}

	/**
	 * A single pin under the pin_match opcode, with the fixed id 1002.
	 */
	public IQ formXMLForMatchingSharedPin(final String sharedPin) {

		IQ iq = new IQ() {

			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<query xmlns='urn:xmpp:push:1'>");
				buf.append("<action opcode='pin_match'/>");
				buf.append("<pin>").append(escapeXml(sharedPin)).append("</pin>");
				buf.append("</query>");
				return buf.toString();
			}
		};

		iq.setPacketID("1002");

		iq.setType(IQ.Type.SET);
		return iq;
	}

	/**
	 * Produces the same body as the three-argument delete builder, but uses the caller's id
	 * instead of a random one.
	 */
	public IQ formXmlPacketForDelConvo(final String convoId,
			final String myPin, final String oppnentId,
			final String uniqueId) {

		IQ iq = new IQ() {

			@Override
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<query xmlns='urn:xmpp:push:1'>");
				buf.append("<action opcode='delete_conversation'/>");
				buf.append("<pin>").append(escapeXml(myPin)).append("</pin>");
				buf.append("<otherid>").append(escapeXml(oppnentId)).append("</otherid>");
				buf.append("<cid>").append(escapeXml(convoId)).append("</cid>");
				buf.append("</query>");
				return buf.toString();
			}
		};

		iq.setPacketID(uniqueId);

		iq.setType(IQ.Type.SET);
		return iq;
	}

}

/*
 * Parses a deleted_pin extension into a CustomMessagePacketExtensionPinDeletionRec, catching
 * parser errors itself rather than declaring them. parseExtension steps through events and takes
 * the pin from the inner deleted_pin element. At the outer deleted_pin end tag it sets the
 * holder's screen to a fixed value and stops; the end of the document also stops the loop.
 */
package com.chat.pintel.providers;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomMessagePacketExtensionProviderPinDeletionRec implements
		PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) {
		CustomMessagePacketExtensionPinDeletionRec packetExt = new CustomMessagePacketExtensionPinDeletionRec();
		packetExt.packetElements = packetExt.getMessagePacketExtension();
		boolean done = false;
		System.out
				.println("0....MSG EXTENSION:: STARTING PARSING THE XM recL=========");
		// Stays empty if the inner element is missing or reading it fails, and setPin then stores
		// this empty string.
		String pin = "";
		while (!done) {
			System.out
					.println("1...MSG EXTENSION:: STARTING PARSING THE XML=========");
			// If next() throws, the stream is broken: eventType stays END_DOCUMENT, which ends the
			// loop below as the end of the stream does.
			int eventType = XmlPullParser.END_DOCUMENT;
			try {
				eventType = parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("the ecception 1" + e);
			}
			System.out
					.println("2....MSG EXTENSION:: STARTING PARSING THE XML=========event type: "
							+ eventType);
			// Logs the name, namespace and text for every event, whatever its type.
			System.out.println("the parser name" + parser.getName()
					+ parser.getNamespace() + parser.getText());
			if (eventType == XmlPullParser.START_TAG) {
				System.out
						.println("3....MSG EXTENSION:: STARTING PARSING THE XML=========event type: "
								+ eventType);
				// Only the inner element matches here, because the first next() moves past the
				// event the parser is on when the method is called; the screen child has no case,
				// so its text is skipped.
				if (parser.getName().equals("deleted_pin")) {
					try {
						pin = parser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("the ecception" + e);
					}
					System.out.println("MSG EXTENSION: PIN set: " + pin);
					packetExt.packetElements.setPin(pin);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				System.out
						.println("END.... PARSED THE XML=========event type: "
								+ eventType);
				// nextText consumed the inner deleted_pin's end tag, so this is the outer one.
				if (parser.getName().equals("deleted_pin")) {
					// screen is not taken from the received screen child; every parsed holder gets
					// this constant.
					packetExt.packetElements.setScreen("del");
					packetExt
							.setMessagePacketExtension(packetExt.packetElements);
					done = true;
				}
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
		return packetExt;
	}

}

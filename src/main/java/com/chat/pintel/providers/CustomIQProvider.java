/*
 * Turns an incoming IQ whose payload ends with a query element into a QueryIQ. parseIQ pulls
 * parser events and copies the text of each recognised child element, or the action's opcode
 * attribute, into one QueryIQ.QueryElements holder. It attaches that holder to the IQ only when
 * the closing query tag is reached. Unrecognised elements are stepped over without effect, and a
 * later occurrence of a recognised tag overwrites the earlier value.
 */
package com.chat.pintel.providers;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomIQProvider implements IQProvider {
	public CustomIQProvider() {
		super();
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		QueryIQ iq = new QueryIQ();
		QueryIQ.QueryElements queryElements = new QueryIQ.QueryElements();
		// The loop has a single exit, the END_TAG named query; nothing else sets done.
		boolean done = false;

		// These keep the last value read successfully, so if nextText throws below, the setter
		// gets the previous value of the same tag, or the empty string if none was read yet.
		String cid = "";
		String msg = "";
		String priv = "";
		String user = "";
		while (!done) {
			int eventType = parser.next();
			// Every TEXT event overwrites pinID, so the text seen last before the closing query
			// wins, including text that sits between other elements.
			if (eventType == XmlPullParser.TEXT) {
				// any loose text content is taken as the pin id
				String pin = parser.getText();
				queryElements.setPinID(pin);
			}
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("action")) {
					String opcode = parser.getAttributeValue("", "opcode");
					queryElements.setOpcode(opcode);
				} else if (parser.getName().equals("iq")) {
					// Records the id attribute of any iq start tag the parser reaches after its
					// starting position.
					queryElements.setResponsePacketId(parser.getAttributeValue(
							"", "id"));
				} else if (parser.getName().equals("pin")) {
					// nextText reads the element's text and leaves the parser on that element's
					// end tag, so the next iteration starts after the element.
					String pin = parser.nextText();
					queryElements.setPin(pin);
				} else if (parser.getName().equals("convoid")) {
					// Both pin and convoid go into the same pin field; with pin A followed by
					// convoid B, the holder ends with B.
					String pin = parser.nextText();
					queryElements.setPin(pin);
				} else if (parser.getName().equals("specialmessage")) {
					String specialMessage = parser.nextText();
					queryElements.setSpecialMessage(specialMessage);
				} else if (parser.getName().equals("MyOldPin")) {
					String myOldPin = parser.nextText();
					queryElements.setMyOldPin(myOldPin);
				}

				else if (parser.getName().equals("policy")) {
					queryElements.setPolicy(parser.nextText());
				} else if (parser.getName().equals("signature")) {
					queryElements.setSignature(parser.nextText());
				} else if (parser.getName().equals("bucket")) {
					queryElements.setBucket(parser.nextText());
				} else if (parser.getName().equals("aws_key")) {
					queryElements.setAws_key(parser.nextText());
				} else if (parser.getName().equals("url")) {
					queryElements.setSignedUrl(parser.nextText());
				}

				// A second if chain: getName still returns the same name after nextText above, and
				// none of these names match a tag already handled there.
				if (parser.getName().equals("cid")) {

					// Read failures are only printed; parsing carries on with the next event.
					try {
						cid = parser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("the ecception" + e);
					}

					queryElements.setCid(cid);
				}

				else if (parser.getName().equals("msg")) {
					try {

						msg = parser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("the ecception" + e);
					}
					queryElements.setMsg(msg);

				} else if (parser.getName().equals("priv")) {
					try {

						priv = parser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("the ecception" + e);
					}
					queryElements.setPriv(priv);
				} else if (parser.getName().equals("user")) {
					try {
						user = parser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						System.out.println("the ecception" + e);
					}
					queryElements.setUser(user);

				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("query")) {
					// The holder is attached only here, at the same point where the loop stops.
					iq.setQueryElement(queryElements);
					done = true;
				}
			}
		}
		return iq;
	}
}

package com.chat.pintel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.chat.pintel.providers.CustomMessagePacketExtension;
import com.chat.pintel.service.DownloadUnRecieveImageIntentService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 12: photos from the camera to the peer's screen, through the S3 stand-in. */
public class PhotosTest extends AppTest {

	static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The device's camera app: it writes a photo where it was asked to and says OK. */
	static void camera(Activity takePicture) throws Exception {
		Intent capture = shadowOf(takePicture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.write(jpeg(400, 300));
		out.close();
		shadowOf(takePicture).receiveResult(capture, Activity.RESULT_OK, null);
		idle();
	}

	@Test
	public void aPhotoIsTakenPreviewedUploadedAndShownOnTheOtherSide() throws Exception {
		ConversationActivity chat = chatWithPeer();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		tap(chat, R.id.chatSendButton);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.attachment_camera).performClick();
		TakePicture takePicture = started(chat, TakePicture.class);
		camera(takePicture);
		returnResult(takePicture, chat);
		AfterImageChosenOptionsActivity preview = started(chat, AfterImageChosenOptionsActivity.class);
		assertNotNull(((ImageView) preview.findViewById(R.id.fullscreen_content)).getDrawable());
		preview.findViewById(R.id.send_now).performClick();
		returnResult(preview, chat);

		CustomMessagePacketExtension sent = lastMessage(peer, "messagedata", "google:pinchat:data")
				.getExtension("messagedata", "google:pinchat:data");
		String key = sent.packetElements.getMsg();
		assertEquals("ImageMesage", sent.packetElements.getMsgType());
		assertEquals(convoId(chat) + "__" + shown(chat, 0).getMsgID(), key);
		byte[] stored = Files.readAllBytes(Paths.get(System.getProperty("standins.dir"), "s3", key));
		assertTrue(stored.length > 0);
		await("first tick", () -> shown(chat, 0).getSendToServer().equals("1"));

		// The peer passes the photo on; the app downloads it through a signed URL and shows it.
		peer.sendChat(appJid(), convoId(chat), theirs, mine, key, "ImageMesage");
		await("photo shown", () -> !key.equals(shown(chat, 0).getMsg()) ? false : shown(chat, 0).getImageByte() != null);
		ImageView bubble = ((ListView) chat.findViewById(R.id.myList)).getAdapter()
				.getView(((ListView) chat.findViewById(R.id.myList)).getAdapter().getCount() - 1, null, null)
				.findViewById(R.id.txtMessageImage);
		assertNotNull(((BitmapDrawable) bubble.getDrawable()).getBitmap());
		bubble.performClick();
		ImageViewActivity full = started(chat, ImageViewActivity.class);
		assertNotNull(((BitmapDrawable) ((ImageView) full.findViewById(R.id.imageview11)).getDrawable()).getBitmap());
	}

	@Test
	public void aDownloadThatFailsIsRetriedWhenTheAppLogsInAgain() throws Exception {
		ConversationActivity chat = chatWithPeer();
		heldBack.add(DownloadUnRecieveImageIntentService.class.getName());
		String key = convoId(chat) + "__later";
		peer.sendChat(appJid(), convoId(chat), theirs, mine, key, "ImageMesage");
		await("retry asked for", () -> !held.isEmpty());
		assertEquals(1, db().getImageDataForResend("ImageMesage").size());

		// The photo reaches the bucket after all; in a new process, logging in fetches it.
		Files.write(Paths.get(System.getProperty("standins.dir"), "s3", key), jpeg(64, 48));
		endProcess();
		freshProcess();
		loginApp();
		await("downloaded after login", () -> db().getImageDataForResend("ImageMesage").isEmpty());
		ConversationActivity again = open(ConversationActivity.class, chat.getIntent());
		assertEquals(key, shown(again, 0).getMsg());
		assertNotNull(shown(again, 0).getImageByte());
	}
}

/*
 * Drives the app's photo flows under Robolectric. The main test answers the camera intent with a
 * written file, previews and sends the photo, and checks the stored upload and the packet the peer
 * receives; the peer then sends the key back, and the app must download the image and show it.
 * Other tests cover a failed download that stays queued and completes after a restart and login,
 * and a document picked through a content provider registered for the downloads authority. The
 * last test makes URL and upload requests with a short reply timeout and no login. jpeg and camera
 * supply the image bytes and the capture result that these flows need.
 */
package com.chat.pintel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.chat.filetransfer.DownloadImage;
import com.chat.pintel.model.MessageData;
import com.chat.pintel.providers.CustomMessagePacketExtension;
import com.chat.pintel.service.DownloadUnRecieveImageIntentService;
import com.chat.pintel.service.ServiceHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.jivesoftware.smack.SmackConfiguration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 12: photos from the camera to the peer's screen, through the S3 stand-in. */
public class PhotosTest extends AppTest {

	/**
	 * Encodes a blank ARGB bitmap of the given size as a JPEG at quality 90; the tests only need
	 * real image bytes of a chosen size.
	 */
	static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The device's camera app: it writes a photo where it was asked to and says OK. */
	static void camera(Activity takePicture) throws Exception {
		// Takes the capture intent the screen started for a result. The camera is expected to
		// write to the file path in its EXTRA_OUTPUT URI, so the test writes a 400×300 JPEG there.
		Intent capture = shadowOf(takePicture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.write(jpeg(400, 300));
		out.close();
		// The result carries no data intent, because the photo is already in the output file.
		shadowOf(takePicture).receiveResult(capture, Activity.RESULT_OK, null);
		idle();
	}

	@Test
	public void aPhotoIsTakenPreviewedUploadedAndShownOnTheOtherSide() throws Exception {
		ConversationActivity chat = chatWithPeer();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		tap(chat, R.id.chatSendButton);
		// The attachment choices are in the latest popup window, and its camera entry leads to
		// TakePicture.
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
		// The upload key is the conversation ID, two underscores, then the message ID of the first
		// shown message, in the form c-42__m1.
		assertEquals(convoId(chat) + "__" + shown(chat, 0).getMsgID(), key);
		// The upload is looked up as a file named by the key in an s3 folder under the directory
		// given by the standins.dir system property.
		byte[] stored = Files.readAllBytes(Paths.get(System.getProperty("standins.dir"), "s3", key));
		assertTrue(stored.length > 0);
		await("first tick", () -> shown(chat, 0).getSendToServer().equals("1"));

		// The peer passes the photo on; the app downloads it through a signed URL and shows it.
		peer.sendChat(appJid(), convoId(chat), theirs, mine, key, "ImageMesage");
		// Stays false until the first shown message's text is the key, and only then requires its
		// image bytes to be set.
		await("photo shown", () -> !key.equals(shown(chat, 0).getMsg()) ? false : shown(chat, 0).getImageByte() != null);
		// The view for the newest row is built from the adapter's last position, count minus one,
		// so the check sees the view the adapter produces for that row.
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
		// Puts the retry service's class name in heldBack; the wait below then lasts until held
		// records a request for that service.
		heldBack.add(DownloadUnRecieveImageIntentService.class.getName());
		// No file exists under this key yet, so the app's first download attempt for the peer's
		// message fails.
		String key = convoId(chat) + "__later";
		peer.sendChat(appJid(), convoId(chat), theirs, mine, key, "ImageMesage");
		await("retry asked for", () -> !held.isEmpty());
		// The failure leaves exactly one image message queued for resend.
		assertEquals(1, db().getImageDataForResend("ImageMesage").size());

		// The photo reaches the bucket after all; in a new process, logging in fetches it.
		Files.write(Paths.get(System.getProperty("standins.dir"), "s3", key), jpeg(64, 48));
		// The old process ends before the new login, so the download can only be retried from the
		// row kept in the database.
		endProcess();
		freshProcess();
		loginApp();
		await("downloaded after login", () -> db().getImageDataForResend("ImageMesage").isEmpty());
		// Reopening with the earlier intent shows the same conversation, now holding the
		// downloaded bytes.
		ConversationActivity again = open(ConversationActivity.class, chat.getIntent());
		assertEquals(key, shown(again, 0).getMsg());
		assertNotNull(shown(again, 0).getImageByte());
	}

	/** The device's downloads provider: the file behind a picked document. */
	public static class Downloads extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider instance itself, and the test has to
		 * set the path before the app queries it.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers every query, whatever its URI or selection, with one row whose DATA column holds
		 * path.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPickedDocumentIsPreviewedAndKeptWhenAnotherIsChosen() throws Exception {
		ConversationActivity chat = chatWithPeer();
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		Files.write(picked.toPath(), jpeg(80, 60));
		Downloads.path = picked.getPath();
		// Registered under the downloads documents authority, so the picked URI below is resolved
		// by this provider.
		Robolectric.setupContentProvider(Downloads.class, "com.android.providers.downloads.documents");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		tap(chat, R.id.chatSendButton);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.attachment_gallery).performClick();
		// A downloads document: its id has no "type:" prefix.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The returned URI's last segment is the bare number 42.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/42")));
		idle();
		AfterImageChosenOptionsActivity preview = started(chat, AfterImageChosenOptionsActivity.class);
		// The preview receives the resolved file path in its Path extra.
		assertEquals(picked.getPath(), preview.getIntent().getStringExtra("Path"));
		// Choosing the gallery again must keep the previously picked file and start a fresh
		// ACTION_OPEN_DOCUMENT pick.
		preview.findViewById(R.id.choose_gallery).performClick();
		returnResult(preview, chat);
		assertTrue("the user's own photo stays", picked.exists());
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(chat).getNextStartedActivityForResult().intent.getAction());
	}

	/**
	 * The 20-second limit fails the test if either request waits far longer than the shortened
	 * reply timeout.
	 */
	@Test(timeout = 20000)
	public void withoutAConnectionPhotoRequestsGiveUpAndDoNotHoldUpLaterUploads() throws Exception {
		int replyTimeout = SmackConfiguration.getDefaultPacketReplyTimeout();
		// A 300 ms reply timeout makes each unanswered request give up quickly; the finally block
		// restores the old value so later tests keep the default.
		SmackConfiguration.setDefaultPacketReplyTimeout(300);
		try {
			// With no connection, asking for the download URL returns null instead of throwing.
			assertNull(new DownloadImage("c-42__m1").getDownloadUrl());
			File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
			Files.write(photo.toPath(), jpeg(80, 60));
			MessageData message = new MessageData();
			message.setConvoId("c-42");
			message.setMsgID("m1");
			message.setMsg(photo.getPath());
			// uploadImage must return with the static uploading flag cleared, so later uploads are
			// not held up, and it must leave the local photo in place.
			new ServiceHandler(Looper.getMainLooper(), RuntimeEnvironment.getApplication(), null).uploadImage(message);
			assertFalse(ServiceHandler.imageIsUploading);
			assertTrue(photo.exists());
		} finally {
			SmackConfiguration.setDefaultPacketReplyTimeout(replyTimeout);
		}
	}
}

/*
 * Shows a captured or chosen image full screen and reports the user's next choice back to the
 * calling screen. The file path arrives in the "Path" extra. Its bytes are read whole and passed
 * to ChatUtils for a scaled bitmap. Each of the four buttons sets RESULT_OK with a "Selection"
 * value from 0 to 3 and finishes, while back deletes the image file and returns with no result.
 * Delete and screenshot notices received here close the conversation when they concern the one
 * that is open.
 */
package com.chat.pintel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.ChatUtils;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.SharedPreferenceUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AfterImageChosenOptionsActivity extends BaseActivity implements IDelegateUpdateDelConvoReciever{
	private ImageView fullscreen_content;
	private String pathOfImage;
	private Button retake_image,choose_gallery,take_pic,send_now;
	private SharedPreferenceUtil set;
	private CustomAlertMessage customAlertMessage;
	private ChatUtils chatUtils;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.activity_after_image_chosen_option);
		
		CADataMng.getInstance().idelUpdateDelRec = this;
		set = new SharedPreferenceUtil(this);
		customAlertMessage = new CustomAlertMessage();
		chatUtils = new ChatUtils();
				
		fullscreen_content = findViewById(R.id.fullscreen_content);
		pathOfImage = getIntent().getExtras().getString("Path");
		
		try {
			File file = new File(pathOfImage);
			// The file length sizes the buffer, so a missing file gives a zero-length array and
			// the read is skipped by the FileNotFoundException catch.
			int size = (int) file.length();
			byte[] bytes = new byte[size];
			try {
				BufferedInputStream buf = new BufferedInputStream(
						new FileInputStream(file));
				buf.read(bytes, 0, bytes.length);
				buf.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;

			byte[] decodedString = bytes;
			// Any decoding failure, including OutOfMemoryError (an Error, hence its own catch),
			// leaves the image view empty while the buttons still work.
			Bitmap bm = chatUtils.compressImageForChatAdapter(decodedString);
			fullscreen_content.setImageBitmap(bm);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		take_pic = findViewById(R.id.take_pic);
		choose_gallery = findViewById(R.id.choose_gallery);
		send_now = findViewById(R.id.send_now);
		retake_image = findViewById(R.id.retake_image);
		
		send_now.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Selection codes read by the caller: 0 send now, 1 retake, 2 take a picture, 3
				// choose from gallery.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("Selection",0);
				setResult(RESULT_OK,returnIntent);
				finish();
			}
		});
		
		retake_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent returnIntent = new Intent();
				returnIntent.putExtra("Selection",1);
				setResult(RESULT_OK,returnIntent);
				finish();
				
			}
		});
		
		take_pic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent returnIntent = new Intent();
				returnIntent.putExtra("Selection",2);
				setResult(RESULT_OK,returnIntent);
				finish();
				
			}
		});
		
		choose_gallery.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("Selection",3);
				setResult(RESULT_OK,returnIntent);
				finish();
			}
		});
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if(XMPPConnectionServices.getInstance().connection == null)
		{
			CheckNetworkOrServerLoginService.isServiceRunning = false;
			startService(new Intent(AfterImageChosenOptionsActivity.this, CheckNetworkOrServerLoginService.class));
		}
		
		if(set.isPasswordScreenOn() && BaseActivity.isAppInBackground)
		{
			Intent intent = new Intent(AfterImageChosenOptionsActivity.this,PasswordUnLockActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Works like the notice handler on other screens, but also picks the alert tag. If the notice
	 * concerns the conversation ConversationActivity has open, matched by conversation id or pin
	 * and ignoring case, it passes "ConversationFinish", otherwise "DelConvo". Screenshots always
	 * pass "ScreenShot".
	 */
	@Override
	public void deleteConvoReciever(final String convoId,final String screen,final String pin) {
		runOnUiThread(new Runnable() {
			public void run() {
				// A failing database lookup is caught and leaves the contact null, so the notice
				// falls through to the branch that uses the pin.
				Contacts contactt = null;
				try{
				contactt = CADataMng
						.getInstance()
						.getInstanceDb(
								AfterImageChosenOptionsActivity.this)
						.getContactDataByConvoIdID(convoId);
				}catch(Exception e){
					e.printStackTrace();
				}

				if (contactt != null) {
					if(convoId.trim().equalsIgnoreCase(ConversationActivity.convoIdD ) || pin.trim().equalsIgnoreCase(ConversationActivity.pinchoosenInConver)){
						// When a contact is found but has no pin name, no alert is shown in either
						// branch.
						if(contactt.getPinName() != null&& contactt.getPinName().length() > 0){
							if(screen.trim().equalsIgnoreCase("deletepinInReciver"))
							{
								customAlertMessage.customAlertMessageBox(AfterImageChosenOptionsActivity.this,"Pin deleted",contactt.getPinName()+ " has deleted the pin","ConversationFinish");
							}else if(screen.trim().equalsIgnoreCase("ScreenShot")){
								customAlertMessage.customAlertMessageBox(AfterImageChosenOptionsActivity.this,"Screenshot" ,contactt.getPinName()+ " has taken a Screenshot","ScreenShot");
							}else{
								customAlertMessage.customAlertMessageBox(AfterImageChosenOptionsActivity.this,"Chat deleted", contactt.getPinName()+ " has deleted the chat","ConversationFinish");
							}}
					}else{
						if(contactt.getPinName() != null&& contactt.getPinName().length() > 0){
							if(screen.trim().equalsIgnoreCase("deletepinInReciver"))
							{
								customAlertMessage.customAlertMessageBox(AfterImageChosenOptionsActivity.this,"Pin deleted",contactt.getPinName()+ " has deleted the pin","DelConvo");
							}else if(screen.trim().equalsIgnoreCase("ScreenShot")){
								customAlertMessage.customAlertMessageBox(AfterImageChosenOptionsActivity.this,"Screenshot" ,contactt.getPinName()+ " has taken a Screenshot","ScreenShot");
							}else{
								customAlertMessage.customAlertMessageBox(AfterImageChosenOptionsActivity.this,"Chat deleted", contactt.getPinName()+ " has deleted the chat","DelConvo");
							}}
						}
					
				}//contact not found
				else{
					String finishActivity = "DelConvo";
					// Here the pin is compared with the pin used to start the chat rather than the
					// chosen pin. For example, convoId "c1" against an open conversation "C1"
					// matches and yields "ConversationFinish".
					if(convoId.trim().equalsIgnoreCase(ConversationActivity.convoIdD ) || pin.trim().equalsIgnoreCase(ConversationActivity.pinTostartChatWith.trim())){
						finishActivity = "ConversationFinish";
					}
					if(screen.trim().equalsIgnoreCase("deletepinInReciver"))
					{
						customAlertMessage.customAlertMessageBox(AfterImageChosenOptionsActivity.this,"Pin deleted",pin+ " has deleted the pin",finishActivity);
					}else if(screen.trim().equalsIgnoreCase("ScreenShot")){
						customAlertMessage.customAlertMessageBox(AfterImageChosenOptionsActivity.this,"Screenshot" ,pin+ " has taken a Screenshot","ScreenShot");
					}else{
						customAlertMessage.customAlertMessageBox(AfterImageChosenOptionsActivity.this,"Chat deleted", pin+ " has deleted the chat",finishActivity);
					}

				}
				
			}
		});


	}
	
	/**
	 * Back deletes the temporary image and resets the camera flag in ConversationActivity, then
	 * finishes with no result set, so the caller receives RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		BaseActivity.isAppInBackground = false;
		chatUtils.deleteFile(pathOfImage);
		ConversationActivity.fromTakePictue = false;
		super.onBackPressed();
	}

}

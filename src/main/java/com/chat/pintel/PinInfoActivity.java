/*
 * Shows the contacts attached to one of the user's pins, passed in as the "PIN" extra, and lets
 * the user open a chat with one of them or delete the pin. pinInfoView reads the rows from the
 * database and builds the adapter and the row-tap handler; it runs on create, on restart and after
 * a deletion. Deleting stores a PINDELETE request in preferences and sends its IQ packet when a
 * connection is up. DeletePinShared then removes the pin and its conversations off the UI thread
 * and closes the screen. The activity also takes the shared CADataMng alert slot and shows remote
 * delete and screenshot alerts in deleteConvoReciever.
 */
package com.chat.pintel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.pintel.adapter.DisplayPinInfoListRecylerAdapter;
import com.chat.pintel.adapter.RecyclerItemClickListener;
import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.ConversationData;
import com.chat.pintel.model.IQData;
import com.chat.pintel.model.InfoIq;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.PintelIQ;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class PinInfoActivity extends BaseActivity implements IDelegateUpdateDelConvoReciever {

	private RecyclerView pinInfoList  = null;
	/** The row-tap listener that pinInfoView adds; each rebuild replaces it. */
	private RecyclerItemClickListener rowClick;
	private DisplayPinInfoListRecylerAdapter adapter  = null;
	private Context mContext;
	private TypeFaceClass typefaceClass= null;
	private String pin;
	/**
	 * Rows shown by the list. The same list object goes to the adapter, and row taps index into it
	 * by position, so both stay in step.
	 */
	private ArrayList<Contacts> pinInfoArrayList;
	private PintelIQ pintelIQ;
	private Gson gsonPin;
	private SharedPreferenceUtil set;
	private CustomAlertMessage customAlertMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window out of screenshots and blanks it in the recent-apps
		// preview.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_pininfo_list);
		// The pin whose contacts are listed; it is also the action bar title and the pin sent for
		// deletion. It is null when the extra is missing.
		pin =  getIntent().getStringExtra("PIN");
		gsonPin=new Gson();
		// initObject must run before setActionbar and pinInfoView, which use mContext,
		// typefaceClass and the other helpers it creates.
		initObject();
		setActionbar();
		// Registered here and again in onResume, so this screen takes the slot back after another
		// screen has replaced it.
		CADataMng.getInstance().idelUpdateDelRec = this;
		pinInfoView();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the list on return so it reflects the database as it is now.
		pinInfoView();
		if(XMPPConnectionServices.getInstance().connection==null){
			CheckNetworkOrServerLoginService.isServiceRunning = false;
			startService(new Intent(PinInfoActivity.this,CheckNetworkOrServerLoginService.class));
		}
		
		// The unlock screen opens only with the password lock on and the inherited background flag
		// set; both back paths clear that flag first.
		if(set.isPasswordScreenOn()){
			if(isAppInBackground){
				Intent intent=new Intent(PinInfoActivity.this,PasswordUnLockActivity.class);
			startActivity(intent);
			}
		}
	}

	public void initObject(){
		mContext = this;
		customAlertMessage=new CustomAlertMessage();
		typefaceClass = new TypeFaceClass(mContext);
		set = new SharedPreferenceUtil(mContext);
		pintelIQ=new PintelIQ();
	}

	private void pinInfoView(){ 
		pinInfoArrayList= new ArrayList<Contacts>();
		if(pinInfoArrayList.size()>0){
			pinInfoArrayList.clear();
			pinInfoArrayList = null;
		}
		pinInfoArrayList =CADataMng.getInstance().getInstanceDb(mContext).getContactDataByMyPin(pin);
		adapter = new DisplayPinInfoListRecylerAdapter(this, pinInfoArrayList,new DisplayPinInfoListRecylerAdapter.onItemLongClickListener() {
			@Override
			public void onItemLongClick(final Contacts item,int pos) {

			}
		});

		pinInfoList=findViewById(R.id.pininfolist);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		pinInfoList.setLayoutManager(llm);
		pinInfoList.setHasFixedSize(true);

		// Removing the previous listener before adding a new one keeps repeated rebuilds from
		// stacking handlers, which would run one tap several times.
		pinInfoList.removeOnItemTouchListener(rowClick);
		rowClick = new RecyclerItemClickListener(this , new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// The row's pin serves as the conversation id for both lookups.
						Contacts contactt= CADataMng.getInstance().getInstanceDb(
								PinInfoActivity.this.mContext).getContactDataByConvoIdID(pinInfoArrayList.get(position).getPin());
						ArrayList<ConversationData> conversation=CADataMng.getInstance().getInstanceDb(
								PinInfoActivity.this.mContext).getConversationDataByConvoIdForContact(pinInfoArrayList.get(position).getPin());
						// An existing conversation opens the chat screen. With none, the compose
						// screen opens, using the saved contact's pin when one is found and
						// otherwise the row's pin.
						if(conversation!=null && conversation.size()>0){
							Intent intent = new Intent(PinInfoActivity.this.mContext , ConversationActivity.class);
							intent.putExtra("ConvoId",pinInfoArrayList.get(position).getPin());
							startActivity(intent);
						}else{
							Intent intent = new Intent(PinInfoActivity.this.mContext ,ComposeNewMsgActivity.class);
							if(contactt!=null)
								intent.putExtra("ConvoId",contactt.getPin());
							else
								intent.putExtra("ConvoId",pinInfoArrayList.get(position).getPin());
							startActivity(intent);
						}
						// This screen closes after either choice.
						finish();
					}
				});
		pinInfoList.addOnItemTouchListener(rowClick);

		pinInfoList.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CADataMng.getInstance().idelUpdateDelRec = this;
	}

	private void setActionbar() {
		ViewGroup actionBarLayout = (ViewGroup) this.getLayoutInflater()
				.inflate(R.layout.action_bar_pininfo_window, null);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		actionBar
		.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#fe5e3a")));

		TextView labelPin = findViewById(R.id.message_window_action_bar_user_identifier_pininfo);
		typefaceClass.setTypefaceMed(labelPin);
		labelPin.setText(pin);
		TextView labelConvo = (TextView) actionBarLayout
				.findViewById(R.id.message_window_action_bar_back_text_pininfo);
		labelConvo.setText("Pins");
		typefaceClass.setTypefaceNormal(labelConvo);

		RelativeLayout backButton = (RelativeLayout) actionBarLayout
				.findViewById(R.id.message_window_action_bar_back_pininfo);
		// Acts only on ACTION_UP and returns true for every event, so the whole press is consumed.
		// It opens the pin list before finishing.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					isAppInBackground = false;
					Intent pinListIntent = new Intent(mContext,PinListActivity.class);
					startActivity(pinListIntent);
					finish();
				}
				return true;
			}
		});

		ImageView imageDelete = findViewById(R.id.message_window_action_bar_pininfo);
		imageDelete.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setTitle("Delete PIN");
					alert.setMessage("No one will be able to get in touch with you using this PIN. This will also delete all conversations sent on this PIN");
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Six-character request id: substring(1, 7) takes characters 1 through
							// 6 of a random UUID, so "3f2a9c1b-..." yields "f2a9c1". The same id
							// goes into the packet and the stored entry.
							String uniqueId = UUID.randomUUID().toString().substring(1, 7);
							IQ iq=pintelIQ.formXmlPacketForPinDeletion(pin, uniqueId);
							// Pending requests are kept as JSON in preferences; fromJson returns
							// null when nothing is stored, so a fresh IQData is started.
							IQData iqData = gsonPin.fromJson(set.getIQ(), IQData.class);
							if(iqData==null)
							iqData =new IQData();
							InfoIq infoiq=new InfoIq();
							infoiq.setPinToDelete(pin);
							infoiq.setUniqueId(uniqueId);
							infoiq.setType("PINDELETE");
							// The PINDELETE entry is appended and the whole list is written back
							// before any send, so the request stays stored whether or not the
							// packet goes out.
							iqData.getIQList().add(infoiq);
							Gson gsonIq = new GsonBuilder().create();
							String convert = gsonIq.toJson(iqData, IQData.class);
							set.setIQ(convert);
							// The packet is sent only while a connection exists and reports
							// connected; a NotConnectedException is only printed.
							if(XMPPConnectionServices.getInstance().getInstanceConnection()!=null && XMPPConnectionServices.getInstance().getInstanceConnection().isConnected())
							{
								System.out.println("Sending To Server..==========================");
								try {
									if(XMPPConnectionServices.getInstance().getInstanceConnection()!=null){
										XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq);
									}
								} catch (SmackException.NotConnectedException e) {
									e.printStackTrace();
								}
							}
							// Local deletion runs whatever the connection state.
							new DeletePinShared(pin).execute();
						}
					});
					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.create();
					alert.show();
				}
				return true;
			}
		});
	}	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes this activity; the pin list is then started
		// explicitly and the background flag cleared.
		Intent pinListIntent = new Intent(mContext,PinListActivity.class);
		startActivity(pinListIntent);
		isAppInBackground=false;
		finish();
	}

	/**
	 * Deletes the pin's contact row and then its conversations off the UI thread. onPostExecute,
	 * back on the UI thread, rebuilds the list and closes the screen.
	 */
	private class DeletePinShared extends AsyncTask<String, String, String> {
		private String pinToDelete;

		public DeletePinShared(String packet){
			pinToDelete = packet;
		}

		@Override
		protected String doInBackground(String... params) {
			CADataMng.getInstance().getInstanceDb(PinInfoActivity.this.mContext).deleteRowPinId(pinToDelete);
			CADataMng.getInstance().getInstanceDb(PinInfoActivity.this.mContext).deleteConvoByPindeltion(pinToDelete);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pinInfoView();
			finish();
		}
	}

	@Override
	public void deleteConvoReciever(final String convoId, final String screen,
			final String pin) {
		// Posts to the UI thread, since the handler reads the database and shows a dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Contacts contactt = CADataMng
						.getInstance().getInstanceDb(PinInfoActivity.this.mContext)
						.getContactDataByConvoIdID(convoId);
				// A contact with a non-empty pin name is shown by that name, and a contact without
				// one gets no alert. With no contact, the pin argument is used.
				if (contactt != null) {
					if (contactt.getPinName() != null
							&& contactt.getPinName().length() > 0) {
						// screen selects the text: "deletepinInReciver" for a deleted pin,
						// "ScreenShot" for a screenshot, and any other value for a deleted chat.
						// It must be non-null, since it is trimmed.
						if (screen.trim().equalsIgnoreCase("deletepinInReciver"))
							customAlertMessage.customAlertMessageBox(
									PinInfoActivity.this.mContext, "Pin deleted",
									contactt.getPinName() + " has deleted the pin",
									"DelConvo");
						else if (screen.trim().equalsIgnoreCase("ScreenShot")) {
							customAlertMessage.customAlertMessageBox(
									PinInfoActivity.this.mContext, "Screenshot",
									contactt.getPinName() + " has taken a Screenshot",
									"ScreenShot");
						} else
							customAlertMessage.customAlertMessageBox(
									PinInfoActivity.this.mContext,
									"Chat deleted", contactt.getPinName()
									+ " has deleted the chat", "DelConvo");
					}
				} else {
					if (screen.trim().equalsIgnoreCase("deletepinInReciver"))
						customAlertMessage.customAlertMessageBox(
								PinInfoActivity.this.mContext, "Pin deleted", pin
								+ " has deleted the pin", "DelConvo");
					else if (screen.trim().equalsIgnoreCase("ScreenShot"))
						customAlertMessage.customAlertMessageBox(
								PinInfoActivity.this.mContext, "Screenshot", pin
								+ " has taken a Screenshot", "ScreenShot");
					else
						customAlertMessage.customAlertMessageBox(
								PinInfoActivity.this.mContext, "Chat deleted", pin
								+ " has deleted the chat", "DelConvo");
				}
			}
		});
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

/*
 * Lists the user's PINs from the local database and lets the user create new ones or delete
 * existing ones by sending XMPP IQ packets over the shared connection. Each create or delete
 * request follows the same path: the request gets a 6-character id, is appended to a JSON list
 * kept in shared preferences, a progress dialog is shown, and an 8-second repeating timer waits
 * for the server. Server replies arrive through the updateView callbacks, which set the response
 * counters so the timers stop and the list is reloaded. The activity registers itself as a
 * delegate in the CADataMng and XMPPConnectionServices singletons on resume and clears those slots
 * on destroy.
 */
package com.chat.pintel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.pintel.adapter.DisplayGeneratedPinsRecylerAdapter;
import com.chat.pintel.adapter.RecyclerItemClickListener;
import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.interfacemodel.IDelegateConnected;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.interfacemodel.IDelegateUpdateView;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.IQData;
import com.chat.pintel.model.InfoIq;
import com.chat.pintel.model.PinItemClass;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.ChatUtils;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.InstructionPopUp;
import com.chat.pintel.utils.PintelIQ;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

/**
 * Each delegate slot it fills holds one listener, so the most recently resumed screen receives the
 * callbacks; every callback posts its UI work through runOnUiThread.
 */
public class PinListActivity extends BaseActivity implements
		IDelegateUpdateView, IDelegateUpdateDelConvoReciever,
		IDelegateConnected,DisplayGeneratedPinsRecylerAdapter.onItemLongClickListener {

	private DisplayGeneratedPinsRecylerAdapter adapter = null;
	private RecyclerView pinList = null;
	private TextView labelPin;
	private ImageView generatePinButton;
	private Context mContext;
	private TypeFaceClass typefaceClass;
	/**
	 * This list is the one handed to the adapter; refresh paths replace it with a new database
	 * list and build a new adapter rather than changing it in place, so row positions always index
	 * the list the adapter shows.
	 */
	private ArrayList<PinItemClass> pinDetail = new ArrayList<PinItemClass>();
	public static final int NEW_PROGRESS = 0;
	private ProgressDialog pd;
	/**
	 * Create-reply counter: 0 while a create request waits; updateView sets it to 1, and the
	 * create timer increments it after showing its fallback message. Any non-zero value makes the
	 * next timer tick cancel the timer.
	 */
	public int getResponsePinMessageIntValue = 0;
	private EditText setPin;
	private PintelIQ pintelIQ;
	private ChatUtils chatUtils;
	private AlertDialog.Builder pinGenerateDialog = null;
	private SharedPreferenceUtil sharedPreferenceUtil;
	private CustomAlertMessage customAlertMessage;
	private InstructionPopUp instuctPop;

	/**
	 * Created lazily when a request starts; cancelled and nulled once its counter is non-zero, or
	 * in onDestroy.
	 */
	private Timer timerCreate;
	private Timer timerDelete;
	private Gson gsonPin;
	private ProgressDialog pdPinGenerate = null;
	private ProgressDialog pdPinDeletion = null;
	/**
	 * Delete-reply counter, with the same meaning as the create counter but read by the delete
	 * timer.
	 */
	int getResponseDeletionMessageIntValue = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_list);

		typefaceClass = new TypeFaceClass(this);
		customAlertMessage = new CustomAlertMessage();
		pintelIQ = new PintelIQ();
		chatUtils = new ChatUtils();
		sharedPreferenceUtil = new SharedPreferenceUtil(this);
		gsonPin = new Gson();
		mContext = this;
		
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("Connecting...");
		
		Const.currentScreen = Const.ScreenPinList;
		setActionbar();
		
		pinList = findViewById(R.id.pinlistView);
	    LinearLayoutManager llm = new LinearLayoutManager(this);
		pinList.setLayoutManager(llm);
		pinList.setHasFixedSize(true);

		// A tap opens PinInfoActivity with the tapped row's PIN as the "PIN" extra and finishes
		// this screen.
		pinList.addOnItemTouchListener(new RecyclerItemClickListener(PinListActivity.this,
				new RecyclerItemClickListener.OnItemClickListener() {
					@Override 
					public void onItemClick(View view, int position) {

						Intent intent = new Intent(mContext, PinInfoActivity.class);
						intent.putExtra("PIN", pinDetail.get(position).getPin());
						startActivity(intent);
						finish();
					}
				}));

		if (pinDetail.size() > 0) {
			pinDetail.clear();
		}

		pinDetail = CADataMng.getInstance().getInstanceDb(PinListActivity.this)
				.getPinData();

		adapter = new DisplayGeneratedPinsRecylerAdapter(this, pinDetail, PinListActivity.this);
		pinList.setAdapter(adapter);
		
		instuctPop = new InstructionPopUp();
		// The pin-page instruction popup appears only on the first visit, because the preference
		// flag is set right after it is shown.
		if (!sharedPreferenceUtil.isInstuctionPinPage()) {
			instuctPop.generateInstuctionDialog(this, getResources().getString(R.string.instuction_pinpage), Const.instuction_x, chatUtils.getActionBarHeight(this));
			sharedPreferenceUtil.isInstuctionPinPage(true);
		}
	}

	@Override 
	protected void onResume() { 
		super.onResume();
		// Taking the delegate slots on every resume makes this screen the receiver of update,
		// conversation-delete and connection callbacks while it is in front.
		CADataMng.getInstance().idelegateUpdate = this;
		CADataMng.getInstance().idelUpdateDelRec = this;
		XMPPConnectionServices.getInstance().ideleConnected = this;
		Const.screenNo = 0;
		Const.currentScreen = Const.ScreenPinList;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// With no connection, the login service's static isServiceRunning flag is cleared before
		// startService, then the service is started again.
		if(XMPPConnectionServices.getInstance().connection == null){
			CheckNetworkOrServerLoginService.isServiceRunning=false;
			startService(new Intent(this,CheckNetworkOrServerLoginService.class));
		}
		
		// Both branches reload the pins and rebuild the adapter; the background branch first calls
		// updateHideChatOnBackground on the database.
		if (isAppInBackground) {
			CADataMng.getInstance().getInstanceDb(PinListActivity.this).updateHideChatOnBackground();
			if (pinDetail.size() > 0) {
				pinDetail.clear();
			}
			pinDetail = CADataMng.getInstance().getInstanceDb(PinListActivity.this).getPinData();
			adapter = new DisplayGeneratedPinsRecylerAdapter(this, pinDetail, PinListActivity.this);
			pinList.setAdapter(adapter);
		} else {
			if (pinDetail.size() > 0) {
				pinDetail.clear();
			}
			pinDetail = CADataMng.getInstance().getInstanceDb(PinListActivity.this).getPinData();
			adapter = new DisplayGeneratedPinsRecylerAdapter(this, pinDetail, PinListActivity.this);
			pinList.setAdapter(adapter);
		}
		// Coming back from the background with the password screen enabled puts the unlock screen
		// on top of this one.
		if (sharedPreferenceUtil.isPasswordScreenOn() && isAppInBackground) {
			Intent intent = new Intent(PinListActivity.this, PasswordUnLockActivity.class);
			startActivity(intent);
		}
	}

	// Shows a fallback message if the server has not answered the delete request within 8 seconds
	public void getResponseDeletionMessage(final String pin) {

		// The first tick fires 8000 ms after scheduling and then every 8000 ms. Trace with no
		// reply: at 8 s the counter is 0, so the UI runnable dismisses the dialog, shows the
		// "delete request sent" message, sets Const.pinDelete to 1 and raises the counter to 1; at
		// 16 s the tick sees 1 and cancels. If updateView ran first, the first tick cancels
		// without any message.
		if (timerDelete == null) {
			timerDelete = new Timer();
		}

		timerDelete.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if (getResponseDeletionMessageIntValue == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (pdPinDeletion != null
										&& pdPinDeletion.isShowing()){
									pdPinDeletion.dismiss();
								}
								
								// The counter is checked again on the UI thread, because a reply
								// can set it between the tick's check and this runnable running.
								if (getResponseDeletionMessageIntValue == 0) {
									CustomAlertMessage(PinListActivity.this,"Message", pin + " PIN delete request sent.","PINDELETE");
									Const.pinDelete = 1;
								}
								getResponseDeletionMessageIntValue++;
							}
						});
					}

					else {
						// Nulling the field after cancelling lets the next delete request create a
						// new Timer, since a cancelled Timer cannot schedule again.
						timerDelete.cancel();
						timerDelete = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 8000, 8000);
	}

	// Shows a fallback message if the server has not answered the create request within 8 seconds
	public void getResponseCreatePinMessage(final String pin) {

		// Same 8-second fallback and cancel scheme as the delete timer, driven by
		// getResponsePinMessageIntValue; the fallback also sets Const.pinCreate to 1.
		if (timerCreate == null) {
			timerCreate = new Timer();
		}

		timerCreate.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if (getResponsePinMessageIntValue == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (pdPinGenerate != null
										&& pdPinGenerate.isShowing())
								 {
									pdPinGenerate.dismiss();
								}
								if (getResponsePinMessageIntValue == 0) {
									CustomAlertMessage(PinListActivity.this,"Message"," Create PIN request sent. Your connection seems a little slow. We will confirm once created.","PINCREATE");
									Const.pinCreate = 1;
								}

								getResponsePinMessageIntValue++;
							}
						});
					} else {
						if (timerCreate != null) {
							timerCreate.cancel();
							timerCreate = null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 8000, 8000);
	}

	private void createNewPinForUser() {
		generatePinDialog();
	}

	/**
	 * Rebuilds the list only when an adapter already exists, which holds after onCreate. The
	 * pin-creation instruction is shown once, and only when at least one pin exists, centred at
	 * half the stored screen width and height.
	 */
	private void setAdapter() {
		if (adapter != null) {
			adapter = null;
			if (pinDetail.size() > 0) {
				pinDetail.clear();
			}
			pinDetail = CADataMng.getInstance().getInstanceDb(
				PinListActivity.this).getPinData();
			if (pinDetail.size() > 0
					&& !sharedPreferenceUtil.isInstuctionPinCreationPage()) {
				instuctPop.generateInstuctionDialog(
						this,
						getResources().getString(
								R.string.instuction_pincreationsuccessfulpage),
						(sharedPreferenceUtil.getScreenWidth() / 2),
                        sharedPreferenceUtil.getScreenHeight() / 2);
				sharedPreferenceUtil.isInstuctionPinCreationPage(true);
			}

			adapter = new DisplayGeneratedPinsRecylerAdapter(PinListActivity.this, pinDetail, this);
			pinList.setAdapter(adapter);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling both timers stops pending ticks from posting dialogs onto a destroyed
		// activity.
		if (timerCreate != null) {
			timerCreate.cancel();
			timerCreate = null;
		}
		if (timerDelete != null) {
			timerDelete.cancel();
			timerDelete = null;
		}
		// The callback slots must not keep this screen once it is gone.
		if (CADataMng.getInstance().idelegateUpdate == this)
			CADataMng.getInstance().idelegateUpdate = null;
		if (CADataMng.getInstance().idelUpdateDelRec == this)
			CADataMng.getInstance().idelUpdateDelRec = null;
		if (XMPPConnectionServices.getInstance().ideleConnected == this)
			XMPPConnectionServices.getInstance().ideleConnected = null;
		instuctPop = null;
	}

	@Override
	public void onBackPressed() {
		// Only the update slot is cleared here; the other two slots are released in onDestroy.
		CADataMng.getInstance().idelegateUpdate = null;
		isAppInBackground = false;
		finish();
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The screen id is saved to preferences before Const.currentScreen is zeroed; onCreate and
		// onResume set it back to ScreenPinList.
		sharedPreferenceUtil.setScreenNumber(Const.currentScreen);
		Const.currentScreen = 0;
	}

	private void setActionbar() {
		// The custom action bar layout is installed first, so the later findViewById calls for the
		// label and the generate button can find its views.
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_mypins_pinactivity, null);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fe5e3a")));

		labelPin = findViewById(R.id.pins_action_bar_user_identifier);
		typefaceClass.setTypefaceMed(labelPin);

		generatePinButton = findViewById(R.id.generatepin);
		chatUtils.changeDrawableForColorIcon(generatePinButton.getDrawable(),"#ffffff");

		RelativeLayout backButton = actionBarLayout.findViewById(R.id.message_window_action_bar_back);
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					isAppInBackground = false;
					finish();
				}
				return true;
			}
		});

		// Returning true for every event skips the view's own touch handling, so a tap creates a
		// PIN from here on ACTION_UP. A null connection, a disconnected one or a closed socket
		// shows a network error alert instead.
		generatePinButton.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (XMPPConnectionServices.getInstance().getInstanceConnection() != null && XMPPConnectionServices.getInstance().getInstanceConnection().isConnected() && !XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed()) {
						createNewPinForUser();
					} else {
						CustomAlertMessage(PinListActivity.this, "Network error","Please try again..", "");
					}
				}
				return true;
			}
		});

		// Applies the same connection test as the touch listener but does nothing when the
		// connection is down.
		generatePinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (XMPPConnectionServices.getInstance().getInstanceConnection() != null && XMPPConnectionServices.getInstance().getInstanceConnection().isConnected() && !XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed()) {
					System.out.println("Generate Pin..");
					createNewPinForUser();
				}
			}
		});
	}

	@Override
	public void onItemLongClick(final PinItemClass item,final int position) {
		final CharSequence[] items = { "Delete Pin", "Pin info" };
		AlertDialog.Builder optionDialog = new AlertDialog.Builder(PinListActivity.this);
		optionDialog.setTitle("Select :");
		optionDialog.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Index 0 is "Delete Pin" and index 1 is "Pin info", matching the order in items.
				if (id == 0) {

					// The item is read when Delete is chosen and is captured for the
					// confirmation's OK handler.
					final PinItemClass pinItemToDelete = pinDetail.get(position);

					final AlertDialog.Builder alert = new AlertDialog.Builder(PinListActivity.this);
					alert.setTitle("Delete Pin");
					alert.setMessage("No one will be able to get in touch with you using this PIN. This will also delete all conversations sent on this PIN");
					alert.setIcon(android.R.drawable.ic_dialog_alert);

					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The counter is reset before formXmlPacket starts the delete timer,
							// so that timer treats this request as unanswered.
							getResponseDeletionMessageIntValue = 0;
							// Building the packet also shows the deletion progress dialog, starts
							// the timer and records the request in preferences.
							IQ iq = formXmlPacket(pinItemToDelete.getPin());
							if (XMPPConnectionServices.getInstance().getInstanceConnection() != null && XMPPConnectionServices.getInstance().getInstanceConnection().isConnected()) {
								System.out.println("Sending To Server..==========================");
								try {
									if (XMPPConnectionServices.getInstance().getInstanceConnection() != null) {
										XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq);
									}
								} catch (SmackException.NotConnectedException e) {
									e.printStackTrace();
								}
							}
							// Local rows are removed whether or not the packet was sent.
							new DeletePinShared(pinItemToDelete.getPin()).execute();
						}
					});

					alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});

					alert.create();
					alert.show();

				} else if (id == 1) {
					Intent intent = new Intent(mContext, PinInfoActivity.class);
					intent.putExtra("PIN", pinDetail.get(position).getPin());
					startActivity(intent);
					finish();
				}
			}
		});

		optionDialog.create();
		optionDialog.show();
	}

	private IQ formXmlPacket(final String pinToDelete) {
		// Takes characters 1 to 6 of a random UUID string; for "a3f2a9c1-…" this gives "3f2a9c".
		// The value is used both as the packet id and as the id of the saved request entry.
		String uniqueId = UUID.randomUUID().toString().substring(1, 7);
		// The child element is a query in the urn:xmpp:push:1 namespace that carries a delete_pin
		// action and the PIN text; the packet is sent as type SET.
		IQ iq = new IQ() {
			public String getChildElementXML() {
				StringBuilder buf = new StringBuilder();
				buf.append("<query xmlns='urn:xmpp:push:1'>");
				buf.append("<action opcode='delete_pin'/>");
				buf.append("<pin>").append(pinToDelete).append("</pin>");
				buf.append("</query>");
				return buf.toString();
			}
		};

		iq.setPacketID(uniqueId);
		iq.setType(IQ.Type.SET);
		
		// This builder has side effects: it replaces pdPinDeletion with a new dialog and shows it
		// before the packet exists.
		pdPinDeletion = new ProgressDialog(this);
		pdPinDeletion.setCancelable(false);
		pdPinDeletion.setMessage("Please Wait..");
		pdPinDeletion.show();
		
		getResponseDeletionMessage(pinToDelete);

		// The saved request list is read from preferences; if it parses to null, a new IQData is
		// used. The new entry is appended and the whole list is written back as JSON.
		IQData iqData = gsonPin.fromJson(
				sharedPreferenceUtil.getIQ(),
				IQData.class);
		if (iqData == null) {
			iqData = new IQData();
		}

		// Create Json Object
		InfoIq infoiq = new InfoIq();
		infoiq.setPinToDelete(pinToDelete);
		infoiq.setUniqueId(uniqueId);
		infoiq.setType("PINDELETE");
		iqData.getIQList().add(infoiq);
		Gson gsonIq;
		GsonBuilder builderIq = new GsonBuilder();
		gsonIq = builderIq.create();

		String convert = gsonIq.toJson(iqData, IQData.class);
		sharedPreferenceUtil.setIQ(convert);
		return iq;
	}

	/**
	 * Deletes the PIN row and its conversations off the UI thread, then reloads the list on the UI
	 * thread in onPostExecute.
	 */
	class DeletePinShared extends AsyncTask<String, String, String> {
		private String pinToDelete;

		public DeletePinShared(String packet) {
			pinToDelete = packet;
		}

		@Override
		protected String doInBackground(String... params) {
			CADataMng.getInstance().getInstanceDb(mContext).deleteRowPinId(pinToDelete);
			CADataMng.getInstance().getInstanceDb(mContext).deleteConvoByPindeltion(pinToDelete);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setAdapter();
		}
	}

	@Override
	public void updateView() {
		// Both counters are set before the runnable is posted, so any timer tick after this point
		// cancels without showing a fallback message.
		getResponseDeletionMessageIntValue = 1;
		getResponsePinMessageIntValue = 1;
		System.out.println("in pinlist updateview");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (pdPinGenerate != null && pdPinGenerate.isShowing()) {
						pdPinGenerate.dismiss();
						pdPinGenerate = null;
					}
					if (pdPinDeletion != null && pdPinDeletion.isShowing()) {
						pdPinDeletion.dismiss();
						pdPinDeletion = null;
					}
				} catch (Exception e) {
				}
				// The list is reloaded after the dialogs close, even if dismissing threw.
				setAdapter();
			}
		});
	}

	@Override
	public void updateView(final String packetId) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (pdPinGenerate != null && pdPinGenerate.isShowing()) {
						pdPinGenerate.dismiss();
						pdPinGenerate = null;
					}
				} catch (Exception e) {
				}
				getResponseDeletionMessageIntValue = 1;
				getResponsePinMessageIntValue = 1;

				// Known error ids, compared case-insensitively: "set_pin" shows PIN taken, whose
				// OK reopens the create dialog; "1002" shows a toast; "delete_pin" shows already
				// deleted. Any other id only closes the create dialog and stops both timers.
				if (packetId.equalsIgnoreCase("set_pin")) {
					CustomAlertMessage(PinListActivity.this, "PIN Not Available", "This PIN is already taken. Please try a new one", "SETPIN");
				} else if (packetId.equalsIgnoreCase("1002")) {
					Toast.makeText(PinListActivity.this, "Pin Does Not Exist!", Toast.LENGTH_SHORT).show();
				} else if (packetId.equalsIgnoreCase("delete_pin")) {
					CustomAlertMessage(PinListActivity.this, "PIN Already Deleted","This PIN is already Deleted.", "DELETEPIN");
				}
			}
		});

	}

	/**
	 * screen must be non-null because equalsIgnoreCase is called on it; "SETPIN" reopens the
	 * create dialog after OK, and any other value only dismisses.
	 */
	private void CustomAlertMessage(Context context, String title, String msg, final String screen) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (screen.equalsIgnoreCase("SETPIN")) {
					dialog.dismiss();
					generatePinDialog();
				} else {
					dialog.dismiss();
				}
			}
		});
		alert.create();
		alert.show();
	}

	private void generatePinDialog() {
		// Each call inflates a new layout, so setPin is rebound to the field of the dialog now
		// showing.
		pinGenerateDialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.generate_pin_dialog_layout, null);
		// set title
		pinGenerateDialog.setTitle("Create New PIN ");
		pinGenerateDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (XMPPConnectionServices.getInstance().getInstanceConnection() != null && XMPPConnectionServices.getInstance().getInstanceConnection().isConnected() && !XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed()) {
							// The input is trimmed, so an all-space entry becomes "" and gets the
							// empty-name toast.
							String pinCreated = setPin.getText().toString().trim();
							if (pinCreated.equals(" ") || pinCreated.equals("")) {
								Toast.makeText(PinListActivity.this, "Please Enter the Pin Name", Toast.LENGTH_SHORT).show();
							} else {
								// Accepts trimmed lengths from 6 to 15: "abc12" (5) and a
								// 16-character entry get the size toast, while "abcdef" (6) is
								// sent.
								if (pinCreated.length() < 6) {
									Toast.makeText(PinListActivity.this, "PIN size should be minimum 6 characters and maximum 16 characters", Toast.LENGTH_SHORT).show();
								}else if(pinCreated.length()>15){
									Toast.makeText(PinListActivity.this, "PIN size should be minimum 6 characters and maximum 16 characters", Toast.LENGTH_SHORT).show();
								} else {
									// The packet is sent, and its timer started, before the
									// progress dialog is created.
									savePinToServer(pinCreated.trim());
									
									pdPinGenerate = new ProgressDialog(PinListActivity.this);
									pdPinGenerate.setCancelable(false);
									pdPinGenerate.setMessage("Please Wait..");
									pdPinGenerate.show();
								}
							}
						} else {
							Toast.makeText(PinListActivity.this, "Internet Connection Problem", Toast.LENGTH_SHORT).show();
						}
					}
				});
		pinGenerateDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		pinGenerateDialog.setView(view);
		pinGenerateDialog.create();
		pinGenerateDialog.show();
		// Runs after show so setPin is bound to the inflated field before OK can be pressed.
		initilize(view);
	}

	private void initilize(View view) {
		setPin = view.findViewById(R.id.mynewpin);
		typefaceClass.setTypefaceNormal(setPin);
		// chatUtils.alphaNumericFilter is set as the field's only input filter.
		setPin.setFilters(new InputFilter[] { chatUtils.alphaNumericFilter });
	}

	private IQ formXmlPacketSetPin(final String pinCreated) {

		String uniqueId = UUID.randomUUID().toString().substring(1, 7);
		
		// The timer is scheduled before the counter is reset to 0; its first tick comes 8 s later,
		// so the reset always happens first.
		getResponseCreatePinMessage(pinCreated);
		getResponsePinMessageIntValue = 0;
		
		IQData iqData = gsonPin.fromJson(
				sharedPreferenceUtil.getIQ(),
				IQData.class);
		if (iqData == null) {
			iqData = new IQData();
		}

		// Create Json Object

		InfoIq infoiq = new InfoIq();
		// The created PIN goes into the pinToDelete field as well; the PINCREATE type marks it as
		// a create request.
		infoiq.setPinToDelete(pinCreated);
		infoiq.setUniqueId(uniqueId);
		infoiq.setType("PINCREATE");
		iqData.getIQList().add(infoiq);
		Gson gsonIq;
		GsonBuilder builderIq = new GsonBuilder();
		gsonIq = builderIq.create();
		String convert = gsonIq.toJson(iqData, IQData.class);
		sharedPreferenceUtil.setIQ(convert);

		// The same uniqueId is passed to the packet so the sent request and the saved entry share
		// one id.
		return pintelIQ.formXmlPacketForSetPin(pinCreated, uniqueId);
	}

	private void savePinToServer(String pinCreated) {
		// The packet is built, which starts the timer and saves the entry, even when the
		// connection is down; only the send depends on the connection.
		IQ iq = formXmlPacketSetPin(pinCreated);
		
		if (XMPPConnectionServices.getInstance().getInstanceConnection() != null && XMPPConnectionServices.getInstance().getInstanceConnection().isConnected()) {
			try {
				if (XMPPConnectionServices.getInstance().getInstanceConnection() != null) {
					XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq);
				}
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		} else{
			System.out.println("ReConnected To Server..==========================");
		}
	}

	@Override
	public void deleteConvoReciever(final String convoId, final String screen,
			final String pin) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The contact's pin name is used when it is present; otherwise the pin argument
				// names the sender.
				Contacts contactt = CADataMng.getInstance()
						.getInstanceDb(PinListActivity.this)
						.getContactDataByConvoIdID(convoId);
				// A contact that is found but has a null or empty pin name produces no alert.
				if (contactt != null) {
					if (contactt.getPinName() != null
							&& contactt.getPinName().length() > 0) {
						// screen is trimmed and compared case-insensitively: "deletepinInReciver"
						// means the pin was deleted, "ScreenShot" means a screenshot, and anything
						// else means the chat was deleted.
						if (screen.trim().equalsIgnoreCase(
								"deletepinInReciver")) {
							customAlertMessage.customAlertMessageBox(
									PinListActivity.this, "Pin deleted",
									contactt.getPinName()
											+ " has deleted the pin",
									"DelConvo");
						} else if (screen.trim().equalsIgnoreCase("ScreenShot")) {
							customAlertMessage.customAlertMessageBox(
									PinListActivity.this, "Screenshot",
									contactt.getPinName()
											+ " has taken a Screenshot",
									"ScreenShot");
						} else {
							customAlertMessage.customAlertMessageBox(
									PinListActivity.this, "Chat deleted",
									contactt.getPinName()
											+ " has deleted the chat",
									"DelConvo");
						}
					}
				} else {
					// Same three cases as above, worded with the pin argument because no contact
					// matches the conversation id.
					if (screen.trim().equalsIgnoreCase("deletepinInReciver")) {
						customAlertMessage.customAlertMessageBox(
								PinListActivity.this, "Pin deleted",
								pin + " has deleted the pin", "DelConvo");
					} else if (screen.trim().equalsIgnoreCase("ScreenShot")) {
						customAlertMessage.customAlertMessageBox(
								PinListActivity.this, "Screenshot", pin
										+ " has taken a Screenshot",
								"ScreenShot");
					} else {
						customAlertMessage.customAlertMessageBox(
								PinListActivity.this, "Chat deleted", pin
										+ " has deleted the chat", "DelConvo");
					}

				}

			}
		});

	}
	
	@Override
	public void isConnecting() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (labelPin != null) {
					// Shows the reconnecting state in the action bar label until isConnected sets
					// it back.
					labelPin.setText("Connecting...");
				}
			}
		});
	}

	@Override
	public void isConnected() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Restores the action bar label to "Pins" once the connection is back.
				labelPin.setText("Pins");
			}
		});
	}
}

/*
 * Renders a conversation's messages as list rows, each either a date header or a message bubble,
 * both built from the same inflated layout. getView reuses row views through a ViewHolder kept in
 * the view's tag, so each branch resets the visibility and content that an earlier row may have
 * changed. A message whose isReciver flag is "0" is treated as incoming: it is aligned right and
 * gets send-status icons, while the others are aligned left. Callers mark highlighted rows through
 * the selection methods. Each bind also calls back into the owning ConversationActivity to show or
 * hide its button, by comparing loaded messages against the static database total.
 */
package com.chat.pintel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.pintel.ConversationActivity;
import com.chat.pintel.ImageViewActivity;
import com.chat.pintel.R;
import com.chat.pintel.model.MessageData;
import com.chat.pintel.utils.ChatUtils;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

@SuppressLint("NewApi")
public class ChatAdapter extends ArrayAdapter<MessageData>
{
	/**
	 * The constructor assigns the same list it hands to the superclass, and getCount, getItem and
	 * getView all read this field.
	 */
	public ArrayList<MessageData> chatMessages = new ArrayList<MessageData>();
	private ConversationActivity conversationActivity;
	private LayoutInflater inflator;
	private Context context;
	/**
	 * Recomputed at the start of each getView call and read by later steps of that same call.
	 */
	private boolean incoming = false;
	private TypeFaceClass typefaceClass;
	private SharedPreferenceUtil set;
	private ChatUtils chatUtils;
	
	/**
	 * Set to true whenever an adapter is constructed; nothing in this class sets it back to false.
	 */
	public static boolean inChat = false;
	boolean uploadImage = false;
	/**
	 * Month numbers as they appear in a date string
	 */
	private String[] monthWithNumber={"01","02","03","04","05","06","07","08","09","10","11","12"};
	/**
	 * Month names matching the month numbers above
	 */
	private String[] monthWithName={"January","February","March","April","May","June","July","August","September","October","November","December"};

	/**
	 * Keys are row positions. getView highlights any position that has an entry, whatever its
	 * Boolean value, while isPositionChecked returns the stored value.
	 */
	private HashMap<Integer,Boolean> mSelection = new HashMap<Integer,Boolean>();
	
	/**
	 * conActivity receives the button show and hide calls made from getView; uploadedstarted is
	 * stored in uploadImage.
	 */
	public ChatAdapter(Context context, ArrayList<MessageData> chatMessages,boolean uploadedstarted,ConversationActivity conActivity)
	{
		super(context, R.layout.list_item_message, chatMessages);
		this.context = context;
		this.conversationActivity=conActivity;
		ChatAdapter.inChat = true;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.chatMessages = chatMessages;
		
		set = new SharedPreferenceUtil(context);
		incoming=false;
		uploadImage = uploadedstarted;
		typefaceClass = new TypeFaceClass(context);
		
		chatUtils = new ChatUtils();
	}

	@Override
	public int getCount() 
	{
		// A null list counts as empty.
		return chatMessages != null ? chatMessages.size() : 0;
	}

	@Override
	public MessageData getItem(int position) 
	{
		return chatMessages.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Row ids are positions, so a message's id shifts when rows are inserted before it.
		return position;
	}

	public void notifyData() 
	{
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// Child lookups and typefaces happen only for a freshly inflated view; a recycled view
		// reuses its tagged holder and still shows the previous row's state until the steps below
		// overwrite it.
		if (convertView == null) 
		{
			convertView = inflator.inflate(R.layout.list_item_message, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// A receiver flag of "0" marks the row as incoming, which later chooses right alignment,
		// the status icons and which progress-bar rule applies.
		if (chatMessages.get(position).getIsReciver().equalsIgnoreCase("0"))
		{
			incoming = true;
		} 
		else 
		{
			incoming = false;
		}
		
		// Date header row
		if(chatMessages.get(position).isDate())
		{
			String headerDateTime=chatMessages.get(position).getDate();
			// The part before the first space is split on '-' as year-month-day. A value without a
			// space or without two dashes throws here, because no try surrounds these lines.
			String day=headerDateTime.split(" ")[0].split("-")[2];
			String month=headerDateTime.split(" ")[0].split("-")[1];
			String year=headerDateTime.split(" ")[0].split("-")[0];
			
			// Replaces the two-digit month with its upper-case English name, e.g. "03" becomes
			// "MARCH"; a month not in the table is shown unchanged.
			for(int i=0;i<monthWithNumber.length;i++)
			{
				if(month.equalsIgnoreCase(monthWithNumber[i]))
				{
					month=monthWithName[i].toUpperCase();
				}
			}
			// A header row hides both message containers, so a recycled message row shows only the
			// header text.
			holder.txtDateHeader.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			holder.contentWithBG.setVisibility(View.GONE);
			holder.txtDateHeader.setText(" "+day +" "+month+" "+year);
		}
		else
		{
			// Message rows undo any header state a recycled view may carry before they are styled.
			holder.txtDateHeader.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.contentWithBG.setVisibility(View.VISIBLE);
			setAlignment(holder, incoming,position);
			if(incoming)
			{
				// For incoming rows msgSent shows a tick when sendToServer is "1" and a clock
				// otherwise.
				if(chatMessages.get(position).getSendToServer().equalsIgnoreCase("1"))
				{
					holder.msgSent.setBackground(null);
					holder.msgSent.setBackground(context.getResources().getDrawable(R.drawable.tick_mark));
				}
				else
				{
					holder.msgSent.setBackground(null);
					holder.msgSent.setBackground(context.getResources().getDrawable(R.drawable.clock));
				}
				holder.msgSent.setVisibility(View.VISIBLE);
			}
			// When sendToServerOpp is "1", both icons show ticks, overriding a clock set just
			// above; outgoing rows hide both icons again further down.
			if(chatMessages.get(position).getSendToServerOpp().equalsIgnoreCase("1"))
			{
				holder.msgSentOpp.setBackground(null);
				holder.msgSentOpp.setBackground(context.getResources().getDrawable(R.drawable.tick_mark));
				holder.msgSentOpp.setVisibility(View.VISIBLE);
				
				holder.msgSent.setBackground(null);
				holder.msgSent.setBackground(context.getResources().getDrawable(R.drawable.tick_mark));
				holder.msgSent.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.msgSentOpp.setVisibility(View.GONE);
			}
			// Hidding/showing view
			if(chatMessages.get(position).getMessageType().equalsIgnoreCase("ImageMesage"))
			{
				holder.txtMessageImage.setVisibility(View.VISIBLE);
				holder.txtMessage.setVisibility(View.GONE);
				
				// Setting height of image to the image view.
				holder.txtMessageImage.getLayoutParams().height=set.getScreenHeight()/3;
				// Width is half the stored screen width; with a stored 1080 by 1920 screen the
				// view becomes 540 wide and 640 high, and the bitmap below is scaled to exactly
				// that size.
				holder.txtMessageImage.getLayoutParams().width=set.getScreenWidth()/2;
				
					// Bytes held on the message are decoded and scaled to the view size. On
					// success the message is marked download-complete, which the progress-bar step
					// below reads for outgoing rows.
					if(chatMessages.get(position).getImageByte()!=null)
					{
						try
						{
							Bitmap bm = Bitmap.createScaledBitmap(chatUtils.compressImageForChatAdapter(chatMessages.get(position).getImageByte()),holder.txtMessageImage.getLayoutParams().width, holder.txtMessageImage.getLayoutParams().height, true);
							holder.txtMessageImage.setImageBitmap(bm);
							chatMessages.get(position).setImageDownloadComplete(true);
							
						}
						catch(OutOfMemoryError e)
						{
							e.printStackTrace();
							// A recycled row must not keep another message's picture.
							holder.txtMessageImage.setImageBitmap(null);
						}
					}
					else
					{
						// INVISIBLE keeps the image view's space in the bubble while showing
						// nothing.
						holder.txtMessageImage.setVisibility(View.INVISIBLE);
					}
					// The listener captures this row's position and is replaced on every bind. A
					// click opens ImageViewActivity with the primary id of the message at that
					// position at click time.
					holder.txtMessageImage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent i = new Intent(context,ImageViewActivity.class);
							try
							{
								i.putExtra("Image", chatMessages.get(position).getPrimaryId());
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							// The activity starts even when adding the extra failed; it just lacks
							// the "Image" extra.
							context.startActivity(i);

						}
					});
			}
			else
			{
				// Text rows hide the progress bar and image view; five spaces are appended to the
				// shown text.
				holder.progressbar.setVisibility(View.GONE);
				holder.txtMessage.setVisibility(View.VISIBLE);
				holder.txtMessageImage.setVisibility(View.GONE);
				holder.txtMessage.setText(chatMessages.get(position).getMsg()+"     ");
			}
			
			// Setting message time
			String messageTime=chatMessages.get(position).getDate();
			if(messageTime!=null)
			{
				try
				{
					// ChatUtils formats the time first. If it throws, hours and minutes are cut
					// from the part after the first space, so "10:15:00" gives "10:15". If that
					// also fails, the recycled view keeps its earlier time text.
					holder.txtMessageDate.setText(chatUtils.getFormattedTimeForChatMessage(messageTime));
				}
				catch (Exception e) 
				{
					try
					{
						String hoursTime=messageTime.split(" ")[1];
						String fullTime=hoursTime.split(":")[0]+":"+hoursTime.split(":")[1];
						holder.txtMessageDate.setText(fullTime);
						e.printStackTrace();
					}
					catch(Exception e1)
					{

					}
				}
			}
			if (!incoming)
			{
				// Status icons are shown only for incoming messages
				holder.msgSent.setVisibility(View.GONE);
				holder.msgSentOpp.setVisibility(View.GONE);
			}
		}

		// Toggle the activity's button depending on loaded vs stored message count
		System.out.println("size in chat adapter"+chatMessages.size()+"db"+ConversationActivity.totalMessageInDb);
		// Shows the activity's button when more than 8 messages are loaded and the database holds
		// more than are loaded, and hides it when the two counts are equal; otherwise the button
		// keeps its state. This runs on every row bind, header rows included.
		if(chatMessages.size()>8 && ConversationActivity.totalMessageInDb > chatMessages.size())
		{
			conversationActivity.setButttonVisible();
		}
		else if(ConversationActivity.totalMessageInDb == chatMessages.size())
		{
			conversationActivity.setButttonInVisible();
		}

		// Manage incoming and outgoing message
		if(!incoming)
		{
			// Outgoing image rows show the progress bar until the message is marked
			// download-complete, which the decode step above does.
			if (chatMessages.get(position).getMessageType().equalsIgnoreCase("ImageMesage"))
			{
				if (!chatMessages.get(position).isImageDownloadComplete())
				{
					holder.progressbar.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.progressbar.setVisibility(View.GONE);
				}
				

			}
		}
		else
		{
			// Manage progress bar
			if (chatMessages.get(position).getMessageType().equalsIgnoreCase("ImageMesage"))
			{
				// Incoming image rows show the progress bar while isImageUploading is false and
				// hide it once it is true.
				if (!chatMessages.get(position).isImageUploading())
				{
					holder.progressbar.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.progressbar.setVisibility(View.GONE);
				}
			}
		}
		
		
		try
		{
			// An entry for the position, true or false, highlights the row. Otherwise the
			// background is set back to transparent so that a recycled view loses an earlier
			// highlight.
			if(mSelection.get(position)!=null)
                convertView.setBackgroundColor(convertView.getResources().getColor(android.R.color.holo_blue_light));// selected position is highlighted
            else
                convertView.setBackgroundColor(convertView.getResources().getColor(android.R.color.transparent));
		}
		catch (Exception e) 
		{
			System.out.println("error"+e);
		}
		return convertView;
	}
	
	//marks a position as selected or deselected and refreshes the list
    public void setNewSelection(int position, boolean value) {
        mSelection.put(position, value);
        notifyDataSetChanged();
    }
     
    //returns whether the given position is currently checked
    public boolean isPositionChecked(int position) {
        Boolean result = mSelection.get(position);
        return result == null ? false : result;
    }
     
    //gets the positions that are currently checked
    public Set<Integer> getCurrentCheckedPosition() {
        // Returns the map's live key set, which includes positions stored with false; after
        // clearSelection swaps in a new map, a set obtained earlier no longer follows the
        // selection.
        return mSelection.keySet();
    }
     
    //removes the selection of the given position and refreshes the list
    public void removeSelection(int position) {
        mSelection.remove(position);
        notifyDataSetChanged();
    }
     
    //resets the selection to an empty map
    public void clearSelection() {
        mSelection = new HashMap<Integer, Boolean>();
        notifyDataSetChanged();
    }

	/**
	 * Manage the view in message adapter
	 * @param holder
	 * @param incoming
     * @param position
     */
	private void setAlignment(ViewHolder holder, boolean incoming,int position)
	{
		if (incoming)
		{
			holder.contentWithBG.setBackgroundResource(R.drawable.round_corner_text_view_one);
			holder.txtMessageDate.setGravity(Gravity.RIGHT);
			// Image rows lay the bubble's children out vertically and text rows horizontally; the
			// outgoing branch below makes the same choice.
			if(chatMessages.get(position).getMessageType().equalsIgnoreCase("ImageMesage"))
			{
				holder.contentWithBG.setOrientation(LinearLayout.VERTICAL);
			}
			else
			{
				holder.contentWithBG.setOrientation(LinearLayout.HORIZONTAL);
			}

			// The opposite rule is removed before the new one is added because recycled params may
			// still hold the other branch's rule, and with both set the container would span the
			// parent's width.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.content.setLayoutParams(lp);
			
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
			layoutParams.gravity = Gravity.RIGHT;
			holder.contentWithBG.setLayoutParams(layoutParams);

			// Text width is capped at 60% of the stored screen width, e.g. 648 px on a 1080 px
			// screen.
			final int maxwidth=(int) (set.getScreenWidth()*.60);
			holder.txtMessage.setMaxWidth(maxwidth);

			holder.contentWithBG.setPadding(5, 5, 5, 5);

		
			holder.txtMessage.setTextColor(Color.BLACK);
			holder.txtMessageDate.setTextColor(Color.BLACK);
			holder.txtMessageDate.setAlpha(.60f);
			
			holder.txtMessage.setTextSize(18);
			// setTextSize(18) is in sp but getTextSize returns pixels, so at a density of 3 with
			// the default font scale the emoji size is 54 + 4 = 58.
			holder.txtMessage.setEmojiconSize((int) holder.txtMessage.getTextSize() + 4);
			holder.txtMessageDate.setTextSize(10);
			
		}
		else
		{
			// Outgoing rows use the second background and mirror the incoming styling, with the
			// left-parent rule replacing the right one.
			holder.contentWithBG.setBackgroundResource(R.drawable.round_corner_text_view_two);
			holder.txtMessageDate.setGravity(Gravity.BOTTOM);
			
			if(chatMessages.get(position).getMessageType().equalsIgnoreCase("ImageMesage"))
			{
				holder.contentWithBG.setOrientation(LinearLayout.VERTICAL);
			}
			else
			{
				holder.contentWithBG.setOrientation(LinearLayout.HORIZONTAL);
			}
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
			layoutParams.gravity = Gravity.LEFT;
			holder.contentWithBG.setLayoutParams(layoutParams);
			final int maxwidth=(int) (set.getScreenWidth()*.60);
			holder.txtMessage.setMaxWidth(maxwidth);
			
			holder.contentWithBG.setPadding(5, 5,5,5);

		
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.content.setLayoutParams(lp);
			
			holder.txtMessage.setTextColor(Color.BLACK);
			holder.txtMessageDate.setTextColor(Color.BLACK);
			holder.txtMessageDate.setAlpha(.60f);
			
			holder.txtMessage.setTextSize(18);
			holder.txtMessage.setEmojiconSize((int) holder.txtMessage.getTextSize() + 4);
			holder.txtMessageDate.setTextSize(10);
		}
	}
	
	/**
	 * Create view holder 
	 * @param v
	 * @return
     */
	private ViewHolder createViewHolder(View v)
	{
		// Called only for newly inflated rows, so typefaces are set once per view and the progress
		// bar starts hidden until getView decides.
		ViewHolder holder = new ViewHolder();
		holder.txtMessage = v.findViewById(R.id.txtMessage);
		typefaceClass.setTypefaceMed(holder.txtMessage);
		holder.txtMessageDate = v.findViewById(R.id.txtMessageDate);
		typefaceClass.setTypefaceMed(holder.txtMessageDate);
		holder.msgSent = v.findViewById(R.id.txtMessageSent);
		holder.msgSentOpp = v.findViewById(R.id.txtMessageSentOpp);
		holder.progressbar = v.findViewById(R.id.progress);
		holder.progressbar.setVisibility(View.GONE);
		
		holder.content = v.findViewById(R.id.content);
		holder.contentWithBG = v.findViewById(R.id.contentWithBackground);
		holder.contentWithDateAndStatus = v.findViewById(R.id.contentWithdateandStatus);
		holder.relativeContainer = v.findViewById(R.id.relative_container);
		
		holder.txtMessageImage = v.findViewById(R.id.txtMessageImage);
		holder.txtDateHeader=v.findViewById(R.id.txtheaderDate);
		
		return holder;
	}

	/**
	 * Caches the child views of one row view; the cache is stored as that view's tag.
	 */
	private class ViewHolder
	{
		private EmojiconTextView txtMessage;
		private TextView txtMessageDate;
		private ImageView msgSent;
		private ImageView msgSentOpp;
		private ProgressBar progressbar;
		private LinearLayout content;
		private LinearLayout contentWithBG;
		private RelativeLayout contentWithDateAndStatus;
		private RelativeLayout relativeContainer;
		
		private ImageView txtMessageImage;
		private TextView txtDateHeader;
	}

}

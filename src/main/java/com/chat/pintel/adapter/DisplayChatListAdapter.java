/*
 * Shows the list of conversations. Each row carries a contact name or the other party's PIN, the
 * user's own PIN, an unread count, and a preview and time of the last message. getView looks up
 * and re-styles every child view on each call, including recycled ones. getFilter narrows the
 * shown list with a case-insensitive substring match on the same name shown in the row. It always
 * searches originalgetallConversationDb, and publishing swaps the list that getCount and getView
 * read.
 */
package com.chat.pintel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.chat.pintel.R;
import com.chat.pintel.model.ConversationData;
import com.chat.pintel.model.MessageData;
import com.chat.pintel.utils.ChatUtils;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DisplayChatListAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflator;
	/**
	 * List which store conversation data
	 */
	private List<ConversationData> getallConversation = null;
	/**
	 * List which store the temp conversation object
	 */
	public List<ConversationData> originalgetallConversationDb = null;
	/**
	 * Shared across getView calls and overwritten only when a date branch below completes.
	 */
	private String showDate = "";
	private Context context;
	private SharedPreferenceUtil set;
	private TypeFaceClass typeClass;
	private ChatUtils chatUtils;
	

	/**
	 * The shown list and the filter's source both start as the list passed in, so the filter
	 * searches the caller's list object itself.
	 */
	public DisplayChatListAdapter(Context context, List<ConversationData> conversationData) {
		this.context=context;
		getallConversation = conversationData;
		this.originalgetallConversationDb = conversationData;
		set=new SharedPreferenceUtil(this.context);
		 File Root = Environment.getExternalStorageDirectory();
		 Root.getAbsolutePath();
		 
		 typeClass = new TypeFaceClass(context);
		
		 chatUtils = new ChatUtils();
		 
	}
	
	@Override
	public int getCount() {
		// Counts the currently shown list, which publishing a filter result replaces.
		return getallConversation.size();
	}

	@Override
	public ConversationData getItem(int position) {
		return getallConversation.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void notifyData() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Create a view holder pattern
		final ConversationData data = getallConversation.get(position);
		if (convertView == null) {
			inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator
					.inflate(R.layout.display_chat_item, null);
		}

		// A new holder is built on every call instead of being kept in the tag, so lookups and
		// typefaces repeat on each bind.
		ViewHolder holder = new ViewHolder();
		holder.name = convertView.findViewById(R.id.chat_name);
		typeClass.setTypefaceBold(holder.name);
		holder.lastMsg = convertView.findViewById(R.id.chat_last_msg);
		typeClass.setTypefaceNormal(holder.lastMsg);
		holder.date = convertView.findViewById(R.id.chat_date);
		typeClass.setTypefaceNormal(holder.date);
		holder.count_unread = convertView.findViewById(R.id.chat_count_unread);
		typeClass.setTypefaceNormal(holder.count_unread);
		holder.myPin = convertView.findViewById(R.id.chat_myPin);
		typeClass.setTypefaceNormal(holder.myPin);
		
		String getPinName=null;
			// A non-blank pin name from the saved contact wins; otherwise the other party's PIN is
			// shown. The filter matches on the same choice.
			if(data.getContacts()!=null)
			{
				getPinName=data.getContacts().getPinName();
			}
				if(getPinName!=null && getPinName.trim().length()>0)
				{
					holder.name.setText(getPinName);
				}
				else
				{
					holder.name.setText(data.getOppPIN());
				}
			
		// INVISIBLE keeps the PIN's space in the row when the preference hides it.
		if(set.isHidePinOnChat())
		{
			holder.myPin.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.myPin.setVisibility(View.VISIBLE);
			holder.myPin.setText(data.getMyPIN());
		}
			
		// The unread count is a string; exactly "0" hides the badge, and any other value is shown
		// as it is.
		if(data.getCountUnread().equalsIgnoreCase("0"))
		{
			holder.count_unread.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.count_unread.setVisibility(View.VISIBLE);
			holder.count_unread.setText(data.getCountUnread());
		}
		
		// Only a hide-chat flag of 1 gets the alternative name color; every other row is set back
		// to black so that recycled rows lose it.
		if(data.getHideChatObject()!=null && data.getHideChatObject().getIsHideChatOnOff()==1)
		{
			holder.name.setTextColor(Color.parseColor("#fe5e3a"));
		}
		else
		{
			holder.name.setTextColor(Color.parseColor("#000000"));
		}
		
			if (getallConversation.get(position).getMessages().size() > 0) 
			{
				// The preview uses the last message in the conversation's list; image messages
				// show the word "Image" instead of their text.
				MessageData lastMessageData = data.getMessages().get(getallConversation.get(position).getMessages().size() - 1);
				System.out.println("last message"+lastMessageData.getMsg());
				if(lastMessageData.getMessageType().equalsIgnoreCase("ImageMesage"))
				{
					holder.lastMsg.setText("Image");
				}
				else
				{
					holder.lastMsg.setText(lastMessageData.getMsg());
				}
				
				if(lastMessageData.getDate()!=null)
				{
					try
					{
						// Compares the year, month and day parts of ChatUtils' current date-time
						// with the message's date part. On the same day the time is shown,
						// formatted by ChatUtils, or cut to hours and minutes when that throws.
						if (chatUtils.getDate_Time().split(" ")[0].split("-")[0].equals(lastMessageData.getDate().split(" ")[0].split("-")[0])
								&& chatUtils.getDate_Time().split(" ")[0].split("-")[1].equals(lastMessageData.getDate().split(" ")[0].split("-")[1])
								&& chatUtils.getDate_Time().split(" ")[0].split("-")[2].equals(lastMessageData.getDate().split(" ")[0].split("-")[2])) 
						{

							try 
							{
								showDate = chatUtils.getFormattedTimeForChatMessage(lastMessageData.getDate());
							} 
							catch (Exception e) 
							{
								showDate=lastMessageData.getDate().split(" ")[1].split(":")[0]+":"+lastMessageData.getDate().split(" ")[1].split(":")[1];
							}
						} 
						else if (chatUtils.getDate_Time().split(" ")[0].split("-")[0].equals(lastMessageData.getDate().split(" ")[0].split("-")[0])
								&& chatUtils.getDate_Time().split(" ")[0].split("-")[1].equals(lastMessageData.getDate().split(" ")[0].split("-")[1])
								&& Integer.parseInt(chatUtils.getDate_Time().split(" ")[0].split("-")[2]) == Integer.parseInt(lastMessageData.getDate().split(" ")[0].split("-")[2]) + 1) 
						{
							// "Yesterday" applies only when year and month match and today's day
							// number is exactly one more, e.g. day 08 against day 07.
							showDate = "Yesterday";
						} 
						else
						{
							// Older messages show their year-month-day reordered as
							// day/month/year.
							showDate = lastMessageData.getDate().split(" ")[0].split("-")[2] + "/"
									+ lastMessageData.getDate().split(" ")[0].split("-")[1] + "/"
									+ lastMessageData.getDate().split(" ")[0].split("-")[0];
						}
					}
					catch(Exception e)
					{
						
					}
				}
				// A parse failure above is swallowed, and the date view shows showDate as it
				// stands.
				holder.date.setText(showDate);
			}
			else
			{
				// A recycled row keeps nothing of the conversation it showed before.
				holder.lastMsg.setText("");
				holder.date.setText("");
			}
		return convertView;
	}

	private class ViewHolder 
	{
		TextView name;
		EmojiconTextView lastMsg;
		TextView date;
		TextView count_unread;
		TextView myPin;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			
			 @SuppressWarnings("unchecked")
			@Override
			protected void publishResults(final CharSequence constraint, FilterResults results) 
			 {
			      // The published list replaces the shown one for getCount, getItem and getView.
			      getallConversation = (ArrayList<ConversationData>) results.values;
			      notifyDataSetChanged();
			 }
			
			 @Override
			 protected FilterResults performFiltering(CharSequence constraint) 
			 {

			      // Filter runs this method on a worker thread and publishResults on the UI
			      // thread.
			      FilterResults results = new FilterResults();
			      ArrayList<ConversationData> FilteredArrList = new ArrayList<ConversationData>();

			      // Copies the shown list only when no source list is held; the constructor
			      // normally sets the source, so this copy is rarely made.
			      if (originalgetallConversationDb == null) 
			      {
			        originalgetallConversationDb  = new ArrayList<ConversationData>(getallConversation); // saves the original data
			      }

			      /********
			       * 
			       *  If constraint(CharSequence that is received) is null returns the original values
			       *  else does the Filtering and returns FilteredArrList(Filtered)  
			       *
			       ********/
			      if (constraint == null || constraint.length() == 0) 
			      {
			        // set the Original result to return  
			        results.count = originalgetallConversationDb.size();
			        // An empty or null query restores the source list object itself.
			        results.values = originalgetallConversationDb;
			      } else {
			        // The query is lower-cased once and each name before the contains test, so
			        // "al" matches a name containing "Al".
			        constraint = constraint.toString().toLowerCase();
			        for (int i = 0; i < originalgetallConversationDb.size(); i++) 
			        {
			          String data = null;
			          // Picks the same label the row shows: a non-blank pin name, or else the
			          // other party's PIN.
			          if(originalgetallConversationDb.get(i).getContacts()!=null)
			          {
			        	  data = originalgetallConversationDb.get(i).getContacts().getPinName();
			          }
			          if(data==null || data.trim().length()==0)
			          {
			        	  data = originalgetallConversationDb.get(i).getOppPIN();
			          }
			          
			          	if (data.toLowerCase().contains(constraint.toString())) 
			          	{
			        	  FilteredArrList.add(originalgetallConversationDb.get(i));
			          	}
			        }
			        // set the Filtered result to return
			        results.count = FilteredArrList.size();
			        results.values = FilteredArrList;
			      }
			      return results;
			 }
		};
			 
		return filter;
	}

}

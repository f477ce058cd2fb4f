/*
 * Supplies InCallCard rows for one direction of calls, either outgoing or incoming, chosen at
 * construction. The rows come from the activity's shared callsInfo list, which is always read
 * under activity.callMutex. getCount and getItem walk that list with the same isVisible filter, so
 * their positions line up. isVisible records in sessionTimes when each live call was last seen.
 * getView binds the session to a card, stores it as the activity's currentSession and loads a
 * scaled contact photo.
 */
package com.app.voixme.ui;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.voixme.api.SipCallSession;
import com.app.voixme.api.StringHasher;
import com.app.voixme.ui.incall.InCallCard;

class CallListAdapter extends BaseAdapter {

	final InCallActivity22 activity;
	/**
	 * Maps a call id to the last time, in milliseconds, the call was seen live. An entry is
	 * removed when its ended session is hidden.
	 */
	private SparseArray sessionTimes = new SparseArray();
	private boolean outgoing;

	public CallListAdapter(InCallActivity22 activity, boolean outgoing) {
		this.activity = activity;
		this.outgoing = outgoing;
	}

	/**
	 * True when callsInfo is null, empty or made up only of ended sessions. It returns false at
	 * the first live session.
	 */
	private boolean allSessionsEnded() {
		boolean res = true;
		synchronized (activity.callMutex) {
			if (activity.callsInfo != null) {
				for (SipCallSession session : activity.callsInfo) {
					if (!session.isAfterEnded()) {
						return false;
					}
				}
			}
		}
		return res;
	}

	private boolean isVisible(SipCallSession session) {
		boolean res = false;
		boolean addLine = false;
		// With outgoing true this adapter shows outgoing sessions; with false it shows incoming
		// ones.
		if (this.outgoing) {
			addLine = !session.isIncoming();
		}
		if (!this.outgoing) {
			addLine = session.isIncoming();
		}

		if (addLine) {
			long curTime = System.currentTimeMillis();
			if (session.isAfterEnded()) {
				// An ended call with no stored time gets curTime + 4000, which fails the check
				// below, so it is hidden. A call stored as seen at 1000, checked at 5000, gives
				// 1000 < 7000 and stays shown, but only while every session has ended. Otherwise
				// its entry is deleted, and later lookups fall back to the default and hide it.
				long lastSeen = (Long) sessionTimes.get(session.getCallId(),
						curTime + 4000);
				if (allSessionsEnded()
						&& lastSeen < curTime + 2 * 1000) {
					res = true;
				} else {
					sessionTimes.delete(session.getCallId());
				}
			} else {
				// Refreshes the last-seen time on each pass while the call is live.
				sessionTimes.put(session.getCallId(), curTime);
				res = true;
			}

		}
		return res;
	}

	@Override
	public int getCount() {
		int res = 0;
		synchronized (activity.callMutex) {
			if (activity.callsInfo != null) {
				for (SipCallSession session : activity.callsInfo) {
					if (isVisible(session)) {
						res += 1;
					}
				}
			}
		}

		return res;
	}

	@Override
	public Object getItem(int position) {
		int i = 0;
		synchronized (activity.callMutex) {
			if (activity.callsInfo != null) {
				for (SipCallSession session : activity.callsInfo) {
					if (isVisible(session)) {
						// i counts only visible sessions, so position indexes the filtered list,
						// not callsInfo.
						if (i == position) {
							return session;
						}
						i++;
					}
				}
			}
		}
		// Returns null when position is past the visible sessions or when callsInfo is null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		SipCallSession item = (SipCallSession) getItem(position);
		if (item != null) {
			return item.getCallId(); // Call id
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A new card is built only when no recycled view is passed in.
		if (view == null) {
			view = new InCallCard(activity, null);
		}

		if (view instanceof InCallCard) {

			InCallCard v = (InCallCard) view;
			v.setOnTriggerListener(activity);

			SipCallSession session = (SipCallSession) getItem(position);

			v.setCallState(session);
			
			// Each bound card overwrites currentSession, so after a layout pass it holds the
			// session of whichever card was bound last.
			activity.currentSession = session;
            
			v.setCallState(activity.currentSession);

			// show the contact picture of the current call
			if(activity.currentSession!=null)
			{
			 try{
				 
				 // The contact key is a hash of the remote contact. A found photo is scaled with
				 // 300 as the size argument and set on the static InCallCard.photoView. Any
				 // exception here is swallowed.
				 String contactKey=StringHasher.hash(activity.currentSession.getRemoteContact());
					Bitmap mIcon_val = activity.loadContactBitmap(contactKey);
					if(mIcon_val!=null){
					Bitmap image_bitmap = InCallActivity22.scaleBitmap(mIcon_val,300);
					InCallCard.photoView.setImageBitmap(image_bitmap);
					
					
					}
					
					
				
				}catch(Exception e){
					
				}
			}
			
		}

		return view;
	}

}

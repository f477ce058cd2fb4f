/*
 * Contacts tab screen that loads device contacts with a phone number and shows their names in a
 * sectioned list, with an alphabetic index bar and a search field. loadContacts fills the static
 * contactMaps (name and contact id per entry) and contactNames in matching order. onCreate and
 * onResume copy the names into names, wrap them in a ContactsAdapter inside a SectionAdapter, and
 * rebuild the index. Typing in the search field drives ContactsFilter, which swaps in filtered
 * adapters. buildIndex must run after names is set, and scrollToSection needs indexHeight, which
 * is read only when window focus changes.
 */
package com.app.voixme.ui.contacts;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.voixme.R;
import com.app.voixme.ui.BaseActivity;
import com.app.voixme.utils.PrefStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ContactsActivity extends BaseActivity {



	LinearLayout searchLayout;
	SectionListView sectionListView;
	ImageView searchIcon;
	// Static, so ContactsAdapter and ContactsFilter reach it through the class; each onCreate
	// rebinds it to the newest layout.
	public static EditText searchQuery;
	// Replaced on every loadContacts call; index i names the same contact as contactMaps entry i.
	public static ArrayList contactNames; // array of the contact names
	PrefStore prefs;
	SectionAdapter filterAdapter;

	public ContactsActivity() {
		super(R.string.title_bar_slide);
	}

	ContactsAdapter adapter;
	// Static list of HashMaps holding nameView (display name) and numberView (contact id).
	// ContactsAdapter looks rows up in it by position when no query is typed.
	static final ArrayList contactMaps = new ArrayList();
	String contactId;
	String contactName ;

	TextView emptyView;
	// Copy of contactNames given to the unfiltered adapter and read by buildIndex and
	// ContactsFilter; it stays null if no contact was loaded.
	ArrayList names;


	// size is the side of the square, so 300 gives a 300x300 bitmap clipped to a circle of radius
	// 150 centred at 149.5. Any drawing failure, including a null source, returns the
	// still transparent bitmap.
	public static Bitmap cropCircle(Bitmap imgSrc, int size) {
		Bitmap rBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		try {

			Canvas canvas = new Canvas(rBitmap);

			final Path path = new Path();

			path.addCircle(((float) size - 1) / 2, ((float) size - 1) / 2,

					((float) size / 2), Path.Direction.CCW);

			canvas.clipPath(path);

			// The whole source is scaled into the square, so a non-square photo is stretched
			// before the circle clip.
			canvas.drawBitmap(imgSrc,

					new Rect(0, 0, imgSrc.getWidth(), imgSrc.getHeight()),

					new Rect(0, 0, size, size), null);

		}catch (Exception e){}
		return rBitmap;

	}

	//-----------------------------------------------------------
	//------------------- Listview handling ---------------------
	//-----------------------------------------------------------
	TextView titleView;

	private int sectionCount;
	// Each entry is an Object[2]: a section initial and the list position of its header.
	private ArrayList sectionOffsets = new ArrayList();
	// Pixel height of the index bar, read in onWindowFocusChanged; it is zero until then.
	private int indexHeight;
	LinearLayout indexLayout;
	void scrollToSection(float touchedIndexPosition) {
		// Each index letter gets an equal slice of the bar height. For example, height 520 with 26
		// sections gives slices of 20, so a touch at y=130 picks index 6. While indexHeight is
		// still 0, the quotient is infinite and the cast gives Integer.MAX_VALUE, so the size
		// check skips the scroll, as it does for touches below the last section.
		int index = (int) (touchedIndexPosition / ((double) indexHeight / sectionCount));
		if (index < sectionOffsets.size()) {
			Object[] object = (Object[]) sectionOffsets.get(index);
			sectionListView.setSelectionFromTop(((Integer) object[1]), 0);
		}
	}

	@SuppressLint("DefaultLocale")
	private void buildIndex() {
		String previousInitial ="";
		indexLayout.removeAllViews();
		sectionOffsets.clear();
		int i = 0;
		int headerCount = 0;

		while ( i < names.size() ) {
			Object[] object = new Object[2];
			// Names come sorted by display name, so equal initials sit together and each change of
			// initial opens a new section. substring(0, 1) needs a non-empty name.
			String initial = ((String) names.get(i)).substring(0, 1).toUpperCase();
			if(!initial.equals(previousInitial)) {
				object[0] = initial;
				// Offsets the name index by the headers already placed: for Amy, Ann, Bob, section
				// A maps to 0 and section B to 2+1=3.
				object[1] = i + headerCount;
				headerCount++;

				sectionOffsets.add(object);
				previousInitial=initial;
				TextView textView = new TextView(ContactsActivity.this);
				textView.setTextColor(getResources().getColor(android.R.color.white));
				textView.setText(initial);
				textView.setSingleLine(true);
				textView.setHorizontallyScrolling(false);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.message_item_text_padding_top));
				// Weight 1 gives every letter an equal share of the bar, matching the equal slices
				// that scrollToSection assumes.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				textView.setLayoutParams(params);
				textView.setPadding(10, 0, 10, 0);
				indexLayout.addView(textView);
			}
			i++;
		}
		sectionCount = sectionOffsets.size();
	}

	//-----------------------------------------------------------
	//------------------- Contact name/number handling ----------
	//-----------------------------------------------------------

	// load a contacts photo by its id
	public Bitmap loadContactPhoto(String id) {
		try {
			// The id must parse as an int. A bad id or a read error is printed and yields null,
			// and a contact without a photo gives a null stream and also yields null.
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Integer.parseInt(id));
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getApplicationContext().getContentResolver(), uri);
			if (input != null) {

				Bitmap photo = BitmapFactory.decodeStream(input);
				input.close();
				return photo;

			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@SuppressLint("NewApi")
	public void loadContacts() {
		// Clears the shared map list and replaces contactNames, so both are rebuilt from this
		// query.
		contactMaps.clear();
		contactNames = new ArrayList();

		// load contacts into map and name array list
		try {
			// Sorted by display name with localized collation, which buildIndex relies on to group
			// initials.
			Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

			// A null cursor or any read error jumps to the empty catch and keeps whatever was
			// added so far.
			while (c.moveToNext()) {
				contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
				contactName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// Only rows flagged as having a phone number and with a non-null name are kept,
				// and each kept row goes to contactMaps and contactNames in the same order.
				if (Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					if(contactName!=null){
						HashMap contactMap = new HashMap<>();
						contactMap.put("nameView", contactName);  // name of user in contact
						// numberView carries the contact id rather than a phone number; the row id
						// view shows it and ContactItemClickListener passes it on.
						contactMap.put("numberView", contactId);
						contactMaps.add(contactMap);
						contactNames.add(contactName);
					}
				}
			}
			if(c!=null) {
				c.close();
			}
		}
		catch(Exception e) {

		}
	}

	@Override
	public void onBackPressed(){
		// Back is handed to the parent activity that embeds this screen.
		super.getParent().onBackPressed();
	}

	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		setContentView(R.layout.contactlist_sidebar);
		titleView = (TextView)findViewById(R.id.title_text);
		searchIcon = (ImageView)findViewById(R.id.search_contacts);
		searchIcon.setVisibility(View.VISIBLE);
		searchQuery = (EditText)findViewById(R.id.search_query);
		sectionListView = (SectionListView)findViewById(R.id.section_list_view);
		emptyView= (TextView) findViewById(R.id.contacts);
		searchLayout = (LinearLayout)findViewById(R.id.lin_contact_search);

		searchIcon.setOnClickListener(new SearchOpenListener(this));

		ImageView image=(ImageView)findViewById(R.id.img_close);
		image.setOnClickListener(new SearchClearListener(this));

		prefs=new PrefStore(getApplicationContext());
		titleView.setText("CONTACTS");
		findViewById(R.id.slide_btn).setOnClickListener(new ContactsMenuListener(this));
		indexLayout = (LinearLayout) findViewById(R.id.list_index);
		indexLayout.setOnTouchListener(new IndexTouchListener(this));
		// Contacts are loaded before the adapter is built, since the adapter setup reads
		// contactNames.
		loadContacts();
		searchQuery.addTextChangedListener(textWatcher);

		// With no contacts, no adapter is set and names stays null, so the list stays empty and no
		// index is built.
		if(contactNames.size() > 0) {
			names = new ArrayList(contactNames);
			this.adapter = new ContactsAdapter(this, names);
			filterAdapter = new SectionAdapter(
					getApplicationContext(),
					getLayoutInflater(),
					adapter);
			sectionListView.setAdapter(filterAdapter);
			buildIndex();
		}
		sectionListView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onResume() {


		super.onResume();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Coming back from contact details, with isContact set by ContactItemClickListener, keeps
		// the current list and query and only resets the flag. Any other resume clears the query
		// and reloads the contacts.
		if(!prefs.getBoolean("isContact",false))
		{
			searchQuery.setText("");
			loadContacts();
			searchQuery.addTextChangedListener(textWatcher);

			if(contactNames.size() > 0) {
				names = new ArrayList(contactNames);
				this.adapter = new ContactsAdapter(this, names);
				filterAdapter = new SectionAdapter(
						getApplicationContext(),
						getLayoutInflater(),
						adapter);
				sectionListView.setAdapter(filterAdapter);
				buildIndex();
			}
			PrefStore prefhelper=new PrefStore(getApplicationContext());
			prefhelper.putString("tab_num", "2");
		}
		else
		{
			prefs.putBoolean("isContact",false);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The bar has a height only once laid out, so it is measured here rather than in onCreate;
		// scrollToSection divides by it.
		indexHeight = indexLayout.getHeight();
		super.onWindowFocusChanged(hasFocus);
	}

	private final AdapterView.OnItemClickListener itemClickListener = new ContactItemClickListener(this);

	//----------------------------------------------
	//------------ Filter text handling ------------
	//----------------------------------------------
	private TextWatcher textWatcher = new SearchTextWatcher(this);
}

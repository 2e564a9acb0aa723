/*
 * Screen for paying another user: the amount is typed first, and a payee is then picked from the
 * saved recent payees, from the phone contacts in a pull-up drawer with search, from a typed
 * number, or from BflySDK matches found after the coin is dragged to a screen edge. Each of these
 * paths sets phoneNumber and nameFriend and opens the same pay summary, whose confirm button posts
 * a JSON pay request through JsonDownloadTask. onTaskSuccess then saves the payee to a per-user
 * recent file, and succesBflyMsg decides whether a success dialog is shown or
 * BflySDK.senderConfirm is called. isAmountEntered switches the screen between amount entry and
 * coin dragging. BflySDK is initialized in onResume and stopped in onPause, and its match and
 * error callbacks feed the same confirmation.
 */
package com.welnozo.dash.android.activities;

import static com.welnozo.dash.android.utils.Constants.getPreference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cyvifen.bflysdk_android.BflyCallbackInterface;
import com.cyvifen.bflysdk_android.BflyData;
import com.cyvifen.bflysdk_android.BflySDK;
import com.cyvifen.bflysdk_android.MatchResponse;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.adapters.ContactNamesFoundAdapter;
import com.welnozo.dash.android.adapters.SimpleDetailsListAdapter;
import com.welnozo.dash.android.components.CurrencyEdittext;
import com.welnozo.dash.android.components.CurrencySummaryTextView;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontEditText;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.components.IndexableListView;
import com.welnozo.dash.android.components.MultiDirectionSlidingDrawerPayForFriend;
import com.welnozo.dash.android.factory.ContactObject;
import com.welnozo.dash.android.factory.SimpleListItemDetails;
import com.welnozo.dash.android.utils.BflyMatchResultVO;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.DecimalDigitsInputFilter;
import com.welnozo.dash.android.utils.ExceptionHandler;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.StringMatcher;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity displays the screen to pay to friend
 * 
 * 1. Intializes the UI elements 2. Initializes popups to select contact from
 * address book for payment 3. Retrieves recent payees stored in the app 4.
 * Initializes BFLY FLING functionality 5. Perform p2p and p2m payments
 * 
 * 
 */
public class PayforfriendActivity extends FragmentActivity implements
		LoaderCallbacks<Cursor>, OnItemClickListener, OnClickListener,
		JsonDownloadTask.JsonTaskCallbackInterface, BflyCallbackInterface {

	/**
	 * ENTER key events are not passed to super, so no view in the window receives them and false
	 * is returned. Every other key, BACK included, goes through normal dispatch; the BACK branch
	 * and the final else branch do the same thing.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean handled = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			handled = super.dispatchKeyEvent(event);
		} else {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				handled = false;
			} else {
				handled = super.dispatchKeyEvent(event);
			}
		}
		return handled;
	}

	private static final String TAG = null;

	private static final int DURATION_ANIMATION = 500;
	private MediaPlayer mediaPlayer;
	private String mEditText;

	private Animation animFadeIn;
	private Animation animationOut;
	private String payfriendName;
	private String payfriendPhno;
	private IndexableListView contactsList;
	private RelativeLayout noContactLayout;
	private RelativeLayout pay_summery;
	/**
	 * Holds the most recent match list handed over by a BflySDK callback; it is overwritten by
	 * each onReceiveMatches or onReceiveMoreMatches call.
	 */
	protected ArrayList<MatchResponse> responsesArray = null;
	private boolean mIsConfirmationPage = false;
	/**
	 * 1 means the payee was picked by hand (recent list, contacts, typed number); 0 means the
	 * payee came from BflySDK matches. onTaskSuccess uses it to choose between the success dialog
	 * and BflySDK.senderConfirm, and onErrorEvent uses it to decide whether to go home.
	 */
	private int succesBflyMsg = 1;
	private ArrayList<String> multiNumbersList;
	private String phoneNumber;
	private ContactObject detailsObj;
	private ListView contactDetailsList;
	private IndexableListView contactNamesList;
	private LinearLayout contactsListLayout;
	private LinearLayout noMatchPayToLayout;
	private RelativeLayout recentListLayout;
	private ListView listRecent;
	private CustomFontButton cancelButton;
	private CustomFontButton confrmPayment;
	private CustomFontTextView noContacts;
	private CustomFontTextView payTonumber;
	private CustomFontTextView searchChangePay;
	/**
	 * Set to 1 once a contact or recent payee has been picked; onBackPressed and onDestroy then
	 * swap the contact details list back to the contacts layout.
	 */
	private int isChecking = 0;
	private String nameFriend;
	private CurrencyEdittext bflyamountField;
	private CurrencySummaryTextView textAmount;
	private ImageView dummyBack;
	public boolean checkKeybrd = true;
	private String amount;
	private MultiDirectionSlidingDrawerPayForFriend mSlidingDrawer;
	/**
	 * "1" when the dragged coin reached the right edge and "0" for any other edge. It selects the
	 * right or left arc animation and is also sent to BflySDK.senderConfirm.
	 */
	private String detecAnimDirection = "1";
	private ImageView seleContact;
	public CustomFontTextView selectFrmContact;
	private ProgressBar mprogress;
	private ContactsAdapter mAdapter;
	private EditText searchBox;
	private CustomFontTextView findContact;
	private CustomFontTextView enterAmount;
	private String name;
	private FrameLayout coin_drag_container;
	/**
	 * A single instance is attached to dragOverlay whenever dragging is allowed and detached (set
	 * to null) during amount entry and while a BflySDK search runs.
	 */
	private MultipleTouchListener coinTouchListener;
	private RelativeLayout dragOverlay;
	private SimpleDetailsListAdapter adapter;
	/**
	 * Written by the contacts filter whenever a digits-only search hits a number: true when the
	 * search text is exactly 8 characters long. It stays null until such a hit and keeps the value
	 * of the last hit afterwards; onItemClick reads it.
	 */
	private Boolean isNotEight;
	private TextView emptyText;
	private String mCurFilter;
	private RelativeLayout payContainer;
	private RelativeLayout findFriend;
	private boolean mIsP2M;
	private LinearLayout enterMessage;
	private TextView tvAddmsg;
	private String msgFriend;
	private ImageButton clearSearchFieldBtn;
	private ImageButton dialogCloseButton;
	/**
	 * True after an amount has been accepted and the coin can be dragged; back navigation then
	 * returns to amount entry instead of closing the screen.
	 */
	private boolean isAmountEntered;

	private String messager;

	private JsonDownloadTask mDownloadTask;

	private CustomFontTextView noContactsInListTxt;

	/**
	 * Drag state shared by the coin touch events: params are the coin container's layout params,
	 * and deltaleft and deltatop are the offsets between the finger and the container margins
	 * recorded on ACTION_DOWN.
	 */
	FrameLayout.LayoutParams params;
	int deltaleft;
	int deltatop;
	private ImageView sendeCoinAnim;

	private com.welnozo.dash.android.components.ArcTranslate animArcSwipeRight;

	private com.welnozo.dash.android.components.ArcTranslate animArcSwipLeft;

	private RelativeLayout showDummy;
	private CustomFontTextView swipetText;
	private String matchId;
	private Handler handler;
	private int realX;
	private int realY;
	int windowheight;
	double enteredAmountCheck;
	double pYvalue;
	/**
	 * Last accepted number in PullContactDataIntoList, with a leading "+" removed.
	 */
	private String newNum = "";
	private boolean isBflySenPair = false;
	/**
	 * Pairs each decoded matched phone number with its BflySDK match id. onReceiveMatches replaces
	 * it and onReceiveMoreMatches appends to it, so it stays in step with contactNames;
	 * getMatchIdByPhoneNumber and initContactsMatchFound read it.
	 */
	private List<BflyMatchResultVO> bflyMatchResultList = new ArrayList<BflyMatchResultVO>();
	/**
	 * True from the start of a BflySDK search until a confirmation, a final result or an error
	 * ends it; onErrorEvent only shows the no-friends state while it is true.
	 */
	private boolean isBflyRequestInProgress = false;
	private BroadcastReceiver mPushNotificationsReceiver;
	/**
	 * Once a single match has opened the pay confirmation, later onReceiveMoreMatches calls are
	 * ignored; initiateBflySender resets it for the next search.
	 */
	private boolean payConfirmationAlreadyShown = false;
	private TextView recentHeaderText;
	private ImageView transparentBgBlockTouch;

	private CustomFontTextView ctvContactsHeaderTxt;
	/**
	 * contactNames collects display names across the first and later polls, recievedNumber holds
	 * the numbers of the first poll, and recievedNumSecond holds only those of the latest later
	 * poll. showConfirmationForNumber relies on this difference in sizes.
	 */
	private ArrayList<String> contactNames = new ArrayList<String>();
	private ArrayList<String> recievedNumber = new ArrayList<String>();
	private ArrayList<String> recievedNumSecond = new ArrayList<String>();

	/**
	 * Column positions matter: onLoadFinished reads index 0 as the contact id, 2 as the display
	 * name and 3 as the phone number.
	 */
	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
			Phone.CONTACT_ID, ContactsContract.Contacts._ID,
			ContactsContract.Contacts.DISPLAY_NAME,
			Phone.NUMBER,
			Phone.TYPE
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// FLAG_SECURE stops screenshots and screen recording of this window while the payment
		// screen is shown.
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_SECURE,
						WindowManager.LayoutParams.FLAG_SECURE);
		// Both layouts must define every id looked up below, since each findViewById result is
		// cast and used without a null check.
		if (Constants.isFestiveSeasonAssestsRequired()) {
			setContentView(R.layout.activity_payforfriend_cny);
		} else {
			setContentView(R.layout.activity_payforfriend);
		}

		ExceptionHandler.register(this);
		// Sound played when the sender coin animation starts; it is released in onDestroy.
		mediaPlayer = MediaPlayer.create(getApplicationContext(),
				R.raw.sendcoin);

		// Forces the soft keyboard open so the amount can be typed as soon as the screen appears.
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		isAmountEntered = false;

		listRecent = (ListView) findViewById(R.id.list_recent);

		// Initialize activity view Objects
		payContainer = (RelativeLayout) findViewById(R.id.rl_pay_summary_container);
		coin_drag_container = (FrameLayout) findViewById(R.id.coin_drag_container);
		dragOverlay = (RelativeLayout) coin_drag_container
				.findViewById(R.id.drag_layout);
		transparentBgBlockTouch = (ImageView) findViewById(R.id.transparent_bg_block_touch);
		contactsList = (IndexableListView) findViewById(android.R.id.list);
		noContactsInListTxt = (CustomFontTextView) findViewById(R.id.no_contacts_empty_txt);
		contactsList.setFastScrollEnabled(true);
		recentListLayout = (RelativeLayout) findViewById(R.id.recentList_layout);
		emptyText = (TextView) findViewById(android.R.id.empty);
		tvEdit = (TextView) findViewById(R.id.tv_tap_edit);
		confrmPayment = (CustomFontButton) findViewById(R.id.renew_dash_otpcus);
		cancelButton = (CustomFontButton) findViewById(R.id.cancel_payforfriend);
		selectFrmContact = (CustomFontTextView) findViewById(R.id.select_from_contacts);
		findContact = (CustomFontTextView) findViewById(R.id.contact_number);
		enterAmount = (CustomFontTextView) findViewById(R.id.enter_amount);
		noContacts = (CustomFontTextView) findViewById(R.id.listChange);
		payTonumber = (CustomFontTextView) findViewById(R.id.ctv_pay_to_number);
		clearSearchFieldBtn = (ImageButton) findViewById(R.id.ib_search_field_clear);
		clearSearchFieldBtn.setOnClickListener(this);
		contactsList.setOnItemClickListener(this);
		mprogress = (ProgressBar) findViewById(R.id.progressBar1);

		// The two arc animations differ only in the sign of the fifth argument (-800 for the left
		// arc, 800 for the right one). The one that runs is picked by detecAnimDirection once a
		// payment succeeds.
		animArcSwipLeft = new com.welnozo.dash.android.components.ArcTranslate(800,
				0, 0, 0, -800, 0, -900);

		animArcSwipLeft.setInterpolator(new AccelerateInterpolator());

		animArcSwipeRight = new com.welnozo.dash.android.components.ArcTranslate(
				800, 0, 0, 0, 800, 0, -900);

		animArcSwipeRight.setInterpolator(new AccelerateInterpolator());

		// Tints the indeterminate spinner by multiplying its colours with RGB (35, 77, 95).
		mprogress.getIndeterminateDrawable().setColorFilter(
				Color.rgb(35, 77, 95), PorterDuff.Mode.MULTIPLY);

		sendeCoinAnim = (ImageView) findViewById(R.id.sender_anim_coin);

		showDummy = (RelativeLayout) findViewById(R.id.showdummy);

		enterMessage = (LinearLayout) findViewById(R.id.enter_msg);

		tvAddmsg = (TextView) findViewById(R.id.tv_tap_to_add_msg);

		pay_summery = (RelativeLayout) findViewById(R.id.pay_friends_summary);

		bflyamountField = (CurrencyEdittext) findViewById(R.id.bfly_amountwrite);
		// The amount always carries a leading "$"; every reader strips it before
		// Double.parseDouble, so "$12.50" is read as 12.5.
		bflyamountField.setCurrencyAmount("$0.00");
		textAmount = (CurrencySummaryTextView) findViewById(R.id.text_matcher);

		seleContact = (ImageView) findViewById(R.id.pullUpdrawer_handle);
		mSlidingDrawer = (MultiDirectionSlidingDrawerPayForFriend) findViewById(R.id.pullUpbdrawers);

		contactsListLayout = (LinearLayout) findViewById(R.id.contactsListLayout);
		noMatchPayToLayout = (LinearLayout) findViewById(R.id.ll_no_match_pay_to);
		contactDetailsList = (ListView) findViewById(R.id.contactDetailsList);
		dummyBack = (ImageView) findViewById(R.id.dummy_home_up_layout_back);
		tvPayeeName = (TextView) findViewById(R.id.tv_payee_name);
		findFriend = (RelativeLayout) findViewById(R.id.findfriend);
		noContactLayout = (RelativeLayout) findViewById(R.id.rl_find_contacts_number);

		pay_summery.setVisibility(View.GONE);
		swipetText = (CustomFontTextView) findViewById(R.id.swipe_text);

		// The swipe hint text comes from preferences, with a separate key for the festive layout.
		if (Constants.isFestiveSeasonAssestsRequired()) {
			swipetText.setText(Constants
					.getPreference("hongbao_to_friend_or_key"));
		} else {
			swipetText.setText(Constants
					.getPreference("swipe_to_friend_or_key"));
		}
		mSlidingDrawer.setVisibility(View.GONE);

		tvEdit.setVisibility(View.GONE);

		bflyamountField.setFocusable(true);

		int length = bflyamountField.getText().toString().length();
		// Places the cursor after the last character of "$0.00" so typing continues at the end.
		bflyamountField.setSelection(length);

		coinTouchListener = new MultipleTouchListener();

		WindowManager wm = getWindowManager();
		windowheight = wm.getDefaultDisplay().getHeight();
		// Scale of the screen height against 1280 pixels; a 1920-pixel-high display gives 1920 /
		// 1280.0 = 1.5. MultipleTouchListener recomputes the same value.
		pYvalue = windowheight / 1280.0;

		coin_drag_container.getViewTreeObserver();

		final String currentUser = UserDataManager.getLoggedInUser(this);

		recentHeaderText = (TextView) findViewById(R.id.ctv_recent_header_txt);

		animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_in_up);

		ctvContactsHeaderTxt = (CustomFontTextView) findViewById(R.id.ctv_contacts_header_txt);

		bflyamountField.setFocusable(true);

		contactNamesList = (IndexableListView) findViewById(R.id.contactsNamesList);

		/*
		 * registering file for saving recent transactions against current
		 * logged in user
		 */
		File dir = new File(this.getFilesDir() + "/dash/recent_transactions_"
				+ currentUser);
		File file = new File(dir, "recent_transactions");
		// Starts empty, so when the file is missing or unreadable the recent list simply shows
		// nothing.
		LinkedHashMap<String, String> currentTransactions = new LinkedHashMap<String, String>();
		/*
		 * retrieving the recent transactions from the registered file
		 */
		FileInputStream fis = null;
		// Any read failure, such as no file yet on first use or a corrupted stream, is ignored and
		// the map stays empty.
		try {
			fis = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The file holds one serialized LinkedHashMap whose key is the payee number and whose
			// value is the display name.
			currentTransactions = (LinkedHashMap<String, String>) ois
					.readObject();
		} catch (StreamCorruptedException e2) {

		} catch (FileNotFoundException e2) {

		} catch (IOException e1) {

		} catch (ClassNotFoundException e1) {

		} finally {
			closeQuietly(fis);
		}
		/*
		 * storing the transaction from currentTransactions hash map to the
		 * arraylist recentItems
		 */
		ArrayList<SimpleListItemDetails> recentItems = new ArrayList<SimpleListItemDetails>();
		// LinkedHashMap iteration follows insertion order, so the recent list shows the oldest
		// saved payee first.
		if (currentTransactions.size() == 0) {
		} else {
			emptyText.setVisibility(View.GONE);
			for (Map.Entry<String, String> entry : currentTransactions
					.entrySet()) {
				SimpleListItemDetails item = new SimpleListItemDetails();
				item.setName(entry.getValue());
				item.setNumber(entry.getKey());
				recentItems.add(item);

			}
		}
		adapter = new SimpleDetailsListAdapter(this, recentItems,
				R.layout.recent_simple_list_item_details);

		listRecent.setAdapter(adapter);
		if (adapter.getCount() == 0) {
			emptyText.setText("No recent");
			recentHeaderText.setVisibility(View.VISIBLE);
		} else {
			recentHeaderText.setVisibility(View.VISIBLE);
			CommonUtilities.animateListviewItems(listRecent, this);
		}
		/*
		 * Allows sliding drawer with open/close option to open up on clicking
		 * drawer handle
		 */
		mSlidingDrawer.getHandle().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSlidingDrawer.isOpened()) {
					mSlidingDrawer.close();
				} else {
					mSlidingDrawer.open();
				}
			}

		});

		/* This handles the functionality for sliding drawer on close */
		mSlidingDrawer
				.setOnDrawerCloseListener(new MultiDirectionSlidingDrawerPayForFriend.OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						// Closing the drawer brings back the swipe hint and hides the keyboard
						// that the search box may have opened.
						swipetText.setVisibility(View.VISIBLE);
						UIOperationUtils
								.hideSoftKeyboard(PayforfriendActivity.this);
						seleContact.setBackgroundResource(R.drawable.bottom_drawer);
					}
				});

		/* This handles the functionality for sliding drawer on open */
		mSlidingDrawer
				.setOnDrawerOpenListener(new MultiDirectionSlidingDrawerPayForFriend.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						// Clearing the search box when the drawer opens runs the TextWatcher,
						// which resets the filter and shows the recent list again.
						searchBox.setText("");
						seleContact
								.setBackgroundResource(R.drawable.bottom_drawer_back);
					}
				});

		bflyamountField
				.addTextChangedListener(new DecimalDigitsInputFilter.DecimalInputTextWatcher(
						bflyamountField));

		// A back press while the amount field has focus validates the amount through
		// bflyAmountBackListener.
		bflyamountField.setOnBackKeyPressListener(bflyAmountBackListener);

		// Returning true consumes every touch, so taps cannot move the cursor or select text;
		// input comes only from the keyboard opened above.
		bflyamountField.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});
		/* This allows functionality for back button */
		dummyBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same choice as onBackPressed: with an accepted amount the screen returns to
				// amount entry; otherwise it closes with a slide-right transition.
				if (isAmountEntered) {
					enableEnterAmountField();
				} else {
					UIOperationUtils
							.hideSoftKeyboard(PayforfriendActivity.this);
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
		});

		confrmPayment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button is disabled for 2000 ms after each tap so a quick double tap cannot
				// send the pay request twice.
				confrmPayment.setEnabled(false);
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						confrmPayment.setEnabled(true);

					}
				}, 2000);
				// The amount is compared with the balance stored under the preference "value". For
				// example, with "20.00" stored, an amount of 12.5 proceeds and 25 shows the
				// insufficient-balance alert.
				amount = bflyamountField.getText().toString().replace("$", "");
				String amountOld = UIOperationUtils.getPreferences(
						getApplicationContext(), "value");
				Double oldAmount = Double.parseDouble(amountOld);
				Double amountNew = Double.parseDouble(amount);

				if (oldAmount >= amountNew) {
					pay_summery.setVisibility(View.GONE);
					seleContact.setBackgroundResource(R.drawable.bottom_drawer);
					// The placeholder prompt text counts as no message.
					if (tvAddmsg.getText().toString()
							.equalsIgnoreCase(getPreference("tap_to_add_msg_key"))) {
						msgFriend = "";
					} else {
						msgFriend = tvAddmsg.getText().toString();
					}

					HashMap<String, String> reuqestParams = new HashMap<String, String>();
					JSONObject p2pJSON = new JSONObject();

					String messageText;
					// A non-empty message is prefixed with the logged-in user in brackets, so user
					// U with message "lunch" sends "(U) lunch"; an empty message is sent as "".
					if (msgFriend.length() > 0) {
						messageText = "("
								+ UserDataManager
										.getLoggedInUser(getApplicationContext())
								+ ") " + msgFriend;
					} else {
						messageText = msgFriend;
					}
					reuqestParams.put("message", messageText);
					reuqestParams.put("amount", amount);
					// With no phoneNumber chosen, nothing is sent and the summary stays hidden.
					if (phoneNumber != null) {
						reuqestParams.put("recipient", phoneNumber);
						// Paying oneself is refused when the logged-in user string contains the
						// recipient, case-insensitively. For example, a logged-in "6581234567"
						// contains recipient "81234567".
						if (UserDataManager
								.getLoggedInUser(PayforfriendActivity.this)
								.toLowerCase()
								.contains(phoneNumber.toLowerCase())) {
							UIOperationUtils.showDialog(
									PayforfriendActivity.this,
									getPreference("p2p_to_itself"), "Alert");
						} else {
							/*
							 * a local mobile number is paid as p2p, any other
							 * number as p2m
							 */
							if (phoneNumber
									.matches("^(^[\\+]?65)?[89]\\d{7}$")) {
								reuqestParams.put("shortCode", "61020");
								p2pJSON = JsonUtils
										.createRequestJson(
												"payRq",
												reuqestParams,
												null, PayforfriendActivity.this);
								JsonUtils.insertBooleanIntoRequestVo(p2pJSON,
										"payRq",
										"payToMerchant", false);
								mIsP2M = false;

							} else {
								reuqestParams.put("shortCode", "61021");
								p2pJSON = JsonUtils
										.createRequestJson(
												"payRq",
												reuqestParams, null,
												PayforfriendActivity.this);
								JsonUtils.insertBooleanIntoRequestVo(p2pJSON,
										"payRq",
										"payToMerchant", true);
								mIsP2M = true;

							}
							// The response comes back through onTaskSuccess or onTaskFail with
							// "payRs" as the root node.
							mDownloadTask = new JsonDownloadTask(
									PayforfriendActivity.this,
									Constants.P2P_HTTP_URL,
									"payRs");
							mDownloadTask
									.execute(new JSONObject[] { p2pJSON });
						}
					}
				} else {
					UIOperationUtils.showDialog(PayforfriendActivity.this,
							getPreference("Insuff_balance_key"), "Alert");
				}
			}
		});

		/*
		 * Allows functionality for cancel button
		 */
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePayConfirmation();
			}
		});
		/*
		 * allows functionality for addmessage button
		 */
		enterMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertMsg();
			}
		});

		// The edit icon opens the same message dialog as the message row, which becomes
		// unclickable once a custom message is set.
		tvEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertMsg();
			}
		});

		searchBox = (EditText) findViewById(R.id.contacts_search);
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				mEditText = s.toString();

				// An empty search hides the "Pay to" row and the no-match texts.
				if (s.length() <= 0) {
					noMatchPayToLayout.setVisibility(View.GONE);
					noContacts.setVisibility(View.GONE);
					payTonumber.setVisibility(View.GONE);
				} else {
					if (mAdapter != null) {
						noMatchPayToLayout.setVisibility(View.VISIBLE);
					}
				}
				// All-digit search text shows a "Pay to <digits>" row, and its click handler is
				// replaced on every change. A number matching the mobile pattern opens the pay
				// summary directly with nameFriend null, so the number is also stored as the name;
				// any other number only shows an alert.
				if (mEditText.matches("[0-9]+")) {
					noMatchPayToLayout.setVisibility(View.VISIBLE);
					noContacts.setVisibility(View.VISIBLE);
					payTonumber.setVisibility(View.VISIBLE);
					payTonumber.setText(" Pay to " + mEditText);
					if (mEditText.matches("^(^[\\+]?65)?[89]\\d{7}$")) {
						payTonumber
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										succesBflyMsg = 1;
										mSlidingDrawer.close();

										phoneNumber = mEditText;
										nameFriend = null;
										tvPayeeName.setText(mEditText);
										UIOperationUtils
												.hideSoftKeyboard(PayforfriendActivity.this);
										payContainer
												.startAnimation(animFadeIn);
										pay_summery.setVisibility(View.VISIBLE);
										transparentBgBlockTouch
												.setClickable(false);
										textAmount
												.setCurrencyAmount(bflyamountField
														.getText().toString());
										textAmount
												.setTypeface(UIOperationUtils
														.getheroicCondencedRegular(getApplicationContext()));
										noMatchPayToLayout
												.setVisibility(View.GONE);
									}
								});
					} else {
						payTonumber
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										UIOperationUtils
												.showDialog(
														PayforfriendActivity.this,
														getPreference("invalid_singTel_number_key"),
														"Alert");
									}
								});
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering runs asynchronously, and its results arrive in
				// ContactsFilter.publishResults. mAdapter is null until the contacts loader has
				// finished.
				if (mAdapter != null) {
					mAdapter.getFilter().filter(s);
					recentListLayout.setVisibility(View.VISIBLE);
				}

				// While there is search text, the recent list and the contacts header are hidden
				// and the clear button is shown.
				if (s.length() >= 1) {
					recentListLayout.setVisibility(View.GONE);
					noContactsInListTxt.setVisibility(View.GONE);
					ctvContactsHeaderTxt.setVisibility(View.GONE);

					clearSearchFieldBtn.setVisibility(View.VISIBLE);

				} else {
					recentListLayout.setVisibility(View.VISIBLE);
					noContactsInListTxt.setVisibility(View.GONE);
					clearSearchFieldBtn.setVisibility(View.GONE);
					ctvContactsHeaderTxt.setVisibility(View.VISIBLE);
				}

			}

		});
		// The loader's cursor arrives in onLoadFinished, which builds mAdapter and sets it on
		// contactsList. At this point mAdapter is still null.
		getSupportLoaderManager().initLoader(0, null, this);

		contactsList.setAdapter(mAdapter);

		// Scrolling past the first row hides the recent list; releasing at the top with an empty
		// search shows it again. Returning false lets the list scroll normally.
		contactsList.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int firstVisibleItem = contactsList.getFirstVisiblePosition();
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (firstVisibleItem > 0) {
						recentListLayout.setVisibility(View.GONE);
					}
				} else if ((event.getAction() == MotionEvent.ACTION_UP)
						&& (firstVisibleItem == 0)) {
					if (TextUtils.isEmpty(searchBox.getText().toString())) {
						recentListLayout.setVisibility(View.VISIBLE);
					}
				}
				return false;
			}

		});

		bflyamountField
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// The amount must be above 0 and at most 999. "$1000.00" is rejected,
						// "$999.00" is accepted and "$0.00" is rejected. A rejected value is reset
						// to "$0.00", and returning true consumes the action so the keyboard stays
						// up for another try.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_NULL) {
							boolean isValid = true;
							enteredAmountCheck = Double.parseDouble(bflyamountField.getText().toString().replace("$", ""));
							if (enteredAmountCheck > 999.0) {
								UIOperationUtils.showDialog(PayforfriendActivity.this, getPreference("amount_exceed_max_limit_key"), "Alert");
								bflyamountField.setCurrencyAmount("$0.00");
								isValid = false;
							}
							if (enteredAmountCheck == 0) {
								UIOperationUtils.showDialog(PayforfriendActivity.this, getPreference("amountlesseralert"), "Alert");
								bflyamountField.setCurrencyAmount("$0.00");
								isValid = false;
							}
							if (!isValid) {
								bflyamountField.setFocusable(true);
								bflyamountField.setSelected(true);
								bflyamountField.setSelection(bflyamountField.getText().length() - 1);
								return true;
							}
							// An accepted amount shows the tutorial, switches to coin dragging,
							// and then shows the swipe hint at once and the drawer 200 ms later.
							initiateSwipeTutorial();
							disableEnterAmountField();
							bflyamountField.setCurrencyAmount(bflyamountField.getText().toString());

							enterAmount.setVisibility(View.GONE);
							handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									swipetText.setVisibility(View.VISIBLE);
								}
							}, 0);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mSlidingDrawer
											.setAnimation(animFadeIn);
									mSlidingDrawer
											.setVisibility(View.VISIBLE);
								}

							}, 200);
						}
						// Returning false lets the default editor action run for an accepted
						// amount or any other action id.
						return false;
					}
				});

		listRecent.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A recent entry already holds the saved name and number, so the screen skips the
				// contacts drawer and goes straight to the pay summary.
				SimpleListItemDetails obj = (SimpleListItemDetails) parent
						.getItemAtPosition(position);
				nameFriend = obj.getName();
				succesBflyMsg = 1;
				isChecking = 1;
				findFriend.setVisibility(View.GONE);

				phoneNumber = obj.getnumber();
				showPayConfirmation();
			}
		});

		// In festive mode a default message is filled in and the edit icon is shown from the
		// start.
		if (Constants.isFestiveSeasonAssestsRequired()) {
			tvAddmsg.setText(getPreference("default_cny_p2p_message"));
			messager = getPreference("default_cny_p2p_message");
			tvEdit.setVisibility(View.VISIBLE);
		} else {
			tvEdit.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * mark the amount as entered and let the coin be dragged
	 * 
	 */
	private void disableEnterAmountField() {
		// Marks the amount as accepted and attaches the coin drag listener. In festive mode the
		// drag overlay is resized to the coin image's measured size.
		isAmountEntered = true;
		bflyamountField.setSelected(false);
		dragOverlay.setOnTouchListener(coinTouchListener);
		if (Constants.isFestiveSeasonAssestsRequired()) {
			int height = findViewById(R.id.pay_coin_imageview)
					.getMeasuredHeight();
			int width = findViewById(R.id.pay_coin_imageview).getMeasuredWidth();
			dragOverlay.getLayoutParams().height = height;
			dragOverlay.getLayoutParams().width = width;
		}
	}

	/**
	 * 
	 * enable editing of enter amount field, stop coin dragging and hide the
	 * drawer
	 * 
	 */
	private void enableEnterAmountField() {
		// Reverses disableEnterAmountField: drag listeners are removed, the field regains focus
		// with the cursor before its last character, the keyboard is forced open again, and the
		// drawer slides out.
		coin_drag_container.setOnTouchListener(null);
		dragOverlay.setOnTouchListener(null);
		isAmountEntered = false;
		enterAmount.setVisibility(View.VISIBLE);
		selectFrmContact.setAnimation(animationOut);
		selectFrmContact.setVisibility(View.GONE);
		mSlidingDrawer.close();
		bflyamountField.setFocusable(true);
		bflyamountField.setSelected(true);
		bflyamountField.setSelection(bflyamountField.getText().length() - 1);
		bflyamountField.setOnBackKeyPressListener(bflyAmountBackListener);
		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		Animation animFadeOut = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_out_down);
		hideNoFriendsLayout();
		mSlidingDrawer.setAnimation(animFadeOut);
		mSlidingDrawer.setVisibility(View.GONE);

	}

	/**
	 * 
	 * initialize and launch dialog for tutorial after entering amount
	 * successfully and orient user to use fling gesture for finding friends
	 * 
	 */
	public void initiateSwipeTutorial() {

		// The tutorial shows while the preference "isShowTutorial" is true, which is its default.
		// Unticking the checkbox stores false, so later amounts skip the dialog.
		Boolean isNotShowTutorial = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("isShowTutorial", true);

		if (isNotShowTutorial) {
			final Dialog dialog = new Dialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(
					R.drawable.transparent_hoder_bg);
			dialog.setContentView(R.layout.swipe_tutorial_popup);
			dialog.setCanceledOnTouchOutside(false);

			dialogCloseButton = (ImageButton) dialog
					.findViewById(R.id.ib_close_popup);
			dialogCloseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			if (Constants.isFestiveSeasonAssestsRequired()) {
				CustomFontTextView tvTitle = (CustomFontTextView) dialog
						.findViewById(R.id.swipe_title_secondhalf);
				tvTitle.setText(getPreference("hongbao_p2p_toutorial_key"));
			} else {
				CustomFontTextView tvTitle = (CustomFontTextView) dialog
						.findViewById(R.id.swipe_title_secondhalf);
				tvTitle.setText(getPreference("swipe_coin_across_screen_key"));
			}
			ProgressBar swipeTutorial = (ProgressBar) dialog
					.findViewById(R.id.swipe_tutorial_image);
			swipeTutorial.setVisibility(View.VISIBLE);
			swipeTutorial.setIndeterminate(true);
			swipeTutorial.setIndeterminateDrawable(getResources().getDrawable(
					R.drawable.swipe_tutorial_anim));
			// The Timer fires once after 1000 ms on its own thread and cancels itself, then posts
			// dialog.show() through a Handler created on the calling thread so the dialog is shown
			// there.
			final Handler handler = new Handler();
			final Timer t = new Timer();
			t.schedule(new TimerTask() {
				public void run() {
					t.cancel();
					handler.post(new Runnable() {
						public void run() {
							dialog.show();
						}
					});
				}
			}, 1000);
			CheckBox chkbox = (CheckBox) dialog.findViewById(R.id.chkbox);
			chkbox.setChecked(true);

			chkbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						SharedPreferences swipeAllow = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						Editor prefsEditor = swipeAllow.edit();
						prefsEditor.putBoolean("isShowTutorial", true);
						prefsEditor.commit();
					} else {
						SharedPreferences swipeAllow = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						Editor prefsEditor = swipeAllow.edit();
						prefsEditor.putBoolean("isShowTutorial", false);
						prefsEditor.commit();
					}

				}

			});

		}
	}

	/**
	 * 
	 * Retrieves the contact details from the user's phone address book based on
	 * contactId and contact type(10,12,13..)
	 * 
	 * @return the numbers of that type
	 */
	public static ArrayList<String> getContactPhoneNumberByPhoneType(
			Context context, long contactId, int phoneType) {
		// Returns the numbers stored for one contact id and one phone type (for example
		// Phone.TYPE_MOBILE, which is 2) in cursor order, or an empty list when the contact has no
		// number of that type.
		ArrayList<String> numbersList = new ArrayList<String>();
		String phID = ContactsContract.CommonDataKinds.Phone.NUMBER;

		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				+ " = ? and " + ContactsContract.CommonDataKinds.Phone.TYPE
				+ " = ?";
		String[] selectionArgs = new String[] { String.valueOf(contactId),
				String.valueOf(phoneType) };

		Cursor c = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				selection, selectionArgs, null);
		int phoneNumberIndex = c.getColumnIndexOrThrow(phID);
		if (c != null) {
			try {
				c.moveToFirst();
				for (int j = 0; j < c.getCount(); j++) {
					numbersList.add(c.getString(phoneNumberIndex));
					c.moveToNext();

				}
			} finally {
				c.close();
			}
		}

		return numbersList;

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only one loader is used, so the id is ignored. The base URI
		// depends on whether we are currently filtering.
		Uri baseUri;
		// With mCurFilter set, the loader queries the phone filter URI for that text; otherwise it
		// queries all phone rows.
		if (mCurFilter != null) {
			baseUri = Uri.withAppendedPath(
					ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
					Uri.encode(mCurFilter));
		} else {
			baseUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		}
		// Keeps rows with a non-empty display name whose number (column data1) starts with one of
		// the listed prefixes, or which has 8 characters after removing spaces, brackets and
		// hyphens and starts with 8 or 9. For example, "9123 4567" becomes "91234567" and is kept.
		String SecondSelection = "((display_name NOTNULL) AND (display_name != '' ) AND "
				+

				"((data1 like '+658%') "
				+ " OR (data1 like '(658%') "
				+

				" OR (data1 like '(659%') "
				+ " OR (data1 like '(8%') "
				+ " OR (data1 like '(9%') "
				+

				"OR (data1 like '658%') OR (data1 like '+659%') OR (data1 like '+65%')"
				+

				" OR (data1 like '65%')" + "OR(data1 like '659%')"
				+

				" OR ((length(REPLACE(REPLACE(REPLACE(REPLACE(data1,' ',''),')',''),'(',''),'-','')) == 8 ) AND (data1 like '8%' OR data1 like '9%'))"
				+

				"))";

		// Rows come back sorted by display name using the device's localized collation.
		String ALPHA_COMPARATOR = "display_name COLLATE LOCALIZED ASC";

		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.
		return new CursorLoader(this, baseUri, CONTACTS_SUMMARY_PROJECTION,
				SecondSelection, null, ALPHA_COMPARATOR);
	}

	/*
	 * Replaces the adapter's contacts with the given list
	 */
	public void updatedData(ArrayList<ContactObject> itemsArrayList) {

		// Replaces the adapter's rows with the given list in order; a null list leaves the adapter
		// empty.
		mAdapter.clear();
		if (itemsArrayList != null) {
			for (ContactObject object : itemsArrayList) {
				mAdapter.insert(object, mAdapter.getCount());
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/*
	 * Initialize and insert cursor data to adapter list
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Turns the phone rows into one ContactObject per contact id, each holding all of that
		// contact's numbers.
		ArrayList<ContactObject> contactList = new ArrayList<ContactObject>();
		multiNumbersList = new ArrayList<String>();
		Set<String> contactIds = new TreeSet<String>();
		HashMap<String, ContactObject> contactsById = new HashMap<String, ContactObject>();
		HashMap<String, ArrayList<String>> numbersById = new HashMap<String, ArrayList<String>>();

		data.moveToFirst();
		ContactObject obj = null;
		for (int contCount = 0; contCount < data.getCount(); contCount++) {
			String id = data.getString(0);
			String name = data.getString(2);

			String plainNumbers = data.getString(3);
			// Numbers are stored without brackets, hyphens or spaces, so "(+65) 9123-4567" becomes
			// "+6591234567".
			plainNumbers = plainNumbers.replace("(", "").replace(")", "")
					.replace("-", "").replace(" ", "");

			// rows are grouped per contact id; further rows add numbers
			if (contactIds.add(id)) {
				if (contCount != 0) {
					multiNumbersList = new ArrayList<String>();
					contactList.add(obj);
				}

				obj = new ContactObject();
				obj.setContactId(id);
				obj.setContactName(name);
				multiNumbersList.add(plainNumbers);
				obj.setNumberList(multiNumbersList);
				contactsById.put(id, obj);
				numbersById.put(id, multiNumbersList);

			} else {
				ArrayList<String> idNumbers = numbersById.get(id);
				idNumbers.add(plainNumbers);
				contactsById.get(id).setNumberList(idNumbers);
			}

			data.moveToNext();
		}
		// The last contact is never closed inside the loop, so it is added here.
		if (obj != null) {
			contactList.add(obj);
		}

		// adding the list of contacts to contactsList.
		if (contactList.size() > 0) {
			noContactsInListTxt.setVisibility(View.GONE);
			// Each load builds a new adapter from scratch and replaces the one used by the search
			// filter.
			mAdapter = new ContactsAdapter(PayforfriendActivity.this,
					R.layout.simple_list_item_dashfont, contactList);
			contactsList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			CommonUtilities.animateListviewItems(contactsList,
					PayforfriendActivity.this);
		} else {
			noContactsInListTxt.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// Opens the number picker for the tapped contact unless the search text has 8 or more
		// characters and the last numeric match was not exactly 8 characters long. In that case,
		// for example with "6591234567" typed, the typed number is paid directly when it fits the
		// mobile pattern, and the tapped row is ignored.
		if (mEditText != null) {
			if (!(mEditText.length() >= 8) || isNotEight == null || isNotEight) {
				ContactObject obj = (ContactObject) parent
						.getItemAtPosition(position);
				nameFriend = obj.getContactName();
				isChecking = 1;
				PullContactDataIntoList(obj);
			} else {
				if (mEditText.matches("^(^[\\+]?65)?[89]\\d{7}$")) {

					mSlidingDrawer.close();

					phoneNumber = mEditText;
					nameFriend = null;
					tvPayeeName.setText(mEditText);
					UIOperationUtils
							.hideSoftKeyboard(PayforfriendActivity.this);
					payContainer.startAnimation(animFadeIn);
					pay_summery.setVisibility(View.VISIBLE);
					transparentBgBlockTouch.setClickable(false);
					textAmount.setCurrencyAmount(bflyamountField.getText()
							.toString());
					textAmount
							.setTypeface(UIOperationUtils
									.getheroicCondencedRegular(getApplicationContext()));
					noMatchPayToLayout.setVisibility(View.GONE);
				}
			}
		} else {
			ContactObject obj = (ContactObject) parent
					.getItemAtPosition(position);
			nameFriend = obj.getContactName();
			isChecking = 1;
			PullContactDataIntoList(obj);
		}
	}

	/**
	 * 
	 * This function is called to pull customers available contacts to display
	 * 
	 * 
	 * @param obj
	 *            the selected contact
	 */
	private void PullContactDataIntoList(ContactObject obj) {

		ArrayList<ContactObject> detailsObjList = new ArrayList<ContactObject>();

		// Phone types 0 to 19 are queried one at a time. Each number is stripped of spaces,
		// brackets and hyphens and kept only if it fits the mobile pattern, with "+65" losing its
		// "+".
		for (int i = 0; i < 20; i++) {
			ArrayList<String> _numbersArr = getContactPhoneNumberByPhoneType(
					this, Long.parseLong(obj.getContactId()), i);
			String prevNum = "";
			for (String value : _numbersArr) {

				if (value != null) {
					String type = Phone.getTypeLabel(
							getResources(), i, "").toString();
					String value1 = value.replaceAll(" ", "")
							.replace("(", "").replace(")", "").replace("-", "");

					if (value1.matches("^(^[\\+]?65)?[89]\\d{7}$")) {

						detailsObj = new ContactObject();
						detailsObj.setContactId(obj.getContactId());
						detailsObj.setContactName(obj.getContactName());

						newNum = value1.startsWith("+65") ? value1.substring(1)
								: value1;

						// prevNum holds the last number kept for this type, so a later number it
						// contains is skipped. For example, "+6591234567" followed by "91234567"
						// keeps only "6591234567".
						if (!prevNum.contains(newNum)) {
							prevNum = value1.startsWith("+65") ? value1
									.substring(1) : value1;
							detailsObj
									.setNumber(value1.startsWith("+65") ? value1
											.substring(1) : value1);
							detailsObj.setType(type);

							detailsObjList.add(detailsObj);
						}

					}
				}
			}

			setActionBarTitle(obj.getContactName());

		}
		initiatePopupWindow(obj.getContactName(), detailsObjList);
	}

	private void setActionBarTitle(String contactName) {
	}

	/***
	 * This is called to display customer's available contacts
	 */
	public void initiatePopupWindow(String title,
			final ArrayList<ContactObject> contactObj) {
		// A single number goes straight to the pay summary. The "cotactdetails" preference is set
		// true and then read and cleared by initialtePopUp. With zero or several numbers, a picker
		// dialog lists them.
		if (contactObj.size() == 1) {
			phoneNumber = contactObj.get(0).getNumber().toString();

			UIOperationUtils.saveBooleanPreferences(
					PayforfriendActivity.this, "cotactdetails", true);
			initialtePopUp();
		} else {
			for (int i = 0; i < contactObj.size(); i++) {
				// Leaves phoneNumber at the last listed number until the user picks a row.
				phoneNumber = contactObj.get(i).getNumber().toString();
			}
			final Dialog dialog = new Dialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(
					R.drawable.transparent_hoder_bg);
			dialog.setContentView(R.layout.multi_contacts_user_layout);
			dialog.setCanceledOnTouchOutside(false);
			ImageButton dialogCloseButton = (ImageButton) dialog
					.findViewById(R.id.close_popup_phonenumber);
			CustomFontTextView headLine = (CustomFontTextView) dialog
					.findViewById(R.id.phonenumber_title);
			headLine.setText(title);

			ListView listView = (ListView) dialog
					.findViewById(R.id.phone_numer_listview);
			listView.setVisibility(View.VISIBLE);
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < contactObj.size(); i++) {
				list.add(contactObj.get(i).getNumber());
			}

			SimpleDetailsListAdapter detailsAdapter = new SimpleDetailsListAdapter(
					this, contactObj, R.layout.contact_details_layout);

			listView.setAdapter(detailsAdapter);

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The tapped row's number becomes the payee; the same "cotactdetails" handoff
					// then opens the summary.
					phoneNumber = contactObj.get(position).getNumber()
							.toString();
					UIOperationUtils.saveBooleanPreferences(
							PayforfriendActivity.this, "cotactdetails", true);
					initialtePopUp();
					dialog.dismiss();

				}
			});

			// Closing the picker leaves phoneNumber at the last listed number, but the summary is
			// not opened.
			dialogCloseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();

		}
	}

	private void initialtePopUp() {
		// Acts only while the "cotactdetails" preference is true and clears it afterwards, so each
		// selection opens the summary once. onRestart reads the same flag.
		if (UIOperationUtils.getBooleanPreferences(PayforfriendActivity.this,
				"cotactdetails")) {

			mSlidingDrawer.close();
			tvPayeeName.setText(nameFriend);
			succesBflyMsg = 1;
			payContainer.startAnimation(animFadeIn);
			pay_summery.setVisibility(View.VISIBLE);
			transparentBgBlockTouch.setClickable(false);
			transparentBgBlockTouch.setOnClickListener(null);
			textAmount.setCurrencyAmount(bflyamountField.getText().toString());
			textAmount.setTypeface(UIOperationUtils
					.getheroicCondencedRegular(getApplicationContext()));
			UIOperationUtils.saveBooleanPreferences(PayforfriendActivity.this,
					"cotactdetails", false);

		}

	}

	private TextView tvPayeeName;

	private TextView tvEdit;

	/**
	 * 
	 * Custom alert to display custom message content
	 */

	private void alertMsg() {

		// Dialog for the optional payment message, pre-filled with the current message.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		TextView titleMessage = new TextView(this);
		alert.setView(titleMessage);
		titleMessage.setText(getPreference("enter_custom_message_key"));
		titleMessage.setPadding(20, 20, 20, 20);
		titleMessage.setMaxLines(1);
		titleMessage.setMinEms(10);
		titleMessage.setTextSize(20.0f);
		alert.setCustomTitle(titleMessage);
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/AvenirNextLTProMediumCn.ttf");
		titleMessage.setTypeface(face);
		titleMessage.setTextColor(getResources().getColor(
				R.color.alert_custom_title_color));

		final EditText input = new EditText(this);
		input.setPadding(20, 0, 20, 0);
		input.setMaxLines(3);
		input.setMaxEms(30);
		input.setMaxHeight(60);
		input.setBackgroundResource(R.drawable.transparent_hoder_bg);
		input.setText(messager);
		int length = input.getText().toString().length();
		input.setSelection(length);

		alert.setView(input);

		InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.RESULT_SHOWN, 0);

		// The trimmed text becomes the message. Empty text restores the placeholder, or the
		// festive default; otherwise the text is shown in the edited colour and the row stops
		// taking clicks, so later edits go through the edit icon.
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				messager = input.getText().toString().trim();
				InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

				if (messager.length() == 0) {
					if (Constants.isFestiveSeasonAssestsRequired()) {
						tvAddmsg.setText(getPreference("default_cny_p2p_message"));
						tvEdit.setVisibility(View.VISIBLE);
					} else {
						tvAddmsg.setText(getPreference("tap_to_add_msg_key"));
						tvEdit.setVisibility(View.GONE);
					}
				} else {
					tvEdit.setVisibility(View.VISIBLE);
					tvAddmsg.setTextColor(getResources().getColor(
							R.color.edited_textView_color));
					enterMessage.setClickable(false);
					tvAddmsg.setText(messager);

				}

			}
		});

		// Cancel only hides the keyboard; the current message stays as it was.
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

			}
		});

		alert.show();
	}

	/*
	 * Implemented from JsonDownloadTask Tasks on job success helps in
	 * interaction with application flow and Web service.
	 */
	@Override
	public void onTaskSuccess(JSONObject resultJson, String responseRootNode) {

		/*
		 * transaction is stored when response is obtained
		 */

		if (nameFriend != null) {
			// The payee is saved to the recent list before the response is parsed. Without a name,
			// the number is stored as both key and name.
			saveTransaction(nameFriend, phoneNumber);
		} else {
			saveTransaction(phoneNumber, phoneNumber);

		}
		double newBal = 0.0;
		String transAmount = null;
		String transactionId = null;
		String timeStamp = null;
		// If any field is missing, the JSONException is ignored and the balance stays 0.0 while
		// the amount, id and time stay null. The amount is formatted with two decimals, so 12.5
		// becomes "12.50".
		try {
			newBal = resultJson.getJSONObject("payRs")
					.getJSONObject("accountSummaryVO")
					.getDouble("newBalance");
			double transferredAmount = resultJson
					.getJSONObject("payRs").getJSONObject("accountSummaryVO")
					.getDouble("originalAmount");

			transAmount = String.format(Locale.ENGLISH, "%.2f", transferredAmount);
			transactionId = resultJson
					.getJSONObject("payRs").getString("salesOrder");
			timeStamp = resultJson.getJSONObject("payRs").getJSONObject("responseVO").getString("currentTime");
			timeStamp = UserDataManager.getLocalTimeFromISOString(timeStamp);
		} catch (JSONException e) {

		}

		// A payee that came from BflySDK is confirmed with the amount, the swipe direction and its
		// match id; the success animation then follows from onSenderConfirmation.
		if (succesBflyMsg != 1) {
			bflySenderCoinBal = newBal;
			BflySDK.senderConfirm(new BflyData(bflyamountField.getText()
					.toString().replace("$", ""), detecAnimDirection,
					getMatchIdByPhoneNumber("" + phoneNumber)));
		} else {
			double balance = newBal;
			String receiver;
			// The receiver label is "name / number" unless one contains the other, so "Ann" and
			// "6591234567" give "Ann / 6591234567", while a name that is the number itself is
			// shown alone.
			if (nameFriend != null && nameFriend.length() > 0) {
				if (!phoneNumber.contains(nameFriend)
						&& !nameFriend.contains(phoneNumber)) {
					receiver = nameFriend + " / " + phoneNumber;
				} else {
					receiver = nameFriend;
				}
			} else {
				receiver = phoneNumber;
			}
			String message = CommonUtilities.getTransactionSuccessMessageP2P(
					receiver, transAmount, balance, timeStamp, transactionId);

			showDialogWithHomeListener(PayforfriendActivity.this,
					message, "Success", balance);
		}

	}

	private void showDialogWithHomeListener(Activity activity,
			String message, String title, final double balance) {

		// Stores the new balance so navigateToHomeAfterSenderAnimation can pass it to the home
		// screen.
		bflySenderCoinBal = balance;

		if (!activity.isFinishing()) {
			try {
				final AlertDialog aDialog = new AlertDialog.Builder(activity)
						.setMessage(message)
						.setTitle("Dash")
						.setNeutralButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// Ok plays the send sound and runs the arc animation for
										// the last swipe direction; both arcs navigate home when
										// they end.
										mediaPlayer.start();

										sendeCoinAnim
												.setVisibility(View.INVISIBLE);
										showDummy
												.setVisibility(View.INVISIBLE);

										if (detecAnimDirection.equals("1")) {
											coin_drag_container
													.setAnimation(animArcSwipeRight);
										} else {
											coin_drag_container
													.setAnimation(animArcSwipLeft);
										}

										animArcSwipeRight
												.setAnimationListener(new Animation.AnimationListener() {
													public void onAnimationStart(
															Animation animation) {
													}

													public void onAnimationRepeat(
															Animation animation) {
													}

													public void onAnimationEnd(
															Animation animation) {
														navigateToHomeAfterSenderAnimation();
													}
												});
										animArcSwipLeft
												.setAnimationListener(new Animation.AnimationListener() {
													public void onAnimationStart(
															Animation animation) {
													}

													public void onAnimationRepeat(
															Animation animation) {
													}

													public void onAnimationEnd(
															Animation animation) {
														navigateToHomeAfterSenderAnimation();
													}
												});

										dialog.dismiss();

									}
								}).create();
				// show() is posted through runOnUiThread. Any exception while building or showing
				// the dialog is ignored.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						aDialog.show();

					}
				});
			} catch (Exception ex) {

			}
		}
	}

	/*
	 * Implemented from JsonDownloadTask On Failure job.
	 */
	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {

		// A failed pay request closes the summary and returns to the drawer; exceptions thrown
		// there are ignored.
		try {
			hidePayConfirmation();
		} catch (Exception e) {

		}

	}

	/**
	 * Returns true only for non-null text that is not blank after trimming: null and " " give
	 * false, "a" gives true.
	 */
	public static boolean isValidString(String s) {
		if (s != null)
			s = s.trim();
		return s != null && !s.equals("") && s.length() > 0;
	}

	/*
	 * On click of back call this method
	 */
	@Override
	public void onBackPressed() {
		// With an accepted amount, back only returns to amount entry and stops here. In the other
		// cases the contact details are reset or the screen finishes, and super.onBackPressed runs
		// as well.
		if (isAmountEntered) {
			enableEnterAmountField();
			return;
		} else {
			if (isChecking == 1) {
				contactDetailsList.setVisibility(View.GONE);
				contactsListLayout.setVisibility(View.VISIBLE);
			} else {
				UIOperationUtils.hideSoftKeyboard(PayforfriendActivity.this);

				finish();
			}
		}
		super.onBackPressed();
	}

	/**
	 * Closes the stream when it is not null and ignores any IOException.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the media player so its native resources are freed with the activity.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (isChecking == 1) {
			contactDetailsList.setVisibility(View.GONE);
			contactsListLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		if (!mSlidingDrawer.isOpened()) {
			pay_summery.getVisibility();
		}
		return super.dispatchTouchEvent(me);
	}

	@Override
	protected void onRestart() {
		// If the "cotactdetails" flag is still true when the screen comes back, the pay summary is
		// shown for the chosen name or number and the flag is cleared.
		if (UIOperationUtils.getBooleanPreferences(PayforfriendActivity.this,
				"cotactdetails")) {
			mSlidingDrawer.close();
			if (nameFriend != null && nameFriend.length() > 0) {
				tvPayeeName.setText(nameFriend);
			} else {
				tvPayeeName.setText(phoneNumber);
			}
			succesBflyMsg = 1;
			payContainer.startAnimation(animFadeIn);
			pay_summery.setVisibility(View.VISIBLE);
			transparentBgBlockTouch.setClickable(false);
			transparentBgBlockTouch.setOnClickListener(null);
			textAmount.setCurrencyAmount(bflyamountField.getText().toString());
			textAmount.setTypeface(UIOperationUtils
					.getheroicCondencedRegular(getApplicationContext()));
			UIOperationUtils.saveBooleanPreferences(PayforfriendActivity.this,
					"cotactdetails", false);
		}
		super.onRestart();
	}

	/**
	 * 
	 * drag listener for the coin; reaching a screen edge starts the Bfly
	 * search on release
	 * 
	 * 
	 */

	private class MultipleTouchListener implements OnTouchListener {

		/**
		 * Latched when the finger comes within 150 px of the left or right edge, or within 100 px
		 * of the top or bottom edge; it stays true until resetIsTouch is called.
		 */
		private boolean isTouchedBorder;
		private int screenWidth;
		private boolean isCoinMoved;
		private int screenHeight;

		/**
		 * Also refreshes the activity's windowheight and pYvalue, and reads the screen width used
		 * for the edge test.
		 */
		public MultipleTouchListener() {
			this.isTouchedBorder = false;
			this.isCoinMoved = false;
			WindowManager wm = getWindowManager();
			windowheight = wm.getDefaultDisplay().getHeight();
			pYvalue = windowheight / 1280.0;
			screenWidth = wm.getDefaultDisplay().getWidth();
		}

		public void resetIsTouch() {
			this.isTouchedBorder = false;
		}

		public boolean shouldInitiateBfly() {
			return this.isTouchedBorder;
		}

		public boolean onTouch(View view, MotionEvent event) {

			// Records the offset between the finger and the container margins. For example, a
			// touch at raw (300, 800) with margins (0, 0) gives deltas (300, 800), and a move to
			// (350, 820) then sets the margins to (50, 20).
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				params = (FrameLayout.LayoutParams) coin_drag_container
						.getLayoutParams();
				deltatop = (int) event.getRawY() - params.topMargin;
				deltaleft = (int) event.getRawX() - params.leftMargin;
			}

			else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				params = (FrameLayout.LayoutParams) coin_drag_container
						.getLayoutParams();
				params.topMargin = (int) (event.getRawY() - deltatop);
				params.leftMargin = (int) (event.getRawX() - deltaleft);
				coin_drag_container.setLayoutParams(params);

				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				isCoinMoved = true;

				// On a 1080-px-wide screen, x = 950 is at least 930, so it counts as the right
				// edge and sets direction "1"; x = 100 or a top-edge touch at y = 50 sets "0".
				// Only the first edge reached is recorded.
				if (((x >= (screenWidth - 150) || x < 150)
						|| (y > (windowheight - 100) || y < 100))
						&& !this.isTouchedBorder) {
					this.isTouchedBorder = true;
					if (x >= (screenWidth - 150)) {
						detecAnimDirection = "1";
					} else {
						detecAnimDirection = "0";
					}

				}

			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				// On release, the margins are reset to 0 and a 300 ms overshoot translation from
				// the old position makes the coin spring back. A search starts only if the coin
				// moved and an edge was reached during this drag.
				int overlapX = 0;
				int overlapY = 0;

				float frompostionY = params.topMargin;
				float frompostionX = params.leftMargin;

				params.topMargin = overlapY;
				params.leftMargin = overlapX;
				TranslateAnimation setBackPositionsSmooth = new TranslateAnimation(
						Animation.ABSOLUTE, frompostionX, Animation.ABSOLUTE,
						overlapX, Animation.ABSOLUTE, frompostionY,
						Animation.ABSOLUTE, overlapY);
				setBackPositionsSmooth.setInterpolator(new OvershootInterpolator(
						1.5f));
				setBackPositionsSmooth.setDuration(300);

				coin_drag_container.startAnimation(setBackPositionsSmooth);
				setBackPositionsSmooth.setFillBefore(true);
				setBackPositionsSmooth.setFillEnabled(true);

				coin_drag_container.setLayoutParams(params);
				if (isCoinMoved) {
					isCoinMoved = false;
					if (coinTouchListener.shouldInitiateBfly()) {
						initiateBflySender();
					}
				}
				coinTouchListener.resetIsTouch();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
				}

			}
			// Returning true keeps the whole gesture on this view so that MOVE and UP events
			// arrive.
			return true;
		}

	}

	/**
	 * 
	 * adapter for the contact list with a section index and a name/number
	 * filter
	 * 
	 */

	private class ContactsAdapter extends ArrayAdapter<ContactObject>
			implements SectionIndexer {

		/**
		 * conatctItem is the list currently shown, while items is a shallow copy of the full
		 * contact list used as the filter source. The copy matters because clear() in
		 * publishResults empties the list given to the superclass.
		 */
		private ArrayList<ContactObject> conatctItem;
		private ArrayList<ContactObject> items;
		/**
		 * 27 section letters: index 0 stands for names starting with a digit, and indexes 1 to 26
		 * stand for A to Z.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		public ContactsAdapter(Context context, int textViewResourceId,
				List<ContactObject> objects) {
			super(context, textViewResourceId, objects);
			this.conatctItem = (ArrayList<ContactObject>) objects;
			this.items = (ArrayList<ContactObject>) conatctItem.clone();

		}

		/**
		 * Walks back from the requested section and returns the first row whose first toString()
		 * character matches that section, as decided by StringMatcher.match. For example, "C" with
		 * no C names returns the first B row; 0 is returned when nothing matches.
		 */
		@Override
		public int getPositionForSection(int section) {
			// If there is no item for current section, previous section will be
			// selected
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						// For numeric section
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(String
									.valueOf(getItem(j).toString().charAt(0)),
									String.valueOf(k)))
								return j;
						}
					} else {
						if (StringMatcher.match(String.valueOf(getItem(j)
								.toString().charAt(0)),
								String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}

		/**
		 * Always reports section 0, whatever the position.
		 */
		@Override
		public int getSectionForPosition(int arg0) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		private Filter filter;

		/**
		 * The filter is created on the first call and reused afterwards.
		 */
		@Override
		public Filter getFilter() {
			if (filter == null)
				filter = new ContactsFilter();
			return filter;
		}

		private class ContactsFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Empty text returns the full list. All-digit text keeps contacts with any number
				// containing it. Other text keeps contacts whose lower-cased name contains it.
				CharSequence filterText = constraint.toString().toLowerCase();
				FilterResults filterResults = new FilterResults();
				if (filterText == null
						|| filterText.toString().length() <= 0) {
					synchronized (this) {
						filterResults.count = items.size();
						filterResults.values = items;
					}
				} else {
					ArrayList<ContactObject> contactFil = new ArrayList<ContactObject>();
					ArrayList<ContactObject> contactItems = new ArrayList<ContactObject>();
					synchronized (this) {
						contactItems.addAll(items);

					}
					for (int i = 0; i < contactItems.size(); i++) {
						if (filterText.toString().matches("[0-9]+")) {

							if (contactItems.get(i).getNumberList() != null) {
								ContactObject _obj = contactItems.get(i);
								boolean isFound = false;
								for (int j = 0; j < _obj.getNumberList()
										.size(); j++) {
									String value = _obj
											.getNumberList().get(j);

									value.replaceAll("^\\s+|\\s+$", "");
									value.trim();
									// A 9-character number loses its fifth character before the
									// containment test, so "123456789" becomes "12346789".
									if (value.length() == 9) {
										String a = value.substring(0, 4);
										String b = value.substring(5, 9);
										value = a.concat(b);
									}
									if (value.indexOf(filterText.toString()) != -1) {
										isFound = true;
										isNotEight = filterText.length() == 8 ? true
												: false;
										break;
									}
								}

								// Also keeps the contact when the text equals the whole number
								// list's toString(), ignoring case.
								if (_obj.getNumberList().toString()
										.equalsIgnoreCase(filterText.toString())) {
									isFound = true;
								}
								if (isFound) {
									contactFil.add(_obj);
								}
							}
						} else if (contactItems.get(i).getContactName()
								.toLowerCase().contains(filterText)) {
							contactFil.add(contactItems.get(i));
						}

						filterResults.count = contactFil.size();
						filterResults.values = contactFil;
					}
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Matches replace the adapter rows and hide the "Pay to" row.
				if (results.count != 0) {
					conatctItem = (ArrayList<ContactObject>) results.values;
					notifyDataSetChanged();
					clear();
					noContacts.setVisibility(View.GONE);
					payTonumber.setVisibility(View.GONE);
					int l = conatctItem.size();
					for (int i = 0; i < l; i++) {
						add(conatctItem.get(i));
						notifyDataSetChanged();
					}
				} else {
					notifyDataSetChanged();
					clear();

					// With no matches, all-digit text shows the same "Pay to" row and handlers as
					// the search TextWatcher. Other text shows the no-match layout while the
					// adapter is empty.
					if (mEditText.matches("[0-9]+")) {
						noContacts.setVisibility(View.VISIBLE);
						payTonumber.setVisibility(View.VISIBLE);
						payTonumber.setText(" Pay to " + mEditText);
						if (mEditText.matches("^(^[\\+]?65)?[89]\\d{7}$")) {
							payTonumber
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											succesBflyMsg = 1;
											mSlidingDrawer.close();

											phoneNumber = mEditText;
											nameFriend = null;
											tvPayeeName.setText(mEditText);
											UIOperationUtils
													.hideSoftKeyboard(PayforfriendActivity.this);
											payContainer
													.startAnimation(animFadeIn);
											pay_summery
													.setVisibility(View.VISIBLE);
											transparentBgBlockTouch
													.setClickable(false);
											textAmount
													.setCurrencyAmount(bflyamountField
															.getText()
															.toString());
											textAmount
													.setTypeface(UIOperationUtils
															.getheroicCondencedRegular(getApplicationContext()));
											noMatchPayToLayout
													.setVisibility(View.GONE);

										}
									});
						} else {
							payTonumber
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											UIOperationUtils
													.showDialog(
															PayforfriendActivity.this,
															getPreference("invalid_singTel_number_key"),
															"Alert");
										}
									});
						}
					} else {
						notifyDataSetChanged();
						if (mAdapter.getCount() <= 0) {
							noMatchPayToLayout.setVisibility(View.VISIBLE);
							noContacts.setVisibility(View.VISIBLE);
						} else if (mAdapter.getCount() >= 1) {
							noMatchPayToLayout.setVisibility(View.GONE);
							noContacts.setVisibility(View.GONE);
						}

					}
				}
			}
		}

	}

	/**
	 * Account balance from the last successful payment, passed to the home screen as "Balance".
	 */
	private double bflySenderCoinBal = 0.0;

	/**
	 * starts the Bfly sender search when location providers are enabled,
	 * otherwise asks the user to enable location.
	 */

	private void initiateBflySender() {
		// A search needs both the GPS and the network location providers enabled; otherwise the
		// user is asked to enable location.
		payConfirmationAlreadyShown = false;
		LocationManager locationManager = (LocationManager) getSystemService(Service.LOCATION_SERVICE);
		if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// Dragging is switched off while the search runs, and the progress spinner and
			// "finding friends" text are shown.
			dragOverlay.setOnTouchListener(null);
			mprogress.setVisibility(View.VISIBLE);
			enterAmount.setVisibility(View.GONE);
			findFriend.setVisibility(View.VISIBLE);
			findContact.setAnimation(animFadeIn);
			findContact.setText(getPreference("finding_friends_key"));
			selectFrmContact.setVisibility(View.GONE);
			if (contactNamesList.getVisibility() == View.VISIBLE) {
				contactNamesList.setVisibility(View.GONE);
			}
			mSlidingDrawer.setVisibility(View.GONE);
			isBflyRequestInProgress = true;
			byte[] data = null;
			try {
				// The device id given to BflySDK is the logged-in user as UTF-8 bytes in Base64
				// with DEFAULT flags, which adds a trailing line break: "abc" becomes "YWJj" plus
				// a newline. onReceiveMatches decodes matched ids the same way.
				data = UserDataManager.getLoggedInUser(this).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			String base64EncodedNumber = Base64.encodeToString(data,
					Base64.DEFAULT);
			BflySDK.DEVICE_ID = base64EncodedNumber;
			try {
				// Results arrive through onReceiveMatches, onReceiveMoreMatches or onErrorEvent;
				// an exception thrown here is ignored.
				BflySDK.senderPair();
			} catch (Exception e) {

			}
		} else {
			locationServicePopup();
		}
	}

	/**
	 * 
	 * setup and launch popup dialog asking to enable location services
	 */

	public void locationServicePopup() {
		final Dialog dialog = new Dialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.transparent_hoder_bg);
		dialog.setContentView(R.layout.location_enable_popup);
		dialog.setCanceledOnTouchOutside(false);
		CustomFontButton yesButton = (CustomFontButton) dialog
				.findViewById(R.id.cbtn_yes);
		CustomFontButton closeButton = (CustomFontButton) dialog
				.findViewById(R.id.cbtn_no);
		CustomFontTextView tvPasswordError = (CustomFontTextView) dialog
				.findViewById(R.id.counter_errormessage);
		tvPasswordError.setText(getPreference("location_enable_msg_key_new"));
		ImageButton closeDialog = (ImageButton) dialog
				.findViewById(R.id.ib_close_popup_1);

		// Yes opens the system location settings; on return, onResume initializes BflySDK again.
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);

			}

		});

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		closeDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		dialog.show();

	}

	@Override
	protected void onPause() {
		// Paired with onResume: the push receiver registered there is unregistered here, and
		// BflySDK is stopped while the screen is hidden.
		super.onPause();
		// Unregister the receiver
		if (mPushNotificationsReceiver != null) {

			unregisterReceiver(mPushNotificationsReceiver);
		}

		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

		BflySDK.stop();

	}

	@Override
	protected void onResume() {
		// Each resume initializes BflySDK with this activity as its callback and registers the
		// in-app push receiver that onPause removes.
		BflySDK.initialize(this, this);
		mPushNotificationsReceiver = CommonUtilities
				.registerForInAppPushNotifications(this);
		super.onResume();
		/*
		 * clear pending notifications while this screen is shown
		 */
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels all of this app's shown notifications while the payment screen is visible.
		notificationManager.cancelAll();
		if (pay_summery.getVisibility() == View.VISIBLE)
			UIOperationUtils.hideSoftKeyboard(PayforfriendActivity.this);
	}

	@Override
	public void onReceiveMatches(ArrayList<MatchResponse> matchReponsesArray) {
		// Each first poll replaces the earlier match lists.
		contactNames = new ArrayList<String>();
		recievedNumber = new ArrayList<String>();
		bflyMatchResultList = new ArrayList<BflyMatchResultVO>();
		if (matchReponsesArray != null && matchReponsesArray.size() > 0) {
			succesBflyMsg = 0;
			selectFrmContact.setVisibility(View.GONE);
			responsesArray = matchReponsesArray;
			for (int i = 0; i < responsesArray.size(); i++) {
				// Matches with a null or empty user id are skipped. Each remaining id is
				// Base64-decoded into a UTF-8 phone number and stored with its match id.
				if (responsesArray.get(i).getMatchedUserId() != null
						&& !responsesArray.get(i).getMatchedUserId()
								.equals("")) {
					BflyMatchResultVO bflyMatchResultVO = new BflyMatchResultVO();
					// decode number
					String decryptedNumber = null;
					try {
						byte[] data = Base64.decode(responsesArray.get(i)
								.getMatchedUserId(), Base64.DEFAULT);
						decryptedNumber = new String(data, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}

					bflyMatchResultVO
							.setContactPhoneNumber(decryptedNumber);
					bflyMatchResultVO.setMatchId(responsesArray.get(i)
							.getMatchId());
					bflyMatchResultList.add(bflyMatchResultVO);
					recievedNumber.add(decryptedNumber);
				}
			}

			for (int j = 0; j < recievedNumber.size(); j++) {
				String tempName;
				// Each number gets its contact display name, or the number itself when no contact
				// has it.
				tempName = getContactByPhoneNumberBfly(this, recievedNumber
						.get(j).toString());
				contactNames.add(tempName);
			}
			// Exactly one match opens the pay summary directly. Several matches are listed while
			// the search continues for more.
			if (recievedNumber.size() == 1) {
				showConfirmationForNumber(contactNames, recievedNumber);
				return;
			}
			if (recievedNumber.size() != 0) {
				initContactsMatchFound(contactNames, recievedNumber);
				noContactLayout.setVisibility(View.VISIBLE);
				findContact.setText(getPreference("finding_more_friends_key"));
			}
		} else {
			// With no matches, the coin animations are hidden and the "finding more friends" text
			// is shown.
			sendeCoinAnim.setVisibility(View.GONE);
			showDummy.setVisibility(View.GONE);
			findContact.setText(getPreference("finding_more_friends_key"));

		}
	}

	@Override
	public void onReceiveMoreMatches(
			ArrayList<MatchResponse> matchReponsesArray) {
		// Ignored once a single match has opened the confirmation.
		if (!payConfirmationAlreadyShown) {
			// The spinner is hidden only when this poll returned nothing.
			if (matchReponsesArray != null && matchReponsesArray.size() > 0) {
			} else {
				mprogress.setVisibility(View.GONE);
			}
			succesBflyMsg = 0;

			responsesArray = matchReponsesArray;

			// Goes on when earlier matches exist or this poll has new ones; with neither, the
			// no-friends state is shown.
			if (!(bflyMatchResultList.size() == 0)
					|| (matchReponsesArray != null && matchReponsesArray
							.size() != 0)) {
				if (matchReponsesArray != null && matchReponsesArray.size() != 0) {
					recievedNumSecond = new ArrayList<String>();

					for (int i = 0; i < matchReponsesArray.size(); i++) {
						if (!(matchReponsesArray.get(i).getMatchedUserId() == null)
								&& !(matchReponsesArray.get(i)
										.getMatchedUserId().equals(""))) {
							BflyMatchResultVO bflyMatchResultVO = new BflyMatchResultVO();
							// decode number
							String decryptedNumber = null;
							try {
								byte[] data = Base64.decode(matchReponsesArray
										.get(i).getMatchedUserId(),
										Base64.DEFAULT);
								decryptedNumber = new String(data, "UTF-8");
							} catch (UnsupportedEncodingException e) {
							}

							bflyMatchResultVO
									.setContactPhoneNumber(decryptedNumber);
							bflyMatchResultVO.setMatchId(matchReponsesArray
									.get(i).getMatchId());
							// New matches are appended to both bflyMatchResultList and
							// contactNames, which keeps list positions aligned for
							// initContactsMatchFound.
							bflyMatchResultList.add(bflyMatchResultVO);
							recievedNumSecond.add(decryptedNumber);
						}
					}

					for (int j = 0; j < recievedNumSecond.size(); j++) {
						String tempNameSecondPoll;
						tempNameSecondPoll = getContactByPhoneNumberBfly(this,
								recievedNumSecond.get(j).toString());
						contactNames.add(tempNameSecondPoll);

					}
					// A single new match opens the summary. Its name index is contactNames.size()
					// minus the new count: two earlier names plus one new give index 2.
					if (recievedNumSecond.size() == 1) {
						showConfirmationForNumber(contactNames,
								recievedNumSecond);
						return;
					}
					if (recievedNumSecond.size() != 0) {
						initContactsMatchFound(contactNames, recievedNumSecond);
						noContactLayout.setVisibility(View.VISIBLE);
						findContact.setText(getPreference("all_friends_found_key"));
						selectFrmContact.setVisibility(View.GONE);
						mprogress.setVisibility(View.GONE);
						enableTouchListenerForCoin();

					}
				}
			} else {
				renderNoFriendsFound();
			}

			// Any match, earlier or new, ends the search: the text changes to "all friends found"
			// and dragging is enabled again.
			if (matchReponsesArray != null && matchReponsesArray.size() != 0
					|| bflyMatchResultList.size() != 0) {
				findContact.setText(getPreference("all_friends_found_key"));
				isBflyRequestInProgress = false;
				enableTouchListenerForCoin();
			}
		}
	}

	@Override
	public void onSenderConfirmation(MatchResponse matchReponse) {
		// Only a "MATCH_CONFIRMED" message plays the sender animation, which navigates home when
		// it ends.
		if (matchReponse.getMsg().equals("MATCH_CONFIRMED")) {
			playBflySenderAnimation();
		}
	}

	private void navigateToHomeAfterSenderAnimation() {
		sendeCoinAnim.setVisibility(View.GONE);
		// CLEAR_TOP with SINGLE_TOP brings an existing home activity to the front and removes the
		// activities above it, including this one; "isPushUpdate" is sent as true.
		Intent intent = new Intent(PayforfriendActivity.this,
				DashHomeActivity.class);
		intent.putExtra("Balance", bflySenderCoinBal);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("isPushUpdate", true);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		coin_drag_container.setVisibility(View.INVISIBLE);
	}

	private void playBflySenderAnimation() {
		mediaPlayer.start();
		sendeCoinAnim.setVisibility(View.INVISIBLE);
		showDummy.setVisibility(View.INVISIBLE);
		// The arc is chosen by the last swipe direction. Both arcs get an end listener, so
		// whichever one runs navigates home.
		if (detecAnimDirection.equals("1")) {
			coin_drag_container.setAnimation(animArcSwipeRight);
		} else {
			coin_drag_container.setAnimation(animArcSwipLeft);
		}
		animArcSwipeRight.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				navigateToHomeAfterSenderAnimation();
			}
		});
		animArcSwipLeft.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				navigateToHomeAfterSenderAnimation();
			}
		});
	}

	@Override
	public void onReceiverEvent(MatchResponse matchReponse) {
		// Any receiver event makes the coin draggable again.
		enableTouchListenerForCoin();
	}

	/**
	 * Reattaches the drag listener without changing isAmountEntered. In festive mode the overlay
	 * is resized to the coin image, as in disableEnterAmountField.
	 */
	private void enableTouchListenerForCoin() {
		dragOverlay.setOnTouchListener(coinTouchListener);
		if (Constants.isFestiveSeasonAssestsRequired()) {
			int height = findViewById(R.id.pay_coin_imageview)
					.getMeasuredHeight();
			int width = findViewById(R.id.pay_coin_imageview).getMeasuredWidth();
			dragOverlay.getLayoutParams().height = height;
			dragOverlay.getLayoutParams().width = width;
		}
	}

	private void hideNoFriendsLayout() {
		findFriend.setVisibility(View.GONE);
	}

	/**
	 * Offers "select from contacts" as a fallback; tapping it opens the contacts drawer and hides
	 * the finding-friends panel.
	 */
	public void seletrContact() {

		findFriend.setVisibility(View.VISIBLE);
		selectFrmContact.setVisibility(View.VISIBLE);
		noContactLayout.setVisibility(View.VISIBLE);
		selectFrmContact.setAnimation(animFadeIn);
		selectFrmContact.setText(getPreference("select_from_contacts"));

		selectFrmContact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mSlidingDrawer.setAnimation(animFadeIn);
				mSlidingDrawer.setVisibility(View.VISIBLE);
				mSlidingDrawer.open();
				seleContact.setBackgroundResource(R.drawable.bottom_drawer_back);
				findFriend.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Hides the spinner, shows "no friends found", enables dragging again and offers the contacts
	 * fallback.
	 */
	private void renderNoFriendsFound() {
		if (mprogress.getVisibility() == View.VISIBLE) {
			mprogress.setVisibility(View.GONE);
		}
		findContact.setText(getPreference("no_friends_found"));
		enableTouchListenerForCoin();
		seletrContact();
	}

	@Override
	public void onErrorEvent(Object response) {
		// "MATCH_NOT_CONFIRMED" shows the conflict alert and "500" restarts the location service.
		// Any other message on a payee from BflySDK (succesBflyMsg not 1) goes home.
		if (response instanceof com.cyvifen.bflysdk_android.MatchResponse) {
			MatchResponse res = (com.cyvifen.bflysdk_android.MatchResponse) response;
			if (res.getMsg().equals("MATCH_NOT_CONFIRMED")) {
				UIOperationUtils.showDialog(PayforfriendActivity.this,
						getPreference("swipe_conflict"), "Dash");
			} else if (res.getMsg().equals("500")) {
				BflySDK.restartLocationService();

			} else if (succesBflyMsg != 1) {
				navigateToHomeAfterSenderAnimation();
			}
		}
		// A Boolean error response also restarts the location service.
		if (response instanceof Boolean) {
			BflySDK.restartLocationService();
		}
		// A failure during a running search shows the no-friends state once and clears the flag.
		// Dragging is enabled again in every case.
		if (isBflyRequestInProgress) {
			renderNoFriendsFound();
			isBflyRequestInProgress = false;
		}
		enableTouchListenerForCoin();
	}

	/*
	 * show the payee's name if known, otherwise the phone number
	 */
	private void showPayConfirmation() {
		mSlidingDrawer.close();
		// Shows the payee's name when one is known, otherwise the number.
		if (nameFriend != null && nameFriend.length() > 0) {
			tvPayeeName.setText(nameFriend);
		} else {
			tvPayeeName.setText(phoneNumber);
		}
		payContainer.startAnimation(animFadeIn);
		pay_summery.setVisibility(View.VISIBLE);
		transparentBgBlockTouch.setOnClickListener(null);
		textAmount.setCurrencyAmount(bflyamountField.getText().toString());
		textAmount
				.setTypeface(UIOperationUtils
						.getheroicCondencedRegular(getApplicationContext()));
	}

	private void hidePayConfirmation() {
		// Resets the message to the placeholder, or the festive default, and makes the coin
		// draggable again. The drawer reappears after 200 ms through the handler field, which must
		// already have been created by the confirm button, the editor action or the back-key
		// listener.
		isBflyRequestInProgress = false;
		enterMessage.setClickable(true);
		if (Constants.isFestiveSeasonAssestsRequired()) {
			tvAddmsg.setText(getPreference("default_cny_p2p_message"));
			messager = getPreference("default_cny_p2p_message");
			tvEdit.setVisibility(View.VISIBLE);
		} else {
			tvAddmsg.setText(getPreference("tap_to_add_msg_key"));
			messager = "";
			tvEdit.setVisibility(View.GONE);
		}
		tvAddmsg.setTextColor(getResources().getColor(
				R.color.tap_here_textView_color));
		enableTouchListenerForCoin();
		pay_summery.setAnimation(animationOut);
		pay_summery.setVisibility(View.GONE);
		contactNamesList.setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSlidingDrawer.setAnimation(animFadeIn);
				mSlidingDrawer.setVisibility(View.VISIBLE);
			}
		}, 200);
	}

	/* Called to show the pay confirmation for the single matched friend */
	private void showConfirmationForNumber(ArrayList<String> contactNames,
			ArrayList<String> mPhoneNumber) {
		isBflyRequestInProgress = false;
		payConfirmationAlreadyShown = true;
		findFriend.setVisibility(View.GONE);
		// Reads the last name in contactNames, which belongs to this poll's only number. A real
		// name pays the number from mPhoneNumber; an all-digit name is the number itself. For
		// example, "Ann" pays the listed number, and "6591234567" pays itself.
		int index = contactNames.size() - mPhoneNumber.size();
		nameFriend = contactNames.get(index).toString();
		if (!contactNames.get(index).toString().matches("[0-9]+")) {
			name = mPhoneNumber.get(0).toString();
		} else
			name = contactNames.get(index).toString();
		phoneNumber = name;
		showPayConfirmation();
	}

	/*
	 * Lists the matched friends; tapping one opens the pay confirmation
	 */
	public void initContactsMatchFound(final ArrayList<String> contactNames,
			final ArrayList<String> mPhoneNumber) {

		ContactNamesFoundAdapter detailsAdapter = new ContactNamesFoundAdapter(
				this, contactNames, R.layout.contact_details_layout);

		contactNamesList.setVisibility(View.VISIBLE);
		contactNamesList.setAdapter(detailsAdapter);
		// Row positions index both contactNames and bflyMatchResultList, which grow in step.
		final List<BflyMatchResultVO> matchResults = bflyMatchResultList;

		contactNamesList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				findFriend.setVisibility(View.GONE);
				nameFriend = contactNames.get(position).toString();
				// For a named row the phone comes from the matching result; an all-digit label is
				// itself the number.
				if (!contactNames.get(position).toString().matches("[0-9]+")) {
					name = matchResults.get(position).getContactPhoneNumber();
				} else
					name = contactNames.get(position).toString();

				phoneNumber = name;
				showPayConfirmation();
			}
		});
	}

	/*
	 * Returns the Bfly match id for the given phone number, or an empty string
	 */
	private String getMatchIdByPhoneNumber(String phoneNumberEncoded) {
		// Searches the decoded match numbers for the given value, ignoring case, and returns the
		// first match id, or "" when there is none. Despite the parameter name, the value is
		// compared against decoded numbers.
		BflyMatchResultVO selectedBflyMatch;
		String selectedBflyPhoneNumber;
		String selectedMatchId = "";
		for (int j = 0; j < bflyMatchResultList.size(); j++) {
			selectedBflyMatch = bflyMatchResultList.get(j);
			selectedBflyPhoneNumber = selectedBflyMatch.getContactPhoneNumber();
			if (selectedBflyPhoneNumber.equalsIgnoreCase(phoneNumberEncoded)) {
				selectedMatchId = selectedBflyMatch.getMatchId();
				break;
			}
		}
		return selectedMatchId;
	}

	/* Name is fetched from the contact list based on the number */
	public static ArrayList<String> getContactByPhoneNumber(Context context,
			String contactNumber) {

		// Returns a one-element list holding the contact's display name, or the number itself when
		// no contact matches; the list is empty when the query returns no cursor.
		ArrayList<String> contactName = new ArrayList<String>();

		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup._ID };
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(contactNumber));
		Cursor cursor = context.getContentResolver().query(contactUri,
				projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String name = cursor.getString(cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				contactName.add(name);
			} else {
				contactName.add(contactNumber);
			}
			cursor.close();
		}
		return contactName;
	}

	public static String getContactByPhoneNumberBfly(Context context,
			String contactNumber) {

		// Same lookup as getContactByPhoneNumber but returns the string itself; it is null when
		// the query returns no cursor.
		String contactName = null;

		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup._ID };
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(contactNumber));
		Cursor cursor = context.getContentResolver().query(contactUri,
				projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String name = cursor.getString(cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				contactName = name;
			} else {
				contactName = contactNumber;
			}
			cursor.close();
		}
		return contactName;
	}

	/**
	 * Stores the payee in the recent transactions file of the logged in user,
	 * keeping at most five entries.
	 */
	private void saveTransaction(String name, String number) {

		Iterator<Map.Entry<String, String>> transactionIt = null;
		LinkedHashMap<String, String> currentTransactions = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> recentTransactionList = new LinkedHashMap<String, String>();
		/*
		 * registering file for saving recent transactions against current logged
		 * in user
		 */
		final String currentUser = UserDataManager
				.getLoggedInUser(getApplicationContext());
		// Uses the same per-user path that onCreate reads, creating the folder and an empty file
		// when they are missing.
		File dir = new File(getApplicationContext().getFilesDir()
				+ "/dash/recent_transactions_" + currentUser);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "recent_transactions");
		/*
		 * retrieving the recent transactions from the registered file
		 */

		try {
			file.createNewFile();
			FileInputStream fis = new FileInputStream(file);
			try {
				// A new empty file throws EOFException here, which leaves the map empty.
				ObjectInputStream ois = new ObjectInputStream(fis);
				currentTransactions = (LinkedHashMap<String, String>) ois
						.readObject();
			} catch (EOFException e) {

			} finally {
				closeQuietly(fis);
			}
			// Local (not P2M) numbers are stored as "65" followed by eight digits: "+6591234567"
			// loses its "+", and "91234567" becomes "6591234567". P2M numbers are stored
			// unchanged.
			if (!mIsP2M && number.startsWith("+65"))
				number = number.substring(1);
			if (!(number.startsWith("65")) && !mIsP2M) {
				number = "65" + number;
			}
			// At five or more entries, the oldest inserted entry is removed first: A, B, C, D, E
			// plus F gives B, C, D, E, F. Putting a key that is already present updates its name
			// but keeps its old position.
			if (currentTransactions.size() >= 5) {
				String key = null;
				transactionIt = currentTransactions.entrySet().iterator();
				if (transactionIt.hasNext()) {
					Map.Entry<String, String> entry = transactionIt.next();
					key = entry.getKey();
					String value = entry.getValue();
				}
				currentTransactions.remove(key);
				currentTransactions.put(number, name);
			} else {
				currentTransactions.put(number, name);
			}
			// The whole map is rewritten on every save. Any IO or class error is ignored, so the
			// recent list is simply not updated.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				ObjectOutputStream outputStream = new ObjectOutputStream(
						fos);
				outputStream.writeObject(currentTransactions);
				outputStream.flush();
				outputStream.close();
			} finally {
				closeQuietly(fos);
			}

		} catch (StreamCorruptedException e2) {

		} catch (FileNotFoundException e2) {

		} catch (IOException e1) {

		} catch (ClassNotFoundException e1) {

		}
	}

	CustomFontEditText.OnBackKeyPressListener bflyAmountBackListener = new CustomFontEditText.OnBackKeyPressListener() {

		// Validates the amount when back is pressed in the amount field. "$1500.00" shows the
		// limit alert and is reset, "$0.00" closes the screen, and "$20.00" shows the swipe hint
		// and then the drawer. Unlike the editor action, this path neither shows the tutorial nor
		// enables dragging.
		@Override
		public boolean onBackKeyPress() {
			boolean isValid = true;
			enteredAmountCheck = Double.parseDouble(bflyamountField.getText().toString().replace("$", ""));
			if (enteredAmountCheck > 999.0) {
				UIOperationUtils.showDialog(PayforfriendActivity.this, getPreference("amount_exceed_max_limit_key"), "Alert");
				bflyamountField.setCurrencyAmount("$0.00");
				isValid = false;
			} 
			if (enteredAmountCheck == 0) {
				isValid = false;
				PayforfriendActivity.this.finish();
				UIOperationUtils.hideSoftKeyboard(PayforfriendActivity.this);
				PayforfriendActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			if (isValid) {
				bflyamountField.setCurrencyAmount(bflyamountField.getText()
						.toString());

				enterAmount.setVisibility(View.GONE);
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipetText.setVisibility(View.VISIBLE);
					}
				}, 0);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSlidingDrawer
								.setAnimation(animFadeIn);
						mSlidingDrawer
								.setVisibility(View.VISIBLE);
						// The limit is checked again 200 ms later, after the drawer is shown.
						enteredAmountCheck = Double
								.parseDouble(bflyamountField.getText().toString().replace("$", ""));
						if (enteredAmountCheck > 999.0) {
							UIOperationUtils
									.showDialog(
											PayforfriendActivity.this,
											getPreference("amount_exceed_max_limit_key"),
											"Alert");
							bflyamountField.setCurrencyAmount("$0.00");
						}
					}

				}, 200);
			} else {
				bflyamountField.setFocusable(true);
				bflyamountField.setSelected(true);
				bflyamountField.setSelection(bflyamountField.getText()
						.length() - 1);
			}
			// Returning false leaves the back key for the field's own handling.
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		/* Called to handle various onClick events */
		switch (v.getId()) {

		case R.id.ib_search_field_clear:
			// Clearing the text triggers the search TextWatcher, which resets the filter and shows
			// the recent list again.
			searchBox.setText("");
			break;

		default:
			break;
		}

	}

}

/*
 * Runs the home screen: an animated balance, a draggable coin that opens the pay-a-merchant or
 * pay-a-friend screens, a pull-up drawer of paged transaction history with search, a sliding side
 * menu merged with items supplied by bmwHandler's Cordova web view, and swipe-started receiving
 * through BflySDK. onCreate wires the views and listeners, reads the starting balance from the
 * launching Intent, and requests transaction icons and the first history page. JsonDownloadTask
 * replies come back through onTaskSuccess and onTaskFail. History replies arrive as
 * mUiUpdateHandler messages and accumulate in refinedTrasanctions, which paging, search and the
 * hong bao prepend and removal all read and rebuild into a new adapter. Shared flags such as
 * isheroanimOpend, isFromNotification, mtransactionEnds and the "serviceCallActive" preference
 * decide which animation or request runs next.
 */
package com.welnozo.dash.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvifen.bflysdk_android.BflyCallbackInterface;
import com.cyvifen.bflysdk_android.BflySDK;
import com.cyvifen.bflysdk_android.MatchResponse;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.adapters.DashDealsListAdapter;
import com.welnozo.dash.android.adapters.DashTransactionsListAdapter;
import com.welnozo.dash.android.adapters.MenuListAdapter;
import com.welnozo.dash.android.components.CurrencyTextView;
import com.welnozo.dash.android.components.CustomFontButton;
import com.welnozo.dash.android.components.CustomFontEditText;
import com.welnozo.dash.android.components.CustomFontTextView;
import com.welnozo.dash.android.components.MultiDirectionSlidingDrawer;
import com.welnozo.dash.android.components.SimpleGestureFilter;
import com.welnozo.dash.android.components.SpanAdjuster;
import com.welnozo.dash.android.components.transactions.StickyHeadersListView;
import com.welnozo.dash.android.factory.StartrekApplication;
import com.welnozo.dash.android.factory.UserPermissions;
import com.welnozo.dash.android.slidingactivity.SlidingFragmentActivity;
import com.welnozo.dash.android.utils.BackgroundServiceManager;
import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.Flip3dAnimation;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.JsonUtils;
import com.welnozo.dash.android.utils.LogUtils;
import com.welnozo.dash.android.utils.UIOperationUtils;
import com.welnozo.dash.android.utils.UserDataManager;
import com.welnozo.dash.android.wrapper.BMWHandler;
import com.welnozo.dash.android.wrapper.DashBridge;
import com.welnozo.dash.android.wrapper.MenuItem;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the callback target for JsonDownloadTask replies, SimpleGestureFilter swipes,
 * BflySDK match events, Cordova hosting and DashBridge menu events, so all of those calls land on
 * the activity's shared fields.
 */
public class DashHomeActivity extends SlidingFragmentActivity implements JsonDownloadTask.JsonTaskCallbackInterface,
		SimpleGestureFilter.SimpleGestureListener, BflyCallbackInterface, CordovaInterface, DashBridge.DashBridgeCallback {

	/**
	 * Animation modes accepted by performDrawerAnimation; show/hideAllComponents pass only the two
	 * bottom-drawer modes, for the pull-up transaction drawer.
	 */
	private static final int TOP_DRAWER_SHOW_ANIM = 0;
	private static final int TOP_DRAWER_HIDE_ANIM = 1;
	private static final int BOTTOM_DRAWER_SHOW_ANIM = 2;
	private static final int BOTTOM_DRAWER_HIDE_ANIM = 3;

	/**
	 * Menu ids matched against MenuListAdapter.ListItem.getDashMenuId() and stored in
	 * Constants.lastIndexClickedFromHomeMenu, so they must line up with the ids the adapter gives
	 * the dashboard string-array entries.
	 */
	private static final int DASHBOARD_LIST_MCASH = 0;
	private static final int DASHBOARD_LIST_MOVE = 1;
	private static final int DASHBOARD_LIST_CHANGEPIN = 2;
	private static final int DASHBOARD_LIST_DASHACCOUNT = 3;
	private static final int DASHBOARD_LIST_NFC = 4;
	private static final int DASHBOARD_LIST_FAQ = 5;
	private static final int DASHBOARD_LIST_CONTACT_US = 6;
	private static final int DASHBOARD_LIST_LOGOUT = 7;

	private static final String TAG = DashHomeActivity.class.getSimpleName();
	/**
	 * Set by refreshHomeScreenData and read after the next history reply, in mUiUpdateHandler and
	 * onTaskSuccess. While it is true the drawer briefly slides up to show the newest row, and it
	 * is cleared as soon as that peek starts.
	 */
	public static boolean isFromNotification = false;
	/**
	 * Target of TickClass's per-frame messages; its handleMessage loads the frame image for the
	 * current _index.
	 */
	private static ImageSwitchHandler mImageSwitchHandler;
	private static SoftReference<ImageView> mSoftReferenceImageView;
	public static JSONArray iconList;
	private CordovaWebView webView;

	int windowheight;
	FrameLayout.LayoutParams params;
	TranslateAnimation innerCointranslateanim;
	int delta;

	private ImageButton btnFbShareClose;
	private Button selectFriendButton;
	private Button tncButton;
	private ImageButton dialogCloseButton;
	private CustomFontButton shareOnFbButton;
	CustomFontEditText inputSearch;
	private static Vibrator vibrator;
	Animation alpha;
	private SimpleGestureFilter detector;
	private Dialog dialog;
	private boolean isShowingDealsList = true;
	private String mLoggedInUserNumber;
	/**
	 * Taken from the last BflySDK match's user message. "0" picks the right-hand arc in
	 * animateBFlyReceiveCoin; any other value, including this default "1", picks the left-hand
	 * arc.
	 */
	private String coinAnimationDirection = "1";
	/**
	 * Rounded, non-negative balance shown on screen. Above zero, the coin responds to dragging; at
	 * zero, a tap opens notificationPopup instead. The value is also passed to the move-money
	 * screens as the "Balance" extra.
	 */
	private double mUpdCurrentBalance;
	FrameLayout.LayoutParams pozice_motyl;
	int abdelta;
	long startTime;
	long endTime;
	/**
	 * Vertical scale factor that onCreate sets to the screen height divided by 1280. Every hero
	 * coin offset (±300, 285, -320, 260, ±25) is multiplied by it, so the gestures cover the same
	 * share of any screen.
	 */
	double pYvalue;
	private ImageView bflyReceiverIndicator;

	private LinearLayout transDummyAbHomeUp_layout;
	private RelativeLayout rlTransactionTitle;
	private CurrencyTextView bal_dollars;
	private double mCurrentBalance;
	private RelativeLayout dummyAb;
	private FrameLayout.LayoutParams dummyAbparams;
	private StickyHeadersListView transListView;
	private DashTransactionsListAdapter transAdapter;
	private FrameLayout deals_menu_setup;
	private boolean moveDealsMenu;
	private RadioButton deals_selected_button;
	private View dealsMenuBar_slider;
	private FrameLayout.LayoutParams deals_slider_params;
	private FrameLayout.LayoutParams pud_parmas;
	private FrameLayout.LayoutParams pdd_parmas;
	private FrameLayout.LayoutParams dealsMenuLayoutparams;
	private int dealsMenuHeight;
	private int pud_handle_height;
	private int pdd_handle_height;
	private Resources mResources;
	private int transHeaderHeight;
	private ListView dashBoardList;
	private Button dealsDummyAbHomeUp_layout;
	private Button dealsDummyAbMap_layout;
	private LinearLayout dealsRoot;
	private int mDealsListHeight;
	private RadioGroup dealsMenuBarRadioGroup;
	private ListView dealsListView;
	private DashDealsListAdapter dealsAdapter;
	private UserPermissions userPriviliges;
	/**
	 * True while the coin is opened into its two-halves pay view. It hides the hong bao entry,
	 * blocks swipes, and makes back and the back arrow run resetAnimation instead of logging out.
	 */
	private boolean isheroanimOpend = false;
	private FrameLayout sendeCoinAnim;
	private CustomFontTextView mcashTopup;
	private CustomFontTextView dealsActionBarTitle;
	private UiLifecycleHelper uiHelper;
	/**
	 * Facebook session callback handed to UiLifecycleHelper; it only logs opened or closed states
	 * through onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * "1" after showAllComponents and "0" after hideAllComponents, recording whether the home
	 * chrome is currently faded in or out.
	 */
	private String closeallComponet = "1";

	private ImageView upperHalfImage;
	private ImageView lowerHalfImage;
	private FrameLayout innercoinLayout;
	private FrameLayout hero_anim_coin;
	private ImageView receiveBeforeFade;
	CustomFontTextView take_pay_business;
	CustomFontTextView take_pay_frineds;
	private Animation anim;
	ImageView tap_take_pay_business;
	ImageView tap_take_pay_frineds;
	private MediaPlayer mediaPlayer;
	private boolean isActivityInFront;

	private StartrekApplication mApplicationInstance;

	protected ArrayList<MatchResponse> responsesArray = null;
	private ImageView backBtn;
	private CustomFontTextView transactionTitleTxt;
	private ImageButton ibSearchFieldClear;
	private ImageButton ibHeaderCancelButton;
	private boolean moveTransHeader;
	private ImageView _imagView;
	private int _index;
	private Timer _timer;
	private com.welnozo.dash.android.components.ArcTranslate animArcLeftrecive;
	private com.welnozo.dash.android.components.ArcTranslate animArcRightrecive;
	private ImageView bottomline;
	private ImageButton clearBtn;
	private ImageView freePaymentButton;
	private ImageView innercoin;
	/**
	 * Closes the pull-up drawer if it is open; otherwise it finishes the activity.
	 */
	View.OnClickListener mAb_homeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (pullup_drawer.isOpened()) {
				getSupportActionBar().hide();
				pullup_drawer.animateClose();
			} else {
				finish();
			}
		}
	};
	private ImageButton ibRefreshBtn;
	private ProgressBar ibRefreshProgressBar;
	private ProgressBar transactionsProgressBar;
	private boolean isTransactionLoader = false;
	WebClientHandler webClientHandler = new WebClientHandler();
	boolean gotoQuickPay = false;
	boolean gotoSlingShot = false;
	boolean isReverse = false;
	boolean isHeroPanelOpened = false;
	/**
	 * Pull-to-refresh callbacks keyed by a type string. Only the type "transactions"
	 * (case-insensitive) triggers requests; any other type, "deals" included, does nothing.
	 */
	public class PullToRefreshFinishListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		String refreshType;

		public PullToRefreshFinishListener(String type) {
			refreshType = type;
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// A pull-down discards the loaded pages and requests page 1 again, so the reply
			// replaces the list instead of appending to it.
			isTransactionLoader = false;
			refinedTrasanctions = new JSONArray();
			if (!refreshType.equalsIgnoreCase("deals") && refreshType.equalsIgnoreCase("transactions")) {
				fetchTransactionsAsynchronously(false);
				String label = "Last Updated: ";
				label += UserDataManager.getCurrentLocalTimeString();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-up asks for the next page only while mtransactionEnds is false, that is,
			// while the last reply was a full page.
			if (!mtransactionEnds) {
				if (refreshType.equalsIgnoreCase("transactions")) {
					isTransactionLoader = true;
					fetchTransactionsAsynchronously(true);
				}
			}
		}
	}

	/**
	 * Every loaded transaction, newest page first, excluding DECLINED ones. Paging appends to it,
	 * a refresh replaces it, and search filters a copy of it. onResume may also put a hong bao
	 * entry in front.
	 */
	JSONArray refinedTrasanctions = new JSONArray();

	/**
	 * Receives BackgroundServiceManager replies on the main thread. A positive msg.what means the
	 * request failed. Otherwise msg.obj holds the JSON text of either a history page or a
	 * promotions list.
	 */
	private final Handler mUiUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-attaches the paging scroll listener that fetchTransactionsAsynchronously removed,
			// so scrolling to the end can request another page only after this reply has been
			// handled.
			transListView.setOnScrollListener(transationHistoryScrollListener);
			if(pullup_drawer.isOpened()){
				ibRefreshBtn.setVisibility(View.VISIBLE);
			}
			ibRefreshProgressBar.setVisibility(View.GONE);
			transactionsProgressBar.setVisibility(View.GONE);
			if (pullup_drawer.isOpened())
				ibRefreshBtn.setVisibility(View.VISIBLE);
			// Any positive code counts as a failure; only the three listed codes get a specific
			// message, and any other positive code shows an empty message.
			int what = msg.what;
			boolean isException = false;
			String errorStr = "";
			if (what > 0)
				isException = true;
			switch (what) {
			case Constants.BG_SERVICE_CONNECTION_TIMEOUT:
				errorStr = Constants
						.getPreference("connection_timeout_text");
				break;
			case Constants.BG_SERVICE_IO_EXCEPTION:
				errorStr = Constants.getPreference("io_exception_text");
				break;
			case Constants.BG_SERVICE_EXCEPTION:
				errorStr = Constants.getPreference("unknown_exception_text");
				break;
			}
			// Clears the in-flight flag set by refreshHomeScreenData, so a later push or restart
			// can start a new balance request.
			UIOperationUtils.saveBooleanPreferences(DashHomeActivity.this,
					"serviceCallActive", false);
			// On failure, paging is stopped and the footer spinner is hidden. Anything loaded
			// before this request is no longer held in refinedTrasanctions, and the error text is
			// shown in a dialog.
			if (isException) {
				try {
					findViewById(R.id.ib_refresh_progress).setVisibility(
							View.GONE);
					mtransactionEnds = true;
					refinedTrasanctions = new JSONArray();
					if (footerView.getVisibility() == View.VISIBLE) {
						mtransactionEnds = true;
						footerView.setVisibility(View.GONE);
					}
					footerView.setVisibility(View.GONE);
					UIOperationUtils.showDialog(DashHomeActivity.this,
							errorStr, "Error");
				} catch (Exception e) {
				}
			} else {
				try {
					// The first visible row is captured before the adapter is replaced, so the
					// list can be restored to the same spot after new rows are appended.
					int scrollPositionOfList = transListView
							.getFirstVisiblePosition();
					String resultString = (String) msg.obj;
					final JSONObject json = new JSONObject(resultString);
					// The reply type is told apart by searching the raw text for its root key.
					if (resultString.contains("getTransactionHistoryRs")) {
						if (!json.getJSONObject("getTransactionHistoryRs")
								.getJSONObject("responseVO")
								.has("errorVO")) {
							JSONArray updateJsonArray = new JSONArray();
							JSONArray transactions = json.getJSONObject(
									"getTransactionHistoryRs").getJSONArray(
									"transactionListVO");
							// The service is asked for 10 rows per page, so a shorter page means
							// there is nothing further. With 25 transactions, the pages hold 10,
							// 10 and 5 rows, and only the third reply hides the footer and sets
							// mtransactionEnds.
							if ((transactions.length() < 10)
									|| (transactions.length() == 0)) {
								mtransactionEnds = true;
								footerView.setVisibility(View.GONE);
							} else {
								mtransactionEnds = false;
								footerView.setVisibility(View.VISIBLE);
							}
							// Page 1 replaces the accumulated list; later pages are appended.
							if (pageCount == 1)
								refinedTrasanctions = new JSONArray();

							// Brand ids are collected for every non-null row of this page,
							// DECLINED ones included, and the list is rebuilt for each reply.
							brandIds = new ArrayList<String>();
							for (int i = 0; i < transactions.length(); i++) {
								if (transactions.isNull(i))
									continue;
								brandIds.add(transactions.getJSONObject(i)
										.get("brandGroupId").toString());
								// DECLINED rows are dropped before they reach either the page
								// buffer or refinedTrasanctions, so they are neither listed nor
								// searchable.
								if (transactions.getJSONObject(i).get("status")
										.equals("DECLINED"))
									continue;
								// When a next page is being loaded, rows are gathered in
								// updateJsonArray and then appended in one go by concatArray. A
								// fresh load puts them straight into refinedTrasanctions.
								if (isTransactionLoader) {
									updateJsonArray.put(transactions
											.getJSONObject(i));
								} else {
									refinedTrasanctions.put(transactions
											.getJSONObject(i));
								}

							}
							if (isTransactionLoader)
								concatArray(updateJsonArray);
							if ((refinedTrasanctions.length() > 0)
									&& (transAdapter != null))
								transAdapter.setDealItems(refinedTrasanctions);
							// A new adapter is built over the whole accumulated list on every
							// reply, so the list view holds every loaded page, not just the newest
							// one.
							transAdapter = new DashTransactionsListAdapter(
									getApplicationContext(),
									refinedTrasanctions);

							// With 10 or fewer rows there is only the first page, so the list is
							// shown from the top.
							if (refinedTrasanctions.length() <= 10)
								scrollPositionOfList = 0;
							transListView.setAdapter(transAdapter);
							// The empty-state text depends on the result: with rows, it is preset
							// to the no-match text for later searches; with none, it says there is
							// no history at all.
							if (transAdapter.getCount() > 0) {
								transListView.setVisibility(View.VISIBLE);
								noTransactionsFoundView
										.setVisibility(View.GONE);
								((TextView) findViewById(R.id.no_txn_found_text))
										.setText(Constants
												.getPreference("no_match_txn_found_key"));
							} else {
								transListView.setVisibility(View.GONE);
								noTransactionsFoundView
										.setVisibility(View.VISIBLE);
								((TextView) findViewById(R.id.no_txn_found_text))
										.setText(Constants.getPreference("no_transaction_history_key"));
							}
							transListView
									.setSelectionFromTop(
											scrollPositionOfList, 0);

							isTransactionLoader = false;
							// After a push-triggered refresh, if the drawer is idle and closed, it
							// peeks up so the newest transaction shows as a one-row banner.
							if (isFromNotification) {
								if (!pullup_drawer.isMoving()
										&& !pullup_drawer.isOpened()) {
									if (isheroanimOpend) {
										resetAnimation();
									}
									// A negative top padding pulls the first row under the
									// shrunken handle while the drawer is in its one-row peek
									// state.
									transListView.setPadding(0, -50, 0, 0);
									Animation animation = AnimationUtils
											.loadAnimation(
													getApplicationContext(),
													R.anim.pud_show_anim);
									animation.setDuration(800);

									pullup_drawer.startAnimation(animation);

									animation
											.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void onAnimationStart(
														Animation animation) {
												}

												@Override
												public void onAnimationRepeat(
														Animation animation) {
												}

												@Override
												public void onAnimationEnd(
														Animation animation) {
													// At the end of the slide-up, the drawer's visible
													// part is set to exactly one list item height and
													// the title and shadow are hidden, so only that row
													// shows.
													int itemSize = mResources
															.getDimensionPixelSize(R.dimen.list_item_toast_height);
													findViewById(
															R.id.transaction_title)
															.setVisibility(
																	View.GONE);
													pullup_drawer.setSemiVisibleContentSize(itemSize);

													findViewById(
															R.id.pullUpdrawer_handle)
															.setBackgroundResource(
																	R.drawable.dragup_icon_list_visible);
													// The handle is reduced to a fixed height of 25
													// pixels for the peek, with its current width kept.
													findViewById(
															R.id.pullUpdrawer_handle)
															.setLayoutParams(
																	new ViewGroup.LayoutParams(
																			findViewById(
																					R.id.pullUpdrawer_handle)
																					.getWidth(),
																			25));
													findViewById(
															R.id.iv_header_shadow)
															.setVisibility(
																	View.GONE);
												}
											});
									isFromNotification = false;
									// Ten seconds later the peek is undone. If the user has not
									// touched the drawer, it slides back down and restores the
									// normal handle, title and padding. If the drawer is open or
									// moving, only the title, shadow and normal visible size are
									// restored.
									Runnable runnable = new Runnable() {
										@Override
										public void run() {
											if (!pullup_drawer.isMoving()
													&& !pullup_drawer.isOpened()) {
												Animation animation = AnimationUtils
														.loadAnimation(
																getApplicationContext(),
																R.anim.pud_hide_anim);
												animation.setDuration(800);

												pullup_drawer
														.startAnimation(animation);

												animation
														.setAnimationListener(new Animation.AnimationListener() {
															@Override
															public void onAnimationStart(
																	Animation animation) {
															}

															@Override
															public void onAnimationRepeat(
																	Animation animation) {
															}

															@Override
															public void onAnimationEnd(
																	Animation animation) {
																findViewById(
																		R.id.pullUpdrawer_handle)
																		.setBackgroundResource(
																				R.drawable.dragup_icon);
																findViewById(
																		R.id.transaction_title)
																		.setVisibility(
																				View.VISIBLE);
																pullup_drawer
																		.setSemiVisibleContentSize(semiVisibleSizeActual);
																transListView
																		.setPadding(
																				0,
																				0,
																				0,
																				0);
															}
														});
											} else if ((pullup_drawer
													.isMoving() || pullup_drawer
													.isOpened())) {
												findViewById(
														R.id.transaction_title)
														.setVisibility(
																View.VISIBLE);
												findViewById(
														R.id.iv_header_shadow)
														.setVisibility(
																View.VISIBLE);
												pullup_drawer
														.setSemiVisibleContentSize(semiVisibleSizeActual);
											}
											pullup_drawer
													.setSemiVisibleContentSize(semiVisibleSizeActual);
										}
									};
									mUiUpdateHandler.postDelayed(runnable,
											10000L);
									// A 300 ms vibration accompanies the peek.
									vibrator.vibrate(300);
								}
							}

							// Returning here skips the promotions branch below, because a history
							// reply has been fully handled.
							return;
						} else {
							if ((mProgressDialog != null)
									&& (mProgressDialog.isShowing()))
								mProgressDialog.cancel();
							mtransactionEnds = true;
							// An error reply ends paging and closes any progress dialog. The
							// numeric code decides whether a message is shown: code 1 shows
							// nothing.
							int errorCode = Integer
									.parseInt(json
											.getJSONObject("getTransactionHistoryRs")
											.getJSONObject("responseVO")
											.getJSONObject("errorVO")
											.getString("code"));
							if (errorCode != 1) {
								String errorMsg = json
										.getJSONObject(
												"getTransactionHistoryRs")
										.getJSONObject("responseVO")
										.getJSONObject("errorVO")
										.getString("message");
								// The dialog's button checks the code again. If it equals
								// Constants.ERRORCODE_LOGIN_USERNOTLOGGEDIN, the stored user is
								// cleared and the login screen is brought to the front; otherwise
								// only the dialog closes.
								UIOperationUtils.showDialog(getActivity(),
										errorMsg, "Error",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												try {
													if (json.getJSONObject("getTransactionHistoryRs").getJSONObject("responseVO").getJSONObject("errorVO").getInt("code") == Constants.ERRORCODE_LOGIN_USERNOTLOGGEDIN) {
														SharedPreferences prefs = getSharedPreferences("CurrentUser",Context.MODE_PRIVATE);
														UserDataManager.clearPrefs(prefs);
														CommonUtilities.bringLoginActivityToFront(DashHomeActivity.this,false, false,"");
													} else {
														arg0.dismiss();
													}
												} catch (JSONException e) {
												}
											}
										});
							}
						}
					}else if (!resultString.contains("getMerchantsForHeatmapRs") && resultString.contains("getPgbPromotionsRs")) {
							// Promotions replies are handled only when the text does not also
							// contain the heatmap key. Null entries are skipped, and the deals
							// list adapter is created once, then refreshed in place.
							JSONArray deals = json
									.getJSONObject("getPgbPromotionsRs")
									.getJSONObject("responseVO")
									.getJSONArray("PromotionVO");
							JSONArray refinedDeals = new JSONArray();
							for (int i = 0; i < deals.length(); i++) {
								if (deals.isNull(i))
									continue;
								refinedDeals.put(deals.getJSONObject(i));
							}
							// An empty promotions list leaves whatever deals were shown before.
							if (refinedDeals.length() != 0) {
								if (dealsAdapter != null) {
									dealsAdapter.setDealItems(refinedDeals);
								} else {
									dealsAdapter = new DashDealsListAdapter(
											getApplicationContext(),
											refinedDeals);
									dealsListView.setAdapter(dealsAdapter);
								}
							}
							int size = mResources
									.getDimensionPixelSize(R.dimen.deals_list_item_height_closed);
							if (refinedDeals.length() > 1)
								size += size;

					}
				} catch (Exception e) {
				}
			}
		}
	};
	private String iconUrl_Transaction;
	/**
	 * Hides the web menu holder and then runs bmwHideMenu.
	 */
	private View.OnClickListener gotoTopupListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			findViewById(R.id.bmw_holder).setVisibility(View.INVISIBLE);
			bmwHideMenu();
		}
	};

	/**
	 * Sets the deals title for the chosen tab, then slides the selection bar from the previous
	 * button's left edge to the new one's over 300 ms. The new button becomes the origin for the
	 * next change.
	 */
	private RadioGroup.OnCheckedChangeListener dealsMenuRGItemListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int id) {
			RadioButton newly_selected_button = (RadioButton) findViewById(arg0.getCheckedRadioButtonId());
			switch (id) {
				case R.id.groupBuy_all :
					setActionBarTitle(Constants
							.getPreference("groupbuy_all"));
					break;
				case R.id.groupBuy_retail :
					setActionBarTitle(Constants
							.getPreference("groupbuy_retail"));
					break;
				case R.id.groupBuy_fgb :
					setActionBarTitle(Constants
							.getPreference("groupbuy_fgb"));
					break;
				case R.id.groupBuy_taxi :
					setActionBarTitle(Constants
							.getPreference("groupbuy_taxi"));
					break;
				case R.id.groupBuy_stores :
					setActionBarTitle(Constants
							.getPreference("groupbuy_stores"));
					break;
				default :
					break;
			}
			TranslateAnimation move_selected_bar_anim = new TranslateAnimation(
					deals_selected_button.getLeft(),
					newly_selected_button.getLeft(), 0.0f, 0.0f);
			move_selected_bar_anim.setDuration(300);
			move_selected_bar_anim.setFillAfter(true);
			dealsMenuBar_slider.startAnimation(move_selected_bar_anim);
			deals_selected_button = newly_selected_button;
		}
	};
	private RelativeLayout headerShadow;
	private ProgressDialog mProgressDialog;
	private File networkLogsFile;
	private View footerView;
	private View noTransactionsFoundView;
	/**
	 * Last history page requested. fetchTransactionsAsynchronously resets it to 1 for a fresh load
	 * and increments it before each next-page request.
	 */
	private int pageCount = 1;
	/**
	 * Set once a reply returns fewer than 10 rows or fails. While true, neither scrolling nor
	 * pull-up asks for more.
	 */
	private boolean mtransactionEnds = false;
	private int mScrollFirstVisibleItem;
	private int mScrollVisibleItems;
	/**
	 * Static so that other classes can reach the pull-up drawer, which holds the transaction list.
	 */
	public static MultiDirectionSlidingDrawer pullup_drawer;
	private int mTransListHeight;
	private View pullUpdrawer_handle;
	private ArrayList<String> brandIds = null;

	private boolean isShowingDealDetails;

	private int mScrollTotalVisibleItem;
	private boolean firstCoinAnimEnd;
	private ImageView coinAnimationImageView;
	private CustomFontTextView receivedNotiCoinAmount;
	/**
	 * Records the last scroll positions, and when scrolling stops at the list's end, requests the
	 * next history page.
	 */
	AbsListView.OnScrollListener transationHistoryScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mScrollFirstVisibleItem = firstVisibleItem;
			mScrollVisibleItems = visibleItemCount;
			mScrollTotalVisibleItem = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case	AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
					// load the next page once the list has been scrolled to its end
					lastInScreen = mScrollFirstVisibleItem + mScrollVisibleItems;
					// No request starts while the header spinner shows one is in flight, or while
					// the list is empty. The footer counts in the total, so with first 5, visible
					// 6 and total 11, 5+6 equals 11 and the next page loads.
					if ((findViewById(R.id.ib_refresh_progress).getVisibility() != View.VISIBLE)
							&& mScrollTotalVisibleItem != 0) {
						if ((lastInScreen == mScrollTotalVisibleItem) &&!mtransactionEnds) {
							isTransactionLoader = true;
							footerView.setVisibility(View.VISIBLE);
							findViewById(R.id.ib_refresh).setVisibility(View.GONE);
							findViewById(R.id.ib_refresh_progress).setVisibility(View.VISIBLE);
							fetchTransactionsAsynchronously(true);
						}
					}
					break;
				default :
					break;
			}
		}
	};
	/**
	 * The drawer's normal visible size, read from the drawer once during setup, so each one-row
	 * peek can be undone.
	 */
	private int semiVisibleSizeActual = 0;
	private int lastInScreen;
	/**
	 * Becomes true once the first delayed screenshot is taken, so onResume may reuse that bitmap
	 * behind the side menu.
	 */
	private boolean shouldSetScreenshotForOnResume = false;
	private FrameLayout twosemicircles_layout;
	private ImageView tapToBegin;
	TranslateAnimation upperTx,lowerTx;
	private boolean innercoinMoved;
	private boolean isHeroAnimating;
	/**
	 * Tap handler for the coin: counts the first tap after a login, hides the tap hint, marks the
	 * first coin animation as done and shows the back arrow.
	 */
	View.OnTouchListener touchListnerHeroCoin = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			 	SharedPreferences timesofLogin = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				Boolean islogin = timesofLogin.getBoolean("islogin", false);
				int times = timesofLogin.getInt("TIMES", 0);
				if (islogin) {
					times = times + 1;

					SharedPreferences.Editor prefsEditor = timesofLogin.edit();
					prefsEditor.putInt("TIMES", times);
					prefsEditor.putBoolean("islogin", false);
					prefsEditor.commit();
				}
				tapToBegin.setVisibility(View.INVISIBLE);
				firstCoinAnimEnd = true;
				backBtn.setVisibility(View.VISIBLE);
				hero_anim_coin.setVisibility(View.GONE);
				return true;
			}
			return false;
		}
	};


	   /**
	    * When a flip's first half ends, posts a SwapViews to the first view so the swap runs on
	    * its next frame.
	    */
	   public final class DisplayNextView implements Animation.AnimationListener {
	        private boolean mCurrentView;
	        View v1, v2;
	        public DisplayNextView(boolean currentView, View image1, View image2) {
	            mCurrentView = currentView;
	            v1=image1;
	            v2=image2;

	        }

	        @Override
	        public void onAnimationStart(Animation animation) {
	        }

	        @Override
	        public void onAnimationEnd(Animation animation) {
	            v1.post(new SwapViews(mCurrentView,v1, v2));
	        }

	        @Override
	        public void onAnimationRepeat(Animation animation) {

	        }
	    }
	   /**
	    * Completes a 3D flip. It swaps which of the two views is visible, then rotates the shown
	    * one from ±90 degrees to 0 around its centre over 500 ms.
	    */
	   public final class SwapViews implements Runnable {
	        private boolean mIsFirstView;
	        View image1,image2;

	        public SwapViews(boolean isFirstView, View image1, View image2) {
	            mIsFirstView = isFirstView;
	            this.image1=image1;
	            this.image2=image2;
	        }

	        @Override
	        public void run() {
	            final float centerX = image1.getWidth() / 2.0f;
	            final float centerY = image1.getHeight() / 2.0f;
	            Flip3dAnimation rotation;
	            // The sign of the start angle depends on the direction: the second view turns in
	            // from -90 and the first view from 90.
	            if (mIsFirstView) {
	                image1.setVisibility(View.GONE);
	                image2.setVisibility(View.VISIBLE);
	                image2.requestFocus();
	                rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
	            } else {
	            	image2.setVisibility(View.GONE);
	                image1.setVisibility(View.VISIBLE);
	                image1.requestFocus();
	                rotation = new Flip3dAnimation(90, 0, centerX, centerY);
	            }
	            rotation.setDuration(500);
	            rotation.setFillAfter(true);
	            rotation.setInterpolator(new DecelerateInterpolator());

	            if (mIsFirstView) {
	                image2.startAnimation(rotation);
	            } else {
	            	image1.startAnimation(rotation);
	            }
	        }
	    }

	/**
	 * Thread pool returned by getThreadPool to the Cordova web view, which runs plugin work on it.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();


	BMWHandler bmwHandler = new BMWHandler(this);
	/**
	 * Start index passed to bmwHandler.getMenuListAdapter when bmwHandler's menu items are merged
	 * with the dashboard string array.
	 */
	int bmwMenuStartIndex = 3;
	private boolean isAutoTopUp;

	/**
	 * Builds the whole home screen in a fixed order. Views that the later helpers use are looked
	 * up first. initializeHomeScreenUiElements sets mResources and mApplicationInstance before
	 * anything reads them. The first history page, the icon list and the starting balance are
	 * requested or read last.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isheroanimOpend=false;
		// The overlay action-bar feature has to be requested before super.onCreate and
		// setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dash_home);
		// Clears the shared conversation cache that each fresh history load also clears.
		Constants.txnConversation.clear();
		// One second after setup, the rendered home screen is captured into
		// Constants.backgroundImg and shown in img_prev_screen, so the side menu has a still image
		// behind it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Constants.loadBitmapFromView(DashHomeActivity.this);
				ImageView image = (ImageView) findViewById(R.id.img_prev_screen);
				image.setImageBitmap(Constants.backgroundImg);
				shouldSetScreenshotForOnResume = true;
			}
		}, 1000);
	    // With no stored user (an empty string), the login screen is brought forward and this
	    // activity finishes.
	    if (UserDataManager.getLoggedInUser(getApplicationContext()).equalsIgnoreCase("")) {
			CommonUtilities.bringLoginActivityToFront(DashHomeActivity.this, false, false, "");
			finish();
		}
	  mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.receivecoin);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mLoggedInUserNumber = UserDataManager.getLoggedInUser(getApplicationContext());

		windowheight = getWindowManager().getDefaultDisplay().getHeight();
		// scale factor against a 1280px reference screen height
		pYvalue = ((double)windowheight)/1280;
		bflyReceiverIndicator = (ImageView) findViewById(R.id.bfly_indicator);
		innercoinMoved = false;
		firstCoinAnimEnd = false;
		isHeroAnimating = false;
		twosemicircles_layout = (FrameLayout) findViewById(R.id.twosemicircles_layout);
		twosemicircles_layout.setVisibility(View.INVISIBLE);
		upperHalfImage = (ImageView) findViewById(R.id.upperhalfbg);
		lowerHalfImage = (ImageView) findViewById(R.id.lowerhalfbg);
		innercoinLayout = (FrameLayout) findViewById(R.id.innercoin_layout);
		innercoinLayout.setBackgroundResource(R.drawable.coin_replace_trans);
		tapToBegin = (ImageView) findViewById(R.id.taptobegin_alert);
		 _imagView = (ImageView) findViewById(R.id.hero_graphic_image);

		angBaoContainer = (RelativeLayout) findViewById(R.id.ang_bao_container);
		coinAnimationImageView = (ImageView) findViewById(R.id.coin_animation_imageview);
		// The festive check picks matching artwork for both coin halves, the hero graphic and the
		// pay circle.
		if(Constants.isFestiveSeasonAssestsRequired()) {
			upperHalfImage.setImageDrawable(getResources().getDrawable(R.drawable.upperhalfbg_cny));
			lowerHalfImage.setImageDrawable(getResources().getDrawable(R.drawable.lowerhalfbg_cny));
			_imagView.setImageDrawable(getResources().getDrawable(R.drawable.hero_animation0001_cny));
			coinAnimationImageView.setImageDrawable(getResources().getDrawable(R.drawable.pay_circle_cny));
		}else{
			upperHalfImage.setImageDrawable(getResources().getDrawable(R.drawable.upperhalfbg));
			lowerHalfImage.setImageDrawable(getResources().getDrawable(R.drawable.lowerhalfbg));
			_imagView.setImageDrawable(getResources().getDrawable(R.drawable.hero_animation0001));
			coinAnimationImageView.setImageDrawable(getResources().getDrawable(R.drawable.pay_circle));
		}
		resetAngBaoVisibility();
		angBaoContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAngBaoTutorial();
			}
		});

		// The tap hint stays hidden after more than two counted logins. The two coin touch
		// listeners raise TIMES by one for the first touch after each login.
		if (PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getInt("TIMES", 0) > 2) {

			tapToBegin.setVisibility(View.INVISIBLE);

		}
		 backBtn = (ImageView) findViewById(R.id.iv_back_arrow);
		take_pay_frineds = (CustomFontTextView) findViewById(R.id.ctv_take_pay_friends);
		tap_take_pay_frineds = (ImageView) findViewById(R.id.itv_take_pay_friends);

		tap_take_pay_frineds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the friends arrow lifts the coin to -300 times pYvalue over 400 ms, then
				// opens the pay-a-friend screen. On a 1920-pixel screen, pYvalue is 1.5, so the
				// coin travels to -450.
				pozice_motyl = (FrameLayout.LayoutParams) innercoinLayout.getLayoutParams();
				innerCointranslateanim = new TranslateAnimation(
						Animation.ABSOLUTE, pozice_motyl.leftMargin,
						Animation.ABSOLUTE, pozice_motyl.leftMargin,
						Animation.ABSOLUTE, pozice_motyl.topMargin,
						Animation.ABSOLUTE, (float)(-300*pYvalue));
				innerCointranslateanim.setDuration(400);
				innerCointranslateanim.setFillAfter(true);
				innerCointranslateanim.setFillEnabled(true);
				innerCointranslateanim
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								backBtn.setVisibility(View.VISIBLE);
								startActivity(new Intent(
										getApplicationContext(),
										PayforfriendActivity.class));
								overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								gotoQuickPay = false;
							}
						});
				innercoinLayout.startAnimation(innerCointranslateanim);

			}
		});
		// The friends label behaves exactly like the friends arrow above.
		take_pay_frineds.setOnClickListener(new View.OnClickListener() {


			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				pozice_motyl = (FrameLayout.LayoutParams) innercoinLayout.getLayoutParams();
				innerCointranslateanim = new TranslateAnimation(
						Animation.ABSOLUTE, pozice_motyl.leftMargin,
						Animation.ABSOLUTE, pozice_motyl.leftMargin,
						Animation.ABSOLUTE, pozice_motyl.topMargin,
						Animation.ABSOLUTE, (float)(-300*pYvalue));
				innerCointranslateanim.setDuration(400);
				innerCointranslateanim.setFillAfter(true);
				innerCointranslateanim.setFillEnabled(true);
				innerCointranslateanim
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								backBtn.setVisibility(View.VISIBLE);
								startActivity(new Intent(
										getApplicationContext(),
										PayforfriendActivity.class));
								overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								gotoQuickPay = false;
							}
						});
				innercoinLayout.startAnimation(innerCointranslateanim);
			}
		});
		// Search filters the loaded transactions by id as the user types. The search key only
		// hides the keyboard, because filtering has already happened.
		inputSearch = ((CustomFontEditText) findViewById(R.id.transaction_search));
		inputSearch.setHint(R.string.transaction_search_hint);
		inputSearch.setTypeface(null,Typeface.ITALIC);
		inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    		 	    	imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
							handled = true;
						}
						return handled;
					}
				});

		inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A row is kept when its numeric id, written as text, contains the typed text.
				// Typing "12" keeps ids 12 and 3125. Rows without a readable id are skipped, and
				// an empty box keeps every row.
				JSONArray tempRedefinedTx = new JSONArray();
				for (int i = 0; i < refinedTrasanctions.length(); i++) {
					JSONObject obj = null;
					try {
						obj = refinedTrasanctions.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String fromTextbox = inputSearch.getText().toString();
					String id = null;
					try {
						id = String.valueOf(obj.getInt("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (obj != null && id != null && id.contains(fromTextbox))
						tempRedefinedTx.put(obj);
				}
				if (tempRedefinedTx.length() != 0) {
					noTransactionsFoundView.setVisibility(View.GONE);
					transAdapter = new DashTransactionsListAdapter(
							getApplicationContext(), tempRedefinedTx);
					transListView.setAdapter(transAdapter);
					transListView.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.GONE);
				}else{
					noTransactionsFoundView.setVisibility(View.VISIBLE);
					transListView.setVisibility(View.GONE);
					footerView.setVisibility(View.GONE);
					// An empty box over an empty history says there is no history; any other empty
					// result says nothing matched.
					if (s.length() == 0 && refinedTrasanctions.length() == 0)
						((TextView) findViewById(R.id.no_txn_found_text))
								.setText(Constants.getPreference("no_transaction_history_key"));
					else
						((TextView) findViewById(R.id.no_txn_found_text))
								.setText(Constants.getPreference("no_match_txn_found_key"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The clear button is hidden before each edit and shown again afterwards only if
				// text remains.
				ibSearchFieldClear.setVisibility(View.GONE);
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>=1){
					ibSearchFieldClear.setVisibility(View.VISIBLE);
				}else{
					ibSearchFieldClear.setVisibility(View.GONE);
				}
			}
		});
		tap_take_pay_business = (ImageView) findViewById(R.id.itv_take_pay_business);
		take_pay_business = (CustomFontTextView) findViewById(R.id.ctv_take_pay_business);
		// Tapping the business label drops the coin to +300 times pYvalue over 400 ms and opens
		// the merchant screen. The coin then slides back towards 0 over 1600 ms, so it is home
		// when the user returns.
		take_pay_business.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pozice_motyl = (FrameLayout.LayoutParams) innercoinLayout.getLayoutParams();
				innerCointranslateanim = new TranslateAnimation(
						Animation.ABSOLUTE, pozice_motyl.leftMargin,
						Animation.ABSOLUTE, pozice_motyl.leftMargin,
						Animation.ABSOLUTE, pozice_motyl.topMargin,
						Animation.ABSOLUTE, (float)(300*pYvalue));
				innerCointranslateanim.setDuration(400);
				innerCointranslateanim.setFillAfter(true);
				innerCointranslateanim.setFillEnabled(true);
				innerCointranslateanim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								backBtn.setVisibility(View.VISIBLE);
								openPayToMerchant();
								pozice_motyl = (FrameLayout.LayoutParams) innercoinLayout.getLayoutParams();
								innerCointranslateanim = new TranslateAnimation(
										Animation.ABSOLUTE, pozice_motyl.leftMargin,
										Animation.ABSOLUTE, pozice_motyl.leftMargin,
										Animation.ABSOLUTE, pozice_motyl.topMargin,
										Animation.ABSOLUTE, 0);
								innerCointranslateanim.setDuration(1600);
								innerCointranslateanim.setFillAfter(true);
								innerCointranslateanim.setFillEnabled(true);
								innercoinLayout.startAnimation(innerCointranslateanim);
							}
						});
				innercoinLayout.startAnimation(innerCointranslateanim);
			}
		});
		mcashTopup = (CustomFontTextView) findViewById(R.id.mcash_topup);
		// The top-up label and the incoming-coin view start hidden. mcashTopup stays hidden
		// whenever the balance is positive, and sendeCoinAnim shows only during a receive
		// animation.
		mcashTopup.setVisibility(View.GONE);
		sendeCoinAnim = (FrameLayout) findViewById(R.id.sender_anim_coin);
		receivedNotiCoinAmount = (CustomFontTextView) sendeCoinAnim.findViewById(R.id.received_noti_amount);
		sendeCoinAnim.setVisibility(View.GONE);

		if (UserDataManager.getLoggedInUser(getApplicationContext()).equalsIgnoreCase("")) {
			CommonUtilities.bringLoginActivityToFront(DashHomeActivity.this, false, false, "");
			finish();
		}
		 // bmwHandler must be initialised before its web view is taken, and the client set here
		 // wraps Cordova's. WebClientHandler gets the first say on each URL, and Cordova's default
		 // handling runs otherwise.
		 bmwHandler.init();
		 webView = bmwHandler.getWebView();
		webView.setWebViewClient(new CordovaWebViewClient(this, webView) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (webClientHandler.shouldOverrideUrlLoading(view, url)) {
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webClientHandler.onPageFinished(view, url);
			}
		});

		// Must run before setUpdashBoardList and the privilege checks below, because it sets
		// mResources, mApplicationInstance and userPriviliges.
		initializeHomeScreenUiElements();

		setUpActionBar();
		setBehindContentView(R.layout.menu_frame);
		 UIOperationUtils.setUpSlidingMenu(this);
		// Builds the side menu from the string array alone. bmwSetupMenu rebuilds it later with
		// bmwHandler's items.
		setUpdashBoardList(null);

		// Broadcasts the finish action to receivers registered for it elsewhere in the app.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.welnozo.activities.ACTION_FINISH");
		sendBroadcast(broadcastIntent);
		transListView=(StickyHeadersListView) findViewById(R.id.transactions_fragment);
		transListView.setDividerHeight(0);
		transListView.setPadding(0, 0, 0, 0);
		transListView.setFastScrollEnabled(true);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The footer row is the paging spinner. mUiUpdateHandler and the paging paths show and
		// hide it to signal that more rows can load.
		footerView = layoutInflater.inflate(R.layout.pull_to, null, false);
		transListView.addFooterView(footerView);

		transListView.setOnScrollListener(transationHistoryScrollListener);

		// Without the history privilege, the drawer is disabled and hidden and no history request
		// is made.
		if (mApplicationInstance.getUserPrivileges()
				.isTransactionHistoryEnabled()) {
			refinedTrasanctions = new JSONArray();
			fetchTransactionsAsynchronously(false);
		} else {
			pullup_drawer.setEnabled(false);
			pullup_drawer.setVisibility(View.GONE);
		}

		mApplicationInstance.getUserPrivileges().isGroupBuyDealsEnabled();
		// The icon list arrives in onTaskSuccess under "getTransactionIconRs" and is stored in the
		// static iconList.
		fetchGettingTxIcons();

		transListView.setOnItemClickListener(transactionsListItemListener);
		bal_dollars.setCurrencyAmount("$0.00");

		// The starting balance comes from the launching Intent, defaulting to 0.00. Its absolute
		// value is kept and saved under the "value" preference, and onResume then counts the
		// display up to it from "$0.00".
		mCurrentBalance = 	getIntent().getDoubleExtra("Balance", 0.00);

		mUpdCurrentBalance = Math.abs(mCurrentBalance);
		String stringAmount = String.valueOf(mUpdCurrentBalance);
		UIOperationUtils.savePreferences(DashHomeActivity.this, "value",stringAmount);

		if (transDummyAbHomeUp_layout.getVisibility() != View.VISIBLE)
			findViewById(R.id.dash_nav_icon).setVisibility(View.VISIBLE);
		// Margins must be set before the drawer listeners run, because those listeners read
		// dummyAbparams, transHeaderHeight and mTransListHeight.
		setMarginsForLayouts();
		dealsMenuBarRadioGroup
				.setOnCheckedChangeListener(dealsMenuRGItemListener);
		setListnersForDrawers();
		// With a minimum distance and velocity of 0 and a maximum distance of 5000, nearly any
		// drag counts as a swipe, so a swipe on the home screen starts a BflySDK receive in
		// onSwipe.
		detector = new SimpleGestureFilter(this, this);
		detector.setSwipeMinDistance(0);
		detector.setSwipeMinVelocity(0);
		detector.setSwipeMaxDistance(5000);
		 // This full-screen translucent dialog is reused by showDialog for the receive layout.
		 dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		rlTransactionTitle = (RelativeLayout) findViewById(R.id.transaction_title);
		transactionTitleTxt = (CustomFontTextView) findViewById(R.id.actionbar_custom_title);
		ibHeaderCancelButton = (ImageButton) findViewById(R.id.trans_header_close_btn);
		headerShadow = (RelativeLayout) findViewById(R.id.iv_header_shadow);
		ibHeaderCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pullup_drawer.animateClose();
			}
		});

		// The location prompt appears if either the GPS or the network provider is off. onSwipe
		// needs both of them on.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if((!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) || (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) ) {
			locationServicePopup();
		}
		// UiLifecycleHelper has to receive each lifecycle call (create, resume, pause, result,
		// save, destroy) for the Facebook session to stay in step.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
	}

	 /**
	  * Brings the home screen back up to date each time it is shown: the menu background, BflySDK,
	  * the coin position, the balance and any pending hong bao.
	  */
	 @Override
	    protected void onResume() {
	        super.onResume();
	        uiHelper.onResume();
	        // The cached screenshot is put back behind an open side menu unless the last menu
	        // choice was logout, FAQ or NFC, which do not record their index.
	        if(shouldSetScreenshotForOnResume && getSlidingMenu().isBehindShowing() && Constants.backgroundImg != null && Constants.lastIndexClickedFromHomeMenu != DASHBOARD_LIST_LOGOUT && Constants.lastIndexClickedFromHomeMenu != DASHBOARD_LIST_FAQ && Constants.lastIndexClickedFromHomeMenu != DASHBOARD_LIST_NFC)
	        {
	        	((ImageView)findViewById(R.id.img_prev_screen)).setImageBitmap(Constants.backgroundImg);
				findViewById(R.id.dash_nav_icon).setVisibility(View.GONE);
	        }
         	// BflySDK is started here and stopped in onPause, so receiving works only while the
         	// screen is in front.
         	BflySDK.initialize(this, this);
			// Any drag or tap animation left the coin offset; its top margin is reset to 0 and its
			// animation cleared, so it sits at rest on return.
			if(pozice_motyl!=null)
				params = pozice_motyl;
			if(params!=null){
				params.topMargin = 0;
				innercoinLayout.setAnimation(null);
	  		    innercoinLayout.setLayoutParams(params);
			}

			isActivityInFront = true;
			// A positive balance counts up to its value from whatever the display shows and
			// enables dragging. Zero leaves the tap-for-popup behaviour in place.
			if(mUpdCurrentBalance > 0) {
				enableHeroAnimationTouchEvent();
				mcashTopup.setVisibility(View.GONE);
				updateBalance(mUpdCurrentBalance, true);
			} else {
				disableHeroAnimationTouchEvent();
			}
			bmwHandler.handleResume();

			// A pending hong bao payment is placed at the front of the list, and one second later
			// the one-row peek shows it. The flag is cleared so this happens once per payment.
			if(Constants.shouldShowHongBaoToast){
				try{
					JSONObject paymentData = Constants.dataForHongBaoToast;
					if (paymentData != null) {
						JSONArray appendedArray = new JSONArray();
						appendedArray.put(paymentData);
						for (int i = 0; i < refinedTrasanctions.length(); i++) {
							appendedArray.put(refinedTrasanctions.getJSONObject(i));
						}
						refinedTrasanctions = appendedArray;
						transAdapter = new DashTransactionsListAdapter(getApplicationContext(), refinedTrasanctions);
						transListView.setAdapter(transAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mUiUpdateHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showAngBoaToast();
					}
				}, 1000);
				Constants.shouldShowHongBaoToast = false;
			}

	    }

	  @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        uiHelper.onActivityResult(requestCode, resultCode, data);
	    }

	  @Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        uiHelper.onSaveInstanceState(outState);
	    }

	  /**
	   * Removes every row carrying a "CNYHONGBAO" key, rebuilds the adapter and forgets the
	   * pending payment. It does nothing unless a payment is still recorded in
	   * Constants.dataForHongBaoToast.
	   */
	  private void removeHongBaoObjectIfExists(){
		  try{
			  if(Constants.dataForHongBaoToast!=null){
				  JSONArray newArray = new JSONArray();
				  for (int i = 0; i < refinedTrasanctions.length(); i++) {
					  if(!refinedTrasanctions.getJSONObject(i).has("CNYHONGBAO"))
						  newArray.put(refinedTrasanctions.getJSONObject(i));
				  }
				  refinedTrasanctions=newArray;
				  transAdapter = new DashTransactionsListAdapter(getApplicationContext(), refinedTrasanctions);
				  transListView.setAdapter(transAdapter);
				  Constants.dataForHongBaoToast = null;
			  }
		  }catch(Exception e){
			  e.printStackTrace();
		  }
	  }

	/**
	 * Requests the transaction icon list. The reply arrives in onTaskSuccess under
	 * "getTransactionIconRs".
	 */
	public void fetchGettingTxIcons() {
		JSONObject requestJSOn = JsonUtils.createRequestJson("getTransactionIconRq",
				null, null, DashHomeActivity.this);
		JsonDownloadTask mDownloadTask = new JsonDownloadTask(
				DashHomeActivity.this,
				Constants.REQUEST_TRANSACTION_IMAGE_HTTP_URL,
				"getTransactionIconRs");
		mDownloadTask.execute(new JSONObject[] { requestJSOn });
	}

	/**
	 * Lists the matched BflySDK responses in a chooser dialog. Choosing one closes the dialog.
	 */
	private void showReceiverSelectionDialog(ArrayList<MatchResponse> matchResponsesArray) {
		responsesArray = matchResponsesArray;
		int index = 0;
		MatchResponse response = responsesArray.get(index);
		response.getMatchedUserId();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Share with:");
		builder.setAdapter(new ArrayAdapter<MatchResponse>(this, android.R.layout.select_dialog_item,
				android.R.id.text1, matchResponsesArray), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				dialog.dismiss();
				MatchResponse response = responsesArray.get(index);
				response.getMatchId();
			}
		});
		Dialog selectDeviceDialog = builder.create();
		selectDeviceDialog.show();
	}

	/**
	 * Rebuilds the side menu from the dashboard string array plus any items supplied by
	 * bmwHandler, inserted from bmwMenuStartIndex on. If no adapter comes back, or anything
	 * throws, the list keeps its previous content.
	 */
	public void setUpdashBoardList(MenuItem[] menuItems) {
		try{
			dashBoardList = (ListView) findViewById(R.id.dashBoardList);
			dashBoardList.setVerticalFadingEdgeEnabled(true);

			String[] dashList = mResources
					.getStringArray(R.array.dashboard_list_items);
			MenuListAdapter settingListAdapter = bmwHandler.getMenuListAdapter(menuItems, dashList,bmwMenuStartIndex);
			if (settingListAdapter != null) {
				dashBoardList.setAdapter(settingListAdapter);
				dashBoardList.setOnItemClickListener(dashBoardListItemListener);
			}
		}catch (Exception e){
		}
	}

	/**
	 * Each row's tag is a MenuListAdapter.ListItem. Disabled rows are ignored, and every accepted
	 * tap first rebuilds the security JSON.
	 */
	private AdapterView.OnItemClickListener dashBoardListItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			MenuListAdapter.ListItem listItem = (MenuListAdapter.ListItem) v.getTag();
			if (listItem.isEnabled()) {
				UserDataManager.createSecVoJSON(DashHomeActivity.this);
				RelativeLayout holder = (RelativeLayout) findViewById(R.id.bmw_holder);
				// Rows that come from bmwHandler bring the web holder to the front and let
				// bmwHandler act on the item. Native rows go through the id switch.
				if (listItem.getBmwMenuItem() != null) {
					holder.setVisibility(View.VISIBLE);
					holder.bringToFront();
					bmwHandler.processMenu(listItem.getBmwMenuItem());
					bmwHideMenu();
				} else {
					// logout, NFC and FAQ leave the remembered menu entry unchanged
					if (listItem.getDashMenuId() != DASHBOARD_LIST_LOGOUT
							&& listItem.getDashMenuId() != DASHBOARD_LIST_NFC
							&& listItem.getDashMenuId() != DASHBOARD_LIST_FAQ) {
						Constants.lastIndexClickedFromHomeMenu = listItem.getDashMenuId();
					}
					switch (listItem.getDashMenuId()) {
					case DASHBOARD_LIST_MCASH:
						holder.setVisibility(View.INVISIBLE);
						bmwHideMenu();
						break;
					case DASHBOARD_LIST_MOVE: {
						// Sets BaseActivity.takeScreenShot to true before starting each of these
						// screens.
						BaseActivity.takeScreenShot = true;
						Intent moveIntent = new Intent(getApplicationContext(),
								CasaCashInOutActivity.class);
						moveIntent.putExtra("Balance", mUpdCurrentBalance);
						startActivity(moveIntent);
					}
						break;
					case DASHBOARD_LIST_CHANGEPIN: {
						BaseActivity.takeScreenShot = true;
						Intent mIntent = new Intent(getApplicationContext(),
								DashUserPinManagerActivity.class);
						mIntent.putExtra("isChangePin", true);
						startActivity(mIntent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
						break;
					case DASHBOARD_LIST_DASHACCOUNT:
						holder.setVisibility(View.VISIBLE);
						holder.bringToFront();
						bmwHideMenu();
						break;
					case DASHBOARD_LIST_NFC:
						CommonUtilities.connectToWallet(DashHomeActivity.this);
						break;
					case DASHBOARD_LIST_FAQ: {
						String url = Constants.FAQ_URL;
						if (!url.startsWith("https://") && !url.startsWith("http://")) {
							url = "http://" + url;
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
						break;
					case DASHBOARD_LIST_CONTACT_US: {
						BaseActivity.takeScreenShot = true;
						Intent intent = new Intent(getApplicationContext(),
								ContactUsHelpFAQActivity.class);
						intent.putExtra("isContactUs", true);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
						break;
					case DASHBOARD_LIST_LOGOUT:
						doLogout();
						break;
					default :
						break;
					}
				}
			}
		}
	};

	/**
	 * Only rows backed by a JSONObject open the details screen, so taps on the footer row do
	 * nothing. The row travels as its JSON text.
	 */
	private AdapterView.OnItemClickListener transactionsListItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object item = parent.getItemAtPosition(position);
			if (item instanceof JSONObject) {
				JSONObject transaction = (JSONObject) item;
				Intent intent = new Intent(DashHomeActivity.this, TransactionDetailsActivity.class);
				intent.putExtra("Transaction_details", transaction.toString());
				startActivity(intent);
			}
		}
	};

	/**
	 * Opening a deal slides the deals list out, hides the deals tabs and the map toggle, and
	 * records isShowingDealDetails so that performHomeUpAction can undo it.
	 */
	private AdapterView.OnItemClickListener dealsListItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in);
			Animation animationOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out);
			findViewById(R.id.deals_rootlayout).startAnimation(animationOut);
			findViewById(R.id.deals_rootlayout).setVisibility(View.GONE);
			isShowingDealDetails = true;
			pdd_parmas.bottomMargin = -pdd_handle_height;
			deals_menu_setup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pud_hide_anim));
			deals_menu_setup.setVisibility(View.GONE);
			dealsDummyAbMap_layout.setVisibility(View.GONE);
		}
	};

	final Handler longPress_handler = new Handler();

	boolean isLongPressed = false;

	/**
	 * The swipe detector gets touches only while the nav icon is not gone, meaning the drawer is
	 * not fully open. The event is passed on normally in every case.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		try {
			if (findViewById(R.id.dash_nav_icon).getVisibility() != View.GONE)
				this.detector.onTouchEvent(me);
		} catch (Exception e) {
		}
		return super.dispatchTouchEvent(me);
	}

	/**
	 * Looks up the shared objects and drawer views the rest of setup depends on, and hides the
	 * drawer-only controls until the drawer opens.
	 */
	private void initializeHomeScreenUiElements() {

		mResources = getResources();
		mApplicationInstance = (StartrekApplication) getApplicationContext();
		userPriviliges = mApplicationInstance.getUserPrivileges();
		hero_anim_coin = (FrameLayout) findViewById(R.id.hero_anim_coin);

		innercoinLayout.setBackgroundResource(R.drawable.coin_replace_trans);
		bal_dollars = (CurrencyTextView) findViewById(R.id.balance_Dollars);
		pullup_drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.pullUpdrawer);
		pullUpdrawer_handle = findViewById(R.id.pullUpdrawer_handle);
		transactionsProgressBar = (ProgressBar) findViewById(R.id.transaction_progressBar);
		dealsMenuBar_slider = findViewById(R.id.deals_menu_selected_bar);
		dealsActionBarTitle = (CustomFontTextView) findViewById(R.id.deals_dummy_actionbar_custom_title);
		receiveBeforeFade = (ImageView) findViewById(R.id.receive_before_fade);

		findViewById(R.id.trans_header_close_btn).setVisibility(View.GONE);
		findViewById(R.id.ib_refresh).setVisibility(View.GONE);
		findViewById(R.id.transaction_search).setVisibility(View.GONE);
		// The drawer's visible size is recorded before any peek changes it, for later restoring.
		semiVisibleSizeActual = pullup_drawer.getSemiVisibleContentSize();
		noTransactionsFoundView = findViewById(R.id.no_transactions);
		ibRefreshProgressBar = (ProgressBar) findViewById(R.id.ib_refresh_progress);
		ibRefreshProgressBar.setVisibility(View.GONE);
		ibRefreshBtn = (ImageButton) findViewById(R.id.ib_refresh);
		ibSearchFieldClear = (ImageButton) findViewById(R.id.ib_search_field_clear);
		ibSearchFieldClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputSearch.setText("");
			}
		});
		ibRefreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transactionRefreshClicked();
			}
		});
	}

	/**
	 * A manual refresh swaps the button for a spinner and reloads page 1. The request is made only
	 * if connectivity checks out, and the check writes to the network log file.
	 */
	private void transactionRefreshClicked() {
		ibRefreshBtn.setVisibility(View.GONE);
		ibRefreshProgressBar.setVisibility(View.VISIBLE);
		networkLogsFile = LogUtils.getFileWithName(this, "NetworkOperations.log");
		if (UserDataManager.checkConnectivity(this, networkLogsFile ) == true) {
			refinedTrasanctions = new JSONArray();
			isTransactionLoader = false;
			fetchTransactionsAsynchronously(false);
			footerView.setVisibility(View.GONE);
		}
	}
	/**
	 * Asks for confirmation first. Confirming cancels the idle alarm, destroys BflySDK and clears
	 * "mCashSingtelBill". With a web session, bmwHandler logs out first and bmwLogoutFinished
	 * later calls dashLogout; otherwise dashLogout runs at once.
	 */
	protected void doLogout() {
		String logOutMessage = Constants.getPreference("logged_out_key");
		String logOutHeader = Constants.getPreference("db_logout_key");
		UIOperationUtils.showDialogWithCancel(DashHomeActivity.this, logOutMessage, logOutHeader,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommonUtilities.cancelIdleAlarm();
				BflySDK.destroy();
				UIOperationUtils.saveBooleanPreferences(DashHomeActivity.this, "mCashSingtelBill", false);
				if (bmwHandler.isBmwLoggedIn()){
					bmwHandler.logout();
					findViewById(R.id.bmw_holder)
							.setVisibility(View.VISIBLE);
					bmwHideMenu();
				}else{
					dashLogout();
				}
			}
		});
	}

	/**
	 * Sends the logout request. onTaskSuccess and onTaskFail both clear the stored user and finish
	 * the activity.
	 */
	public void dashLogout() {
		JSONObject requestJSOn = JsonUtils.createRequestJson("logoutRq",
				null, null, DashHomeActivity.this);
		JsonDownloadTask mDownloadTask = new JsonDownloadTask(
				DashHomeActivity.this,
				Constants.DASH_LOGOUT_HTTP_URL,
				"logoutRs");
		mDownloadTask.execute(new JSONObject[] { requestJSOn });
	}

	/**
	 * Requests one page of 10 history rows covering the 60 days up to UserDataManager.now10Mins().
	 * With isLoad, the next page is requested; otherwise page 1 is requested and the conversation
	 * cache is cleared. The reply reaches mUiUpdateHandler.
	 */
	private void fetchTransactionsAsynchronously(boolean isLoad) {
			// The big progress bar is skipped when the small header spinner is already showing for
			// this request.
			if(findViewById(R.id.ib_refresh_progress).getVisibility() != View.VISIBLE) {
				transactionsProgressBar.setVisibility(View.VISIBLE);
			}
			// Paging scroll events are ignored until mUiUpdateHandler re-attaches the listener, so
			// one stop at the list's end cannot fire a second request.
			transListView.setOnScrollListener(null);
			HashMap<String, String> reuqestParams = new HashMap<String, String>();

			String currentDate = UserDataManager.now10Mins();
			Calendar targetDate;

			try {
				targetDate = UserDataManager.toCalendar(currentDate);
				// The start date is 60 days before the end date. If the end date cannot be parsed,
				// the start date falls back to the current time.
				targetDate.add(Calendar.DAY_OF_MONTH, -60);
			} catch (ParseException e) {
				targetDate = Calendar.getInstance();
			}
			reuqestParams.put("startDate",
					UserDataManager.fromCalendar(targetDate));
			reuqestParams.put("endDate", currentDate);

			JSONObject secVoJson = UserDataManager
					.createSecVoJSON(DashHomeActivity.this);
			// Without security data no request is sent, and a timeout message is shown instead.
			if (secVoJson == null) {
				UIOperationUtils.showDialog(DashHomeActivity.this,
						Constants.getPreference("timeout_key"), "Error");
			} else {
				JSONObject transJson = JsonUtils.createRequestJson(
						"getTransactionHistoryRq", reuqestParams,
						null, DashHomeActivity.this);
				JSONObject pageVo = new JSONObject();
				try {
					pageVo.put("pageSize", 10);
					if (isLoad) {
						pageCount = pageCount + 1;
						pageVo.put("pageNumber", pageCount);
					} else {
						Constants.txnConversation.clear();
						pageCount = 1;
						pageVo.put("pageNumber", 1);
					}
					transJson.getJSONObject("getTransactionHistoryRq").put("pageVO", pageVo);
				} catch (JSONException e) {
				}
				BackgroundServiceManager restServiceP = new BackgroundServiceManager(
						mUiUpdateHandler, DashHomeActivity.this,
						Constants.GET_TRANSAC_HISTORY_HTTP_URL, 2,
						transJson, false);
				restServiceP.execute();
			}
	}

	/**
	 * Does the same one-row peek as a push refresh, but for a hong bao payment. When the peek
	 * closes, the temporary hong bao row is removed, and the share dialog opens at once.
	 */
	private void showAngBoaToast() {
		transListView.setPadding(0, -50, 0, 0);
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.pud_show_anim);
		animation.setDuration(800);
		pullup_drawer.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				int itemSize = mResources
						.getDimensionPixelSize(R.dimen.list_item_toast_height);
				findViewById(R.id.transaction_title)
						.setVisibility(View.GONE);
				pullup_drawer.setSemiVisibleContentSize(itemSize);

				findViewById(R.id.pullUpdrawer_handle)
						.setBackgroundResource(
								R.drawable.dragup_icon_list_visible);
				findViewById(R.id.pullUpdrawer_handle)
						.setLayoutParams(
								new ViewGroup.LayoutParams(
										findViewById(R.id.pullUpdrawer_handle)
												.getWidth(), 25));
				findViewById(
						R.id.iv_header_shadow)
						.setVisibility(View.GONE);
			}
		});
		isFromNotification = false;
		Runnable mUiThreadTasks = new Runnable() {
			@Override
			public void run() {
				if (!pullup_drawer.isMoving()
						&& !pullup_drawer.isOpened()) {
					Animation animation = AnimationUtils
							.loadAnimation(
									getApplicationContext(),
									R.anim.pud_hide_anim);
					animation.setDuration(800);

					pullup_drawer
							.startAnimation(animation);

					animation
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(
										Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(
										Animation animation) {
									findViewById(
											R.id.pullUpdrawer_handle)
											.setBackgroundResource(
													R.drawable.dragup_icon);
									findViewById(
											R.id.transaction_title)
											.setVisibility(
													View.VISIBLE);
									pullup_drawer
											.setSemiVisibleContentSize(semiVisibleSizeActual);
									transListView
											.setPadding(
													0,
													0,
													0,
													0);
									removeHongBaoObjectIfExists();
								}
							});
				} else if ((pullup_drawer
						.isMoving() || pullup_drawer
						.isOpened())) {
					findViewById(
							R.id.transaction_title)
							.setVisibility(
									View.VISIBLE);
					findViewById(
							R.id.iv_header_shadow)
							.setVisibility(
									View.VISIBLE);
					pullup_drawer
							.setSemiVisibleContentSize(semiVisibleSizeActual);
				}
				pullup_drawer
						.setSemiVisibleContentSize(semiVisibleSizeActual);
			}
		};
		// The 10-second delay keeps the newest row visible before the drawer returns to its normal
		// closed size.
		mUiUpdateHandler.postDelayed(mUiThreadTasks,10000L);
		try {
			vibrator.vibrate(300);
		} catch (Exception e) {
		}
		showFBShareDialog();
	}

	/**
	 * Offers to share the hong bao on Facebook. The receiver's number is replaced by a contact
	 * name when one is found. Sharing is refused while a proxy is detected, and the dialog closes
	 * after either button.
	 */
	private void showFBShareDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_hoder_bg);
		dialog.setContentView(R.layout.fb_share_dialog);
		String receiver = "";
		try {
			// If the payment record lacks the number, the message uses an empty receiver.
			receiver = Constants.dataForHongBaoToast.getString("destinationAccountMsisdn");
			receiver = processPhoneNumber(receiver);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String shareMessage = "You have sent a free Hong Bao to " + receiver + ".\n\n Spread the good fortune around and\n share it on Facebook.";

		CustomFontTextView message = (CustomFontTextView) dialog.findViewById(R.id.share_messgae);
		message.setText(shareMessage);
		btnFbShareClose = (ImageButton) dialog.findViewById(R.id.ib_close_popup);
		btnFbShareClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		shareOnFbButton = (CustomFontButton) dialog.findViewById(R.id.share_button);
		shareOnFbButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtilities.checkProxy(Constants.BASE_HTTPS_URL)) {
					UIOperationUtils.showDialog(DashHomeActivity.this,"Proxy detected, cannot proceed further.", "Error");
				} else {
					performFbLoginIfRequiredElseShare();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Returns the matching contact's display name, or the number itself when it is empty or no
	 * non-empty name is found.
	 */
	private String processPhoneNumber(String phoneNumber) {
		String contactName;
		if (!phoneNumber.equals("")) {
			contactName = getContactByPhoneNumber(this, phoneNumber);
			if (contactName != null && !contactName.isEmpty()) {
				phoneNumber = contactName;
			}
		}
		return phoneNumber;
	}

	/**
	 * Looks the number up through the contacts phone filter. It returns the first match's display
	 * name, an empty string when nothing matches, and null when the query returns no cursor.
	 */
	private String getContactByPhoneNumber(Context context, String contactNumber) {
		String Name = null;
		Cursor cursor = null;

		String[] projection = new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup._ID };
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(contactNumber));

		cursor = context.getContentResolver().query(contactUri, projection,
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				Name = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			} else {
				Name = "";
			}

			cursor.close();
		}

		return Name;
	}

	/**
	 * A session that is neither opened nor closed is opened for reading with public_profile and
	 * email. Otherwise openActiveSession is asked to log in with its UI. Either way, the feed
	 * dialog opens only once the state is opened and no proxy is detected.
	 */
	private void performFbLoginIfRequiredElseShare() {
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("public_profile", "email"))
			.setCallback(new Session.StatusCallback() {
				@Override
				public void call(Session session,SessionState state, Exception exception) {
					if (state.isOpened()) {
						if (CommonUtilities.checkProxy(Constants.BASE_HTTPS_URL)) {
							UIOperationUtils.showDialog(DashHomeActivity.this,"Proxy detected, cannot proceed further.", "Error");
							return;
						}
						publishFeedDialog();
					}
				}
			}));
		} else {
			Session.openActiveSession(getActivity(), true, new Session.StatusCallback() {
				// callback when session changes state
				@Override
				public void call(Session session,SessionState state, Exception exception) {
					if (state.isOpened()) {
						if (CommonUtilities.checkProxy(Constants.BASE_HTTPS_URL)) {
							UIOperationUtils.showDialog(DashHomeActivity.this,"Proxy detected, cannot proceed further.", "Error");
							return;
						}
						publishFeedDialog();
					}
				}
			});
		}
	}

	/**
	 * Fills the Facebook feed dialog with fixed promotional text and picture. After it completes,
	 * whether posted, cancelled or failed, the session is closed and its token cleared, so each
	 * share starts a new login.
	 */
	private void publishFeedDialog() {
		Bundle params = new Bundle();
		params.putString("name", "Grab a $8 to $88 digital Hong Bao for yourself!");
		params.putString("caption", "Learn more about Dash");
		params.putString(	"description",
							"I've just sent a digital Hong Bao to some of my friends via Dash. \"Like\" my post if you want me to send you a digital Hong Bao too. You will get $8 to $88 upon sign up. Gong Xi Fa Cai! \n T&Cs apply.");
		params.putString("link", "http://www.wallet-app.example/cny");
		params.putString("picture","http://www.wallet-app.example/assets/promo/fbshare.png");

		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(getActivity(),Session.getActiveSession(),params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,FacebookException error) {
						if (error == null) {
							final String postId = values.getString("post_id");
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
						}
						Session session = Session.getActiveSession();
						if (session != null) {
							session.closeAndClearTokenInformation();
						}
					}
				}).build();
		feedDialog.show();
	}

	/**
	 * Appends every element of each given array to refinedTrasanctions, keeping their order.
	 */
	private void concatArray(JSONArray... arrs) throws JSONException {
		 for (JSONArray arr : arrs) {
		        for (int i = 0; i < arr.length(); i++) {
		        	refinedTrasanctions.put(arr.get(i));
		        }
		    }
	}

	/**
	 * Saves the raw balance under the "value" preference, then shows it rounded to two decimals.
	 * numberCounter animates from the amount now displayed; otherwise the text is set directly.
	 * The result also decides whether the coin can be dragged. Any exception, such as display text
	 * that cannot be parsed, leaves the display unchanged.
	 */
	private void updateBalance(double balance,boolean numberCounter) {
		try {
			String stringAmount = String.valueOf(balance);
			UIOperationUtils.savePreferences(DashHomeActivity.this,"value", stringAmount);
			double amount = UserDataManager.roundTwoDecimals(balance);
			if(numberCounter){
			// The current amount is read back from the label by dropping its first character, the
			// "$": "$12.50" gives 12.5. The counter waits 500 ms, then ticks every 60 ms.
			BalanceCounterAnimator animator = new BalanceCounterAnimator(amount, Double.parseDouble(bal_dollars.getText().toString().substring(1)));
			Timer counter = new Timer();
			animator.counterTimer = counter;
			counter.schedule(animator, 500, 60);
			}else
				bal_dollars.setCurrencyAmount("$"+ String.format(Locale.ENGLISH, "%.2f", balance));
			mUpdCurrentBalance = amount;
			// Only a positive balance enables coin dragging and hides the top-up label; zero
			// switches the coin to the popup click.
			if (mUpdCurrentBalance > 0){
				enableHeroAnimationTouchEvent();
				mcashTopup.setVisibility(View.GONE);
			}
			else{
				disableHeroAnimationTouchEvent();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Dragging is driven by touchListner, and the click listener is cleared so a tap does not also
	 * open the popup.
	 */
	private void enableHeroAnimationTouchEvent() {
		innercoinLayout.setOnTouchListener(touchListner);
		innercoinLayout.setOnClickListener(null);
	}

	/**
	 * With no balance, touches are ignored and a click opens notificationPopup.
	 */
	private void disableHeroAnimationTouchEvent() {
		innercoinLayout.setOnTouchListener(null);
		innercoinLayout.setOnClickListener(new ZeroClickListener());
	}

	/**
	 * Applies SpanAdjuster and the smaller text style from the decimal point to the end, so
	 * "$12.50" shows ".50" in the small font.
	 */
	private void doStylingForBalance() {
		SpannableString text = new SpannableString(bal_dollars.getText());
		int index = bal_dollars.getText().toString().indexOf(".");
		text.setSpan(new SpanAdjuster(), index, bal_dollars.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new TextAppearanceSpan(getApplicationContext(),R.style.HeroGraphicBalanceSmallFont), index, bal_dollars.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		bal_dollars.setText(text, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Counts the label from the old to the new amount in 15 equal steps on a Timer thread, posting
	 * each value to the UI thread. Going from 10 to 40, each step adds 2. The 16th tick cancels
	 * both the task and its timer.
	 */
	private class BalanceCounterAnimator extends TimerTask {
		private int balanceDifferenceCounter = 0;
		private Timer counterTimer;
		private double oldBal, newBal, dif;

		public BalanceCounterAnimator(double newBalance,double oldBalance) {
			oldBal = oldBalance;
			newBal = newBalance;
			dif = (newBal - oldBal) / 15;
		}

		@Override
		public void run() {
			balanceDifferenceCounter++;
			if (balanceDifferenceCounter <= 15) {
				oldBal = oldBal + dif;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Negative intermediate values are shown as $0.00.
						if(oldBal<0)
							oldBal =0;
						bal_dollars.setCurrencyAmount("$"+ String.format(Locale.ENGLISH, "%.2f", oldBal));
					}
				});
			} else {
				balanceDifferenceCounter = 0;
				this.cancel();
				if (counterTimer != null)
					counterTimer.cancel();
			}
		}
	}

	private void setUpActionBar() {
		transDummyAbHomeUp_layout = (LinearLayout) findViewById(R.id.dummy_home_up_layout);
		dealsDummyAbHomeUp_layout = (Button) findViewById(R.id.deals_dummy_home_up_layout);
		dealsDummyAbHomeUp_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performHomeUpAction();
			}
		});
		dealsDummyAbMap_layout = (Button) findViewById(R.id.map_click_layout);
		dealsDummyAbMap_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map button's background is chosen from the state before the toggle: while
				// the list shows, it switches to the list icon and the flag turns false.
				dealsDummyAbMap_layout
						.setBackgroundDrawable(mResources
								.getDrawable(isShowingDealsList ? R.drawable.ab_listview_btn_bg
										: R.drawable.ab_map_click_bg));
				isShowingDealsList = isShowingDealsList ? false : true;
			}
		});
		transDummyAbHomeUp_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pullup_drawer.animateClose();
			}
		});
		getSupportActionBar().hide();
	}

	/**
	 * Back out one deals level: from the map view back to the list first, otherwise from deal
	 * details back to the deals list and tabs.
	 */
	protected void performHomeUpAction() {
		if(!isShowingDealsList ) {
			isShowingDealsList=true;
			dealsDummyAbMap_layout.setBackgroundResource(R.drawable.ab_map_click_bg);
		}else if(isShowingDealDetails) {
			deals_menu_setup.setVisibility(View.VISIBLE);
			deals_menu_setup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pud_show_anim));
			dealsDummyAbMap_layout.setVisibility(View.VISIBLE);
			Animation animationIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
			AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);
			findViewById(R.id.deals_rootlayout).startAnimation(animationIn);
			findViewById(R.id.deals_rootlayout).setVisibility(View.VISIBLE);
			isShowingDealDetails = false;
		}
	}

	@Override
	public void setActionBarTitle(String titleString) {
		dealsActionBarTitle.setText(titleString);

	}

	private void setMarginsForLayouts() {

		int screenWidth = CommonUtilities.getScreenSize(this).get(0);
		deals_slider_params = (FrameLayout.LayoutParams) dealsMenuBar_slider.getLayoutParams();
		deals_slider_params.width = (screenWidth / 5);
		deals_slider_params.leftMargin = 0;
		dealsMenuBar_slider.setLayoutParams(deals_slider_params);

		dummyAb = (RelativeLayout) findViewById(R.id.dummy_ab_layout);
		dummyAbparams = (FrameLayout.LayoutParams) dummyAb.getLayoutParams();
		transHeaderHeight = (int) mResources
				.getDimension(R.dimen.abs__action_bar_default_height);
		dummyAbparams.topMargin = -transHeaderHeight;
		dummyAb.setLayoutParams(dummyAbparams);

		dealsRoot = (LinearLayout) findViewById(R.id.deals_wrapperLayout);
		// mTransListHeight is the screen height minus the header height; onDrawerMoved divides the
		// finger's Y position by it.
		mTransListHeight = CommonUtilities.getScreenSize(this).get(
				1)
				- transHeaderHeight;
		dealsMenuBarRadioGroup = (RadioGroup) findViewById(R.id.deals_bottom_menu_layout);
		deals_menu_setup = (FrameLayout) findViewById(R.id.deals_menu_setup);

		int id = dealsMenuBarRadioGroup.getCheckedRadioButtonId();
		if(id != -1) {
			deals_selected_button = (RadioButton) findViewById(id);
		}
		dealsMenuLayoutparams = (FrameLayout.LayoutParams) deals_menu_setup.getLayoutParams();
		dealsMenuHeight = (int) mResources.getDimension(R.dimen.deas_tabs_height);

		dealsMenuLayoutparams.bottomMargin = -dealsMenuHeight;
		dealsMenuBarRadioGroup.setLayoutParams(dealsMenuLayoutparams);
		mDealsListHeight = CommonUtilities.getScreenSize(this).get(1) - dealsMenuHeight;
			BitmapDrawable drawable = ((BitmapDrawable) mResources
					.getDrawable(R.drawable.dragdown_icon));
		}


	/**
	 * Fades the home chrome back in after the coin closes: the drawer slides up if history is
	 * allowed, the nav icon fades in over 200 ms, the back arrow hides, and the coin gets its
	 * normal face.
	 */
	private void showAllComponents() {

			if (userPriviliges.isTransactionHistoryEnabled()) {
				performDrawerAnimation(pullup_drawer, BOTTOM_DRAWER_SHOW_ANIM);
				}


		closeallComponet="1";
		Animation a = new AlphaAnimation(0.0f, 1.0f);
		a.setFillAfter(true);
		a.setDuration(200);

		findViewById(R.id.iv_back_arrow).setVisibility(View.GONE);
		findViewById(R.id.dash_nav_icon).setEnabled(true);
		findViewById(R.id.dash_nav_icon).startAnimation(a);
		isHeroAnimating = false;
		isheroanimOpend = false;
		if(Constants.isFestiveSeasonAssestsRequired()) {
			innercoinLayout.setBackgroundResource(R.drawable.hero_coin_cny);
		}else {
			innercoinLayout.setBackgroundResource(R.drawable.hero_coin);
		}
	}

	/**
	 * Fades the home chrome out while the coin is open: the drawer slides away and the nav icon
	 * and balance fade. The back arrow is shown and set to close the coin.
	 */
	private void hideAllComponents() {

			if (userPriviliges.isTransactionHistoryEnabled()) {
				performDrawerAnimation(pullup_drawer, BOTTOM_DRAWER_HIDE_ANIM);
				}


		closeallComponet="0";
		Animation a = new AlphaAnimation(1.0f, 0.0f);
		a.setFillAfter(true);
		a.setDuration(200);
		findViewById(R.id.dash_nav_icon).startAnimation(a);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		// The back arrow runs resetAnimation only while the coin is open, and then clears both
		// coin flags.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isheroanimOpend) {
					resetAnimation();
					isHeroAnimating = false;
					isheroanimOpend = false;
				}
			}
		});
		Animation a1 = new AlphaAnimation(1.0f, 0.0f);
		a1.setFillAfter(true);
		a1.setDuration(400);
		findViewById(R.id.dash_nav_icon).setEnabled(false);
		findViewById(R.id.balance_layout).startAnimation(a1);
	}

	/**
	 * Closes the open coin. It acts only while isheroanimOpend is set. The halves slide by 25
	 * times pYvalue and fade over 350 ms. When the shared fade ends, the home views come back and
	 * the hero graphic spins in from 60 % to full size over 500 ms while the balance fades in.
	 */
	private void resetAnimation() {
		if(isheroanimOpend){
				showAllComponents();
				findViewById(R.id.dash_nav_icon).setVisibility(View.VISIBLE);
				findViewById(R.id.dash_nav_icon).setEnabled(true);
				findViewById(R.id.iv_back_arrow).setVisibility(View.INVISIBLE);
				bal_dollars.setVisibility(View.VISIBLE);
				findViewById(R.id.balance_layout).setVisibility(View.VISIBLE);
				Animation fadeOut_second = new AlphaAnimation(1,0);
			    fadeOut_second.setDuration(400);

				 FrameLayout.LayoutParams upperlayout = (FrameLayout.LayoutParams) upperHalfImage.getLayoutParams();
				 upperTx = new TranslateAnimation(Animation.ABSOLUTE, upperlayout.leftMargin,Animation.ABSOLUTE, upperlayout.leftMargin,
					Animation.ABSOLUTE, upperlayout.topMargin, Animation.ABSOLUTE, (float)(-25*pYvalue));
				 upperTx.setDuration(350);
				 upperTx.setInterpolator(new LinearInterpolator());
				 upperTx.setFillAfter(true);
				 upperTx.setFillEnabled(true);
				FrameLayout.LayoutParams lowerlayout = (FrameLayout.LayoutParams) lowerHalfImage.getLayoutParams();
				lowerTx = new TranslateAnimation(Animation.ABSOLUTE, lowerlayout.leftMargin,Animation.ABSOLUTE, lowerlayout.leftMargin,
						Animation.ABSOLUTE, lowerlayout.topMargin-25, Animation.ABSOLUTE, (float)(25*pYvalue));
				lowerTx.setDuration(350);
				lowerTx.setInterpolator(new LinearInterpolator());
				lowerTx.setFillAfter(true);
				lowerTx.setFillEnabled(true);
				AnimationSet asHigher = new AnimationSet(true);
				asHigher.setFillEnabled(true);
				asHigher.setInterpolator(new LinearInterpolator());
				asHigher.addAnimation(upperTx);
				asHigher.addAnimation(fadeOut_second);
				lowerHalfImage.startAnimation(asHigher);
				asHigher.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {					}
					@Override
					public void onAnimationRepeat(Animation animation) {					}
					@Override
					public void onAnimationEnd(Animation animation) {
						lowerHalfImage.setVisibility(View.INVISIBLE);
					}
				});
				AnimationSet asLower = new AnimationSet(true);
				asLower.setFillEnabled(true);
				asLower.setInterpolator(new LinearInterpolator());
				asLower.addAnimation(lowerTx);
				asLower.addAnimation(fadeOut_second);
				upperHalfImage.startAnimation(asLower);
				asLower.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
					upperHalfImage.setVisibility(View.INVISIBLE);
					}
				});
				Animation fadeCoin = new AlphaAnimation(1, 0);
				fadeCoin.setDuration(700);
				innercoinLayout.startAnimation(fadeCoin);
				// This end handler, on the fade shared by both half animations, restores the
				// closed state: the pay labels hidden, the back arrow hidden, the hero graphic
				// visible.
				fadeOut_second.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {	}
					@Override
					public void onAnimationRepeat(Animation animation) { }
					@Override
					public void onAnimationEnd(Animation animation) {
						innercoinLayout.setBackgroundResource(R.drawable.coin_replace_trans);
						_imagView.setVisibility(View.VISIBLE);
						hero_anim_coin.setVisibility(View.VISIBLE);
						backBtn.setVisibility(View.INVISIBLE);
						innercoinLayout.setBackgroundResource(R.drawable.coin_replace_trans);
						bal_dollars.setVisibility(View.VISIBLE);
						findViewById(R.id.balance_layout).setVisibility(View.VISIBLE);
						take_pay_business.setVisibility(View.INVISIBLE);
						tap_take_pay_business.setVisibility(View.GONE);
						take_pay_frineds.setVisibility(View.INVISIBLE);
						tap_take_pay_frineds.setVisibility(View.GONE);
						_imagView = (ImageView) findViewById(R.id.hero_graphic_image);
						Animation rotation = AnimationUtils.loadAnimation(	getApplicationContext(), R.anim.animclockwise);
						ScaleAnimation scaleRotate = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
						scaleRotate.setDuration(500);
						AnimationSet as = new AnimationSet(true);
						as.setDuration(500);
						as.setFillEnabled(true);
						as.setInterpolator(new LinearInterpolator());
						as.addAnimation(rotation);
						as.addAnimation(scaleRotate);
						_imagView.startAnimation(as);
						AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
						a.setFillAfter(true);
						a.setDuration(700);
						findViewById(R.id.balance_layout).startAnimation(a);
						scaleRotate.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) { }
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								innercoinLayout.setBackgroundResource(R.drawable.coin_replace_trans);
								_imagView.setVisibility(View.VISIBLE);
								AlphaAnimation a1 = new AlphaAnimation(0.0f, 1.0f);
								a1.setFillAfter(true);
								a1.setDuration(1);
							    // Only after the spin-in ends is the nav icon re-enabled and the
							    // hong bao entry's visibility recomputed, because isheroanimOpend
							    // may have changed by then.
							    findViewById(R.id.dash_nav_icon).setEnabled(true);
								resetAngBaoVisibility();
							}
						});
					}});
			}
	}

	/**
	 * Opens the coin. It sets both coin flags first, so resetAngBaoVisibility hides the hong bao
	 * entry, then spins the hero graphic while it shrinks to 70 % around its centre over 500 ms
	 * and hides the home chrome.
	 */
	private void clickedOnTheCoin() {
		isheroanimOpend=true;
		isHeroAnimating = true;
		resetAngBaoVisibility();
		_imagView = (ImageView) findViewById(R.id.hero_graphic_image);
		innercoinLayout.setBackgroundResource(R.drawable.coin_replace_trans);
		Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation);
		float scalefromX = 1.0f;
		float scaletoX = 0.7f;
		float scalefromY = 1.0f;
		float scaletoY = 0.7f;
		final ScaleAnimation scalein = new ScaleAnimation(scalefromX, scaletoX,scalefromY, scaletoY, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		scalein.setInterpolator(new AccelerateInterpolator());
		scalein.setDuration(500);

		AnimationSet as = new AnimationSet(true);
		as.setFillEnabled(true);
		as.setInterpolator(new LinearInterpolator());
		as.addAnimation(rotation);
		as.addAnimation(scalein);
		_imagView.startAnimation(as);
		scalein.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				innercoinLayout.setBackgroundResource(R.drawable.coin_replace_trans);
				take_pay_business.setVisibility(View.INVISIBLE);
				take_pay_frineds.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				 Animation ConinfadeOut = new AlphaAnimation(0.5f, 0);
				 ConinfadeOut.setDuration(100);
					_imagView.setAnimation(ConinfadeOut);
			}
			// When the shrink ends, the real coin face, the pay labels and the two halves appear.
			// The upper half slides up and the lower half down by 25 times pYvalue, so on a
			// 1280-pixel screen they part by 50 pixels.
			@Override
			public void onAnimationEnd(Animation animation) {
				Animation fadeIn = new AlphaAnimation(0.2f, 1);
				fadeIn.setDuration(300);

				if(Constants.isFestiveSeasonAssestsRequired()) {
					innercoinLayout.setBackgroundResource(R.drawable.hero_coin_cny);
				}else {
					innercoinLayout.setBackgroundResource(R.drawable.hero_coin);
				}
				twosemicircles_layout.setVisibility(View.VISIBLE);
				twosemicircles_layout.setAnimation(fadeIn);
				take_pay_business.setVisibility(View.VISIBLE);
				tap_take_pay_business.setVisibility(View.VISIBLE);
				tap_take_pay_business.setAnimation(fadeIn);
				tap_take_pay_frineds.setAnimation(fadeIn);
				take_pay_frineds.setVisibility(View.VISIBLE);
				tap_take_pay_frineds.setVisibility(View.VISIBLE);
				 FrameLayout.LayoutParams upperlayout = (FrameLayout.LayoutParams) upperHalfImage.getLayoutParams();
				 upperTx = new TranslateAnimation(Animation.ABSOLUTE, upperlayout.leftMargin,Animation.ABSOLUTE, upperlayout.leftMargin,
						Animation.ABSOLUTE, upperlayout.topMargin, Animation.ABSOLUTE, (float)(-25*pYvalue));
				 upperTx.setDuration(350);
				 upperTx.setInterpolator(new LinearInterpolator());
				 upperTx.setFillAfter(true);
				 upperTx.setFillEnabled(true);
				upperHalfImage.setVisibility(View.VISIBLE);
				upperHalfImage.setAnimation(upperTx);
				 FrameLayout.LayoutParams lowerlayout = (FrameLayout.LayoutParams) lowerHalfImage.getLayoutParams();
				 lowerTx = new TranslateAnimation(Animation.ABSOLUTE, lowerlayout.leftMargin,Animation.ABSOLUTE, lowerlayout.leftMargin,
						Animation.ABSOLUTE, lowerlayout.topMargin, Animation.ABSOLUTE, (float)(25*pYvalue));
				 lowerTx.setDuration(350);
				 lowerTx.setInterpolator(new LinearInterpolator());
				 lowerTx.setFillAfter(true);
				 lowerTx.setFillEnabled(true);
				lowerHalfImage.setVisibility(View.VISIBLE);
				lowerHalfImage.setAnimation(lowerTx);
				_imagView.setVisibility(View.INVISIBLE);
				firstCoinAnimEnd= true;
			}
		});
		isLongPressed = true;
		hideAllComponents();
	}


	/**
	 * Plays the spin, shrink and fade of the hero graphic on the UI thread, shows the coin face
	 * once it ends, and hides the home chrome.
	 */
	Runnable mLongPressed = new Runnable() {

		@Override
		public void run() {
			runOnUiThread(new Runnable(){
		        @Override
		        public void run() {
					_imagView = (ImageView) findViewById(R.id.hero_graphic_image);

					innercoinLayout.setBackgroundResource(R.drawable.coin_replace_trans);

					Animation rotation = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.rotation);
					rotation.setDuration(500);
					ScaleAnimation scalein = new ScaleAnimation(1.0f, 0.7f,
							1.0f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					scalein.setDuration(500);
					Animation fadeOut = new AlphaAnimation(1, 0);
					fadeOut.setDuration(500);
					AnimationSet as = new AnimationSet(true);
					as.setFillEnabled(true);
					as.setInterpolator(new LinearInterpolator());
					as.addAnimation(rotation);
					as.addAnimation(scalein);
					as.addAnimation(fadeOut);
					_imagView.startAnimation(as);
					as.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							Animation fadeIn = new AlphaAnimation(0.5f, 1);
							fadeIn.setDuration(500);
							innercoinLayout.setVisibility(View.VISIBLE);

							if(Constants.isFestiveSeasonAssestsRequired()) {
								innercoinLayout.setBackgroundResource(R.drawable.hero_coin_cny);
							}else {
								innercoinLayout.setBackgroundResource(R.drawable.hero_coin);
							}
							innercoinLayout.setAnimation(fadeIn);
							_imagView.setVisibility(View.INVISIBLE);
						}
					});

					isLongPressed = true;
					hideAllComponents();

		        }
		    });
		}

	};

	/**
	 * Opens the merchant payment screen with a slide-in transition and sets gotoQuickPay.
	 */
	private void openPayToMerchant() {
		startActivity(new Intent(getApplicationContext(),PaytoMerchant.class));
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		gotoQuickPay = true;
	}


	/**
	 * Drives dragging of the coin. A touch down opens it, a move drags it vertically within
	 * limits, and a release that follows a move picks a destination from how far it went.
	 */
	View.OnTouchListener touchListner = new View.OnTouchListener() {
		int startY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			tap_take_pay_business.setVisibility(View.VISIBLE);
			tap_take_pay_frineds.setVisibility(View.VISIBLE);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A second touch during the opening animation does not restart it.
				if (!isHeroAnimating) {
					clickedOnTheCoin();
				}
				params = (FrameLayout.LayoutParams) innercoinLayout.getLayoutParams();
				// remember the offset between the finger and the coin position
				delta = ((int) event.getRawY()) - (params.topMargin);

				isLongPressed = false;
				if(isLongPressed){
					startTime = event.getEventTime();
				}
				// The first touch after a login raises the TIMES count and clears "islogin";
				// onCreate hides the tap hint once TIMES exceeds 2.
				SharedPreferences timesofLogin = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				Boolean islogin = timesofLogin.getBoolean("islogin", false);
				int times = timesofLogin.getInt("TIMES", 0);
				if (islogin) {
					times = times + 1;

					SharedPreferences.Editor prefsEditor = timesofLogin.edit();
					prefsEditor.putInt("TIMES", times);
					prefsEditor.putBoolean("islogin", false);
					prefsEditor.commit();

				}
				tapToBegin.setVisibility(View.INVISIBLE);
				firstCoinAnimEnd= true;
				backBtn.setVisibility(View.VISIBLE);
				hero_anim_coin.setVisibility(View.GONE);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				innercoinMoved = true;
				params = (FrameLayout.LayoutParams) innercoinLayout.getLayoutParams();
				params.topMargin = ((int) (event.getRawY() - delta));

				// The drag is clamped between -320 and 285 times pYvalue. With pYvalue 1.5, that
				// is -480 to 427.
				if(params.topMargin>285*pYvalue){
					params.topMargin = (int) (285*pYvalue);
				}else if(params.topMargin<(-320*pYvalue)){
					params.topMargin = (int)(-320*pYvalue);
				}

				innercoinLayout.setLayoutParams(params);

			} else if ((event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) && innercoinMoved) {
				// Any pending mLongPressed runnable is removed unless a long press already ran.
				if (!isLongPressed) {
					longPress_handler.removeCallbacks(mLongPressed);
				}
				// Destinations on release with pYvalue 1: at 285 (the clamp), merchant screen; at
				// -300 or below, friend screen; from 260 to 284, merchant screen; anything else
				// slides back. Each merchant or snap-back path zeroes the margin and then animates
				// from the old offset to 0 over 300 ms, so the jump is not visible.
				if (params.topMargin >= 285*pYvalue) {
					openPayToMerchant();
					float frompostion = params.topMargin;
					params.topMargin = 0;
					TranslateAnimation setBackPositionsSmooth = new TranslateAnimation(
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
							Animation.ABSOLUTE, frompostion,
							Animation.ABSOLUTE, 0);
					setBackPositionsSmooth.setDuration(300);
					innercoinLayout.startAnimation(setBackPositionsSmooth);
					setBackPositionsSmooth.setFillBefore(true);
					setBackPositionsSmooth.setFillEnabled(true);
					innercoinLayout.setLayoutParams(params);
				} else {
					// A friend payment leaves the coin where it was dropped; onResume resets its
					// margin when the user comes back.
					if ((params.topMargin <= (-300*pYvalue))) {
						backBtn.setVisibility(View.VISIBLE);
						innercoinLayout.setVisibility(View.VISIBLE);
						startActivity(new Intent(getApplicationContext(),
								PayforfriendActivity.class));
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						gotoQuickPay = false;
					} else if (params.topMargin >= (260*pYvalue)) {
						openPayToMerchant();
						float frompostion = params.topMargin;
						params.topMargin = 0;
						TranslateAnimation setBackPositionsSmooth = new TranslateAnimation(
								Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
								Animation.ABSOLUTE, frompostion,
								Animation.ABSOLUTE, 0);
						setBackPositionsSmooth.setDuration(300);
						innercoinLayout.startAnimation(setBackPositionsSmooth);
						setBackPositionsSmooth.setFillBefore(true);
						setBackPositionsSmooth.setFillEnabled(true);
						innercoinLayout.setLayoutParams(params);
					} else {
						float frompostion = params.topMargin;
						params.topMargin = 0;
						TranslateAnimation setBackPositionsSmooth = new TranslateAnimation(
								Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
								Animation.ABSOLUTE, frompostion,
								Animation.ABSOLUTE, 0);
						setBackPositionsSmooth.setDuration(300);
						innercoinLayout.startAnimation(setBackPositionsSmooth);
						setBackPositionsSmooth.setFillBefore(true);
						setBackPositionsSmooth.setFillEnabled(true);
						innercoinLayout.setLayoutParams(params);
						return true;
					}
					endTime = event.getEventTime();
					long elapsedLongTime = endTime - startTime;
				}
			}

			return true;
		}
	};




	/**
	 * Returns the coin to rest: fades it out when delta is in the range -100 to 10 and the frame
	 * index is 25, zeroes its margin, plays the frames in reverse through TickClass every 30 ms,
	 * and shows the home chrome.
	 */
	private void ResettingAnimationToInitialStage() {
		int moveY = mResources
				.getDimensionPixelSize(R.dimen.hero_graphic_negative_bounds);
		moveY /= 2;
		if (delta <= 10 && delta >= -100) {
			alpha = new AlphaAnimation(1, 0);
			alpha.setDuration(350);
			alpha.setFillAfter(true);
			if (isHeroPanelOpened)
				alpha.setStartOffset(500);
			if (_index == 25)
				innercoinLayout.startAnimation(alpha);
		}

		params.topMargin = 0;
		innercoinLayout.setLayoutParams(params);
		isReverse = true;
		try {
			_timer.schedule(new TickClass(), 0, 30);
		} catch (Exception e) {
		}
		showAllComponents();
	}

	/**
	 * Shown when the zero-balance coin is tapped. "Yes" opens the move-money screen with the
	 * current balance, and "No" closes the popup. The close button is hidden, and outside taps do
	 * not dismiss.
	 */
	public void notificationPopup()
	{
		final Dialog dialog = new Dialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_hoder_bg);
		dialog.setContentView(R.layout.automove_popup);
		dialog.setCanceledOnTouchOutside(false);

		CustomFontButton yesBtn = (CustomFontButton) dialog.findViewById(R.id.cbtn_yes);

		CustomFontButton noBtn = (CustomFontButton) dialog.findViewById(R.id.cbtn_no);
		noBtn.setVisibility(View.VISIBLE);
		CustomFontTextView tw = (CustomFontTextView) dialog
				.findViewById(R.id.counter_errormessage);
		tw.setText(Constants.getPreference("taptoreload_alert_message"));

		CustomFontTextView tw1 = (CustomFontTextView) dialog
				.findViewById(R.id.counter_title);
		tw1.setText("Move mCash in");

		ImageButton closeButton = (ImageButton) dialog
				.findViewById(R.id.ib_close_popup_1);
		closeButton.setVisibility(View.GONE);

		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getApplicationContext(), CasaCashInOutActivity.class);
				intent.putExtra("Balance", mUpdCurrentBalance);
				startActivity(intent);
			}
		});

		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Moves the coin to delta, but only while delta stays within the hero bounds dimension. While
	 * the panel is open, dragging down fades in the quick-pay image and dragging up the sling-shot
	 * image, with alpha three times the distance capped at 255. A delta of 50 gives 150, 90 gives
	 * 255, and 100 or more also sets gotoQuickPay.
	 */
	private void HandlingHeroAnimation(MotionEvent event, int startY) {

		int movingUpBounds = mResources
				.getDimensionPixelSize(R.dimen.hero_graphic_bounds);
		int movingDownBounds = (int) mResources
				.getDimension(R.dimen.hero_graphic_bounds);

		if (delta <= movingUpBounds && delta >= -(movingDownBounds)) {

			if (delta > 0 && isHeroPanelOpened) {
				int alpha = delta * 3;
				if (Math.abs(alpha) >= 255) {
					alpha = 255;
				}
				ImageView quickPay = (ImageView) findViewById(R.id.hero_anim_quickPay);
				quickPay.setVisibility(View.VISIBLE);
				( (ImageView) findViewById(R.id.hero_anim_quickPay)).setAlpha(alpha);
			} else if (delta < 0 && isHeroPanelOpened) {
				int alpha = Math.abs(delta * 3);
				if (alpha >= 255) {
					alpha = 255;
				}

				((ImageView) findViewById(R.id.hero_anim_slingShot)).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.hero_anim_slingShot)).setAlpha(alpha);
			}

			if (delta >= 100) {

				gotoQuickPay = true;

			}
			params.topMargin = delta;
			innercoinLayout.setLayoutParams(params);
		}
	}

	private void hideHeroGraphicImageViews() {
	}

	/**
	 * If the frame panel is open when the screen stops, the frames are played in reverse and the
	 * home chrome is restored before stopping.
	 */
	@Override
	protected void onStop() {
		if (isHeroPanelOpened) {
			hideHeroGraphicImageViews();
			params.topMargin = 0;
			isReverse = true;
			_timer.schedule(new TickClass(), 0, 30);
			showAllComponents();
		}
		super.onStop();
	}

	/**
	 * Back first closes an open drawer, then closes an open coin through the back arrow; only when
	 * neither is open does it ask to log out.
	 */
	@Override
	public void onBackPressed() {
		if (pullup_drawer.isOpened())
			pullup_drawer.animateClose();
		else if (isheroanimOpend)
			backBtn.performClick();
		else {
				doLogout();
		}
	}

	/**
	 * Releases what this screen holds: drawable callbacks and child views, the bound service, the
	 * media player, and bmwHandler's and the Facebook helper's state. It also clears the
	 * "CurrentUser" preferences, so leaving this screen logs the user out locally.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		UIOperationUtils.saveBooleanPreferences(getApplicationContext(), "isDashBoardSettings", false);
		unbindDrawables(findViewById(R.id.hero_anim_coin));
		unbindDrawables(findViewById(R.id.hero_graphic_image));
		unbindDrawables(findViewById(R.id.home_rootlayout));
		unbindDrawables(findViewById(R.id.menu_frame));

		if (CommonUtilities.ILINK_SERVICE_CONNECTION != null) {
			unbindService(CommonUtilities.ILINK_SERVICE_CONNECTION);
			CommonUtilities.ILINK_SERVICE_CONNECTION = null;
		}

		SharedPreferences prefs = getSharedPreferences("CurrentUser",
				Context.MODE_PRIVATE);
		UserDataManager.clearPrefs(prefs);

		System.gc();

		if (bmwHandler != null) {
			bmwHandler.handleDestroy();
		}
		uiHelper.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	/**
	 * False for null, empty or all-blank input after trimming: "   " gives false and " a " gives
	 * true.
	 */
	public static boolean isValidString(String input) {
		if (input != null) {
			input = input.trim();
		}
		if (input == null || input.equals("") || input.length() <= 0) {
			return false;
		} else {
			return true;
		}

	}
	/**
	 * Clears each background's drawable callback through the whole tree, so drawables no longer
	 * point back at these views. AdapterView is skipped because its removeAllViews throws.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// if is an instance of ViewGroup, we apply the method to each child
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * When the application flagged a pending refresh, the side menu is closed and both balance and
	 * history are reloaded once, then the flag is cleared.
	 */
	@Override
	protected void onRestart() {
		if (mApplicationInstance.isDoRefreshInHomePage()) {
			if (getSlidingMenu().isBehindShowing())
				showAbove();
			refreshHomeScreenData(true);
			mApplicationInstance.setDoRefreshInHomePage(false);
		}
		super.onRestart();
	}

	/**
	 * Marks the next history reply for a peek, then either fetches the balance (whose reply
	 * fetches history in turn) or fetches history directly. Nothing is sent while a balance
	 * request is still marked as active in "serviceCallActive".
	 */
	public void refreshHomeScreenData(boolean updateBalanceAlso) {
		isFromNotification = true;
		// Only the balance path sets "serviceCallActive". mUiUpdateHandler clears it on any
		// history reply, and onTaskFail clears it on a failed balance reply.
		if (!UIOperationUtils.getBooleanPreferences(
				DashHomeActivity.this, "serviceCallActive")) {
			if(updateBalanceAlso){
				UIOperationUtils.saveBooleanPreferences(DashHomeActivity.this,
						"serviceCallActive", true);
				JSONObject requestJSOn = JsonUtils.createRequestJson("getCloudBalanceRq", null,
						null, DashHomeActivity.this);
				JsonDownloadTask mDownloadTask = new JsonDownloadTask(this,
						Constants.GET_CLOUD_BALANCE_HTTP_URL,
						"getCloudBalanceRs");
				mDownloadTask.execute(new JSONObject[] { requestJSOn });
				innercoinLayout.setBackgroundResource(R.drawable.coin_replace_trans);
			} else {
				refinedTrasanctions = new JSONArray();
				fetchTransactionsAsynchronously(false);
			}
		}
	}

	/**
	 * A re-launch of this screen. Unless the "isDashBoardSettings" flag is set, a "Balance" extra
	 * (defaulting to -1) is counted into the display, and a push update refreshes the data. The
	 * flag is cleared afterwards whether or not it was set.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		showAbove();
		if(!UIOperationUtils.getBooleanPreferences(getApplicationContext(), "isDashBoardSettings")) {
			double updatedBal = -1;
			double newBlance = intent.getDoubleExtra("Balance", -1);
			updatedBal = newBlance;
			if (updatedBal != -1) {
				updateBalance(updatedBal, true);
			}
			if(intent.getBooleanExtra("isPushUpdate", false)) {
				// If the Intent already carried a balance, only history is reloaded; otherwise the
				// balance is fetched as well. An open coin is closed one second later.
				refreshHomeScreenData(updatedBal != -1 ? false : true);
				if(isheroanimOpend){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						resetAnimation();
						isheroanimOpend=false;
					}
				}, 1000);
				}
			}
		}
		UIOperationUtils.saveBooleanPreferences(getApplicationContext(), "isDashBoardSettings", false);
		super.onNewIntent(intent);
	}

	private void setListnersForDrawers() {

		pullup_drawer
				.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						// Opening the drawer removes any temporary hong bao row. After 100 ms the
						// nav icon is hidden and disabled and the drawer's own title, close
						// button, search box and refresh controls are shown.
						removeHongBaoObjectIfExists();
							setActionBarTitle(Constants.getPreference("transactions_title_key"));
							moveTransHeader = false;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									findViewById(R.id.dash_nav_icon).setVisibility(View.GONE);
									findViewById(R.id.db_homepage_pointer).setEnabled(false);
									findViewById(R.id.dash_nav_icon).setEnabled(false);
									findViewById(R.id.transaction_title).setVisibility(View.VISIBLE);
									ibHeaderCancelButton.setVisibility(View.VISIBLE);
									headerShadow.setVisibility(View.VISIBLE);
									findViewById(R.id.trans_header_close_btn).setVisibility(View.VISIBLE);
									if(findViewById(R.id.ib_refresh_progress).getVisibility() == View.INVISIBLE)
										findViewById(R.id.ib_refresh_progress).setVisibility(View.VISIBLE);
									// The refresh button appears only when neither progress
									// indicator is showing.
									if(transactionsProgressBar.getVisibility() != View.VISIBLE && findViewById(R.id.ib_refresh_progress).getVisibility() != View.VISIBLE) {
										findViewById(R.id.ib_refresh).setVisibility(View.VISIBLE);
									}
									findViewById(R.id.transaction_search).setVisibility(View.VISIBLE);
									transListView.setPadding(0, 0, 0, 0);
								}
							}, 100);
					}
				});
		pullup_drawer
				.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							    imm.hideSoftInputFromWindow(dealsActionBarTitle.getWindowToken(), 0);
								findViewById(R.id.dash_nav_icon).setVisibility(View.VISIBLE);
								findViewById(R.id.db_homepage_pointer).setEnabled(true);
								findViewById(R.id.dash_nav_icon).setEnabled(true);
								ibHeaderCancelButton.setVisibility(View.GONE);
								headerShadow.setVisibility(View.GONE);
								transListView.setPadding(0, 0, 0, 0);
							}
						}, 100);

						Animation a = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.seperating_top_anim);
						a.setDuration(150);
						findViewById(R.id.dummy_ab_layout).startAnimation(a);

						pullup_drawer.setSemiVisibleContentSize(semiVisibleSizeActual);

					}
				});
		pullup_drawer
				.setOnDrawerScrollListener(new MultiDirectionSlidingDrawer.OnDrawerScrollListener() {
					Thread t1;
					private Runnable mRunnable = new Runnable() {

						@Override
						public void run() {
							try {
								while ((pullup_drawer.isOpened())
										&& (pullup_drawer.isMoving())) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											findViewById(R.id.trans_header_close_btn).setVisibility(View.GONE);
											if(ibRefreshBtn.getVisibility() == View.VISIBLE)
												ibRefreshBtn.setVisibility(View.GONE);
											if(ibRefreshProgressBar.getVisibility() == View.VISIBLE)
												ibRefreshProgressBar.setVisibility(View.INVISIBLE);
											findViewById(R.id.transaction_search).setVisibility(View.GONE);
											transListView.setPadding(0, 0, 0, 0);
										}
									});
									Thread.sleep(30);
								}
								mPUDHandler.sendEmptyMessage(0);
							} catch (Exception e) {
							}
						}
					};

					private Handler mPUDHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {


							if (pullup_drawer.isOpened()) {
								dummyAbparams.topMargin= 0;
								dummyAb.setLayoutParams(dummyAbparams);

								moveTransHeader = false;
							} else {

								Animation a = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.seperating_top_anim);
								a.setDuration(150);
								a.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation arg0) {
									}
									@Override
									public void onAnimationRepeat(Animation arg0) {
									}
									@Override
									public void onAnimationEnd(Animation arg0) {
										dummyAbparams.topMargin = -transHeaderHeight;
										dummyAb.setLayoutParams(dummyAbparams);
										moveTransHeader = false;
									}
								});
								dummyAb.startAnimation(a);
							}
							t1.interrupt();
						}
					};

					@Override
					public void onScrollStarted() {
						pullup_drawer.isOpened();
						moveTransHeader = true;
					}

					@Override
					public void onScrollEnded() {
						pullup_drawer.isOpened();
						// A new worker thread is started for each scroll end, and t1 always refers
						// to the latest one.
						t1 = new Thread(mRunnable);
						t1.start();
					}
				});

		new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Animation animFadeIn = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.slide_in_up);
					dummyAbparams.topMargin = 0;
					pullup_drawer.setLayoutParams(dummyAbparams);
					pullup_drawer.setAnimation(animFadeIn);
					pullup_drawer.setVisibility(View.VISIBLE);
					pullup_drawer.open();
					pullup_drawer.setVisibility(View.VISIBLE);
				}
				return false;
			}
		};

		pullup_drawer
				.setOnDrawerMoveListener(new MultiDirectionSlidingDrawer.onDrawerMoveListener() {
					@Override
					public void onDrawerMoved(MotionEvent event) {

						// slide the dummy action bar in step with the drawer
						if (moveTransHeader) {
							float percentage = (event.getY()/mTransListHeight)*100;
							float bbHt = ((transHeaderHeight * (100-percentage))/100);
							int margin = (int) (bbHt - transHeaderHeight );

							if (margin <= transHeaderHeight) {
								dummyAbparams.topMargin = margin;
								dummyAb.setLayoutParams(dummyAbparams);
							}
						}

					}
				});
	}

	/**
	 * After the deals tabs hide, they are parked below the bottom edge by their own height.
	 */
	Animation.AnimationListener pdd_close_anim_listener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

				dealsMenuLayoutparams.bottomMargin = -dealsMenuHeight;
				dealsMenuBarRadioGroup.setLayoutParams(dealsMenuLayoutparams);

			moveDealsMenu = false;
		}
	};

	/**
	 * After the deals tabs show, their bottom margin is set to 0 so they stay on screen.
	 */
	Animation.AnimationListener pdd_open_anim_listener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
				dealsMenuLayoutparams.bottomMargin = 0;
				dealsMenuBarRadioGroup.setLayoutParams(dealsMenuLayoutparams);

			moveDealsMenu = false;
		}
	};

	/**
	 * Plays the slide animation for the mode and sets the drawer's visibility to match, visible
	 * for show modes and gone for hide modes. An unknown mode does nothing.
	 */
	private void performDrawerAnimation(MultiDirectionSlidingDrawer drawer,
			int animMode) {
		Animation animation = null;
		boolean show = false;
		switch (animMode) {
		case TOP_DRAWER_SHOW_ANIM:
			animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.top_panel_show_anim);
			show = true;
			break;
		case TOP_DRAWER_HIDE_ANIM:
			animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.seperating_top_anim);
			show = false;
			break;
		case BOTTOM_DRAWER_SHOW_ANIM:
			animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.pud_show_anim);
			show = true;
			break;
		case BOTTOM_DRAWER_HIDE_ANIM:
			animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.pud_hide_anim);
			show = false;
			break;
		default:
			break;
		}

		if (animation != null) {
			drawer.startAnimation(animation);
			if (show)
				drawer.setVisibility(View.VISIBLE);
			else
				drawer.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the auto-sweep screen in sweep-in mode, with no sweep data.
	 */
	private void navigateToCasaAutoSweepActivity() {
		Intent mIntent = new Intent(getApplicationContext(),CasaAutoSweepActivity.class);
		mIntent.putExtra("isAutoSweepOut", false);
		startActivity(mIntent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	/**
	 * Dispatches JsonDownloadTask replies by their root node. Any other node is ignored.
	 */
	@Override
	public void onTaskSuccess(JSONObject result, String responseRootNode) {
		// A logout reply clears both the stored user and the encryption preferences, then closes
		// the home screen.
		if (responseRootNode.equalsIgnoreCase("logoutRs")) {
			SharedPreferences prefs = getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
			UserDataManager.clearPrefs(prefs);
			SharedPreferences keyPrefs = getSharedPreferences("encryptionPreference", Context.MODE_PRIVATE);
			UserDataManager.clearPrefs(keyPrefs);
			finish();

		}else if (responseRootNode.equalsIgnoreCase("getCurrentAutosweepRs")) {
					Intent mIntent = new Intent(getApplicationContext(),CasaAutoSweepActivity.class);
					mIntent.putExtra("isAutoSweepOut", false);
					mIntent.putExtra("sweepDataJson", result.toString());
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		} else if (responseRootNode.equalsIgnoreCase("getCloudBalanceRs")) {
			// -1 means no balance could be read, and then nothing changes. Otherwise the absolute
			// value is counted into the display.
			double newBalance = -1;
			try {
				newBalance = result	.getJSONObject(responseRootNode)
										.getJSONObject("accountSummaryVO")
										.getDouble("availableBalance");
			} catch (JSONException e) {
			}
			double updatedBalance = Math.abs(newBalance);
			if (newBalance != -1) {
				updateBalance(updatedBalance, true);
			}
			// After a push-triggered balance, page 1 of history is reloaded. The header spinner
			// shows if the drawer is open and is kept invisible but still taking space if it is
			// closed.
			if(isFromNotification) {
			refinedTrasanctions = new JSONArray();
				findViewById(R.id.ib_refresh).setVisibility(View.GONE);
				if(pullup_drawer.isOpened()){
					findViewById(R.id.ib_refresh_progress).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.ib_refresh_progress).setVisibility(View.INVISIBLE);
				}
				fetchTransactionsAsynchronously(false);
			}
		} else if (responseRootNode.equalsIgnoreCase("getTransactionIconRs")) {

			try {
				iconList=result.getJSONObject(responseRootNode).getJSONArray("iconList");
			} catch (JSONException e) {
			}
		}else if (responseRootNode.equalsIgnoreCase("getUserProfileRs")) {
			try {
				// A profile reply opens the personal info screen in edit mode, with the user
				// fields as a map and the logged-in number.
				HashMap<String, String> userInfo = (HashMap<String, String>) JsonUtils.getValues(result.getJSONObject("getUserProfileRs").getJSONObject("userInfo"));
				Intent mIntent = new Intent(getApplicationContext(), PersonalInfoActivity.class);
				mIntent.putExtra("userInfo", userInfo);
				mIntent.putExtra("msisdn", mLoggedInUserNumber);
				mIntent.putExtra("editUserProfile", true);
				startActivity(mIntent);
				overridePendingTransition(	R.anim.push_left_in,R.anim.push_left_out);
			} catch (JSONException e) {
			}
		}
	}


	/**
	 * Expands the deals panel to full height and slides it from its previous offset to 0 over 300
	 * ms, then tells the deals adapter to show every item.
	 */
	private void pdd_onOpenSetUp() {


		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dealsRoot
				.getLayoutParams();
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		dealsRoot.setLayoutParams(params);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.ABSOLUTE, dealsRoot.getBottom()
						- dealsRoot.getHeight(), TranslateAnimation.ABSOLUTE,
				0.0f);
		translateAnimation.setDuration(300);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (dealsAdapter != null) {
					dealsAdapter.setShowAllFlag(true);
				}
			}
		});
		dealsRoot.startAnimation(translateAnimation);
	}

	/**
	 * A failed logout still clears the stored user and finishes. A failed balance request only
	 * clears "serviceCallActive", so a later refresh can be sent.
	 */
	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {
		if (responseRootNode.equalsIgnoreCase("logoutRs")) {
			SharedPreferences prefs = getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
			UserDataManager.clearPrefs(prefs);
			finish();
		}else if (responseRootNode.equalsIgnoreCase("getCloudBalanceRs")) {
			UIOperationUtils.saveBooleanPreferences(DashHomeActivity.this,"serviceCallActive", false);
		}

	}

	/**
	 * Requests the current auto-sweep settings; the reply opens the auto-sweep screen with them.
	 * The secJson argument is not used.
	 */
	private void execureGetAutoSweep(JSONObject secJson)
	{
				JsonDownloadTask downloadTask = new JsonDownloadTask(
						this,
						Constants.CASA_GET_CURRENT_AUTOSWEEP_HTTP_URL,
						"getCurrentAutosweepRs");
				JSONObject requestJSOn = JsonUtils.createRequestJson("getCurrentAutosweepRq", null, null, this);
				downloadTask.execute(new JSONObject[] { requestJSOn });
	}
	/**
	 * A swipe starts BflySDK receiving, unless the drawer is open or moving or the coin is open.
	 * Both location providers must be on; otherwise the location prompt appears instead.
	 */
	@Override
	public void onSwipe(int direction) {
		if(  pullup_drawer.isOpened()|| pullup_drawer.isMoving()  ||
				isheroanimOpend ) {
			return;
		}
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Toast toast = Toast.makeText(getApplicationContext(), Constants.getPreference("bfly_receive_indication"), 2);
			toast.setGravity(Gravity.TOP|Gravity.CENTER,0,100);
			toast.show();
			byte[]data = null;
			try {
			   data = UserDataManager.getLoggedInUser(DashHomeActivity.this).getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
			}
			// The logged-in user's number, as UTF-8 bytes and Base64-encoded, becomes
			// BflySDK.DEVICE_ID before pairing starts.
			String base64EncodedNumber = Base64.encodeToString(data, Base64.DEFAULT);
			BflySDK.DEVICE_ID = base64EncodedNumber;

			try {
				BflySDK.receiverPair();
			} catch (Exception e) { }
		} else {
			locationServicePopup();
		}
	}

	/**
	 * Offers to open the system location settings. "No" and the close button only dismiss the
	 * popup, and outside taps are ignored.
	 */
	public void locationServicePopup(){
		final Dialog dialog = new Dialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_hoder_bg);
		dialog.setContentView(R.layout.location_enable_popup);
		dialog.setCanceledOnTouchOutside(false);

		CustomFontButton yesBtn = (CustomFontButton) dialog.findViewById(R.id.cbtn_yes);

		CustomFontButton noBtn = (CustomFontButton) dialog.findViewById(R.id.cbtn_no);
		CustomFontTextView tw = (CustomFontTextView) dialog
				.findViewById(R.id.counter_errormessage);
		tw.setText(Constants.getPreference("location_enable_msg_key_new"));

		ImageButton closeButton = (ImageButton) dialog
				.findViewById(R.id.ib_close_popup_1);

		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});

		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	public void onReceiveMatches(ArrayList<MatchResponse> matchResponses) {

	}

	@Override
	public void onReceiveMoreMatches(ArrayList<MatchResponse> matchResponses) {

	}

	@Override
	public void onSenderConfirmation(MatchResponse matchResponse) {
	}

	/**
	 * Handles an incoming match. It keeps the arc direction, turns the indicator green, closes an
	 * open coin and shows the amount to two decimals ("5" becomes "$5.00"). The coin animation
	 * plays only while the screen is in front, the drawer is closed and the message is "SUCCESS".
	 */
	@Override
	public void onReceiverEvent(MatchResponse matchResponse) {

		coinAnimationDirection = matchResponse.getUserMsg();
		bflyReceiverIndicator.setImageResource(R.drawable.circle_green);
		if(isheroanimOpend){
			resetAnimation();
		}

		try {
			if (matchResponse.getAmount() != null) {
				String text = matchResponse.getAmount();
				double newBalance = Double.parseDouble(text);
				String formattedAmount = String.format(Locale.ENGLISH, "%.2f", newBalance);
				receivedNotiCoinAmount.setText("$" + formattedAmount);
			}
		} catch (Exception e) {
		}

		if (isActivityInFront && !pullup_drawer.isOpened()
				&& matchResponse.getMsg().equals("SUCCESS"))
		{
			animateBFlyReceiveCoin();
		}
	}

	/**
	 * Any error turns the indicator red; a response whose text is "500" also restarts the BflySDK
	 * location service.
	 */
	@Override
	public void onErrorEvent(Object response) {
			bflyReceiverIndicator.setImageResource(R.drawable.circle_red);
			if ("500".equals(response.toString())) {
				BflySDK.restartLocationService();
			}
	}

	/**
	 * Plays the receive sound and flies a coin in along an arc, right for direction "0" and left
	 * otherwise. Each arc is built when needed and nulled when it ends, so the next receive builds
	 * a new one with its listener attached. The indicator returns to red.
	 */
	private void animateBFlyReceiveCoin() {
		mediaPlayer.start();
		sendeCoinAnim.setVisibility(View.VISIBLE);
		Animation fadeInCoinBeforeRecieve = new AlphaAnimation(0.0f, 1.0f);
		fadeInCoinBeforeRecieve.setDuration(300);
		sendeCoinAnim.setAnimation(fadeInCoinBeforeRecieve);
		if (coinAnimationDirection != null && coinAnimationDirection.equals("0")) {
			if (animArcRightrecive == null) {
				animArcRightrecive = new com.welnozo.dash.android.components.ArcTranslate(1400, 0, 1800.0f, 0, 0.0f, 0,
						-1700.0f);
				animArcRightrecive.setInterpolator(new DecelerateInterpolator());
			}
			sendeCoinAnim.setAnimation(animArcRightrecive);
		} else {
			if (animArcLeftrecive == null) {
				sendeCoinAnim.setPadding(0, 0, 150, 200);
				animArcLeftrecive = new com.welnozo.dash.android.components.ArcTranslate(1400, 0, -1800.0f, 0, 0.0f, 0,
						-1700.0f);
				animArcLeftrecive.setInterpolator(new DecelerateInterpolator());
			}
			sendeCoinAnim.setAnimation(animArcLeftrecive);
		}
		if (animArcLeftrecive != null) {
			animArcLeftrecive.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Animation newanim = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.bflyreceive_coin_left_anim_two);
					sendeCoinAnim.setAnimation(newanim);
					sendeCoinAnim.setVisibility(View.GONE);
					animArcLeftrecive = null;
				}
			});
		}
		if (animArcRightrecive != null) {
			animArcRightrecive.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Animation newanim = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.bflyreceive_coin_anim_two);
					sendeCoinAnim.setAnimation(newanim);
					sendeCoinAnim.setVisibility(View.GONE);
					animArcRightrecive = null;
				}
			});
		}
		bflyReceiverIndicator.setImageResource(R.drawable.circle_red);
		mApplicationInstance.setDoRefreshInHomePage(false);
	}

	/**
	 * Shows the receive layout in the shared full-screen dialog, or dismisses it.
	 */
	public void showDialog(boolean showDialog) {
		if (showDialog) {
			dialog.setContentView(R.layout.receive_dialog);
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}

	/**
	 * Marks the screen as not in front, which stops receive animations, clears
	 * "isDashBoardSettings" and stops BflySDK until onResume starts it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isActivityInFront = false;
		UIOperationUtils.saveBooleanPreferences(getApplicationContext(), "isDashBoardSettings", false);
		 bmwHandler.handlePause();
		 	BflySDK.stop();
			 uiHelper.onPause();
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
	}

	/**
	 * Cordova uses this activity as its host.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	/**
	 * Undoes bmwHideMenu: swipes, side-menu touch and the pull-up drawer come back before
	 * bmwHandler shows its menu.
	 */
	@Override
	public void bmwShowMenu() {
		detector.setEnabled(true);
		this.getSlidingMenu().setTouchEnabled(true);
		findViewById(R.id.pullUpdrawer).setVisibility(View.VISIBLE);
		bmwHandler.showMenu();
	}

	/**
	 * While the web holder is visible, swipes, side-menu touch and the drawer are turned off so
	 * they do not compete with the web content. Half a second later the screenshot behind the side
	 * menu is retaken.
	 */
	@Override
	public void bmwHideMenu() {
		if (findViewById(R.id.bmw_holder).getVisibility() == View.VISIBLE){
			detector.setEnabled(false);
			this.getSlidingMenu().setTouchEnabled(false);
			findViewById(R.id.pullUpdrawer).setVisibility(View.GONE);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Constants.loadBitmapFromView(DashHomeActivity.this);
				ImageView image = (ImageView) findViewById(R.id.img_prev_screen);
				image.setImageBitmap(Constants.backgroundImg);
			}
		}, 500);
		bmwHandler.hideMenu();
	}

	@Override
	public void bmwSetupMenu(MenuItem[] menuItems) {
		setUpdashBoardList(menuItems);
	}

	/**
	 * Called when bmwHandler's logout completes. The side menu is rebuilt without web items and
	 * shown, then the native logout request is sent.
	 */
	@Override
	public void bmwLogoutFinished() {
		bmwSetupMenu(null);
		bmwHandler.showMenu();
		dashLogout();
	}

	@Override
	public void bmwUpdateLoginStatus(boolean isloggedIn) {
		bmwHandler.setBmwLoggedIn(isloggedIn);
	}

	@Override
	public void bmwNotifyMenuHidden() {
		bmwHandler.notifyMenuHidden();
	}

	/**
	 * Goes straight to the contacts screen once the user has opted out of the tutorial; otherwise
	 * shows it. The preference "showAngBaoTutorial" defaults to showing.
	 */
	public void showAngBaoTutorial() {
		Boolean showTutorial = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("showAngBaoTutorial", true);

		if (!showTutorial) {
			startActivity(new Intent(getApplicationContext(), ContactsActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			final Dialog dialog = new Dialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_hoder_bg);
			dialog.setContentView(R.layout.ang_bao_tutorial_popup);
			dialog.setCanceledOnTouchOutside(false);

			selectFriendButton = (Button) dialog.findViewById(R.id.select_friend_button);
			selectFriendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				 dialog.dismiss();
					startActivity(new Intent(getApplicationContext(), ContactsActivity.class));
				 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			tncButton = (Button) dialog.findViewById(R.id.tnc_button);
			tncButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Uri uri = Uri.parse("http://www.wallet-app.example/CNY_TnC.html");
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
						browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(browserIntent, 0);
					} catch (Exception ex) {
						//Do nothing if no default Browser set
					}
				}
		   });
			dialogCloseButton = (ImageButton) dialog.findViewById(R.id.ib_close_popup);
			dialogCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			final Handler handler = new Handler();

			// The dialog is shown from a 10 ms timer through a main-thread handler, so it appears
			// on the next pass of the UI thread.
			final Timer t = new Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					t.cancel();
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.show();
						}
					});
				}
			}, 10);
			// The checkbox writes the opt-out preference at every tap: checked stops the tutorial
			// and unchecked brings it back.
			CheckBox chkbox = (CheckBox) dialog.findViewById(R.id.chkbox);
			chkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						SharedPreferences swipeAllow = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor prefsEditor = swipeAllow.edit();
						prefsEditor.putBoolean("showAngBaoTutorial", false);
						prefsEditor.commit();

					} else {
						SharedPreferences swipeAllow = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor prefsEditor = swipeAllow.edit();
						prefsEditor.putBoolean("showAngBaoTutorial", true);
						prefsEditor.commit();
					}
				}
			});
		}
	}

	/**
	 * The hong bao entry is hidden while the coin is open. Otherwise it shows only when free
	 * payment is enabled.
	 */
	private void resetAngBaoVisibility(){
		if(isheroanimOpend ) {
			angBaoContainer.setVisibility(View.GONE);
		} else if( Constants.isFreePaymentEnabled()) {
			angBaoContainer.setVisibility(View.VISIBLE);
		} else {
			angBaoContainer.setVisibility(View.GONE);
		}
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			Log.i(TAG, "Logged in...");
		} else if (state.isClosed()) {
			Log.i(TAG, "Logged out...");
		}
	}
	private RelativeLayout angBaoContainer;

	/**
	 * Loads a hero animation frame from assets for the activity's current _index: index 7 reads
	 * "hero_animation007.jpg". It holds the activity weakly and the image view softly, and a frame
	 * that fails to load is skipped.
	 */
	private static class ImageSwitchHandler extends Handler {
		WeakReference<DashHomeActivity> mActivity;

		ImageSwitchHandler(ImageView iv, DashHomeActivity activity) {
			mSoftReferenceImageView = new SoftReference<ImageView>(iv);
			mActivity = new WeakReference<DashHomeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DashHomeActivity thisActivity = mActivity.get();
			try {
				Bitmap bmp = BitmapFactory.decodeStream(thisActivity.getAssets()
						.open("hero_animation00" + thisActivity._index + ".jpg"));
				ImageView imageView = mSoftReferenceImageView.get();
				imageView.setImageBitmap(bmp);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Steps the hero frames every time it runs: it sends the current index, then moves it up
	 * (forward) or down (isReverse). It stops at 35 going forward, which marks the panel open, or
	 * below 1 in reverse, which marks it closed and fades the balance back in over 200 ms.
	 */
	private class TickClass extends TimerTask {
		@Override
		public void run() {
			mImageSwitchHandler.sendEmptyMessage(_index);
			if (!isReverse) {
				_index = _index + 1;
				if (_index > 25) {
					alpha = new AlphaAnimation(0.0f, 1.0f);
					alpha.setFillAfter(true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			} else {
				_index = _index - 1;
			}
			if ((_index >= 35 && !isReverse) || (_index < 1 && isReverse)) {
				cancel();
				if (isReverse) {
					isHeroPanelOpened = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (_index < 30) {
								alpha = new AlphaAnimation(1.0f, 0.0f);
								alpha.setFillAfter(true);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
									}
								});
							}
							anim = new AlphaAnimation(0.0f, 1.0f);
							anim.setFillAfter(true);
							anim.setDuration(200);
							findViewById(R.id.balance_layout).startAnimation(anim);
						}
					});
				} else {
					isHeroPanelOpened = true;
				}
			}
		}
	}

	/**
	 * Returning true for URLs containing "facebook" or "twitter" keeps the web view from loading
	 * them, after they have been handed to an external viewer. Every other URL goes to Cordova's
	 * default handling.
	 */
	class WebClientHandler {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// social links open in the external browser
			if (url.contains("facebook") || url.contains("twitter")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);
				return true;
			}
			return false;
		}

		public void onPageFinished(WebView view, String url) {
		}
	}

	/**
	 * Click listener set on the coin while the balance is zero; it opens notificationPopup.
	 */
	private class ZeroClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			notificationPopup();
		}
	}
}

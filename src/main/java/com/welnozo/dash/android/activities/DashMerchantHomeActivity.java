/*
 * Runs the merchant home screen: it shows the merchant name and alias, a sliding side menu, a
 * pull-up drawer with paged transaction history, and a hero coin that can be long-pressed and
 * dragged to open payment screens. Transaction pages are requested through
 * BackgroundServiceManager, and the results come back on mUiUpdateHandler, which filters them,
 * appends them to refinedTrasanctions and can chain further page requests. Logout, balance, icon
 * and profile calls go through JsonDownloadTask and return to onTaskSuccess or onTaskFail. The
 * fetch, the handler and the scroll and pull listeners share pageCount, isTransactionLoader,
 * mtransactionEnds and isFromNotification, so changing one side means checking the others. The
 * hero coin animation runs TickClass on a Timer thread, which posts frame numbers to
 * ImageSwitchHandler and posts other view changes back with runOnUiThread.
 */
package com.welnozo.dash.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

import com.cyvifen.bflysdk_android.BflySDK;
import com.cyvifen.bflysdk_android.MatchResponse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnozo.dash.android.R;
import com.welnozo.dash.android.adapters.DashDealsListAdapter;
import com.welnozo.dash.android.adapters.DashTransactionsListAdapter;
import com.welnozo.dash.android.adapters.MenuListAdapter;
import com.welnozo.dash.android.components.CurrencyTextView;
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
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashMerchantHomeActivity extends SlidingFragmentActivity implements JsonDownloadTask.JsonTaskCallbackInterface, CordovaInterface, DashBridge.DashBridgeCallback {
	/**
	 * Mode codes for performDrawerAnimation; each one selects an animation resource and whether
	 * the drawer ends VISIBLE or GONE.
	 */
	private static final int BOTTOM_DRAWER_HIDE_ANIM = 3;
	private static final int BOTTOM_DRAWER_SHOW_ANIM = 2;
	private static final int TOP_DRAWER_HIDE_ANIM = 1;
	private static final int TOP_DRAWER_SHOW_ANIM = 0;
	/**
	 * Created again on each long press, on the main thread, so frame messages posted from the
	 * Timer thread are handled on the UI thread.
	 */
	private static ImageSwitchHandler mImageSwitchHandler;
	/**
	 * Replaced on each long press; the touch-up handler and onStop schedule the reverse frame run
	 * on the same timer.
	 */
	private Timer _timer;
	/**
	 * Filled from the getTransactionIconRs response in onTaskSuccess; null until that response
	 * arrives.
	 */
	public static JSONArray iconList;
	private ImageView _imagView;
	/**
	 * Hero animation frame number. TickClass changes it on the Timer thread and the touch listener
	 * reads it on the UI thread, which is why it is volatile.
	 */
	private volatile int _index;
	/**
	 * Vertical drag distance in pixels since ACTION_DOWN. It is positive when the finger moves
	 * down and negative when it moves up.
	 */
	int delta;
	private static final String TAG = DashHomeActivity.class.getSimpleName();
	/**
	 * Holds the most recent transaction history request; a fresh first-page fetch calls
	 * ignoreCallBack on it before starting the next one.
	 */
	private static BackgroundServiceManager restServiceP;
	private StartrekApplication mApplicationInstance;
	private Bundle bundle;
	/**
	 * Filled from the launching intent's "name", "alias" and "additionalInfo" extras; aliasName is
	 * also used to filter transactions and is passed to TotalSales.
	 */
	private String name = null;
	private String aliasName = null;
	private String additionalInfo = null;
	private ListView dashBoardList;
	/**
	 * Set one second after onCreate, once a screenshot has been taken; onResume reapplies the
	 * screenshot only after that.
	 */
	private boolean shouldSetScreenshotForOnResume = false;
	/**
	 * "0" while hideAllComponents has hidden the home controls and "1" after showAllComponents
	 * restores them.
	 */
	private String closeallComponet = "1";
	private ProgressDialog mProgressDialog;
	private CurrencyTextView bal_dollars;
	private int transHeaderHeight;

	Animation alpha;
	FrameLayout.LayoutParams params;
	private Animation anim;
	private com.welnozo.dash.android.components.ArcTranslate animArcRightrecive;
	private com.welnozo.dash.android.components.ArcTranslate animArcLeftrecive;
	private CustomFontEditText inputSearch;
	private boolean isShowingDealsList = true;
	private boolean isShowingDealDetails;
	protected ArrayList<MatchResponse> responsesArray = null;
	/**
	 * Rebuilt from scratch for each history page, holding that page's brandGroupId values,
	 * including those of rows later filtered out.
	 */
	private ArrayList<String> brandIds = null;
	int abdelta;

	long startTime;
	long endTime;
	private StickyHeadersListView transListView;
	private ListView dealsListView;
	private DashDealsListAdapter dealsAdapter;
	private PullToRefreshListView mPullRefreshDealsListView;
	private PullToRefreshListView mPullRefreshTransListView;

	private View pullUpdrawerHandle;
	private ImageButton ibRefreshBtn;
	/**
	 * One-based page number of the next or current history request. A fresh fetch resets it to 1
	 * and a load-more fetch increments it; each received row is stamped with it.
	 */
	private int pageCount = 1;
	private MultiDirectionSlidingDrawer pullup_drawer;
	private ProgressBar transactionsProgressBar;
	private View footerView;
	/**
	 * Becomes true once a page returns fewer than 25 rows; the scroll listener and pull-up refresh
	 * then stop asking for more pages.
	 */
	private boolean mtransactionEnds = false;

	/**
	 * True while the request in flight is appending a later page, so mUiUpdateHandler collects its
	 * rows separately and merges them with concatArray.
	 */
	private boolean isTransactionLoader = false;
	private DashTransactionsListAdapter transAdapter;

	private LinearLayout dealsRoot;
	private CustomFontTextView dealsActionBarTitle;
	private View dealsMenuBar_slider;
	private FrameLayout.LayoutParams deals_slider_params;
	private int mDealsListHeight;
	private int mTransListHeight;
	private RelativeLayout dummyAb;
	private FrameLayout.LayoutParams dummyAbparams;
	/**
	 * True only while the user drags the drawer; onDrawerMoved moves the dummy action bar only
	 * while it is set.
	 */
	private boolean moveTransHeader;
	private boolean moveDealsMenu;

	private RadioGroup dealsMenuBarRadioGroup;
	private RadioButton deals_selected_button;
	private FrameLayout deals_menu_setup;
	private FrameLayout.LayoutParams dealsMenuLayoutparams;
	private int dealsMenuHeight;

	private LinearLayout transDummyAbHomeUp_layout;
	private Button dealsDummyAbHomeUp_layout;
	private Button dealsDummyAbMap_layout;
	private Resources mResources;
	private ImageView sendeCoinAnim;
	private CustomFontTextView merchantName;
	private CustomFontTextView mcashTopup;
	private ImageButton ibSearchFieldClear;
	private FrameLayout hero_anim_coin;
	private RelativeLayout rlTransactionTitle;
	private TextView transactionTitle;
	private double mCurrentBalance;
	/**
	 * Last values reported by onScroll, kept so that onScrollStateChanged can test for the end of
	 * the list once scrolling stops.
	 */
	private int mScrollFirstVisibleItem;
	private int mScrollVisibleItems;
	private int mScrollTotalVisibleItem;
	private int lastInScreen;
	private FrameLayout.LayoutParams pdd_parmas, pud_parmas;
	private int pdd_handle_height;
	private int pud_handle_height;

	/**
	 * Absolute value of the balance; onResume either passes it to updateBalance or, when it is
	 * zero, shows the top-up text.
	 */
	private double mUpdCurrentBalance;
	private File networkLogsFile;
	private View noTransactionsFoundView;
	private CustomFontTextView tvCashtopup;
	private ImageButton ibHeaderCancelButton;
	private SimpleGestureFilter detector;
	private String iconUrl_Transaction;

	private ImageView receiveBeforeFade;

	/**
	 * Loads the next history page when scrolling stops at the bottom;
	 * fetchTransactionsAsynchronously removes this listener and mUiUpdateHandler puts it back, so
	 * only one load runs at a time.
	 */
	AbsListView.OnScrollListener transactionListScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {

				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					// For example, a first visible item of 20 with 6 visible gives 26, which
					// equals a total of 26 only when the last item is on screen.
					lastInScreen = mScrollFirstVisibleItem + mScrollVisibleItems;
					// All four must hold: no refresh spinner is showing, the list is not empty,
					// the bottom is visible, and the last page has not been reached.
					if (ibRefreshProgressBar.getVisibility() != View.VISIBLE && mScrollTotalVisibleItem != 0 && (lastInScreen == mScrollTotalVisibleItem) && !mtransactionEnds) {
						isTransactionLoader = true;
						footerView.setVisibility(View.VISIBLE);

						ibRefreshBtn.setVisibility(View.GONE);
						ibRefreshProgressBar.setVisibility(View.VISIBLE);
						fetchTransactionsAsynchronously(true);
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			mScrollFirstVisibleItem = firstVisibleItem;
			mScrollVisibleItems = visibleItemCount;
			mScrollTotalVisibleItem = totalItemCount;

		}
	};

	/**
	 * Holds the filtered transactions on display, across all pages fetched so far. A fresh fetch
	 * replaces it, and the search box filters a copy of it.
	 */
	JSONArray refinedTrasanctions = new JSONArray();;
	/**
	 * Created on the main thread, so results from BackgroundServiceManager are handled on the UI
	 * thread. A positive msg.what is an error code; otherwise msg.obj holds the response text.
	 */
	private final Handler mUiUpdateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
			// Puts back the scroll listener that fetchTransactionsAsynchronously removed, so
			// infinite scrolling resumes only after this result arrives.
			transListView.setOnScrollListener(transactionListScrollListener);
			if (pullup_drawer.isOpened()) {
				ibRefreshBtn.setVisibility(View.VISIBLE);

			}
			ibRefreshProgressBar.setVisibility(View.GONE);
			transactionsProgressBar.setVisibility(View.GONE);
			int wht = msg.what;

			boolean isException = false;
			String errorStr = "";

			// Any positive code counts as a failure. Only the three codes in the switch get a
			// message; any other positive code shows an empty message.
			if (wht > 0) {
				isException = true;
			}
			switch (wht) {
				case Constants.BG_SERVICE_CONNECTION_TIMEOUT:
					errorStr = Constants.getPreference("connection_timeout_text");
					break;

				case Constants.BG_SERVICE_IO_EXCEPTION:
					errorStr = Constants.getPreference("io_exception_text");
					break;
				case Constants.BG_SERVICE_EXCEPTION:
					errorStr = Constants.getPreference("unknown_exception_text");
					break;

			}
			// Cleared on every result, including errors, so refreshHomeScreenDataFromMerchantPop
			// can run again.
			UIOperationUtils.saveBooleanPreferences(DashMerchantHomeActivity.this, "serviceCallActive", false);

			if (isException) {

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
				if (footerView.getVisibility() == View.VISIBLE) {
					footerView.setVisibility(View.GONE);
				}
				UIOperationUtils.showDialog(DashMerchantHomeActivity.this, errorStr, "Error");
			} else {
				JSONObject json;

				try {
					int scrollPositionOfList = transListView.getFirstVisiblePosition();
					String resultString = (String) msg.obj;
					json = new JSONObject(resultString);
					// The response type is chosen by searching the raw text for the root key name,
					// before any field is read.
					if (resultString.contains("getTransactionHistoryRs")) {

						if (!(json.getJSONObject("getTransactionHistoryRs").getJSONObject("responseVO").has("errorVO"))) {
							JSONArray updateJsonArray = new JSONArray();
							JSONArray transactions = json.getJSONObject("getTransactionHistoryRs").getJSONArray("transactionListVO");
							// The request asks for 25 rows per page. A full page keeps paging
							// open; a shorter or empty page marks the end of the history.
							if ((transactions.length()) >= 25 && (transactions.length() != 0)) {
								mtransactionEnds = false;
								footerView.setVisibility(View.VISIBLE);
							} else {
								mtransactionEnds = true;
								footerView.setVisibility(View.GONE);
							}
							// The first page starts a new list; later pages are added to the
							// existing one.
							if (pageCount == 1) {
								refinedTrasanctions = new JSONArray();
							}
							brandIds = new ArrayList<String>();
							int filteredCount = 0;
							for (int i = 0; i < transactions.length(); i++) {
								if (!transactions.isNull(i)) {
									transactions.getJSONObject(i).put("pageNumber", pageCount);
									brandIds.add(transactions.getJSONObject(i).get("brandGroupId").toString());
									boolean isFromSameMerchant = true;
									// With the sta_merchant preference set, only rows whose
									// destinationCounterAlias equals aliasName, is empty or reads
									// "null" are kept. Without it, every row passes this test.
									if (UIOperationUtils.getBooleanPreferences(DashMerchantHomeActivity.this, "sta_merchant")) {
										if (transactions.getJSONObject(i).get("destinationCounterAlias").equals(aliasName) || (transactions.getJSONObject(i).get("destinationCounterAlias").equals("") || ("" + transactions.getJSONObject(i).get("destinationCounterAlias")).equals("null"))) {
											isFromSameMerchant = true;
										} else {
											isFromSameMerchant = false;
										}
									}
									// Declined rows and AutoSweepUp rows are dropped from display
									// but still count toward the page length checks above.
									if (!transactions.getJSONObject(i).get("status").equals("DECLINED") && !transactions.getJSONObject(i).get("serviceClassName").equals("AutoSweepUp") && isFromSameMerchant) {
										filteredCount = filteredCount + 1;

										if (isTransactionLoader)
											updateJsonArray.put(transactions.getJSONObject(i));
										else
											refinedTrasanctions.put(transactions.getJSONObject(i));

									}
								}
							}
							// In append mode the surviving rows of this page are added after the
							// earlier pages, keeping server order.
							if (isTransactionLoader) {
								concatArray(updateJsonArray); // Concating from
																// all the arrays
							}
							// Ten or more surviving rows from this page are enough to show, so no
							// further page is chained.
							if (filteredCount >= 10) {
								isTransactionLoader = false;
								transListView.setVisibility(View.VISIBLE);
							} else if (!(transactions.length() < 10) && ((refinedTrasanctions.length() % 10 != 0) || (refinedTrasanctions.length() == 0))) {
								ibRefreshBtn.setVisibility(View.GONE);
								ibRefreshProgressBar.setVisibility(View.VISIBLE);
								fetchTransactionsAsynchronously(true);
								isTransactionLoader = true;
								// While fewer than 10 rows are kept and the list is still hidden,
								// it stays hidden until a later page in the chain shows it.
								if (refinedTrasanctions.length() < 10 && transListView.getVisibility() == View.GONE) {
									transListView.setVisibility(View.GONE);
									footerView.setVisibility(View.GONE);
									return;
								} else {
									transListView.setVisibility(View.VISIBLE);
									footerView.setVisibility(View.VISIBLE);
									return;
								}
							} else {
								// A short page, or a total that is a multiple of 10, ends the
								// chain and shows what has been collected.
								isTransactionLoader = false;
								transListView.setVisibility(View.VISIBLE);
							}
							if (refinedTrasanctions.length() > 0 && transAdapter != null) {
								transAdapter.setDealItems(refinedTrasanctions);
							}
							// A new adapter over the whole accumulated array replaces the old one
							// on every displayed page.
							transAdapter = new DashTransactionsListAdapter(getApplicationContext(), refinedTrasanctions);
							// While at most one page's worth is kept, the list jumps to the top;
							// after more pages it keeps the first visible position read before
							// parsing.
							if (refinedTrasanctions.length() <= 25) {
								scrollPositionOfList = 0;
							}
							transListView.setAdapter(transAdapter);
							transAdapter.notifyDataSetChanged();
							// The empty-state text depends on whether any rows remain after
							// filtering.
							if (transAdapter.getCount() > 0) {
								transListView.setVisibility(View.VISIBLE);
								noTransactionsFoundView.setVisibility(View.GONE);
								((TextView) findViewById(R.id.no_txn_found_text)).setText(Constants.getPreference("no_match_txn_found_key"));
							} else {
								transListView.setVisibility(View.GONE);
								noTransactionsFoundView.setVisibility(View.VISIBLE);
								((TextView) findViewById(R.id.no_txn_found_text)).setText(Constants.getPreference("no_transaction_history_key"));
							}
							transListView.setSelectionFromTop(scrollPositionOfList, 0);
							// The peek below runs only when the drawer is closed and still, and
							// the refresh was started by a notification or merchant payment.
							if (!pullup_drawer.isMoving() && !pullup_drawer.isOpened()) {
								if (isFromNotification) {
									// The drawer slides partly into view over 800 ms, with the
									// list's top padding pulled up and the titles hidden. After
									// 5000 ms it slides back if it is still closed, and the titles
									// and padding are restored when that animation ends.
									int semipudSz = mResources.getDimensionPixelSize(R.dimen.list_item_toast_height);

									transListView.setPadding(0, -50, 0, 0);
									transactionTitle.setVisibility(View.GONE);
									rlTransactionTitle.setVisibility(View.GONE);
									pullup_drawer.setSemiVisibleContentSize(semipudSz);

									Animation semiVisibleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pud_show_anim);
									semiVisibleAnim.setDuration(800);
									pullup_drawer.startAnimation(semiVisibleAnim);
									// Cleared here so later chained pages and ordinary refreshes
									// do not peek again.
									isFromNotification = false;
									Runnable r = new Runnable() {
										@Override
										public void run() {
											if (!pullup_drawer.isMoving() && !pullup_drawer.isOpened()) {
												Animation semiVisibleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pud_hide_anim);
												semiVisibleAnim.setDuration(800);
												pullup_drawer.startAnimation(semiVisibleAnim);
												semiVisibleAnim.setAnimationListener(new Animation.AnimationListener() {
													@Override
													public void onAnimationStart(Animation animation) {}

													@Override
													public void onAnimationRepeat(Animation animation) {}

													@Override
													public void onAnimationEnd(Animation animation) {
														transactionTitle.setVisibility(View.VISIBLE);
														transListView.setPadding(0, 0, 0, 0);

													}
												});
											}
											pullup_drawer.setSemiVisibleContentSize(0);

										}
									};
									// Posted on this handler, so the hide step runs on the UI
									// thread five seconds after the peek starts.
									mUiUpdateHandler.postDelayed(r, 5000);
								}
							}

							else {
								// If the drawer is open or moving, the notification flag is
								// dropped without a peek.
								isFromNotification = false;
							}
						} else {
							if (mProgressDialog != null || mProgressDialog.isShowing()) {
								mProgressDialog.cancel();
							}
							// The server error code is parsed from a string; code 1 shows no
							// dialog.
							int errorCode = Integer.parseInt(json.getJSONObject("getTransactionHistoryRs").getJSONObject("responseVO").getJSONObject("errorVO").getString("code"));
							if (errorCode != 1) {
								String errorMsg = json.getJSONObject("getTransactionHistoryRs").getJSONObject("responseVO").getJSONObject("errorVO").getString("message");

								UIOperationUtils.showDialog(getActivity(), errorMsg, "Error", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {

										try {
											// On a not-logged-in code the stored user is cleared
											// and the login screen is brought up; any other code
											// just closes the dialog.
											if (json.getJSONObject("getTransactionHistoryRs").getJSONObject("responseVO").getJSONObject("errorVO").getInt("code") == Constants.ERRORCODE_LOGIN_USERNOTLOGGEDIN) {
												UserDataManager.clearPrefs(getSharedPreferences(
														"CurrentUser", MODE_PRIVATE));
												CommonUtilities
														.bringLoginActivityToFront(
																DashMerchantHomeActivity.this,
																false,
																false, "");
											} else {
												arg0.dismiss();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}
						}
					} else {
						// Responses other than transaction history end up here: the heatmap
						// response only resets the list padding, and the promotions response fills
						// the deals list.
						transactionTitle.setVisibility(View.VISIBLE);
						if (resultString.contains("getMerchantsForHeatmapRs")) {
							transListView.setPadding(0, 0, 0, 0);

						} else if (resultString.contains("getPgbPromotionsRs")) {
							// Null entries are skipped. An empty result leaves the current deals
							// list as it is, and an existing adapter is reused rather than
							// replaced.
							JSONArray deals = json.getJSONObject("getPgbPromotionsRs").getJSONObject("responseVO").getJSONArray("PromotionVO");
							JSONArray refinedDeals = new JSONArray();
							for (int i = 0; i < deals.length(); i++) {
								if (!deals.isNull(i)) {
									refinedDeals.put(deals.getJSONObject(i));
								}
							}

							if (refinedDeals.length() != 0) {
								if (dealsAdapter != null) {
									dealsAdapter.setDealItems(refinedDeals);
								} else {
									dealsAdapter = new DashDealsListAdapter(getApplicationContext(), refinedDeals);
									dealsListView.setAdapter(dealsAdapter);
								}
							}
							int closedHeight = mResources.getDimensionPixelSize(R.dimen.deals_list_item_height_closed);
							int setUpShowHeight = closedHeight;
							if (refinedDeals.length() > 1) {
								setUpShowHeight = closedHeight + closedHeight;
							}
							// Ends the pull-to-refresh spinner on the deals list once the
							// promotions have been applied.
							mPullRefreshDealsListView.onRefreshComplete();

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	};

	/**
	 * Closes the pull-up drawer if it is open, hiding the support action bar first; otherwise it
	 * leaves the screen.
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
	/**
	 * Posted 400 ms after ACTION_DOWN. It marks the press as long, hides the home controls and
	 * starts the forward frame run every 30 ms from frame 0.
	 */
	Runnable mLongPressed = new Runnable() {
		public void run() {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					isLongPressed = true;
					hideAllComponents();
				}
			});

			_imagView = (ImageView) findViewById(R.id.hero_graphic_image);
			mImageSwitchHandler = new ImageSwitchHandler(_imagView, DashMerchantHomeActivity.this);
			_index = 0;
			isReverse = false;
			// Any earlier timer is cancelled so two timers never drive the same frames.
			if (_timer != null) {
				_timer.cancel();
			}
			_timer = new Timer();
			_timer.schedule(new TickClass(), 0, 30);
		}
	};
	final Handler longPress_handler = new Handler();
	/**
	 * Direction of the frame run: false counts the frames up to open the hero panel, true counts
	 * them down to close it.
	 */
	boolean isReverse = false;
	/**
	 * Set by TickClass on the Timer thread when the forward run finishes and cleared when the
	 * reverse run finishes; read on the UI thread.
	 */
	volatile boolean isHeroPanelOpened = false;
	boolean gotoQuickPay = false;
	boolean gotoSlingShot = false;
	boolean isLongPressed = false;
	private static SoftReference<ImageView> mSoftReferenceImageView;

	// Long press on the hero coin opens the hero panel; dragging up or down then picks a payment screen
	View.OnTouchListener touchListner = new View.OnTouchListener() {
		// Raw screen Y at ACTION_DOWN, the origin for delta.
		int startY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches are handled only while the drawer is closed and still; otherwise returning
			// false lets them pass on to other views.
			if (!pullup_drawer.isOpened() && !pullup_drawer.isMoving() && !pullup_drawer.isOpened() && !pullup_drawer.isMoving()) {
				params = (FrameLayout.LayoutParams) hero_anim_coin.getLayoutParams();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isLongPressed = false;
					startTime = event.getEventTime();
					// If the finger lifts first, ACTION_UP removes this runnable, so a short tap
					// never opens the panel.
					longPress_handler.postDelayed(mLongPressed, 400);
					startY = (int) event.getRawY();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Until the long press has fired, moves are not consumed and the coin does not
					// follow the finger.
					if (!isLongPressed) {
						return false;
					}
					int y_cord = (int) event.getRawY();
					delta = y_cord - startY;
					// The coin moves only while the drag stays within hero_graphic_bounds in
					// either direction; moves past that limit are ignored.
					if (delta <= mResources.getDimensionPixelSize(R.dimen.hero_graphic_bounds) && delta >= -(int) mResources.getDimension(R.dimen.hero_graphic_bounds)) {
						if (delta > 0 && isHeroPanelOpened) {
							// Opacity grows four units per pixel and is capped at 255. For
							// example, 40 px gives 160 and 70 px gives 280, which is capped to
							// 255. Dragging down reveals the quickPay image and coin2.
							int alphaValue = delta * 4;
							if (Math.abs(alphaValue) >= 255) {
								alphaValue = 255;
							}
							((ImageView) findViewById(R.id.hero_anim_quickPay)).setVisibility(View.VISIBLE);
							((ImageView) findViewById(R.id.hero_anim_quickPay)).setAlpha(alphaValue);
							((ImageView) findViewById(R.id.hero_anim_coin2)).setVisibility(View.VISIBLE);
							((ImageView) findViewById(R.id.hero_anim_coin3)).setVisibility(View.INVISIBLE);
							((ImageView) findViewById(R.id.hero_anim_coin2)).setAlpha(alphaValue);
						} else if (delta < 0 && isHeroPanelOpened) {
							// Dragging up shows the slingShot image and coin3, with opacity worked
							// out the same way from the absolute distance.
							int alphaValue = Math.abs(delta * 4);
							if (alphaValue >= 255) {
								alphaValue = 255;
							}
							((ImageView) findViewById(R.id.hero_anim_slingShot)).setVisibility(View.VISIBLE);
							((ImageView) findViewById(R.id.hero_anim_slingShot)).setAlpha(alphaValue);
							((ImageView) findViewById(R.id.hero_anim_coin3)).setVisibility(View.VISIBLE);
							((ImageView) findViewById(R.id.hero_anim_coin2)).setVisibility(View.INVISIBLE);
							((ImageView) findViewById(R.id.hero_anim_coin3)).setAlpha(alphaValue);
						}
						// The coin follows the finger by its top margin, so its position equals
						// delta.
						params.topMargin = delta;
						hero_anim_coin.setLayoutParams(params);
						if (delta >= 65) {
							gotoQuickPay = true;
						}
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!isLongPressed) {
						longPress_handler.removeCallbacks(mLongPressed);
					}
					endTime = event.getEventTime();
					long diff = endTime - startTime;
					// Presses of 200 ms or less stop here, though the event is still consumed.
					if (diff > 200) {
						alpha = new AlphaAnimation(1.0f, 0.0f);
						alpha.setDuration(350);
						alpha.setFillAfter(true);
						// When the panel is open, the fade-out waits 500 ms before starting.
						if (isHeroPanelOpened) {
							alpha.setStartOffset(500);
						}
						// The coin fades out only if the frame number is exactly 25 when the
						// finger lifts.
						if (_index == 25) {
							hero_anim_coin.startAnimation(alpha);
						}
						// With the panel open, a drag ending below hero_graphic_negative_bounds
						// opens PayforfriendActivity and one ending above it opens PaytoMerchant.
						// Returning skips the reset, and onStop later runs the reverse frames
						// because the panel is still marked open.
						if (delta < mResources.getDimensionPixelSize(R.dimen.hero_graphic_negative_bounds) && isHeroPanelOpened) {
							startActivity(new Intent(getApplicationContext(), PayforfriendActivity.class));
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							gotoQuickPay = false;
							return true;
						}
						if (delta > mResources.getDimensionPixelSize(R.dimen.hero_graphic_negative_bounds) && isHeroPanelOpened) {
							startActivity(new Intent(getApplicationContext(), PaytoMerchant.class));
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							gotoQuickPay = false;
							return true;
						}
						// Any other release puts the coin back and reverses the frames.
						hideHeroGraphicImageViews();
						params.topMargin = 0;
						hero_anim_coin.setLayoutParams(params);
						hero_anim_coin.setVisibility(View.INVISIBLE);
						isReverse = true;
						// The reverse run is scheduled only when the press lasted over 1050 ms.
						// Exceptions from scheduling, such as IllegalStateException on a cancelled
						// Timer, are caught here.
						if (diff > 1050) {
							try {
								_timer.schedule(new TickClass(), 0, 30);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						showAllComponents();
					}
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Once the close animation ends, the deals menu is left fully below the screen by a bottom
	 * margin of minus its height.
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
	 * Once the open animation ends, the deals menu rests with a zero bottom margin.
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

	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_home);
		// Captures the screen one second after creation into img_prev_screen, then lets onResume
		// reuse that image.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				Constants.loadBitmapFromView(DashMerchantHomeActivity.this);
				((ImageView) findViewById(R.id.img_prev_screen)).setImageBitmap(Constants.backgroundImg);
				shouldSetScreenshotForOnResume = true;
			}
		}, 1000);
		mcashTopup = (CustomFontTextView) findViewById(R.id.mcash_topup);
		sendeCoinAnim = (ImageView) findViewById(R.id.sender_anim_coin);
		sendeCoinAnim.setVisibility(View.GONE);
		inputSearch = (CustomFontEditText) findViewById(R.id.transaction_search);
		ibSearchFieldClear = (ImageButton) findViewById(R.id.ib_search_field_clear);
		noTransactionsFoundView = findViewById(R.id.no_transactions_merchant);
		// finish() does not return, so the rest of onCreate still runs after the login screen is
		// brought up.
		if (UserDataManager.getLoggedInUser(getApplicationContext()).equalsIgnoreCase("")) {
			CommonUtilities.bringLoginActivityToFront(this, false, false, "");
			finish();
		}

		bmwHandler.init();

		// Must come before the calls below, since it assigns mResources, pullup_drawer,
		// hero_anim_coin and bal_dollars, which they use.
		initializeHomeScreenUiElements();
		setUpActionBar();
		setBehindContentView(R.layout.menu_frame);
		UIOperationUtils.setUpSlidingMenu(this);
		// A null menuItems array builds the default menu from resources only.
		setUpdashBoardList(null);
		Intent intent = new Intent();
		intent.setAction("com.welnozo.activities.ACTION_FINISH");
		sendBroadcast(intent);

		transListView = (StickyHeadersListView) findViewById(R.id.transactions_fragment);
		transactionTitle = (TextView) findViewById(R.id.transactionTitle);

		transListView.setFastScrollEnabled(true);
		transListView.setDividerHeight(0);
		transListView.setPadding(0, 0, 0, 0);
		// The footer, inflated from pull_to, stays under the list and is shown while more pages
		// can load.
		footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pull_to, null, false);
		transListView.addFooterView(footerView);
		// Clearing the search restores the full accumulated list in a new adapter.
		ibSearchFieldClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				inputSearch.setText("");
				transAdapter = new DashTransactionsListAdapter(getApplicationContext(), refinedTrasanctions);
				transListView.setAdapter(transAdapter);
				transListView.setVisibility(View.VISIBLE);
			}
		});
		// Only the search action is consumed, after hiding the keyboard; other actions keep their
		// default handling.
		inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
		// Each keystroke rebuilds a filtered copy, keeping rows whose numeric "id" contains the
		// typed text. For example, "12" keeps ids 120 and 3124 but not 21.
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				JSONArray tempRedefinedTx = new JSONArray();
				for (int order = 0; order < refinedTrasanctions.length(); order++) {
					JSONObject obj = null;
					try {
						obj = refinedTrasanctions.getJSONObject(order);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String fromTextbox = inputSearch.getText().toString();
					String id = null;
					// A row without an integer "id" leaves id null and is skipped, as is a row
					// that fails to parse.
					try {
						id = String.valueOf(obj.getInt("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (obj != null && id != null && id.contains(fromTextbox)) {
						tempRedefinedTx.put(obj);
					}

				}
				if (tempRedefinedTx.length() != 0) {
					noTransactionsFoundView.setVisibility(View.GONE);
					transAdapter = new DashTransactionsListAdapter(getApplicationContext(), tempRedefinedTx);
					transListView.setAdapter(transAdapter);
					transListView.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.GONE);

				} else {
					noTransactionsFoundView.setVisibility(View.VISIBLE);
					transListView.setVisibility(View.GONE);
					footerView.setVisibility(View.GONE);

					// An empty query over an empty history shows the no-history text; every other
					// empty result shows the no-match text.
					if (s.length() == 0 && refinedTrasanctions.length() == 0) {
						((TextView) findViewById(R.id.no_txn_found_text)).setText(Constants.getPreference("no_transaction_history_key"));
					} else {
						((TextView) findViewById(R.id.no_txn_found_text)).setText(Constants.getPreference("no_match_txn_found_key"));
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				// The clear button is hidden while the text changes and shown again afterwards
				// only if the field has text.
				ibSearchFieldClear.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() >= 1) {
					ibSearchFieldClear.setVisibility(View.VISIBLE);
				} else {
					ibSearchFieldClear.setVisibility(View.GONE);
				}

			}
		});

		transListView.setOnScrollListener(transactionListScrollListener);
		// Without the transaction-history privilege the drawer is disabled and removed from
		// layout, and no history is fetched.
		if (mApplicationInstance.getUserPrivileges().isTransactionHistoryEnabled()) {
			refinedTrasanctions = new JSONArray();
			fetchTransactionsAsynchronously(false);
		} else {
			pullup_drawer.setEnabled(false);
			pullup_drawer.setVisibility(View.GONE);
		}

		mApplicationInstance.getUserPrivileges().isGroupBuyDealsEnabled();

		fetchGettingTxIcons();
		transListView.setOnItemClickListener(transactionsListItemListener);
		// A 5 ms fade to zero with fillAfter hides the coin until the hero animation fades it back
		// in.
		anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(5);
		anim.setFillAfter(true);
		hero_anim_coin.startAnimation(anim);

		// The three extras may each be absent; setText then receives null.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			name = bundle.getString("name");
			aliasName = bundle.getString("alias");
			additionalInfo = bundle.getString("additionalInfo");
		}
		tvCashtopup = (CustomFontTextView) findViewById(R.id.mcash_topup);
		merchantName = (CustomFontTextView) findViewById(R.id.balance_text);
		merchantName.setText(name);
		tvCashtopup.setText(aliasName);
		bal_dollars.setVisibility(View.GONE);
		// A missing "Balance" extra gives 0. The absolute value is kept, so -12.5 is stored as
		// 12.5 and saved as the string "12.5".
		mCurrentBalance = getIntent().getDoubleExtra("Balance", 0);
		mUpdCurrentBalance = Math.abs(mCurrentBalance);
		String stringAmount = Double.toString(mUpdCurrentBalance);

		UIOperationUtils.savePreferences(DashMerchantHomeActivity.this, "value", stringAmount);

		// The nav icon is shown unless the dummy home-up layout is already visible.
		if (transDummyAbHomeUp_layout.getVisibility() != View.VISIBLE) {
			findViewById(R.id.dash_nav_icon).setVisibility(View.VISIBLE);
		}

		setMarginsForLayouts();

		dealsMenuBarRadioGroup.setOnCheckedChangeListener(dealsMenuRGItemListener);
		setListnersForDrawers();
		// Full-screen translucent dialog used by showDialog.
		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		rlTransactionTitle = (RelativeLayout) findViewById(R.id.transaction_title);
		rlTransactionTitle.setVisibility(View.GONE);
		// Cannot be dismissed by the user; refreshHomeScreenDataFromMerchantPop shows it and
		// mUiUpdateHandler cancels it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.anim.loader_hero_animation));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Wait..");
		ibRefreshBtn = (ImageButton) findViewById(R.id.ib_refresh);
		// Assigned only after the first fetch has started; messages to the main-thread handler
		// cannot be processed until onCreate returns, so the handler sees it set.
		ibRefreshProgressBar = (ProgressBar) findViewById(R.id.ib_refresh_progress);
		ibRefreshProgressBar.setVisibility(View.GONE);
		ibRefreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				transactionRefreshClicked();

			}
		});
		// Closes the drawer and hides the keyboard.
		ibHeaderCancelButton = (ImageButton) findViewById(R.id.trans_header_close_btn);
		ibHeaderCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pullup_drawer.animateClose();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ibHeaderCancelButton.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Swaps the refresh button for its spinner, then starts a fresh first-page fetch only if
	 * connectivity is available, logging the check to NetworkOperations.log.
	 */
	private void transactionRefreshClicked() {

		ibRefreshBtn.setVisibility(View.GONE);
		ibRefreshProgressBar.setVisibility(View.VISIBLE);
		networkLogsFile = LogUtils.getFileWithName(this, "NetworkOperations.log");
		if (UserDataManager.checkConnectivity(this, networkLogsFile)) {
			refinedTrasanctions = new JSONArray();
			isTransactionLoader = false;
			footerView.setVisibility(View.GONE);
			fetchTransactionsAsynchronously(false);
		} else {
		}

	}

	/**
	 * The screenshot is reapplied only once it exists and only while the side menu is open.
	 */
	protected void onResume() {
		super.onResume();
		if (shouldSetScreenshotForOnResume && getSlidingMenu().isBehindShowing() && Constants.backgroundImg != null) {
			((ImageView) findViewById(R.id.img_prev_screen)).setImageBitmap(Constants.backgroundImg);
			findViewById(R.id.dash_nav_icon).setVisibility(View.GONE);
		}

		// checking if home is asked to refresh
		if (UIOperationUtils.getBooleanPreferences(getApplicationContext(), "shouldRefreshTx")) {
			// Cleared before refreshing so that one request triggers only one refresh.
			UIOperationUtils.saveBooleanPreferences(getApplicationContext(), "shouldRefreshTx", false);
			transactionRefreshClicked();
		}

		// A zero balance shows the top-up text instead of the balance.
		if (mUpdCurrentBalance > 0) {
			updateBalance(mUpdCurrentBalance, true);
		} else {
			mcashTopup.setVisibility(View.VISIBLE);
		}

		checkForTransactionUpdateAndToast();
		bmwHandler.handleResume();
	}

	private void checkForTransactionUpdateAndToast() {

		// An application-wide flag asks for a refresh; the side menu is closed first, and the flag
		// is cleared after the refresh starts.
		if (mApplicationInstance.isDoRefreshInHomePage()) {
			if (getSlidingMenu().isBehindShowing()) {
				showAbove();
			}
			refreshHomeScreenDataFromMerchantPop(true);
			mApplicationInstance.setDoRefreshInHomePage(false);
		}
	}

	/**
	 * Requests the transaction icon list; onTaskSuccess stores the result in iconList.
	 */
	public void fetchGettingTxIcons() {

		JSONObject requestOTPJSON = new JSONObject();
		requestOTPJSON = JsonUtils.createRequestJson("getTransactionIconRq", null, null, DashMerchantHomeActivity.this);
		JsonDownloadTask mDownloadTask = new JsonDownloadTask(DashMerchantHomeActivity.this, Constants.REQUEST_TRANSACTION_IMAGE_HTTP_URL, "getTransactionIconRs");
		mDownloadTask.execute(requestOTPJSON);

	}

	private void showReceiverSelectionDialog(ArrayList<MatchResponse> matchResponsesArray) {

		responsesArray = matchResponsesArray;
		// Needs at least one match, since the first element is read before the dialog is built.
		MatchResponse initialResponse = responsesArray.get(0);
		String userID = initialResponse.getMatchedUserId();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Share with:");
		// Each MatchResponse appears in the dialog through its toString text.
		ArrayAdapter<MatchResponse> receiverList = new ArrayAdapter<MatchResponse>(this, android.R.layout.select_dialog_item, android.R.id.text1, matchResponsesArray);
		builder.setAdapter(receiverList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {

				dialog.dismiss();
				// Closes the dialog and reads the chosen entry's match id.
				MatchResponse response = responsesArray.get(index);
				String matchId = response.getMatchId();
			}
		});

		Dialog selectDeviceDialog = builder.create();
		selectDeviceDialog.show();

	}

	public boolean dispatchTouchEvent(MotionEvent me) {

		try {
			// The swipe detector is fed only while the nav icon is not GONE. Any exception it
			// throws is swallowed, and the event always reaches the normal dispatch.
			if (!(findViewById(R.id.dash_nav_icon).getVisibility() == View.GONE)) {
				this.detector.onTouchEvent(me);
			}
		} catch (Exception e) {

		}
		return super.dispatchTouchEvent(me);
	}

	/**
	 * Caches resources, the application object and the views that many other methods depend on.
	 */
	private void initializeHomeScreenUiElements() {

		mResources = getResources();
		mApplicationInstance = (StartrekApplication) getApplicationContext();
		userPriviliges = mApplicationInstance.getUserPrivileges();
		hero_anim_coin = (FrameLayout) findViewById(R.id.hero_anim_coin);
		bal_dollars = (CurrencyTextView) findViewById(R.id.balance_Dollars);
		pullup_drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.pullUpdrawer);
		transactionsProgressBar = (ProgressBar) findViewById(R.id.transaction_progressBar);
		pullUpdrawerHandle = findViewById(R.id.pullUpdrawer_handle_image);
		dealsMenuBar_slider = findViewById(R.id.deals_menu_selected_bar);
		dealsActionBarTitle = (CustomFontTextView) findViewById(R.id.deals_dummy_actionbar_custom_title);
        receiveBeforeFade = (ImageView) findViewById(R.id.receive_before_fade);
	}

	/**
	 * Builds the side menu from a resource list. "Total sales" is inserted at index 2, so the
	 * array needs at least two entries. Entries are removed by text according to privileges and
	 * the merchanttaxi preference; List.remove drops only the first match and ignores text that is
	 * absent.
	 */
	public void setUpdashBoardList(MenuItem[] menuItems) {
		try {
			dashBoardList = (ListView) findViewById(R.id.dashBoardList);
			dashBoardList.setVerticalFadingEdgeEnabled(true);
			String[] dashList = mResources.getStringArray(R.array.dashboard_list_items);
			List<String> dbItemsList = new ArrayList<String>(Arrays.asList(dashList));
			dbItemsList.add(2, mResources.getString(R.string.db_total_sales));
			UserPermissions privileges = ((StartrekApplication) getApplication()).getUserPrivileges();
			if (!privileges.isChangePinEnabled()) {
				dbItemsList.remove(mResources.getString(R.string.db_settings_changePin));
			}
			if (!privileges.isAutoSweepCashInEnabled()) {
				dbItemsList.remove(mResources.getString(R.string.autoMovesec));
			}
			// Logout, account, NFC and dummy entries are always removed, and "end shift" is added.
			dbItemsList.remove(mResources.getString(R.string.db_logout));
			dbItemsList.remove(mResources.getString(R.string.db_dashAccount));
			dbItemsList.add(mResources.getString(R.string.label_end_shift));
			dbItemsList.remove(mResources.getString(R.string.db_nfcPayments));
			dbItemsList.remove(mResources.getString(R.string.dummy));
			
			if(!UIOperationUtils.getBooleanPreferences(this, "merchanttaxi"))
			{
				dbItemsList.remove(mResources.getString(R.string.autoMovesec));
				dbItemsList.remove(mResources.getString(R.string.db_dashPayment));
			}
			
			
			// Re-added after the removals, so the dummy entry is always last.
			dbItemsList.add(mResources.getString(R.string.dummy));
			String[] ss = new String[dbItemsList.size()];

			dashList = dbItemsList.toArray(new String[0]);

			// A null adapter leaves the menu unchanged. Any exception while building is only
			// printed.
			MenuListAdapter settingListAdapter = bmwHandler.getMenuListAdapter(menuItems, dashList, 0);

			if (settingListAdapter != null) {
				dashBoardList.setAdapter(settingListAdapter);
				dashBoardList.setOnItemClickListener(dashBoardListItemListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for confirmation. If bmwHandler is logged in, logout goes through it first and
	 * bmwLogoutFinished later calls dashLogout; otherwise the server logout starts at once.
	 */
	public void doLogout() {
		String logOutMessage = Constants.getPreference("logged_out_key");
		String logOutHeader = Constants.getPreference("db_logout_key");
		UIOperationUtils.showDialogWithCancel(this, logOutMessage, logOutHeader, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BflySDK.destroy();
				UIOperationUtils.saveBooleanPreferences(DashMerchantHomeActivity.this, "mCashSingtelBill", false);
				if (bmwHandler.isBmwLoggedIn()) {
					bmwHandler.logout(); // PERFORM LOGOUT AND TERMINATION OF
											// BMW HANDLER
					findViewById(R.id.bmw_holder).setVisibility(View.VISIBLE);
					bmwHideMenu(); // HIDE THE MENU AND SHOW THE BMW PROCESS
									// VIEW
				} else {
					dashLogout();
				}
			}
		});

	}

	/**
	 * Sends logoutRq. onTaskSuccess and onTaskFail both clear the stored user and finish the
	 * screen.
	 */
	public void dashLogout() {

		JSONObject requestJson = null;
		JSONObject requestJSONVo = new JSONObject();
		String tagName = "logoutRq";
		requestJson = JsonUtils.createRequestJson(tagName, null, null, DashMerchantHomeActivity.this);
		JsonDownloadTask mDownloadTask = new JsonDownloadTask(DashMerchantHomeActivity.this, Constants.DASH_LOGOUT_HTTP_URL, "logoutRs");
		mDownloadTask.execute(requestJson);

	}

	/**
	 * Shows the progress bar and removes the scroll listener until mUiUpdateHandler runs. isLoad
	 * true requests the next page in append mode; false restarts at page 1 with an empty list.
	 */
	private void fetchTransactionsAsynchronously(boolean isLoad) {

		transactionsProgressBar.setVisibility(View.VISIBLE);
		System.out.println(isFromNotification);
		transListView.setOnScrollListener(null);
		HashMap transMap = new HashMap();
		JSONObject requestJson = new JSONObject();

		// The end date is the current time from UserDataManager.
		String currentDate = UserDataManager.nowCahnge();

		transMap.put("endDate", currentDate);
		Calendar targetDate;
		try {
			// back 120 hours and 10 minutes
			targetDate = UserDataManager.toCalendar(currentDate);
			// The window goes back 120 hours and 10 minutes; for example, an end time of 14:00
			// gives a start time of 13:50 five days earlier.
			targetDate.add(Calendar.HOUR, -120);
			targetDate.add(Calendar.MINUTE, -(10));
		} catch (ParseException e1) {
			e1.printStackTrace();
			targetDate = Calendar.getInstance();
		}
		String startDateTime = UserDataManager.getStartDateForTransactionHistory(targetDate);
		transMap.put("startDate", startDateTime);
		JSONObject secVoJson = UserDataManager.createSecVoJSON(DashMerchantHomeActivity.this);
		// Without security data nothing is sent and a timeout message is shown.
		if (secVoJson == null) {
			UIOperationUtils.showDialog(DashMerchantHomeActivity.this, Constants.getPreference("timeout_key"), "Error");
		} else {
			JSONObject transJson = JsonUtils.createRequestJson("getTransactionHistoryRq", transMap, null, DashMerchantHomeActivity.this);
			JsonUtils.insertBooleanIntoRequestVo(transJson, "getTransactionHistoryRq", "isMerchant", true);
			JSONObject pageVo = new JSONObject();
			try {
				// Page size must stay at 25, because mUiUpdateHandler treats a page shorter than
				// 25 rows as the end of the history.
				pageVo.put("pageSize", 25);
				if (isLoad) {
					pageCount++;
					pageVo.put("pageNumber", pageCount);
				} else {
					pageCount = 1;
					// Tells the previous request to ignore its result, so a stale page cannot land
					// in the newly reset list.
					if (restServiceP != null) {
						restServiceP.ignoreCallBack();
					}
					refinedTrasanctions = new JSONArray();
					pageVo.put("pageNumber", 1);
				}

				transJson.getJSONObject("getTransactionHistoryRq").put("pageVO", pageVo);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			// The result comes back on mUiUpdateHandler; the request is kept in the static field
			// so the next fresh fetch can silence it.
			restServiceP = new BackgroundServiceManager(this.mUiUpdateHandler, this, Constants.GET_TRANSAC_HISTORY_HTTP_URL, BackgroundServiceManager.POST, transJson, false);
			restServiceP.execute();
		}

	}

	// Get deals list from server
	private void fetchPgbDeals() {

		JSONObject requestJson = new JSONObject();
		JSONObject secVoJson = UserDataManager.createSecVoJSON(DashMerchantHomeActivity.this);
		if (secVoJson == null) {
			UIOperationUtils.showDialog(DashMerchantHomeActivity.this, "User not Logged In", "Error");
		} else {
			JSONObject dealsJson = JsonUtils.createRequestJson("getTransactionHistoryRq", null, null, DashMerchantHomeActivity.this);
			// Uses a local variable rather than the static field, so a later transaction refresh's
			// ignoreCallBack does not affect this request; its result also goes to
			// mUiUpdateHandler.
			BackgroundServiceManager restServiceP = new BackgroundServiceManager(this.mUiUpdateHandler, this, Constants.GET_PGB_DEALS_HTTP_URL, BackgroundServiceManager.POST, dealsJson, false);
			restServiceP.execute();
		}

	}

	/**
	 * Appends every element of each array, in order, to refinedTrasanctions; with no arguments it
	 * does nothing.
	 */
	@SuppressWarnings("null")
	private void concatArray(JSONArray... arrs) throws JSONException {

		for (JSONArray arr : arrs) {
			for (int i = 0; i < arr.length(); i++) {
				refinedTrasanctions.put(arr.get(i));
			}
		}
	}

	private void updateBalance(double balance, boolean numberCounter) {
		try {
			// mUpdCurrentBalance keeps the roundTwoDecimals result, while the preference stores
			// the unrounded value as text.
			double amount = UserDataManager.roundTwoDecimals(balance);
			mUpdCurrentBalance = amount;
			String stringAmount = Double.toString(balance);

			UIOperationUtils.savePreferences(DashMerchantHomeActivity.this, "value", stringAmount);

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Shrinks the part of the balance from the decimal point onward. The text must contain a '.',
	 * since indexOf returns -1 otherwise and a negative span start is rejected.
	 */
	private void doStylingForBalance() {
		SpannableString text = new SpannableString(bal_dollars.getText());
		int index = bal_dollars.getText().toString().indexOf(".");
		text.setSpan(new SpanAdjuster(), index, bal_dollars.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.HeroGraphicBalanceSmallFont), index, bal_dollars.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		bal_dollars.setText(text, TextView.BufferType.SPANNABLE);

	}

	/**
	 * - We are using the custom Action bar Layout instead of Normal Action bar
	 * with limited functionality, setupActionbar is reponsible for initializing
	 * custom Action bar Layout member variable and there click listener.
	 */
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
				// Toggles between the map and list views: the background shows the other mode and
				// the flag flips.
				dealsDummyAbMap_layout.setBackgroundDrawable(mResources.getDrawable(isShowingDealsList ? R.drawable.ab_listview_btn_bg : R.drawable.ab_map_click_bg));
				isShowingDealsList = isShowingDealsList ? false : true;
			}
		});
		transDummyAbHomeUp_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pullup_drawer.animateClose();
			}
		});
		// The real action bar stays hidden; the dummy layouts stand in for it.
		getSupportActionBar().hide();
	}

	/**
	 * Steps back one level: from the map to the deals list, or from a deal's details to the list,
	 * sliding the list back in and showing the deals menu and map button.
	 */
	protected void performHomeUpAction() {
		if (!isShowingDealsList) {
			isShowingDealsList = true;
			dealsDummyAbMap_layout.setBackgroundResource(R.drawable.ab_map_click_bg);
		} else if (isShowingDealDetails) {
			deals_menu_setup.setVisibility(View.VISIBLE);
			deals_menu_setup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pud_show_anim));
			dealsDummyAbMap_layout.setVisibility(View.VISIBLE);
			Animation slide_in_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in);
			Animation slide_out_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out);
			findViewById(R.id.deals_rootlayout).startAnimation(slide_in_anim);
			findViewById(R.id.deals_rootlayout).setVisibility(View.VISIBLE);
			isShowingDealDetails = false;
		}
	}

	public void setActionBarTitle(String title) {
		dealsActionBarTitle.setText(title);
	}

	/**
	 * getScreenSize is read as width at index 0 and height at index 1.
	 */
	private void setMarginsForLayouts() {
		ArrayList<Integer> screenDimmensionsAndHt = CommonUtilities.getScreenSize(DashMerchantHomeActivity.this);
		deals_slider_params = (FrameLayout.LayoutParams) dealsMenuBar_slider.getLayoutParams();
		// The selected-tab bar is one fifth of the screen width, for example 216 px on a 1080 px
		// screen.
		deals_slider_params.width = screenDimmensionsAndHt.get(0) / 5;
		deals_slider_params.leftMargin = 0;
		dealsMenuBar_slider.setLayoutParams(deals_slider_params);

		dummyAb = (RelativeLayout) findViewById(R.id.dummy_ab_layout);
		dummyAbparams = (FrameLayout.LayoutParams) dummyAb.getLayoutParams();
		transHeaderHeight = (int) mResources.getDimension(R.dimen.abs__action_bar_default_height);
		// The dummy action bar starts one action-bar height above the top, out of view, until the
		// drawer pulls it down.
		dummyAbparams.topMargin = -transHeaderHeight;
		dummyAb.setLayoutParams(dummyAbparams);

		// TRANSACTIONS DIMMENSIONS INITIALIZATION
		dealsRoot = (LinearLayout) findViewById(R.id.deals_wrapperLayout);
		// The drag range that onDrawerMoved converts to a percentage.
		mTransListHeight = CommonUtilities.getScreenSize(DashMerchantHomeActivity.this).get(1) - transHeaderHeight;
		// DEALS DIMMENSIONS INITIALIZATION
		dealsMenuBarRadioGroup = (RadioGroup) findViewById(R.id.deals_bottom_menu_layout);
		deals_menu_setup = (FrameLayout) findViewById(R.id.deals_menu_setup);
		int id = dealsMenuBarRadioGroup.getCheckedRadioButtonId();
		// The selected button is recorded only when a tab is checked; the tab listener needs it
		// set before its first change.
		if (id != -1) {
			deals_selected_button = (RadioButton) findViewById(id);
		}
		dealsMenuLayoutparams = (FrameLayout.LayoutParams) deals_menu_setup.getLayoutParams();
		dealsMenuHeight = (int) mResources.getDimension(R.dimen.deas_tabs_height);
		// The deals menu starts hidden below the screen by its own height.
		dealsMenuLayoutparams.bottomMargin = -dealsMenuHeight;
		dealsMenuBarRadioGroup.setLayoutParams(dealsMenuLayoutparams);
		mDealsListHeight = CommonUtilities.getScreenSize(DashMerchantHomeActivity.this).get(1) - dealsMenuHeight;

		BitmapDrawable drawable = ((BitmapDrawable) mResources.getDrawable(R.drawable.dragdown_icon));
	}

	/**
	 * Called when a long press fires: hides the drawer (when history is enabled), fades out the
	 * nav icon over 200 ms and the balance over 400 ms, and disables the nav icon.
	 */
	private void hideAllComponents() {

		if (userPriviliges.isTransactionHistoryEnabled()) {
			performDrawerAnimation(pullup_drawer, BOTTOM_DRAWER_HIDE_ANIM);
		}
		closeallComponet = "0";
		Animation alpha2 = new AlphaAnimation(1f, 0f);
		alpha2.setFillAfter(true);
		alpha2.setDuration(200);
		findViewById(R.id.dash_nav_icon).startAnimation(alpha2);

		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);

		Animation alpha1 = new AlphaAnimation(1f, 0f);
		alpha1.setFillAfter(true);
		alpha1.setDuration(400);
		findViewById(R.id.dash_nav_icon).setEnabled(false);
		findViewById(R.id.balance_layout).startAnimation(alpha1);

	}

	/**
	 * Undoes hideAllComponents, except for the balance, which TickClass fades back in once the
	 * reverse run ends.
	 */
	private void showAllComponents() {

		if (userPriviliges.isTransactionHistoryEnabled()) {
			performDrawerAnimation(pullup_drawer, BOTTOM_DRAWER_SHOW_ANIM);
		}
		closeallComponet = "1";
		Animation alpha2 = new AlphaAnimation(0f, 1f);
		alpha2.setFillAfter(true);
		alpha2.setDuration(200);

		findViewById(R.id.iv_back_arrow).setVisibility(View.GONE);

		findViewById(R.id.dash_nav_icon).setEnabled(true);

		findViewById(R.id.dash_nav_icon).startAnimation(alpha2);

	}

	private void hideHeroGraphicImageViews() {

		((ImageView) findViewById(R.id.hero_anim_quickPay)).setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.hero_anim_slingShot)).setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.hero_anim_coin2)).setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.hero_anim_coin3)).setVisibility(View.INVISIBLE);
	}

	protected void onStop() {

		// If the hero panel was left open, for example after a drag opened a payment screen, the
		// coin is reset and the reverse frames run on the existing timer.
		if (isHeroPanelOpened) {
			hideHeroGraphicImageViews();
			params.topMargin = 0;
			hero_anim_coin.setLayoutParams(params);
			isReverse = true;
			_timer.schedule(new TickClass(), 0, 30);
			showAllComponents();
		}
		super.onStop();
	}

	/**
	 * Runs every 30 ms on the Timer thread. Going forward it shows frames 0 to 34 and stops when
	 * the index reaches 35, marking the panel open; in reverse from 35 it shows 35 down to 1 and
	 * stops at 0, marking it closed.
	 */
	private class TickClass extends TimerTask {
		@Override
		public void run() {
			// The frame shown is the index before this tick changes it.
			mImageSwitchHandler.sendEmptyMessage(_index);
			if (!isReverse) {
				_index = _index + 1;
				// Every forward tick past frame 25 starts a new fade-in of the coin on the UI
				// thread.
				if (_index > 25) {
					alpha = new AlphaAnimation(0.0f, 1.0f);
					alpha.setFillAfter(true);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							hero_anim_coin.startAnimation(alpha);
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

							// At the end of the reverse run the index is 0, so the coin fades out,
							// and the balance then fades back in over 200 ms.
							if (_index < 30) {
								alpha = new AlphaAnimation(1.0f, 0.0f);
								alpha.setFillAfter(true);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										hero_anim_coin.startAnimation(alpha);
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
	 * Loads each hero frame from assets on the UI thread. It holds the activity only weakly and
	 * the image view only softly, so neither is kept alive by this handler.
	 */
	@SuppressWarnings("unchecked")
	private static class ImageSwitchHandler extends Handler {
		WeakReference<DashMerchantHomeActivity> mActivity;

		@SuppressWarnings("rawtypes")
		ImageSwitchHandler(ImageView iv, DashMerchantHomeActivity activity) {
			mSoftReferenceImageView = new SoftReference<ImageView>(iv);
			mActivity = new WeakReference<DashMerchantHomeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DashMerchantHomeActivity thisActivity = mActivity.get();
			InputStream is = null;
			// The name is built from the number without padding: 7 gives hero_animation007.jpg and
			// 25 gives hero_animation0025.jpg. A missing asset is ignored and the previous frame
			// stays.
			try {
				is = thisActivity.getAssets().open("hero_animation00" + msg.what + ".jpg");
				Bitmap bmp = BitmapFactory.decodeStream(is);
				ImageView imageView = mSoftReferenceImageView.get();
				imageView.setImageBitmap(bmp);
			} catch (IOException e) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Back closes the drawer if it is open; otherwise it opens the TotalSales summary for this
	 * alias, and this screen is not closed.
	 */
	@Override
	public void onBackPressed() {

		if (pullup_drawer.isOpened()) {
			pullup_drawer.animateClose();
		} else {
			Intent intent = new Intent(DashMerchantHomeActivity.this, TotalSales.class);
			intent.putExtra("isSummary", true);
			intent.putExtra("alias", aliasName);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIOperationUtils.saveBooleanPreferences(getApplicationContext(), "isDashBoardSettings", false);

		// Detaches drawable callbacks and removes child views so the view tree can be released.
		unbindDrawables(findViewById(R.id.hero_anim_coin));
		unbindDrawables(findViewById(R.id.hero_graphic_image));
		unbindDrawables(findViewById(R.id.home_rootlayout));
		unbindDrawables(findViewById(R.id.menu_frame));

		// The shared service connection is unbound once and then cleared, so another screen will
		// not unbind it again.
		if (CommonUtilities.ILINK_SERVICE_CONNECTION != null) {
			unbindService(CommonUtilities.ILINK_SERVICE_CONNECTION);
			CommonUtilities.ILINK_SERVICE_CONNECTION = null;
		}
		// Leaving this screen also clears the stored current user.
		UserDataManager.clearPrefs(getSharedPreferences("CurrentUser", MODE_PRIVATE));
		System.gc();
		bmwHandler.handleDestroy();

	}

	/**
	 * Walks the tree depth first. AdapterView subclasses are not emptied, because removeAllViews
	 * throws UnsupportedOperationException on them.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * This Method Will refresh The Transaction List, after receiving the amount
	 * from Merchant.
	 * */

	public void refreshHomeScreenDataFromMerchantPop(boolean updateBalanceAlso) {
		// Setting isFromNotification makes the next history result peek the drawer. Nothing
		// happens while serviceCallActive is set.
		isFromNotification = true;
		if (!UIOperationUtils.getBooleanPreferences(DashMerchantHomeActivity.this, "serviceCallActive")) {
			mProgressDialog.show();
			refinedTrasanctions = new JSONArray();
			isTransactionLoader = false;
			// With a balance update, serviceCallActive is set and the balance is requested.
			// onTaskSuccess then starts the history fetch, and mUiUpdateHandler or onTaskFail
			// clears the flag.
			if (updateBalanceAlso) {
				UIOperationUtils.saveBooleanPreferences(DashMerchantHomeActivity.this, "serviceCallActive", true);
				JSONObject requestJson = JsonUtils.createRequestJson("getCloudBalanceRq", null, null, DashMerchantHomeActivity.this);
				JsonDownloadTask mDownloadTask = new JsonDownloadTask(DashMerchantHomeActivity.this, Constants.GET_CLOUD_BALANCE_HTTP_URL, "getCloudBalanceRs");
				mDownloadTask.execute(requestJson);
			} else {
				// Without a balance update only the list is cleared; no fetch is started here.
				refinedTrasanctions = new JSONArray();
			}
			isFromNotification = true;
		}
	}

	/**
	 * Like refreshHomeScreenDataFromMerchantPop, but it shows no progress dialog and does not set
	 * serviceCallActive.
	 */
	public void refreshHomeScreenData(boolean updateBalanceAlso) {
		isFromNotification = true;
		if (!UIOperationUtils.getBooleanPreferences(DashMerchantHomeActivity.this, "serviceCallActive")) {
			if (updateBalanceAlso) {
				JSONObject requestJson = JsonUtils.createRequestJson("getCloudBalanceRq", null, null, DashMerchantHomeActivity.this);
				JsonDownloadTask mDownloadTask = new JsonDownloadTask(DashMerchantHomeActivity.this, Constants.GET_CLOUD_BALANCE_HTTP_URL, "getCloudBalanceRs");
				mDownloadTask.execute(requestJson);
			} else {
				refinedTrasanctions = new JSONArray();
			}
		}
	}

	/**
	 * Set by the refresh methods and read by onTaskSuccess and mUiUpdateHandler to decide on a
	 * fresh fetch and a drawer peek.
	 */
	public static boolean isFromNotification = false;

	public void onNewIntent(Intent intent) {
		showAbove();

		// A push update refreshes the screen unless the settings flag was set; the flag is then
		// reset either way.
		if (!UIOperationUtils.getBooleanPreferences(getApplicationContext(), "isDashBoardSettings") && intent.getBooleanExtra("isPushUpdate", false)) {
			refreshHomeScreenData(true);
		}
		UIOperationUtils.saveBooleanPreferences(getApplicationContext(), "isDashBoardSettings", false);
		super.onNewIntent(intent);
	}

	/**
	 * Wires the drawer callbacks: open and close switch the header controls, scroll end pins or
	 * hides the dummy action bar, and move drags the bar with the finger.
	 */
	private void setListnersForDrawers() {
		pullup_drawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				/**
				 * To performe this animation we need the Drawer is completely
				 * opne, so we put delay of 100 ms, after completing actual
				 * animation.
				 * */
				Handler open_anim_handler = new Handler();
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						setActionBarTitle(Constants.getPreference("transactions_title_key"));
						findViewById(R.id.dash_nav_icon).setVisibility(View.GONE);
						transListView.setPadding(0, 0, 0, 0);
						moveTransHeader = false;
						transactionTitle.setVisibility(View.GONE);
						rlTransactionTitle.setVisibility(View.VISIBLE);
						findViewById(R.id.trans_header_close_btn).setVisibility(View.VISIBLE);
						// The scroll thread may have made the spinner INVISIBLE during a drag; it
						// comes back if a refresh is still running.
						if (ibRefreshProgressBar.getVisibility() == View.INVISIBLE) {
							ibRefreshProgressBar.setVisibility(View.VISIBLE);
						}
						// The refresh button appears only when neither spinner is showing.
						if (transactionsProgressBar.getVisibility() != View.VISIBLE && ibRefreshProgressBar.getVisibility() != View.VISIBLE) {
							findViewById(R.id.ib_refresh).setVisibility(View.VISIBLE);
						}
						inputSearch.setVisibility(View.VISIBLE);
					}
				};
				open_anim_handler.postDelayed(runnable, 100);

			}
		});
		// Restores the nav icon and the plain title, hides the keyboard and slides the dummy
		// action bar out.
		pullup_drawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {

				transListView.setPadding(0, 0, 0, 0);
				findViewById(R.id.dash_nav_icon).setVisibility(View.VISIBLE);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(dealsActionBarTitle.getWindowToken(), 0);

				Animation slideIn_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.seperating_top_anim);
				slideIn_anim.setDuration(150);
				findViewById(R.id.dummy_ab_layout).startAnimation(slideIn_anim);
				rlTransactionTitle.setVisibility(View.GONE);
				transactionTitle.setVisibility(View.VISIBLE);
			}
		});

		// When a drag ends, a background thread waits until the drawer settles, then hands over to
		// mPUDHandler on the UI thread.
		pullup_drawer.setOnDrawerScrollListener(new MultiDirectionSlidingDrawer.OnDrawerScrollListener() {
			Thread t1;

			@Override
			public void onScrollStarted() {
				pullup_drawer.isOpened();
				moveTransHeader = true;

			}

			@Override
			public void onScrollEnded() {
				t1 = new Thread(mRunnable);
				t1.start();
			}

			private Runnable mRunnable = new Runnable() {

				@Override
				public void run() {
					try {
						boolean hidden = false;
						// Polls every 30 ms while the drawer is open and still moving; the header
						// controls are hidden once, on the first pass.
						while (pullup_drawer.isOpened() && pullup_drawer.isMoving()) {
							if (!hidden) {
								hidden = true;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										transListView.setPadding(0, 0, 0, 0);
										findViewById(R.id.trans_header_close_btn).setVisibility(View.GONE);
										if (ibRefreshBtn.getVisibility() == View.VISIBLE) {
											ibRefreshBtn.setVisibility(View.GONE);
										}
										if (ibRefreshProgressBar.getVisibility() == View.VISIBLE) {
											ibRefreshProgressBar.setVisibility(View.INVISIBLE);
										}

										inputSearch.setVisibility(View.GONE);
									}
								});
							}
							Thread.sleep(30);
						}
						// Runs when the drawer has stopped or closed, whether or not the loop ran.
						mPUDHandler.sendEmptyMessage(0);
					} catch (Exception e) {

					}

				};

			};
			// Created on the main thread along with the listener, so it can change views safely.
			// An open drawer pins the dummy bar at margin 0; a closed one slides it out and then
			// sets its margin to minus the header height.
			private Handler mPUDHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (pullup_drawer.isOpened()) {
						dummyAbparams.topMargin = 0;
						dummyAb.setLayoutParams(dummyAbparams);
						moveTransHeader = false;
					} else {

						Animation slideOutanim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.seperating_top_anim);
						slideOutanim.setDuration(150);
						slideOutanim.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {

								dummyAbparams.topMargin = -transHeaderHeight;
								dummyAb.setLayoutParams(dummyAbparams);
								moveTransHeader = false;

							}
						});
						dummyAb.startAnimation(slideOutanim);
					}
					t1.interrupt();
				};
			};

		});

		pullup_drawer.setOnDrawerMoveListener(new MultiDirectionSlidingDrawer.onDrawerMoveListener() {

			@Override
			public void onDrawerMoved(MotionEvent ev) {
				if (moveTransHeader) {
					// Finger Y becomes a share of the list height, and the bar's top margin
					// shrinks with it. With a list height of 1000 and a header of 100, Y of 250
					// gives 25%, then 75, then a margin of -25; Y of 0 gives 0 and Y of 1000 gives
					// -100.
					float screenPercentage = (ev.getY() / mTransListHeight) * 100;

					float bbHt = (transHeaderHeight * (100 - screenPercentage)) / 100;
					int negMargin = (int) (bbHt - transHeaderHeight);
					if (negMargin <= transHeaderHeight) {
						dummyAbparams.topMargin = negMargin;
						dummyAb.setLayoutParams(dummyAbparams);
					}
				}
			}
		});
	}

	/**
	 * An unknown mode leaves the drawer untouched; otherwise the animation starts and the
	 * visibility is set at the same time.
	 */
	private void performDrawerAnimation(MultiDirectionSlidingDrawer drawer, int animMode) {
		Animation animation = null;
		boolean visibile = false;
		switch (animMode) {
			case TOP_DRAWER_SHOW_ANIM:
				animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_panel_show_anim);
				visibile = true;
				break;

			case TOP_DRAWER_HIDE_ANIM:
				animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.seperating_top_anim);
				visibile = false;
				break;

			case BOTTOM_DRAWER_SHOW_ANIM:
				animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pud_show_anim);
				visibile = true;
				break;
			case BOTTOM_DRAWER_HIDE_ANIM:
				animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pud_hide_anim);
				visibile = false;
				break;
		}
		if (animation != null) {

			drawer.startAnimation(animation);
			if (visibile) {
				drawer.setVisibility(View.VISIBLE);
			} else {
				drawer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Handles JsonDownloadTask results by root node name; unknown nodes are ignored.
	 */
	public void onTaskSuccess(final JSONObject result, final String responseRootNode) {
		if (responseRootNode.equalsIgnoreCase("logoutRs")) {
			UserDataManager.clearPrefs(getSharedPreferences("CurrentUser", MODE_PRIVATE));
			UserDataManager.clearPrefs(getSharedPreferences("encryptionPreference", MODE_PRIVATE));
			UIOperationUtils.saveBooleanPreferences(this, "merchantapp", false);
			finish();
		} else if (responseRootNode.equalsIgnoreCase("getCloudBalanceRs")) {
			// -1 marks a missing or unreadable balance, and then no update is made.
			double newBal = -1;
			try {
				newBal = result.getJSONObject(responseRootNode).getJSONObject("accountSummaryVO").getDouble("availableBalance");

			} catch (JSONException e) {

				e.printStackTrace();
			}
			double updatedBal = Math.abs(newBal);
			if (newBal != -1)
				updateBalance(updatedBal, true);
			// After a notification-driven balance refresh, the history is fetched fresh. The
			// spinner is visible only in the open drawer and kept INVISIBLE otherwise, so the
			// layout does not shift.
			if (isFromNotification) {
				refinedTrasanctions = new JSONArray();
				ibRefreshBtn.setVisibility(View.GONE);
				if (pullup_drawer.isOpened()) {
					ibRefreshProgressBar.setVisibility(View.VISIBLE);
				} else {

					ibRefreshProgressBar.setVisibility(View.INVISIBLE);
				}
				fetchTransactionsAsynchronously(false);
			}
		} else if (responseRootNode.equalsIgnoreCase("getTransactionIconRs")) {
			try {
				iconList = result.getJSONObject(responseRootNode).getJSONArray("iconList");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (responseRootNode.equalsIgnoreCase("getUserProfileRs")) {
			// Opens PersonalInfoActivity with the profile fields and the logged-in number. A
			// malformed response is ignored.
			try {
				HashMap<String, String> userInfoHashMap = new HashMap<String, String>();
				HashMap<String, String> userInfo = (HashMap<String, String>) JsonUtils.getValues(result.getJSONObject("getUserProfileRs").getJSONObject("userInfo"));
				Intent mIntent = new Intent(getApplicationContext(), PersonalInfoActivity.class);
				mIntent.putExtra("userInfo", userInfo);
				mIntent.putExtra("msisdn", UserDataManager.getLoggedInUser(getApplicationContext()));
				mIntent.putExtra("editUserProfile", true);
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * Stretches the deals root to full height and slides it up from its offset to 0 over 300 ms,
	 * then lets the adapter show every deal.
	 */
	private void pdd_onOpenSetUp() {
		LinearLayout.LayoutParams dealsRootParams = (LinearLayout.LayoutParams) dealsRoot.getLayoutParams();
		dealsRootParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		dealsRoot.setLayoutParams(dealsRootParams);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, dealsRoot.getBottom() - dealsRoot.getHeight(), Animation.ABSOLUTE, 0.0f);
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

	@Override
	public void onTaskFail(JSONObject result, String responseRootNode) {
		// A failed logout still clears the user and leaves. A failed balance call clears
		// serviceCallActive so later refreshes are not blocked. Other failures are ignored.
		if (responseRootNode.equalsIgnoreCase("logoutRs")) {
			UserDataManager.clearPrefs(getSharedPreferences("CurrentUser", MODE_PRIVATE));
			finish();
		} else if (responseRootNode.equalsIgnoreCase("getCloudBalanceRs")) {
			UIOperationUtils.saveBooleanPreferences(DashMerchantHomeActivity.this, "serviceCallActive", false);
		}
	}

	public static boolean isValidString(String str) {
		if (str != null) {
			str = str.trim();
		}
		// True only for a non-null string with at least one non-whitespace character; "  " gives
		// false.
		return (str != null && !str.equals("") && str.length() > 0);
	}

	/**
	 * Sets the title for the chosen deals tab and slides the selection bar from the old button's
	 * left edge to the new one over 300 ms. deals_selected_button must already be set.
	 */
	private RadioGroup.OnCheckedChangeListener dealsMenuRGItemListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int id) {
			RadioButton newly_selected_button = (RadioButton) findViewById(group.getCheckedRadioButtonId());
			switch (id) {
				case R.id.groupBuy_all: {
					setActionBarTitle(Constants.getPreference("groupbuy_all"));
					break;
				}
				case R.id.groupBuy_retail: {
					setActionBarTitle(Constants.getPreference("groupbuy_retail"));
					break;
				}
				case R.id.groupBuy_fgb: {
					setActionBarTitle(Constants.getPreference("groupbuy_fgb"));
					break;
				}
				case R.id.groupBuy_taxi: {
					setActionBarTitle(Constants.getPreference("groupbuy_taxi"));
					break;
				}
				case R.id.groupBuy_stores: {
					setActionBarTitle(Constants.getPreference("groupbuy_stores"));
					break;
				}
			}
			Animation move_selected_bar_anim = new TranslateAnimation(deals_selected_button.getLeft(), newly_selected_button.getLeft(), 0, 0);
			move_selected_bar_anim.setDuration(300);
			move_selected_bar_anim.setFillAfter(true);
			dealsMenuBar_slider.startAnimation(move_selected_bar_anim);
			deals_selected_button = newly_selected_button;
		}
	};
	private ProgressBar ibRefreshProgressBar;

	/**
	 * Sets the receive_dialog layout on each show and dismisses the same dialog when asked to
	 * hide.
	 */
	public void showDialog(boolean isShow) {
		if (isShow) {
			dialog.setContentView(R.layout.receive_dialog);
			dialog.show();
		} else {

			dialog.dismiss();
		}

	}

	/**
	 * CordovaInterface methods: activity results are not forwarded, messages return null, and
	 * background work goes to a cached thread pool.
	 */
	@Override
	public void startActivityForResult(CordovaPlugin arg0, Intent arg1, int arg2) {

	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {

	}

	@Override
	public Activity getActivity() {

		return this;
	}

	@Override
	public Object onMessage(String arg0, Object arg1) {

		return null;
	}

	@Override
	public ExecutorService getThreadPool() {

		return threadPool;
	}

	private final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * After the first half of a flip, posts a SwapViews to v1's message queue to swap the views
     * and play the second half.
     */
    public final class DisplayNextView implements Animation.AnimationListener {

		private boolean mCurrentView;
		View v1, v2;

		public DisplayNextView(boolean currentView, View image1, View image2) {
			this.mCurrentView = currentView;
			this.v1 = image1;
			this.v2 = image2;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			v1.post(new SwapViews(mCurrentView, v1, v2));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	public final class SwapViews implements Runnable {
		private boolean mIsFirstView;
		View image1, image2;

		public SwapViews(boolean currentView, View v1, View v2) {
			mIsFirstView = currentView;
			this.image1 = v1;
			this.image2 = v2;

		}

		public void run() {
			// The rotation turns about the centre of the first view.
			final float centerX = image1.getWidth() / 2.0f;
			final float centerY = image1.getHeight() / 2.0f;
			Flip3dAnimation rotation;

			// When the first view is showing, it is hidden and the second view rotates in from -90
			// degrees; otherwise the first view returns from 90 degrees, both over 500 ms with
			// deceleration.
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

	// Counts the displayed balance from the old value to the new one in 15 steps
	private class BalanceCounterAnimator extends TimerTask {
		private double newBal;
		private double oldBal;;
		private double dif;
		private int balanceDifferenceCounter = 0;

		public BalanceCounterAnimator(double newBal, double oldBal) {
			this.oldBal = oldBal;
			this.newBal = newBal;
			// Each step adds one fifteenth of the difference; going from 100 to 130 adds 2 per
			// step, and the fifteenth step shows "$130.00".
			dif = (this.newBal - this.oldBal) / 15;

		}

		@Override
		public void run() {
			balanceDifferenceCounter++;
			// Steps 1 to 15 update the text on the UI thread; the next run resets the counter and
			// cancels the task.
			if (balanceDifferenceCounter <= 15) {
				oldBal += dif;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						bal_dollars.setCurrencyAmount("$" + String.format(Locale.ENGLISH, "%.2f", oldBal));
					}
				});

			} else {
				balanceDifferenceCounter = 0;
				cancel();

			}
		}
	}

	/**
	 * Pull-to-refresh handler for either the deals list or the transaction list, chosen by the
	 * type string given at construction.
	 */
	public class PullToRefreshFinishListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		String refreshType;

		public PullToRefreshFinishListener(String type) {
			refreshType = type;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down always clears the transaction list, even for the deals type.
			isTransactionLoader = false;
			refinedTrasanctions = new JSONArray();
			if (refreshType.equalsIgnoreCase("deals")) {
				fetchPgbDeals();
			} else if (refreshType.equalsIgnoreCase("transactions")) {
				fetchTransactionsAsynchronously(false);
				String label = "Last Updated: ";
				label = label + UserDataManager.getCurrentLocalTimeString();
				// The label shows the local time of this pull-down.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-up loads the next page in append mode only for transactions, and only while
			// more pages exist.
			if (!mtransactionEnds && refreshType.equalsIgnoreCase("transactions")) {
				isTransactionLoader = true;
				fetchTransactionsAsynchronously(true);
			}
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		UIOperationUtils.saveBooleanPreferences(getApplicationContext(), "isDashBoardSettings", false);
		bmwHandler.handlePause();
	}
	/**
	 * Re-enables swipes, the sliding menu and the drawer before bmwHandler shows its menu.
	 */
	@Override
	public void bmwShowMenu() {

		detector.setEnabled(true);
		getSlidingMenu().setTouchEnabled(true);
		findViewById(R.id.pullUpdrawer).setVisibility(View.VISIBLE);
		bmwHandler.showMenu();
	}

	@Override
	public void bmwHideMenu() {

		// Input is locked only while bmw_holder is visible. The screenshot is refreshed 500 ms
		// later, whether or not input was locked.
		if (findViewById(R.id.bmw_holder).getVisibility() == View.VISIBLE) {
			detector.setEnabled(false);
			getSlidingMenu().setTouchEnabled(false);
			findViewById(R.id.pullUpdrawer).setVisibility(View.GONE);
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				Constants.loadBitmapFromView(DashMerchantHomeActivity.this);
				((ImageView) findViewById(R.id.img_prev_screen)).setImageBitmap(Constants.backgroundImg);
			}
		}, 500);
		bmwHandler.hideMenu();
	}

	@Override
	public void bmwSetupMenu(MenuItem[] menuItems) {

		setUpdashBoardList(menuItems);
	}

	@Override
	public void bmwLogoutFinished() {

		// The default menu is rebuilt and shown before the server logout starts.
		bmwSetupMenu(null);
		bmwHandler.showMenu();
		dashLogout();
	}

	@Override
	public void bmwUpdateLoginStatus(boolean status) {

		bmwHandler.setBmwLoggedIn(status);
	}

	@Override
	public void bmwNotifyMenuHidden() {

		bmwHandler.notifyMenuHidden();
	}

	// Dash-Board List Item onclick Listener
	private AdapterView.OnItemClickListener dashBoardListItemListener = new AdapterView.OnItemClickListener() {
		// Each row's tag carries its ListItem; disabled rows do nothing, and rows with a bmw menu
		// item are passed to bmwHandler.
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			MenuListAdapter.ListItem listItem = (MenuListAdapter.ListItem) v.getTag();
			if (listItem.isEnabled()) {
				RelativeLayout holder = (RelativeLayout) findViewById(R.id.bmw_holder);
				if (listItem.getBmwMenuItem() != null) {
					holder.setVisibility(View.VISIBLE);
					bmwHandler.processMenu(listItem.getBmwMenuItem());
					bmwHideMenu();
				} else {
					String clickedItem = listItem.getTitle();

					// The last-clicked index is recorded for every item except end shift, NFC, FAQ
					// and logout.
					if (!(clickedItem.equals(getResources().getString(R.string.label_end_shift))) && !(clickedItem.equals(getResources().getString(R.string.db_nfcPayments))) && !(clickedItem.equals(getResources().getString(R.string.db_settings_faq))) && !(clickedItem.equals(getResources().getString(R.string.db_logout)))) {
						Constants.lastIndexClickedFromHomeMenu = listItem.getDashMenuId();
					}

					if (clickedItem.equals(getResources().getString(R.string.db_total_sales))) {
						BaseActivity.takeScreenShot = true;
						Intent totalSalesIntent = new Intent(getApplicationContext(), TotalSales.class);
						totalSalesIntent.putExtra("alias", aliasName);
						startActivity(totalSalesIntent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else if (clickedItem.equals(getResources().getString(R.string.db_mcash))) {

						holder.setVisibility(View.GONE);
						bmwHideMenu();

						// After hiding the holder and the menu, the screenshot is refreshed 400 ms
						// later.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {

								Constants.loadBitmapFromView(DashMerchantHomeActivity.this);
								((ImageView) findViewById(R.id.img_prev_screen)).setImageBitmap(Constants.backgroundImg);
							}
						}, 400);
					} else if (clickedItem.equals(getResources().getString(R.string.db_dashPayment))) {
						BaseActivity.takeScreenShot = true;
						Intent moveIntent = new Intent(getApplicationContext(), CasaCashInOutActivity.class);
						moveIntent.putExtra("Balance", mUpdCurrentBalance);
						startActivity(moveIntent);
					} else if (clickedItem.equals(getResources().getString(R.string.db_settings_changePin))) {
						BaseActivity.takeScreenShot = true;
						Intent mIntent = new Intent(getApplicationContext(), DashUserPinManagerActivity.class);
						mIntent.putExtra("isChangePin", true);
						startActivity(mIntent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else if (clickedItem.equals(getResources().getString(R.string.db_nfcPayments))) {
						CommonUtilities.connectToWallet(DashMerchantHomeActivity.this);

					} else if (clickedItem.equals(getResources().getString(R.string.db_settings_faq))) {
						String url = Constants.FAQ_URL_MERCHANT;
						if (!url.startsWith("https://") && !url.startsWith("http://")) {
							url = "http://" + url;
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else if (clickedItem.equals(getResources().getString(R.string.db_contactus))) {
						BaseActivity.takeScreenShot = true;
						Intent intent = new Intent(getApplicationContext(), ContactUsHelpFAQActivity.class);
						intent.putExtra("isContactUs", true);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else if (clickedItem.equals(getResources().getString(R.string.label_end_shift))) {
						BaseActivity.takeScreenShot = true;
						Intent summaryIntent = new Intent(DashMerchantHomeActivity.this, TotalSales.class);
						summaryIntent.putExtra("alias", aliasName);
						summaryIntent.putExtra("isSummary", true);
						startActivity(summaryIntent);
					}
				}
			}

		}
	};

	private Dialog dialog;
	private UserPermissions userPriviliges;
	/**
	 * Built during instance initialisation with this activity, so it exists before onCreate calls
	 * init on it.
	 */
	BMWHandler bmwHandler = new BMWHandler(this);

	private AdapterView.OnItemClickListener transactionsListItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Object o = parent.getItemAtPosition(position);
			// Only JSONObject rows open details, so a row that does not hold a JSONObject, such as
			// the footer, is ignored; the row is passed on as JSON text.
			if (o instanceof JSONObject) {
				JSONObject transaction = (JSONObject) o;
				Intent intent = new Intent(DashMerchantHomeActivity.this, TransactionDetailsActivity.class);
				intent.putExtra("Transaction_details", transaction.toString());
				startActivity(intent);
			}
		}
	};
	/**
	 * Slides the deals list out and hides the deals menu and map button. It also sets
	 * isShowingDealDetails, which performHomeUpAction later reverses.
	 */
	private AdapterView.OnItemClickListener dealsListItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Animation slide_in_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in);
			Animation slide_out_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out);
			findViewById(R.id.deals_rootlayout).startAnimation(slide_out_anim);
			findViewById(R.id.deals_rootlayout).setVisibility(View.GONE);
			isShowingDealDetails = true;
			pdd_parmas.bottomMargin = -pdd_handle_height;
			deals_menu_setup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pud_hide_anim));
			deals_menu_setup.setVisibility(View.GONE);
			dealsDummyAbMap_layout.setVisibility(View.GONE);

		}
	};

}

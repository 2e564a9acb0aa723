package com.welnozo.dash.android.activities;

import static com.welnozo.dash.android.activities.LoginTest.logIn;
import static com.welnozo.dash.android.activities.LoginTest.loginScreen;
import static com.welnozo.dash.android.activities.LoginTest.message;
import static com.welnozo.dash.android.activities.LoginTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.welnozo.dash.android.AppHost;
import com.welnozo.dash.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import backend.Accounts;
import backend.BackendServer;

/** M1-M4: the merchant home and its history, total sales and end of shift, voiding a sale, the payment QR code. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
	private BackendServer server;

	@After
	public void settle() throws Exception {
		AppHost.settle();
	}

	@Before
	public void setUp() throws Exception {
		AppHost.setUp(true);
		server = LoginTest.server = AppHost.server();
	}

	/** A customer pays counter KOPI01 amount, seconds ago; answers the sale's id. */
	private String pay(long id, double amount, long seconds) throws Exception {
		JSONObject sale = new JSONObject(server.state.getJSONArray("transactions").getJSONObject(1).toString());
		server.state.getJSONArray("transactions").put(sale.put("id", id).put("originalAmount", amount).put("debitAmount", amount)
				.put("destinationCounterAlias", "KOPI01").put("sourceAccountMsisdn", "6591230000").put("sourceAccountName", "Raj Kumar")
				.put("transactionTime", Instant.now().minusSeconds(seconds).truncatedTo(ChronoUnit.SECONDS).toString()));
		return Long.toString(id);
	}

	@Test
	public void homeShowsTheCountersSalesWithSearchAndRefresh() throws Exception {
		Activity home = logIn(loginScreen(), "81112222", "528491");
		assertEquals("Kopi Corner (Tampines)", ((TextView) home.findViewById(R.id.balance_text)).getText().toString());
		assertEquals("KOPI01", ((TextView) home.findViewById(R.id.mcash_topup)).getText().toString());
		ListView list = HomeTest.openDrawer(home);
		// counter KOPI02's sale 5310014 and the declined 5310018 are left out; 5310015 was paid to the outlet
		assertEquals(Arrays.asList("5310011", "5310015", "5310017", "5310016", "5310013", "5310008"), HomeTest.ids(list));
		assertEquals(Arrays.asList("5310017 - VOID", "Mobile: ****5432", "-$7.20"), HomeTest.row(list, 2).subList(1, 4));
		assertEquals(Arrays.asList("5310016", "Mobile: ****5432", "+$7.20"), HomeTest.row(list, 3).subList(0, 3));
		TextView search = (TextView) home.findViewById(R.id.transaction_search);
		search.setText("999");
		assertTrue(AppHost.texts(home).contains("No matching transaction found."));
		search.setText("5310016");
		assertEquals(Arrays.asList("5310016"), HomeTest.ids(list));
		home.findViewById(R.id.ib_search_field_clear).performClick();
		assertEquals(6, HomeTest.ids(list).size());
		String id = pay(5319101, 2.5, 0);
		home.findViewById(R.id.ib_refresh).performClick();
		AppHost.idle();
		assertEquals(id, HomeTest.ids(list).get(0));
	}
}

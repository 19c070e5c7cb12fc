/*
 * Robolectric tests that drive the currency and review screens against a restartable fake shop,
 * logging in as an admin or a clerk and then paging, filtering, editing and approving through the
 * real activities. Each test reseeds the shop, often with copied rows so that lists span two
 * pages, and waits on adapter counts or loading flags, because loads finish asynchronously. Shared
 * steps such as seeding copies, logging in, loading more, filtering and confirming dialogs come
 * from BannerJobsTest. Screens opened for a result are started by hand from the recorded intent,
 * and their result is fed back to the list.
 */
package com.brivaria.ocm_app;

import static com.brivaria.ocm_app.BannerJobsTest.backOutOfFilter;
import static com.brivaria.ocm_app.BannerJobsTest.confirm;
import static com.brivaria.ocm_app.BannerJobsTest.copies;
import static com.brivaria.ocm_app.BannerJobsTest.failedPagesAreAskedAgain;
import static com.brivaria.ocm_app.BannerJobsTest.filter;
import static com.brivaria.ocm_app.BannerJobsTest.loadMore;
import static com.brivaria.ocm_app.BannerJobsTest.loggedIn;
import static com.brivaria.ocm_app.BannerJobsTest.row;
import static com.brivaria.ocm_app.BannerJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.brivaria.ocm_app.model.CurrencyResponse;
import com.brivaria.ocm_app.model.Review;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Currencies (list, rates, edit) and reviews (list, details, approval). */
public class CurrencyReviewJobsTest extends ShopTestBase {

    // ---- currencies ----

    /** Twelve currencies: Euro, Pound Sterling, Test 01..09 and US Dollar, two pages. */
    void twelveCurrencies() throws Exception {
        // Nine copies are added to the three seeded currencies, giving twelve. Since the first
        // page shows eleven rows, the twelfth sits on page two.
        restartShop(db -> copies(db, "currencies", "currency_id", 9, "title", "Test "));
    }

    CurrencyListActivity currencies() {
        // The activity loads asynchronously, so this waits until the first page has arrived before
        // any test reads rows.
        CurrencyListActivity list = AppDriver.start(CurrencyListActivity.class, new Intent());
        AppDriver.waitUntil(() -> list.adapter.getItemCount() > 0);
        return list;
    }

    /**
     * Matches the title against each item's lastUpdated field and returns -1 when no loaded row
     * matches, so a caller expecting a row fails at once instead of using a wrong index.
     */
    static int position(CurrencyListActivity list, String title) {
        for (int i = 0; i < list.adapter.items.size(); i++)
            if (title.equals(list.adapter.items.get(i).lastUpdated)) return i;
        return -1;
    }

    @Test
    public void currenciesPageAndRefreshTheirRates() throws Exception {
        twelveCurrencies();
        loggedIn(this, "admin", "admin123");
        CurrencyListActivity list = currencies();
        // Twelve currencies at eleven per page: page one holds 11 rows and loading more adds the
        // last one, giving 12.
        assertEquals(11, list.adapter.getItemCount());
        assertEquals("0.92148000", text(row(list, R.id.rv_listOfCurrency, 0), R.id.tv_CurrencyValue));
        loadMore(list, R.id.rv_listOfCurrency);
        assertEquals(12, list.adapter.getItemCount());
        // a later page's rows show their status too
        assertEquals("Enable", text(row(list, R.id.rv_listOfCurrency, 11), R.id.tv_CurrencyStatus));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        confirm();
        // A refresh reloads from the first page, so the count falls back from 12 to 11. The
        // changed value of the first row then shows that new rates were fetched.
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 11);
        assertEquals("Euro", list.adapter.items.get(0).lastUpdated);
        assertEquals("0.92148913", text(row(list, R.id.rv_listOfCurrency, 0), R.id.tv_CurrencyValue));
    }

    @Test
    public void aFailedCurrencyPageIsAskedAgain() throws Exception {
        twelveCurrencies();
        loggedIn(this, "admin", "admin123");
        CurrencyListActivity list = currencies();
        // The supplier lets the shared helper see when a page request is still in flight while it
        // fails a page and retries it.
        failedPagesAreAskedAgain(this, list, R.id.rv_listOfCurrency, () -> list.isLoading);
        assertEquals(12, list.adapter.getItemCount());
        assertEquals("US Dollar", list.adapter.items.get(11).lastUpdated);
    }

    @Test
    public void currencyEditSavesAndTheListFindsIt() throws Exception {
        twelveCurrencies();
        loggedIn(this, "admin", "admin123");
        CurrencyListActivity list = currencies();
        row(list, R.id.rv_listOfCurrency, position(list, "Euro")).findViewById(R.id.ll_currency_view).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        // Robolectric records the started intent but does not launch it, so the details screen is
        // started here from that intent.
        CurrencyDetailsActivity details = AppDriver.start(CurrencyDetailsActivity.class, asked.intent);
        // The form is filled asynchronously, so the test waits for a code to appear before reading
        // or overwriting any field.
        AppDriver.waitUntil(() -> details.codeInput.getText().length() > 0);
        assertEquals("EUR", details.codeInput.getText().toString());
        assertEquals("€", details.rightSymbolInput.getText().toString());
        details.titleInput.setText("Yen");
        details.codeInput.setText("JPY");
        details.rightSymbolInput.setText("¥");
        details.decimalInput.setText("0");
        details.valueInput.setText("156.7");
        details.statusSpinner.setSelection(1);
        // Runs queued main-thread work so that the text edits and the spinner selection have
        // settled before save reads the form.
        AppDriver.idle();
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppDriver.waitUntil(details::isFinishing);
        assertEquals("Success: You have modified currencies!", ShadowToast.getTextOfLatestToast());
        // Passing the details result back by hand is what makes the list look up the edited
        // currency.
        shadowOf(list).receiveResult(asked.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());

        // "Yen" sorts last, on page 2: the list pages on until it is found
        AppDriver.waitUntil(() -> position(list, "Yen") >= 0 && !list.isLoading);
        CurrencyResponse yen = list.adapter.items.get(position(list, "Yen"));
        assertEquals("JPY", yen.version);
        assertEquals("156.7", yen.source);
        assertEquals("0", yen.base);
        // The edit renamed the existing row rather than adding one, so the old title no longer
        // appears.
        assertEquals(-1, position(list, "Euro"));
    }

    @Test
    public void searchForAMissingCurrencyStopsAtTheLastPage() throws Exception {
        twelveCurrencies();
        loggedIn(this, "admin", "admin123");
        CurrencyListActivity list = currencies();
        // An id that no currency has makes the list page through all twelve rows. The search must
        // end at the last page instead of asking for more.
        list.onActivityResult(9, Activity.RESULT_OK, new Intent().putExtra("currency_id", "999"));
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 12 && !list.isLoading);
        assertTrue(list.reachedLastPage);
        assertTrue(list.selectionFound);
    }

    @Test
    public void currencyIsReadOnlyWithoutTheEditRight() throws Exception {
        // Adds "currency" to the access list of the second seeded user, so the clerk can open the
        // screens but holds no modify right.
        restartShop(db -> db.getAsJsonArray("users").get(1).getAsJsonObject().getAsJsonArray("access").add("currency"));
        loggedIn(this, "clerk", "clerk123");
        CurrencyListActivity list = currencies();
        row(list, R.id.rv_listOfCurrency, 0).findViewById(R.id.ll_currency_view).performClick();
        CurrencyDetailsActivity details = AppDriver.start(CurrencyDetailsActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        AppDriver.waitUntil(() -> details.codeInput.getText().length() > 0);
        assertFalse(details.titleInput.isEnabled());
        assertFalse(details.statusSpinner.isEnabled());
        // The save item is absent either because no menu was built or because the item was left
        // out, and both count as read-only.
        assertTrue(shadowOf(details).getOptionsMenu() == null || shadowOf(details).getOptionsMenu().findItem(R.id.menu_save) == null);
        // and the shop refuses a refresh of the rates
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        confirm();
        // The refresh runs only after confirming, and the shop's refusal arrives asynchronously as
        // a toast.
        AppDriver.waitUntil(() -> "Warning: You do not have permission to modify currency!".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- reviews ----

    ReviewsActivity reviews() {
        ReviewsActivity list = AppDriver.start(ReviewsActivity.class, new Intent());
        // Like the currency list, this waits for the first asynchronous page before returning.
        AppDriver.waitUntil(() -> list.adapter.getItemCount() > 0);
        return list;
    }

    /**
     * Returns -1 for an author not among the loaded reviews, so callers depend on the row already
     * being on a loaded page.
     */
    static int position(ReviewsActivity list, String author) {
        for (int i = 0; i < list.adapter.reviews.size(); i++)
            if (author.equals(list.adapter.reviews.get(i).author)) return i;
        return -1;
    }

    @Test
    public void reviewsPageFilterSortRefreshAndDetails() throws Exception {
        // Eight copies plus the six seeded reviews make 14, so page one shows 11 and loading more
        // adds the remaining 3.
        restartShop(db -> copies(db, "reviews", "review_id", 8, "author", "Reader "));
        loggedIn(this, "admin", "admin123");
        ReviewsActivity list = reviews();
        assertEquals(11, list.adapter.getItemCount());
        loadMore(list, R.id.rv_listOfReviews);
        assertEquals(14, list.adapter.getItemCount());

        filter(list, f -> {
            ((Spinner) f.findViewById(R.id.sp_filterReviewStatus)).setSelection(2);
            ((Spinner) f.findViewById(R.id.sp_filterReviewOrdering)).setSelection(5);
        }, R.id.btn_applyReviewFilter);
        // The status and ordering positions select a subset of three reviews, and every one of
        // them has status "0". The check on the first author pins down the chosen ordering.
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 3);
        assertEquals("Emma Brown", list.adapter.reviews.get(0).author);
        for (Review r : list.adapter.reviews) assertEquals("0", r.status);

        View row = row(list, R.id.rv_listOfReviews, position(list, "Li Wei"));
        assertEquals("Li Wei", text(row, R.id.tv_reviewAutherName));
        row.findViewById(R.id.ll_reviewDetails).performClick();
        ReviewDetailsActivity details = (ReviewDetailsActivity) AppDriver.follow();
        assertTrue(AppDriver.texts(details).contains("Comment : Beautiful rug, very soft."));
        assertNotNull(details.review.dateAdded);

        // Pulling to refresh drops the filter and the extra page, so the list returns to the first
        // 11 rows.
        AppDriver.pull(list.findViewById(R.id.swap));
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 11);
    }

    @Test
    public void aFailedReviewPageOrPullAndACancelledFilter() throws Exception {
        restartShop(db -> copies(db, "reviews", "review_id", 8, "author", "Reader "));
        loggedIn(this, "admin", "admin123");
        ReviewsActivity list = reviews();
        failedPagesAreAskedAgain(this, list, R.id.rv_listOfReviews, () -> list.loading);
        assertEquals(14, list.adapter.getItemCount());

        filter(list, f -> ((Spinner) f.findViewById(R.id.sp_filterReviewStatus)).setSelection(2), R.id.btn_applyReviewFilter);
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 3);
        // Cancelling the filter must restore the unfiltered first page and not keep the 3 filtered
        // rows.
        backOutOfFilter(list);
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 11);
        pullFails(list.findViewById(R.id.swap));
    }

    @Test
    public void reviewApprovedAfterConfirming() throws Exception {
        loggedIn(this, "admin", "admin123");
        ReviewsActivity list = reviews();
        row(list, R.id.rv_listOfReviews, position(list, "Li Wei")).findViewById(R.id.iv_reviewStatus).performClick();
        confirm();
        // The status changes only after the dialog is confirmed. Polling the row covers the
        // asynchronous update.
        AppDriver.waitUntil(() -> list.adapter.reviews.get(position(list, "Li Wei")).status.equals("1"));
        AppDriver.pull(list.findViewById(R.id.swap));
        // Without copies the shop holds six reviews. Reloading them and still reading "1" shows
        // the shop kept the approval and not just the adapter.
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 6);
        assertEquals("1", list.adapter.reviews.get(position(list, "Li Wei")).status);
    }

    @Test
    public void reviewStatusNeedsTheEditRight() throws Exception {
        loggedIn(this, "clerk", "clerk123");
        ReviewsActivity list = reviews();
        row(list, R.id.rv_listOfReviews, position(list, "Li Wei")).findViewById(R.id.iv_reviewStatus).performClick();
        // The clerk is refused right away with no confirm dialog, and the row keeps status "0".
        assertEquals("You have not permission to change review", ShadowToast.getTextOfLatestToast());
        assertEquals("0", list.adapter.reviews.get(position(list, "Li Wei")).status);
    }
}

/*
 * Opens each screen reached from the main menu and checks its behaviour. It covers compatibility
 * slots filled from the profiles screen and their percentages, information pages kept in step with
 * action bar tabs, and the donate flow in unpaid and paid modes. answerPaid is set through a
 * static call, so unpaid resets it after every test to keep a paid answer from carrying over.
 */
package app.belravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.belravan.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class MenuScreensTest extends AppTestBase {

    @After
    public void unpaid() {
        IabHelper.answerPaid(false);
    }

    /**
     * Goes through the real menu item so the test also checks which activity it starts, then
     * builds that activity from the captured Intent.
     */
    private static <T extends Activity> T openFromMainMenu(int item, Class<T> type) {
        MyActivity main = startMain();
        shadowOf(main).clickMenuItem(item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return activity;
    }

    /**
     * Clicking a slot must start the profiles screen; its OK result with the given profile id is
     * delivered back as though the user had picked that profile.
     */
    private static void choose(CompatActivity compat, ListView slots, int slot, long profileId) {
        slots.performItemClick(slots.getChildAt(slot), slot, slot);
        Intent pick = shadowOf(compat).getNextStartedActivity();
        assertEquals(ProfilesListActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(compat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(ProfilesListActivity.SELECT_ID, profileId));
        idle();
    }

    @Test
    public void compatibilityFillsSlotsKeepsThemAndComputesPercentages() throws Exception {
        long anna = profiles().add("Anna", "1990-05-17");
        long boris = profiles().add("Boris", "1985-01-02");
        CompatActivity compat = openFromMainMenu(R.id.menu_compat, CompatActivity.class);
        ListView slots = (ListView) compat.findViewById(R.id.list_profiles).findViewById(android.R.id.list);
        // Before any pick, the first slot shows a prompt and the total shows only its label.
        assertEquals(compat.getString(R.string.compat_select_first),
                ((TextView) slots.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
        assertEquals(compat.getString(R.string.name_compat), text(compat, R.id.text_compat));

        choose(compat, slots, 0, anna);
        choose(compat, slots, 1, boris);
        assertEquals("Boris", ((TextView) slots.getChildAt(1).findViewById(R.id.text_name)).getText().toString());
        // The chosen slots are stored as pairs of name and full timestamp string, which
        // readCompatUsers returns in slot order.
        ArrayList<Pair<String, String>> kept = Methods.readCompatUsers(compat);
        assertEquals("Anna", kept.get(0).first);
        assertEquals("1985-01-02 12:00:00.000", kept.get(1).second);

        Calendar now = Calendar.getInstance();
        Calendar annaBirth = Calendar.getInstance();
        // The expected values are built the same way from the stored noon timestamps, so the
        // percentages match on any run date.
        annaBirth.setTime(Params.DateLongFormat.parse("1990-05-17 12:00:00.000"));
        Calendar borisBirth = Calendar.getInstance();
        borisBirth.setTime(Params.DateLongFormat.parse("1985-01-02 12:00:00.000"));
        long days1 = BioCalc.getDiffDays(annaBirth, now);
        long days2 = BioCalc.getDiffDays(borisBirth, now);
        float physic = BioCalc.getCompatStatic(days1, days2, BioCalc.State.PHYSIC);
        float emotional = BioCalc.getCompatStatic(days1, days2, BioCalc.State.EMOTIONAL);
        float intellect = BioCalc.getCompatStatic(days1, days2, BioCalc.State.INTELECT);
        // The overall figure is the plain mean of the three percentages; the cast makes the sum in
        // double.
        double overall = ((double) physic + emotional + intellect) / 3;
        // The text shows one decimal while each progress bar takes the nearest integer, so 42.6
        // reads 42.6% and sets the bar to 43.
        assertEquals(String.format("%s: %.1f%%", compat.getString(R.string.name_physic_compat), (double) physic),
                text(compat, R.id.text_physic));
        assertEquals(String.format("%s: %.1f%%", compat.getString(R.string.name_compat), overall),
                text(compat, R.id.text_compat));
        assertEquals(Math.round(intellect), ((ProgressBar) compat.findViewById(R.id.progress_intellect)).getProgress());
        assertEquals(Math.round(emotional), ((ProgressBar) compat.findViewById(R.id.progress_emotional)).getProgress());
        assertEquals(Math.round(overall), ((ProgressBar) compat.findViewById(R.id.progress_compat)).getProgress());

        // Opened again, the screen reads both slots back from the preferences.
        CompatActivity again = Robolectric.buildActivity(CompatActivity.class).setup().get();
        assertEquals(text(compat, R.id.text_compat), text(again, R.id.text_compat));
    }

    @Test
    public void informationPagesAndTabsStayInStep() {
        profiles().add("Anna", "1990-05-17");
        InfoActivity info = openFromMainMenu(R.id.menu_information, InfoActivity.class);
        ViewPager pager = (ViewPager) info.findViewById(R.id.pager);
        assertEquals(2, info.getSupportActionBar().getTabCount());
        assertEquals(info.getString(R.string.about_belravan), info.getSupportActionBar().getTabAt(1).getText());

        // Both directions are checked: turning the page selects the tab, and selecting a tab turns
        // the page.
        pager.setCurrentItem(1);
        idle();
        assertEquals(1, info.getSupportActionBar().getSelectedNavigationIndex());
        info.getSupportActionBar().selectTab(info.getSupportActionBar().getTabAt(0));
        idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void donateAnswersUnpaidUnlessTheTestPays() {
        profiles().add("Anna", "1990-05-17");
        DonateActivity donate = openFromMainMenu(R.id.menu_donate, DonateActivity.class);
        FrameLayout frame = (FrameLayout) donate.findViewById(R.id.frame);
        // After setup, the second child of the frame is shown and the first is gone. The donate
        // buttons are found inside the second child by their SKU tag.
        assertEquals(View.GONE, frame.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, frame.getChildAt(1).getVisibility());
        View donate3 = frame.getChildAt(1).findViewWithTag(DonateActivity.SKU_DONATE_3);

        // While the helper answers unpaid, a purchase ends in the error dialog.
        donate3.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(donate.getString(R.string.donate_error), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // Once the helper is told to answer paid, the same button ends in the success dialog.
        IabHelper.answerPaid(true);
        donate3.performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(donate.getString(R.string.donate_success), shadowOf(dialog).getMessage().toString());
        // The purchase was consumed, so the inventory holds nothing to consume again.
        final boolean[] owned = {false};
        // The array lets the anonymous listener report back whether the SKU is still owned.
        donate.mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(app.belravan.util.IabResult result, app.belravan.util.Inventory inventory) {
                owned[0] = inventory.getPurchase(DonateActivity.SKU_DONATE_3) != null;
            }
        });
        assertTrue(!owned[0]);
    }
}

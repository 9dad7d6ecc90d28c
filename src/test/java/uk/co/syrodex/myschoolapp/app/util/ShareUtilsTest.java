/*
 * Runs ShareUtils against a real SchoolActivity under Robolectric and reads what it launches from
 * the shadow activity's queue of started intents. Chooser intents are unwrapped to the inner
 * intent, and their title is checked. File shares are checked for content URIs of the app's
 * FileProvider and the read grant. The tests switch on activity checking so that unresolvable
 * intents fail, and register launcher activities to stand in for installed apps. The dialog tests
 * click rows or buttons and idle the main looper so callbacks record into results.
 */
package uk.co.syrodex.myschoolapp.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import uk.co.syrodex.myschoolapp.app.SchoolActivity;
import uk.co.syrodex.myschoolapp.app.models.School;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
  private final SchoolActivity activity;
  private final List<Object> results = new ArrayList<>();

  /**
   * The cache is cleared before the activity is built so that FileProvider lookups in this test
   * use this test's folders.
   */
  public ShareUtilsTest() throws Exception {
    // FileProvider keeps each authority's folders in a static cache, and each test has new ones.
    Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
    School school = new School(new JSONObject().put("school_id", 101).put("school_name", "Northgate High School"));
    activity = Robolectric.buildActivity(SchoolActivity.class, new Intent().putExtra("ui", school)).setup().get();
  }

  private Intent started() {
    // Takes the oldest intent not yet read off the queue, or null when nothing was started.
    return shadowOf(activity).getNextStartedActivity();
  }

  /** The intent a started chooser offers, checking the chooser's title. */
  private Intent chosen(String title) {
    Intent chooser = started();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
    // The chooser carries the real intent as its EXTRA_INTENT extra.
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  private static File newFile(File folder, String name) throws Exception {
    File file = new File(folder, name);
    // createNewFile returns false if the file exists, which fails the test rather than reusing an
    // old file.
    assertTrue(file.createNewFile());
    return file;
  }

  /** Installs a launchable app of that package. */
  private void install(String packageName) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = packageName;
    info.activityInfo.name = packageName + ".Main";
    // The test registers a MAIN/LAUNCHER intent limited to this package so the package manager
    // resolves it.
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), info);
  }

  @Test
  public void sendEmailOffersAMailWithTheDefaultTitle() {
    // A null title falls back to "Send email", while a given title replaces it.
    ShareUtils.sendEmail(activity, "office@northgate.example", "Absence", "Away today", null);
    Intent mail = chosen("Send email");
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals(Uri.parse("mailto:"), mail.getData());
    assertArrayEquals(new String[]{"office@northgate.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertEquals("Absence", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Away today", mail.getStringExtra(Intent.EXTRA_TEXT));
    ShareUtils.sendEmail(activity, "office@northgate.example", "Absence", "Away today", "Mail the school");
    chosen("Mail the school");
  }

  @Test
  public void callPhoneNumberCallsOnlyWithThePermission() {
    ShareUtils.callPhoneNumber(activity, "01234 567890");
    // Without the CALL_PHONE permission nothing is started.
    assertNull(started());
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    ShareUtils.callPhoneNumber(activity, "01234567890");
    Intent call = started();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals(Uri.parse("tel:01234567890"), call.getData());
  }

  @Test
  public void pdfsGoOutThroughTheFileProvider() throws Exception {
    assertTrue(ShareUtils.sharePdf(activity, newFile(activity.getCacheDir(), "report.pdf").getPath()));
    Intent view = chosen("View");
    // The cache folder appears as the "cache" path segment under the provider authority, and the
    // files folder appears as "files".
    assertEquals(Uri.parse("content://uk.co.syrodex.kibs.app/cache/report.pdf"), view.getData());
    assertEquals("application/pdf", view.getType());
    assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

    assertTrue(ShareUtils.sendPdf(activity, newFile(activity.getFilesDir(), "letter.pdf").getPath(), "Letter"));
    Intent send = chosen("Send");
    Uri letter = Uri.parse("content://uk.co.syrodex.kibs.app/files/letter.pdf");
    assertEquals(letter, send.getParcelableExtra(Intent.EXTRA_STREAM));
    assertEquals(letter, send.getClipData().getItemAt(0).getUri());
    // The flags must be exactly the read grant, with no other flag set.
    assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags());
    assertEquals("Letter", send.getStringExtra(Intent.EXTRA_SUBJECT));
  }

  @Test
  public void documentsAndAddressesOpenInAChooserOrReportFalse() throws Exception {
    File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
    String doc = newFile(folder, "menu.doc").getPath();
    String docx = newFile(folder, "menu.docx").getPath();
    assertTrue(ShareUtils.shareDoc(activity, doc));
    Intent view = chosen("Open a doc file");
    assertEquals(Uri.parse("content://uk.co.syrodex.kibs.app/documents/menu.doc"), view.getData());
    assertEquals("application/msword", view.getType());
    assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    assertTrue(ShareUtils.shareDocx(activity, docx));
    view = chosen("Open a docx file");
    assertEquals(Uri.parse("content://uk.co.syrodex.kibs.app/documents/menu.docx"), view.getData());
    assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", view.getType());
    assertTrue(ShareUtils.shareUrl(activity, "https://northgate.example/news"));
    assertEquals(Uri.parse("https://northgate.example/news"), chosen("Open a file").getData());
    ShareUtils.shareWebsite(activity, "northgate.example");
    assertEquals(Uri.parse("http://northgate.example"), started().getData());

    // With checking on, starting an intent that no activity resolves fails, and each of these
    // calls then returns false.
    shadowOf(activity.getApplication()).checkActivities(true);
    assertFalse(ShareUtils.shareDoc(activity, doc));
    assertFalse(ShareUtils.shareDocx(activity, docx));
    assertFalse(ShareUtils.shareUrl(activity, "https://northgate.example/news"));
  }

  @Test
  public void openGoogleMapsShowsThePlaceOrReportsFalse() {
    assertTrue(ShareUtils.openGoogleMaps(51.5, -0.1, true, "Main Hall", activity));
    Intent map = started();
    // The label is URL-encoded, so the space in "Main Hall" becomes "+", and the coordinates go in
    // the q parameter of geo:0,0.
    assertEquals(Uri.parse("geo:0,0?q=51.5,-0.1(Main+Hall)"), map.getData());
    assertEquals("com.google.android.apps.maps", map.getPackage());
    assertTrue(ShareUtils.openGoogleMaps(51.5, -0.1, false, null, activity));
    // Without a label the coordinates form the geo URI itself.
    assertEquals(Uri.parse("geo:51.5,-0.1"), started().getData());
    shadowOf(activity.getApplication()).checkActivities(true);
    assertFalse(ShareUtils.openGoogleMaps(51.5, -0.1, false, null, activity));
  }

  @Test
  public void socialSharesGoToTheInstalledAppOnly() {
    // Neither app is installed yet, so both calls return false and start nothing.
    assertFalse(ShareUtils.shareOnTwitter("Sports day", activity));
    assertFalse(ShareUtils.shareOnFacebook("https://northgate.example", activity));
    assertNull(started());
    install("com.twitter.android");
    install("com.facebook.katana");
    assertTrue(ShareUtils.shareOnTwitter("Sports day", activity));
    Intent tweet = started();
    assertEquals("com.twitter.android", tweet.getPackage());
    assertEquals("Sports day", tweet.getStringExtra(Intent.EXTRA_TEXT));
    assertTrue(ShareUtils.shareOnFacebook("https://northgate.example", activity));
    assertEquals("com.facebook.katana", started().getPackage());
  }

  @Test
  public void showSelectionReportsTheTappedRow() {
    ShareUtils.showSelection(activity, null, "Child", (result, index) -> results.add(index));
    ShareUtils.showSelection(activity, new String[0], "Child", (result, index) -> results.add(index));
    // A null or empty list shows no dialog.
    assertNull(ShadowDialog.getLatestDialog());
    ShareUtils.showSelection(activity, new String[]{"Anna", "Ben"}, "Child", (result, index) -> results.add(result + " " + index));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // Clicking row 1 ("Ben") must call back with true and index 1.
    dialog.getListView().performItemClick(null, 1, 1);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("true 1"), results);
  }

  @Test
  public void showMessageDialogReportsEachButton() {
    // One dialog is opened per button, positive first then negative, so results ends as true then
    // false.
    for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
      ShareUtils.showMessageDialog(activity, "Log out?", "Account", "Yes", "No", results::add);
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
      // Idling the looper runs the click's callback, which the dialog may post.
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(List.of(true, false), results);
  }
}

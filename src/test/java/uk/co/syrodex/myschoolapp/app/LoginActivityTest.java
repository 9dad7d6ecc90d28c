/*
 * Runs LoginActivity under Robolectric against the server that StubServer starts, and checks each
 * way a user reaches a school: the picker, a stored school, change and add modes, group and
 * fixed-school builds, and password prompts. Each test starts a fresh server, and
 * ShadowBuildResources.VALUES overrides build resources for a single test. Server answers arrive
 * from background threads, so the helpers poll with waitUntil instead of asserting at once.
 * Results are read back from the same "config" preferences and Room store that the app writes.
 */
package uk.co.syrodex.myschoolapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.syrodex.myschoolapp.app.StubServer.waitUntil;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.db.MSAStore;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void startServer() throws Exception {
    StubServer.start();
  }

  @After
  public void stopServer() throws Exception {
    StubServer.stop();
    // The overrides are cleared so that one test's group or school id does not carry into the next
    // test.
    ShadowBuildResources.VALUES.clear();
  }

  private LoginActivity launch(Intent intent) {
    // setup() takes the activity through create, start and resume before returning it.
    return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
  }

  private LoginActivity launch() {
    return launch(new Intent(app, LoginActivity.class));
  }

  private SharedPreferences config() {
    // The same preferences file the app's base activity uses for its settings; mode 0 is private
    // mode.
    return app.getSharedPreferences("config", 0);
  }

  private MSAStore store() {
    // The process-wide database the activity writes to, so stored rows can be checked directly.
    return MSA2Database.get(app).msa2Store();
  }

  /**
   * Creates a marker file in folder, making the folder first if needed, so a test can see whether
   * the app emptied it.
   */
  private static File newFile(File folder) throws Exception {
    File file = new File(folder, "kept.txt");
    folder.mkdirs();
    assertTrue(file.createNewFile());
    return file;
  }

  /**
   * Polls until the picker's adapter holds count schools; the server's full list has six.
   */
  private static AutoCompleteTextView waitForSchools(Activity activity, int count) throws Exception {
    AutoCompleteTextView picker = activity.findViewById(R.id.select_school);
    waitUntil(() -> picker.getAdapter().getCount() == count);
    return picker;
  }

  /** Types into the picker and takes its only suggestion. */
  private static void pick(Activity activity, String typed) throws Exception {
    AutoCompleteTextView picker = waitForSchools(activity, 6);
    picker.setText(typed);
    waitUntil(() -> picker.getAdapter().getCount() == 1);
    picker.showDropDown();
    shadowOf(Looper.getMainLooper()).idle();
    picker.onCommitCompletion(new CompletionInfo(0, 0, null));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.select_button).getVisibility());
  }

  private static AlertDialog nextDialog(Dialog previous) throws Exception {
    // Waits for a showing dialog other than previous, so a dialog left from an earlier step is not
    // taken for the next one; with previous null, any showing dialog counts.
    waitUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static String message(AlertDialog dialog) {
    return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
  }

  /**
   * Waits for the restricted-access prompt, types into the first child of its custom view and
   * presses OK; it returns the prompt so the next wait can skip past it.
   */
  private static AlertDialog enterPassword(AlertDialog previous, String password) throws Exception {
    AlertDialog dialog = nextDialog(previous);
    assertEquals("Access to this school is restricted. Please enter the school password.", message(dialog));
    EditText field = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    field.setText(password);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    return dialog;
  }

  /**
   * Peeking waits without consuming the intent; get then removes it, so the next call sees the
   * following start.
   */
  private static Intent nextStarted(Activity activity) throws Exception {
    waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    return shadowOf(activity).getNextStartedActivity();
  }

  /**
   * The next started activity must be SchoolActivity, with a School of the given id in extra "ui".
   */
  private static void assertOpened(Activity activity, int schoolId) throws Exception {
    Intent intent = nextStarted(activity);
    assertEquals(SchoolActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(schoolId, ((School) intent.getParcelableExtra("ui")).school_id);
  }

  @Test
  public void startListsTheServersSchoolsInThePicker() throws Exception {
    AutoCompleteTextView picker = waitForSchools(launch(), 6);
    assertEquals("Northgate High School", picker.getAdapter().getItem(0).toString());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertTrue(picker.isPopupShowing());
  }

  @Test
  public void tooOldVersionShowsTheServersWarningAndOkGoesOn() throws Exception {
    StubServer.start("--min-version", "999");
    LoginActivity activity = launch();
    AlertDialog warning = nextDialog(null);
    assertEquals("This version of the app is no longer supported. Please update it.", message(warning));
    assertFalse(shadowOf(warning).isCancelable());
    warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitForSchools(activity, 6);
  }

  @Test
  public void unreachableServerShowsTheErrorAndOkGoesOn() throws Exception {
    StubServer.stop();
    LoginActivity activity = launch();
    AlertDialog error = nextDialog(null);
    assertEquals("The server cannot be reached. Please check your connection and try again.", message(error));
    StubServer.start();
    error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitForSchools(activity, 6);
  }

  @Test
  public void pickingASchoolOpensIt() throws Exception {
    File cached = newFile(app.getCacheDir());
    LoginActivity activity = launch();
    pick(activity, "Hill");
    activity.findViewById(R.id.select_button).performClick();
    Intent intent = nextStarted(activity);
    assertEquals(SchoolActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("Hillside Academy", ((School) intent.getParcelableExtra("ui")).school_name);
    assertEquals(103, ((SchoolBrief) intent.getParcelableExtra("school")).school_id);
    assertEquals(103, config().getInt("school_id", 0));
    assertFalse(cached.exists());
    assertEquals("Hillside Academy", store().selectSchoolEntityById(103).school_name);
  }

  @Test
  public void returningUserOpensTheStoredSchoolKeepingTheCache() throws Exception {
    config().edit().putInt("school_id", 101).commit();
    File cached = newFile(app.getCacheDir());
    assertOpened(launch(), 101);
    assertTrue(cached.exists());
  }

  @Test
  public void protectedSchoolAsksAgainAfterAWrongPassword() throws Exception {
    LoginActivity activity = launch();
    pick(activity, "River");
    activity.findViewById(R.id.select_button).performClick();
    AlertDialog asked = enterPassword(null, "wrong");
    AlertDialog incorrect = nextDialog(asked);
    assertEquals("The school password is incorrect.", message(incorrect));
    incorrect.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    enterPassword(incorrect, " river42 ");
    assertOpened(activity, 102);
  }

  @Test
  public void cancelAfterAWrongPasswordOpensNothing() throws Exception {
    LoginActivity activity = launch();
    pick(activity, "River");
    activity.findViewById(R.id.select_button).performClick();
    AlertDialog incorrect = nextDialog(enterPassword(null, "wrong"));
    incorrect.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertFalse(config().contains("school_id"));
  }

  @Test
  public void cancelledChangeKeepsTheStoredSchoolAndItsCache() throws Exception {
    config().edit().putInt("school_id", 101).commit();
    File cached = newFile(app.getCacheDir());
    LoginActivity activity = launch(new Intent(app, LoginActivity.class)
            .putExtra(LoginActivity.BUNDLE_CHANGE_SCHOOL_FLAG, true)
            .putExtra(LoginActivity.BUNDLE_CHANGE_SCHOOL_ID, 102));
    AlertDialog incorrect = nextDialog(enterPassword(null, "wrong"));
    incorrect.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(101, config().getInt("school_id", 0));
    assertTrue(cached.exists());
  }

  @Test
  public void addSchoolModeReturnsTheChosenSchool() throws Exception {
    config().edit().putInt("school_id", 101).commit();
    LoginActivity activity = launch(new Intent(app, LoginActivity.class).putExtra(LoginActivity.BUNDLE_ADD_SCHOOL_FLAG, true));
    pick(activity, "Hill");
    activity.findViewById(R.id.select_button).performClick();
    waitUntil(activity::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(103, ((School) shadowOf(activity).getResultIntent().getParcelableExtra("school")).school_id);
    assertEquals(101, config().getInt("school_id", 0));
  }

  @Test
  public void changeSchoolModeChecksTheStoredPasswordOrAsks() throws Exception {
    Intent change = new Intent(app, LoginActivity.class)
            .putExtra(LoginActivity.BUNDLE_CHANGE_SCHOOL_FLAG, true)
            .putExtra(LoginActivity.BUNDLE_CHANGE_SCHOOL_ID, 102);
    LoginActivity first = launch(change);
    AlertDialog asked = enterPassword(null, "river42");
    assertOpened(first, 102);
    assertOpened(launch(change), 102);
    assertSame(asked, ShadowDialog.getLatestDialog());
  }

  @Test
  public void groupModeListsFiltersAndReopensTheStoredSchool() throws Exception {
    // A group id switches the screen to a list with its own filter field. The group's two schools
    // load, lowercase typing narrows the list to one, and a click fills the field with that
    // school's name.
    ShadowBuildResources.VALUES.put(R.integer.school_group_id, 7);
    LoginActivity activity = launch();
    assertEquals(View.GONE, activity.findViewById(R.id.select_school).getVisibility());
    ListView list = activity.findViewById(R.id.select_school_list);
    waitUntil(() -> list.getAdapter().getCount() == 2);
    EditText field = activity.findViewById(R.id.select_school_edit);
    field.setText("river");
    assertEquals(1, list.getAdapter().getCount());
    list.performItemClick(null, 0, 0);
    assertEquals("Riverside Primary School", field.getText().toString());
    activity.findViewById(R.id.select_button).performClick();
    AlertDialog asked = enterPassword(null, "river42");
    assertOpened(activity, 102);
    // The group's briefs are stored, the opened one with school_order 2.
    assertEquals(2, store().selectSchoolBriefById(102).school_order);

    // A new launch in group mode reopens the stored school but asks for its password again.
    LoginActivity next = launch();
    enterPassword(asked, "river42");
    assertOpened(next, 102);
  }

  @Test
  public void fixedSchoolBuildHidesThePickerAndOpensItsSchool() throws Exception {
    ShadowBuildResources.VALUES.put(R.integer.school_id, 103);
    LoginActivity activity = launch();
    assertOpened(activity, 103);
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.select_school).getVisibility());
  }

  @Test
  public void fixedProtectedSchoolOpensOnlyWithItsPassword() throws Exception {
    ShadowBuildResources.VALUES.put(R.integer.school_id, 105);
    LoginActivity activity = launch();
    AlertDialog incorrect = nextDialog(null);
    assertEquals("The school password is incorrect.", message(incorrect));
    assertNull(shadowOf(activity).getNextStartedActivity());
    incorrect.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    enterPassword(incorrect, "meadow7");
    assertOpened(activity, 105);
  }

  @Test
  public void cantFindLinkShowsOnlyInTheMainApp() throws Exception {
    assertEquals(View.INVISIBLE, launch().findViewById(R.id.cant_find).getVisibility());
    ShadowBuildResources.VALUES.put(R.string.authority_provider, "com.msa2.mainapp.app");
    View link = launch().findViewById(R.id.cant_find);
    assertEquals(View.VISIBLE, link.getVisibility());
    link.performClick();
    assertTrue(message(nextDialog(null)).startsWith("If your school is not in the list"));
  }

  @Test
  public void flyingStartLoadFillsAndOpensThePicker() throws Exception {
    LoginActivity activity = launch();
    AutoCompleteTextView picker = waitForSchools(activity, 6);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    picker.dismissDropDown();
    activity.loadDataFlyingStart("ok4 4dd");
    waitForSchools(activity, 2);
    assertEquals("Meadow Flying Start", picker.getAdapter().getItem(1).toString());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertTrue(picker.isPopupShowing());
  }

  @Test
  public void loginUserEmptiesTheDocumentsAndOpensTheSplash() throws Exception {
    config().edit().putInt("school_id", 101).commit();
    File document = newFile(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
    LoginActivity activity = launch();
    assertOpened(activity, 101);
    activity.loginUser();
    assertFalse(document.exists());
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(101, ((School) intent.getParcelableExtra("ui")).school_id);
  }

  /**
   * Builds briefs that carry only ids, for the numbering and pruning checks.
   */
  private static List<SchoolBrief> briefs(int... ids) {
    List<SchoolBrief> briefs = new ArrayList<>();
    for (int id : ids) {
      SchoolBrief brief = new SchoolBrief();
      brief.school_id = id;
      briefs.add(brief);
    }
    return briefs;
  }

  @Test
  public void addSchoolBriefNumbersAndDeleteUnusedPrunes() {
    List<SchoolBrief> stored = briefs(1, 2, 3);
    LoginActivity.setSchoolOrder(stored, 4);
    assertEquals(Arrays.asList(5, 6, 7), Arrays.asList(stored.get(0).school_order, stored.get(1).school_order, stored.get(2).school_order));

    LoginActivity activity = launch();
    store().insertAllSchoolBrief(stored);
    // deleteUnused keeps only stored briefs whose id is in the given list: stored 1, 2, 3 against
    // 2 and 4 leaves just 2, and an empty list removes every brief.
    activity.deleteUnused(briefs(2, 4));
    assertEquals(1, store().selectAllSchoolBrief().size());
    assertNotNull(store().selectSchoolBriefById(2));
    activity.deleteUnused(briefs());
    assertTrue(store().selectAllSchoolBrief().isEmpty());
  }
}

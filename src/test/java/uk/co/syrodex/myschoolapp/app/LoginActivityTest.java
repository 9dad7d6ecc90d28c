package uk.co.syrodex.myschoolapp.app;

import static org.junit.Assert.assertEquals;
import static uk.co.syrodex.myschoolapp.app.StubServer.waitUntil;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
  @Before
  public void startServer() throws Exception {
    StubServer.start();
  }

  @After
  public void stopServer() throws Exception {
    StubServer.stop();
  }

  private LoginActivity launch(Intent intent) {
    return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
  }

  @Test
  public void startListsTheServersSchoolsInThePicker() throws Exception {
    LoginActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    AutoCompleteTextView picker = activity.findViewById(R.id.select_school);
    waitUntil(() -> picker.getAdapter().getCount() > 0);
    ListAdapter schools = picker.getAdapter();
    assertEquals(6, schools.getCount());
    assertEquals("Northgate High School", schools.getItem(0).toString());
  }
}

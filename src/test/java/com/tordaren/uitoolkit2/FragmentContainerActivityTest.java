/*
 * Drives a Robolectric host activity through the fragment container's navigation calls and checks
 * the back stack, active fragment, animations, shared-element transitions and saved state.
 * HostActivity places one FrameLayout with id CONTAINER and registers Definition, so every
 * fragment is made from an id and has a plain view. Some checks read FragmentTransaction's private
 * fields by reflection, because the transaction has no getters for its animations or
 * shared-element names.
 */
package com.tordaren.uitoolkit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import uk.co.syrodex.kibs.app.R;

@RunWith(RobolectricTestRunner.class)
public class FragmentContainerActivityTest {
  static final int HOME = 1;
  static final int DETAIL = 2;
  static final int CONTAINER = 100;

  /** A caller's activity: one container, fragments from its own definition. */
  public static class HostActivity extends FragmentContainerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      FrameLayout container = new FrameLayout(this);
      container.setId(CONTAINER);
      setContentView(container);
      initFragmentContainer(getSupportFragmentManager(), CONTAINER, savedInstanceState, new Definition());
    }
  }

  static class Definition implements FragmentDefinition {
    @Override
    public FragmentExt getFragmentInstance(int fragmentId, Bundle bundle) {
      // Any id other than HOME, not only DETAIL, gives a DetailFragment. The bundle becomes the
      // fragment's arguments, which showFragmentAsRootClearsTheBackStack checks.
      FragmentExt fragment = fragmentId == HOME ? new HomeFragment() : new DetailFragment();
      fragment.setArguments(bundle);
      return fragment;
    }
  }

  public static class HomeFragment extends FragmentExt {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return new View(getContext());
    }
  }

  public static class DetailFragment extends HomeFragment {
  }

  /**
   * setup() takes the activity through create, start and resume, so the container is in place
   * before each test. JUnit builds a new instance of the test class per test, so every test gets a
   * fresh host.
   */
  private final ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
  private final HostActivity host = controller.get();

  /**
   * Casts the newest back-stack entry to the transaction that pushed it, so its fields can be
   * read; it fails when nothing has been pushed.
   */
  private FragmentTransaction top() {
    FragmentManager fm = host.getSupportFragmentManager();
    return (FragmentTransaction) fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
  }

  /**
   * Reads a private field of FragmentTransaction by name; if the fragment library renames the
   * field, the test throws NoSuchFieldException.
   */
  private static Object field(FragmentTransaction transaction, String name) throws Exception {
    Field field = FragmentTransaction.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(transaction);
  }

  @Test
  public void showFragmentAsRootClearsTheBackStack() {
    host.showFragment(DETAIL, true, null, false);
    Bundle bundle = new Bundle();
    host.showFragment(HOME, false, bundle, true);
    assertTrue(host.isEmpty());
    assertEquals("HomeFragment", host.getRootFragmentId());
    assertEquals(HOME, host.mCurrentFragment);
    HomeFragment root = (HomeFragment) host.getSupportFragmentManager().findFragmentById(CONTAINER);
    assertEquals(HOME, root.mFragmentId);
    assertEquals(bundle, root.getArguments());
  }

  @Test
  public void goToPushesWithSlideOrPopupAnimations() throws Exception {
    host.showFragment(HOME, false, null, true);
    DetailFragment detail = new DetailFragment();
    host.goTo(detail, true);
    assertEquals(detail, host.getActiveFragment());
    assertEquals(R.anim.slide_right, field(top(), "mEnterAnim"));
    assertEquals(R.anim.slide_left_2nd, field(top(), "mPopExitAnim"));
    host.goTo(new HomeFragment(), false);
    assertEquals(2, host.getSize());
    assertEquals(R.anim.elv_popup_show, field(top(), "mEnterAnim"));
    assertEquals(R.anim.elv_popup_hide, field(top(), "mExitAnim"));
  }

  @Test
  public void showFragmentPushesAndSharesViews() throws Exception {
    host.showFragment(HOME, false, null, true);
    host.showFragment(DETAIL, true, null, false);
    assertEquals(DETAIL, ((FragmentExt) host.getActiveFragment()).mFragmentId);
    View photo = new View(host);
    photo.setTransitionName("photo");
    ShareElements share = new ShareElements();
    share.mList.add(new ShareElement(photo, "detail_photo"));
    host.showFragment(HOME, true, null, false, share);
    Fragment shown = host.getActiveFragment();
    assertEquals(2, host.getSize());
    assertEquals(HOME, host.mCurrentFragment);
    assertTrue(shown.getSharedElementEnterTransition() instanceof DetailsTransition);
    assertTrue(shown.getSharedElementReturnTransition() instanceof DetailsTransition);
    assertEquals(List.of("detail_photo"), field(top(), "mSharedElementTargetNames"));
  }

  @Test
  public void goToOverlayKeepsTheCurrentFragmentBelow() {
    host.showFragment(HOME, false, null, true);
    Fragment root = host.getSupportFragmentManager().findFragmentById(CONTAINER);
    DetailFragment overlay = new DetailFragment();
    host.goToOverlay(overlay);
    assertEquals(overlay, host.getActiveFragment());
    assertTrue(root.isAdded() && overlay.isAdded());
  }

  @Test
  public void goingBackStepsToTheRoot() {
    host.showFragment(HOME, false, null, true);
    for (int i = 0; i < 5; i++) {
      host.goTo(i % 2 == 0 ? new DetailFragment() : new HomeFragment(), false);
    }
    assertEquals("HomeFragment", host.goOneBack());
    assertEquals(4, host.getSize());
    assertTrue(host.getActiveFragment() instanceof HomeFragment);
    host.gotToTheRootFragmentBack();
    assertTrue(host.isEmpty());

    // With one push, going back reaches the root and returns an empty string instead of a name;
    // with nothing pushed it returns null.
    host.goTo(new DetailFragment(), false);
    assertEquals("", host.goOneBack());
    assertNull(host.goOneBack());
    host.goTo(new DetailFragment(), false);
    host.goTo(new DetailFragment(), false);
    host.clearHistory();
    assertTrue(host.isEmpty());
  }

  @Test
  public void stateComesBackAfterRecreation() {
    Bundle state = new Bundle();
    host.saveState(state);
    assertTrue(state.isEmpty());
    host.showFragment(DETAIL, false, null, true);
    host.saveState(state);
    HostActivity restored = controller.recreate().get();
    assertEquals(DETAIL, restored.mCurrentFragment);
    assertEquals("DetailFragment", restored.getRootFragmentId());
    restored.initFragmentContainer(restored.getSupportFragmentManager(), CONTAINER, null, new Definition());
    restored.initFragmentContainer(restored.getSupportFragmentManager(), CONTAINER, state, new Definition());
    assertEquals(DETAIL, restored.mCurrentFragment);
    assertEquals("DetailFragment", restored.getRootFragmentId());
  }

  @Test
  public void backBufferIsLoggedAndFragmentsComeFromTheDefinition() {
    host.showFragment(HOME, false, null, true);
    host.goTo(new DetailFragment(), false);
    host.showBackBuffer();
    String log = ShadowLog.getLogsForTag("uitoolkit2").toString();
    assertTrue(log.contains("Fragment: " + DetailFragment.class));
    assertTrue(host.getFragmentInstance(DETAIL, null) instanceof DetailFragment);
    host.initFragmentContainer(host.getSupportFragmentManager(), CONTAINER, null, null);
    assertNull(host.getFragmentInstance(DETAIL, null));
  }
}

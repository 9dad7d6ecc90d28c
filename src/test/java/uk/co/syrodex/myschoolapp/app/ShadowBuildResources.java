/*
 * Replaces Robolectric's handling of Resources.getInteger and Resources.getString with a lookup in
 * the static VALUES map keyed by resource id. A stored value is cast to the method's return type
 * and returned. When no value is stored, the call goes through the Original reflector to the real
 * Resources code. VALUES is static and shared by every Resources instance in the JVM, so a value
 * stays until something removes it.
 */
package uk.co.syrodex.myschoolapp.app;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test shadow, installed by robolectric.properties: gives the build's integer and string resources
 * the values that a test puts in VALUES, for that test only.
 */
@Implements(Resources.class)
public class ShadowBuildResources extends ShadowResources {
  /**
   * Values must be an Integer for ids read with getInteger and a String for ids read with
   * getString, or the cast throws ClassCastException; a null value counts as absent.
   */
  public static final Map<Integer, Object> VALUES = new HashMap<>();
  @RealObject private Resources mReal;

  @Implementation
  protected int getInteger(int id) {
    Object value = VALUES.get(id);
    // The @Direct reflector runs the unshadowed method, whereas calling mReal.getInteger would
    // re-enter this shadow and recurse.
    return value != null ? (Integer) value : reflector(Original.class, mReal).getInteger(id);
  }

  @Implementation
  protected String getString(int id) {
    Object value = VALUES.get(id);
    return value != null ? (String) value : reflector(Original.class, mReal).getString(id);
  }

  @ForType(Resources.class)
  interface Original {
    @Direct
    int getInteger(int id);

    @Direct
    String getString(int id);
  }
}

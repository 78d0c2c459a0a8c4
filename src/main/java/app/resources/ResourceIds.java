package app.resources;

/**
 * Holds a single resource identifier as a compile-time constant.
 */
public final class ResourceIds {
  // Raw generated resource identifier.
  public static final int resourceId = 2131297141;
}

package resources;

/**
 * Wrapper class for compile-time resources of sign-in; src/main/res/values/public.xml pins the ids.
 */
public final class AuthStrings {

  public static int serverClientId = 0x7f1100b1;
}

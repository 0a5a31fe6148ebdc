package fr.landato.sleep;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fr.landato.sleep";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mainFlavour";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.3.1";
}

package com.mirilia.meijia;

public final class BuildConfig {
  public static final boolean DEBUG = false;

}

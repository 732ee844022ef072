package com.minenix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

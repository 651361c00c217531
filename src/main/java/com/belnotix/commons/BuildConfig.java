package com.belnotix.commons;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

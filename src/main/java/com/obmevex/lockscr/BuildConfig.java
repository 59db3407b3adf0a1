package com.obmevex.lockscr;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

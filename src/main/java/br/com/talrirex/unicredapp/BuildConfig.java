package br.com.talrirex.unicredapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

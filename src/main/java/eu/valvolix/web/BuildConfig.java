package eu.valvolix.web;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

/*
 * Carries a single public mutable long, tsDurationUs, which callers read and write directly.
 */
package com.google.android.exoplayer2.source;

public class BaseManifest {
  public long tsDurationUs;
}

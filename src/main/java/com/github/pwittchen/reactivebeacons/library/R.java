package com.github.pwittchen.reactivebeacons.library;

public final class R {
  public final static class string {
    public final static int do_you_want_to_open_location_settings = 2131362056;
    public final static int requesting_location_access = 2131362057;
  }
}

package org.renlebex.truly_screen_record;

public final class R {
  private R() {}
}

package com.garsavia.engine;

/**
 * Only holds the Startup reference and adds no behaviour.
 */
final class StartupDelegate extends com.openfeint.api.d {

  private Startup startup;
  StartupDelegate(Startup startup) {
    this.startup = startup;
  }
}

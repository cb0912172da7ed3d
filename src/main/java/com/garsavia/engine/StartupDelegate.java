/*
 * Delegate subclass that keeps the Startup object it was built with.
 */
package com.garsavia.engine;

import com.openfeint.api.OpenFeintDelegate;

final class StartupDelegate extends OpenFeintDelegate {

  private Startup startup;
  StartupDelegate(Startup startup) {
    this.startup = startup;
  }
}

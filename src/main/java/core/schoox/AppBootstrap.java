/*
 * Collects StartupHook instances in a static list, keeping at most one per concrete class.
 * register is synchronized, so two threads cannot both add the same kind.
 */
package core.schoox;

import java.util.ArrayList;
import java.util.List;

import startup.StartupHook;

/** Keeps the start-up hooks the entry screen registers, one of each kind. */
public final class AppBootstrap {
  private static final List<StartupHook> hooks = new ArrayList<>();

  private AppBootstrap() {
  }

  public static synchronized void register(StartupHook hook) {
    for (StartupHook registered : hooks) {
      // Matching is by exact runtime class. A later hook of a class already registered is ignored,
      // and a subclass counts as a separate kind.
      if (registered.getClass() == hook.getClass()) return;
    }
    hooks.add(hook);
  }
}

// Stand-in for Flutter's Android embedding: the engine, as far as the plugin and a host use it.
package io.flutter.embedding.engine;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {

  public interface EngineLifecycleListener {
    void onPreEngineRestart();

    void onEngineWillDestroy();
  }

  private final long engineId;
  private final List<EngineLifecycleListener> listeners = new ArrayList<>();

  /**
   * Takes a plain id in this stub; Flutter's engine is constructed from a Context.
   */
  public FlutterEngine(long engineId) {
    this.engineId = engineId;
  }

  public long getEngineId() {
    return engineId;
  }

  public void addEngineLifecycleListener(EngineLifecycleListener listener) {
    listeners.add(listener);
  }

  public void removeEngineLifecycleListener(EngineLifecycleListener listener) {
    listeners.remove(listener);
  }

  public void restart() {
    for (final var listener : List.copyOf(listeners)) {
      listener.onPreEngineRestart();
    }
  }

  public void destroy() {
    for (final var listener : List.copyOf(listeners)) {
      listener.onEngineWillDestroy();
    }
  }
}

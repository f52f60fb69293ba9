/*
 * Hooks through which EvictingMap reports adds and removals and asks whether to evict and which
 * keys may go.
 */
package platforms.Android.tools;

public interface EvictionPolicy
{
  void reset();

  void onAdd(Object key, Object value);

  boolean isEvictable(Object key);

  void onRemove(Object key, Object value);

  boolean shouldEvict();
}

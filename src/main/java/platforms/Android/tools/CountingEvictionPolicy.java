/*
 * Eviction policy that counts adds and removals and asks for eviction while 50 or more are held;
 * every key is evictable, and removed values are cast to ShapeMesh and released when not null.
 */
package platforms.Android.tools;

final class CountingEvictionPolicy
implements EvictionPolicy
{
	private int count = 0;

	public final void reset()
	{
		this.count = 0;
	}

	public final void onAdd(Object key, Object value)
	{
		increment();
	}

	public final boolean isEvictable(Object key) 
	{ 
		return true; 
	}

  public final void onRemove(Object key, Object value) 
  {
    release((ShapeMesh)value);
  }

  public final boolean shouldEvict()
  {
    return this.count >= 50;
  }

  private void release(ShapeMesh mesh)
  {
    this.count -= 1;	
    if (mesh != null)
      mesh.release();
  }

  private void increment() 
  {
    this.count += 1;
  }
}

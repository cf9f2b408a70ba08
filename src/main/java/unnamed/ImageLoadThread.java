package unnamed;

/**
 * Helper thread for loading remote images to prevent freezing the application while doing the HTTP
 * request.
 */
final class ImageLoadThread extends Thread 
{
	/** Parent InfoItem. */
	private InfoItem owner;

	/**
	 * Creates a new helper thread.
	 */
	ImageLoadThread(InfoItem owner) 
	{
		this.owner = owner;
	}

	/**
	 * Run the thread (fetch the image).
	 */
	public final void run() 
	{		
		// imageUrl is read when the thread runs, not when it is created.
		owner.loadRemoteImage(owner.imageUrl);
	}
}

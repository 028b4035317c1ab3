/*
 * Loads images for queued UI entries on one background thread, so that decoding does not block the
 * caller. Callers add entries to the shared queue and call startWorker; run then handles the entry
 * at the head, sets its text and image, and only then removes it. The worker field, guarded by
 * lock, makes sure at most one thread drains the queue at a time.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader implements Runnable 
{
    private Thread worker = null;
    private final Object lock = new Object();
    private static ImageLoader instance;
    
	EffectQueue queue = new EffectQueue();
    
	public static ImageLoader getInstance()
	{
		if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
	}

    public final void startWorker()
    {
        synchronized(lock)
        {
            // Starts a thread only when there is work and no worker is already running, so
            // repeated calls while draining are ignored.
            if(queue.getSize() > 0 && worker == null) 
            {
                worker = new Thread(this);
                worker.start();
            }
        }
    }

    public final void run() 
    {
        Image[] img;
        byte[][] sp;
        byte[] data;
        Object obj;
        while(queue.getSize() > 0)
        {
            // The entry is peeked rather than polled, so it stays in the queue and keeps getSize
            // above zero until its images are set.
            if((obj = queue.peekFirst()) instanceof NamedOptions)
            {
                synchronized(this)
                {
                    NamedOptions namedOptions = (NamedOptions)obj;
                    img = new Image[namedOptions.options.length];
                    sp = Utils.readPackedResources(namedOptions.name, namedOptions.options);
                    int n;
                    int i = 0;
                    // Readable resources are applied in order; a null entry in sp skips that item
                    // and leaves it unchanged.
                    while (i < (n = img.length)) {
                        if (sp[i] != null) {
                            img[i] = Image.createImage(sp[i], 0, sp[i].length);
                            namedOptions.items[i].setText(namedOptions.options[i]);
                            namedOptions.items[i].setImage(img[i]);
                            try {
                                Thread.sleep(60);
                            }
                            catch(InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        ++i;
                    }
                }
            }
            else if(obj instanceof NamedIcon)
            {
                synchronized(this)
                {
                    NamedIcon namedIcon = (NamedIcon)obj;
                    if ((data = Utils.readPackedResource(namedIcon.name, namedIcon.text)) != null) {
                        final Image image = Image.createImage(data, 0, data.length);
                        namedIcon.icon.setText(namedIcon.text);
                        namedIcon.icon.setImage(image);
                        try {
                            Thread.sleep(60);
                        }
                        catch(InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Removes the entry only after it has been handled, whatever its type.
            queue.pollFirst();
        }
        synchronized(lock)
        {
            worker = null;
        }
        // Re-checks the queue after clearing worker, so entries added between the final size check
        // and this point still get a thread.
        startWorker();
    }
}

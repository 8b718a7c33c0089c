/*
 * Keeps decoded bitmaps in memory behind soft references, keyed by an int, so the garbage
 * collector can reclaim them when memory runs low. getBitmap looks up the key and decodes the
 * image file again when there is no entry or its bitmap has been collected. When a bitmap is
 * reclaimed, its reference is put on the shared queue. cleanCache drains that queue to drop the
 * matching map entries; it runs before every insert and on clearCache.
 */
package cn.taldabex.music.ui.old.framework.library.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache {
    private Hashtable<Integer, BtimapRef> bitmapRefs = new Hashtable<Integer, BtimapRef>();
    /**
     * The garbage collector enqueues a BtimapRef here once it clears its bitmap, which is how
     * cleanCache finds stale keys.
     */
    private ReferenceQueue<Bitmap> referenceQueue = new ReferenceQueue<Bitmap>();

    private static BitmapCache cache;

    public static BitmapCache getInstance() {
        if (cache == null)
            cache = new BitmapCache();
        return cache;
    }

    /**
     * Carries its key so a cleared reference pulled off the queue can be removed from bitmapRefs.
     */
    public class BtimapRef extends SoftReference<Bitmap> {
        public Integer _key = 0;

        public BtimapRef(Bitmap bmp, ReferenceQueue<Bitmap> queue, int key) {
            super(bmp, queue);
            _key = key;
        }
    }

    private void addCacheBitmap(Bitmap bitmap, Integer key) {
        cleanCache();
        BtimapRef ref = new BtimapRef(bitmap, referenceQueue, key);
        bitmapRefs.put(key, ref);
    }

    public Bitmap getBitmap(int key, Context context, String imagePath) {
        Bitmap bitmap = null;
        if (bitmapRefs.containsKey(key)) {
            BtimapRef ref = bitmapRefs.get(key);
            bitmap = ref.get();
        }
        // Covers both a missing key and an entry whose bitmap was reclaimed. If decodeFile returns
        // null, a reference to null is stored, so the next call decodes again.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(imagePath);
            addCacheBitmap(bitmap, key);
        }

        return bitmap;
    }

    private void cleanCache() {
        BtimapRef ref = null;
        while ((ref = (BtimapRef) referenceQueue.poll()) != null) {
            bitmapRefs.remove(ref._key);
        }
    }

    /**
     * Drops every entry, then asks the VM to collect and finalize so the released bitmaps can be
     * freed sooner.
     */
    public void clearCache() {
        cleanCache();
        bitmapRefs.clear();
        System.gc();
        System.runFinalization();
    }
}

/*
 * Loads images by URL as drawables, using an in-memory LRU keyed by URL and a disk LRU keyed by a
 * hash of the URL. start answers from memory at once or queues a Runnable. A looper thread takes
 * one queued task per message, in FIFO or LIFO order, and hands it to a fixed pool, pausing on a
 * semaphore when permits run out. Each task downloads on a disk miss, decodes the file into
 * ImageData and ends in finishTask or failTask. Those release the permit and post results to the
 * UI handler. Requests for a URL already loading are parked and answered when that load ends.
 */
package com.easefun.polyvsdk.sub.auxilliary.cache.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.style.ImageSpan;

import com.easefun.polyvsdk.sub.auxilliary.IOUtil;
import com.easefun.polyvsdk.sub.auxilliary.LogUtil;
import com.easefun.polyvsdk.sub.auxilliary.SDCardUtil;
import com.easefun.polyvsdk.sub.auxilliary.cache.auxiliary.AppHelper;
import com.easefun.polyvsdk.sub.auxilliary.cache.auxiliary.BitmapUtil;
import com.easefun.polyvsdk.sub.auxilliary.cache.auxiliary.Md5Util;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import pl.droidsonroids.gif.GifDrawable;

/*
 * 图片缓存加载器 LruCache，缓存图片
 * LinkList，线程任务队列
 * ExecutorService，线程池
 * Thread，后台轮询线程
 * Semaphore，信号量
 * Handler，后台轮询线程的handler
 * 
 * 通过传入生成的Runnable对象来实现新建线程
 * 
 */
public class ImageLoader {

	/**
	 * Volatile so that the double-checked locking in getInstance sees a fully built instance.
	 */
	private static volatile ImageLoader imageLoader;

	private LruCache<String, ImageData> mLruCache;// 内存缓存

	/**
	 * One eighth of the VM heap limit in bytes. The memory LRU weighs entries by ImageData length,
	 * so a 256 MB limit gives a 32 MB cache.
	 */
	private static final int CACHE_MEMORY = (int) (Runtime.getRuntime().maxMemory() / 8);// 最大缓存内存

	private static final String DISK_CACHE_PATH = "vlms";// 磁盘缓存路径
	private static final int DISK_CACHE_DEFAULT_SIZE = 20 * 1024 * 1024;// 默认磁盘缓存大小
	/**
	 * Stays null if opening fails, and each task then fails at once with "diskCache is null".
	 */
	private DiskLruCache diskCache; // 磁盘缓存

	private ExecutorService mThreadPool;// 线程池
	private int mThreadCount;// 线程数量

	private Type mType = Type.LIFO;// 队列的调度方式
	/**
	 * Pending Runnables, guarded by this object's lock through getTask, addTask and shutdownNow.
	 */
	private LinkedList<Runnable> mTaskQueue;// 任务队列

	private Thread mPoolThread;// 后台轮询线程
	private Handler mPoolThreadHandler;// 后台轮询线程中的Handler

	private Handler mUIHandler;// UI线程中的Handler，用于数据返回

	/**
	 * Starts at zero and gets one permit once the looper thread has created mPoolThreadHandler, so
	 * addTask can wait for it.
	 */
	private Semaphore mSemaphorePoolThreadHandler = new Semaphore(0);// 轮询的信号量，防止mPoolThreadHandler未初始化完成
	/**
	 * Holds threadCount permits. The looper thread takes one after each dispatch and blocks when
	 * none remain, which pauses further dispatch until a task ends and returns one.
	 */
	private Semaphore mSemaphoreThreadPool;// 同时只能执行线程池里其中一个mThreadCount数量的线程

	/**
	 * URLs with a task queued or running, guarded by the ImageLoader class lock.
	 */
	private List<String> urls;

	/**
	 * Listeners waiting on a URL that another task is already loading. The map is keyed by
	 * listener, so a listener maps to one URL at a time.
	 */
	private Map<ImageLoaderListener, String> listeners;

	/**
	 * FIFO runs the oldest queued task first, and LIFO runs the newest.
	 */
	public enum Type {
		FIFO, LIFO
	}

	public static ImageLoader getInstance(Context context, int threadCount, Type type) {
		// Uses the "vlms" disk folder, a 20 MB disk cache and the heap-derived memory size.
		return getInstance(context, threadCount, type, DISK_CACHE_PATH, DISK_CACHE_DEFAULT_SIZE, CACHE_MEMORY);
	}

	// 单例获得该实例对象
	public static ImageLoader getInstance(Context context, int threadCount, Type type, String filePath, long fileCacheSize, long memoryCacheSize) {
		// Only the first call builds the loader; later calls return it and ignore every argument.
		if (imageLoader == null) {
			synchronized (ImageLoader.class) {
				if (imageLoader == null) {
					imageLoader = new ImageLoader(context, threadCount, type, filePath, fileCacheSize, memoryCacheSize);
				}
			}
		}
		return imageLoader;
	}

	private ImageLoader(Context context, int threadCount, Type type, String filePath, long fileCacheSize, long memoryCacheSize) {
		if (type == null) {
			type = Type.LIFO;
		}
		init(context, threadCount, type, filePath, fileCacheSize, memoryCacheSize);
		urls = new ArrayList<String>();
		listeners = new HashMap<ImageLoader.ImageLoaderListener, String>();
		// Created with the no-argument constructor, so it is bound to the looper of the thread
		// that first calls getInstance, and listener callbacks run on that thread.
		mUIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				HandlerData data = (HandlerData) msg.obj;
				// A set throwable means failure. A success message whose imageData is null, as
				// when decoding returns null, becomes a fail with "imagedata is null".
				if (data.t != null) {
					data.listener.fail(data.t);
				} else if (data.imageData != null) {
					data.listener.success(data.imageData, data.urlStr);
				} else {
					data.listener.fail(new Exception("imagedata is null"));
				}
			}
		};
	}

	/**
	 * Payload carried from worker threads to mUIHandler; t is set only on failure.
	 */
	private class HandlerData {
		Throwable t;
		ImageData imageData;
		ImageLoaderListener listener;
		String urlStr;
	}

	private void init(Context context, int threadCount, Type type, String filePath, long fileCacheSize, long memoryCacheSize) {
		// 后台轮询线程
		initBackThread();

		// 初始化内存缓存
		mLruCache = new LruCache<String, ImageData>((int) memoryCacheSize) {
			@Override
			protected int sizeOf(String key, ImageData imageData) {
				// Entries are weighed in bytes, which matches the byte-sized capacity given to the
				// cache.
				return (int) imageData.getLength();
			}
		};

		// 初始化磁盘缓存
		try {
			File diskCacheDir = SDCardUtil.getDiskCacheDir(context, filePath);
			if (!diskCacheDir.exists()) {
				diskCacheDir.mkdirs();
			}
			// One value per entry, read and written at index 0. DiskLruCache discards the stored
			// cache when the version passed here changes.
			diskCache = DiskLruCache.open(diskCacheDir, AppHelper.getVersionCode(context), 1, fileCacheSize);
		} catch (IOException e) {
			LogUtil.w("init", e);
		}

		// 创建线程池
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		mTaskQueue = new LinkedList<Runnable>();
		mType = type;
		mThreadCount = threadCount;
		mSemaphoreThreadPool = new Semaphore(threadCount);
	}

	// 获得内存缓存
	@Deprecated
	public LruCache<String, ImageData> getLruCache() {
		return mLruCache;
	}

	// 获得磁盘缓存
	@Deprecated
	public DiskLruCache getDiskCache() {
		return diskCache;
	}

	@Deprecated
	public ExecutorService getExecutorService() {
		return mThreadPool;
	}

	private void initBackThread() {
		// 后台轮询线程
		mPoolThread = new Thread() {
			@Override
			public void run() {
				// The thread gets its own looper so that mPoolThreadHandler can queue dispatch
				// messages on it.
				Looper.prepare();
				mPoolThreadHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// 线程池去取出一个任务进行执行
						Runnable task = getTask();
						// 任务队列被shutdownNow清空后没有任务可取
						if (task == null || mThreadPool.isShutdown()) {
							return;
						}
						mThreadPool.execute(task);
						try {
							// 防止多个任务加进来；信号量初始化值多少，就能执行对应数量的mThreadPool.execute(getTask())代码
							mSemaphoreThreadPool.acquire();
						} catch (InterruptedException e) {
							// DO NOTHING
						}
					}
				};
				// 释放一个信号量，告诉UI线程可以发消息了
				mSemaphorePoolThreadHandler.release();
				// Nothing in this class quits this looper, so the thread runs for the life of the
				// loader.
				Looper.loop();
			}
		};
		mPoolThread.start();
	}

	public void release() {
		// Drops pending and running work, then empties the memory cache; the disk cache is kept.
		shutdownNow();
		clearLruCache();
	}

	public synchronized void shutdownNow() {
		// 正在执行的任务结束时自己释放信号量，只为未执行就被丢弃的任务释放
		List<Runnable> dropped = mThreadPool.shutdownNow();
		mTaskQueue.clear();
		synchronized (ImageLoader.class) {
			urls.clear();
			listeners.clear();
		}
		// A shut-down executor rejects new work, so a fresh pool of the same size replaces it for
		// later requests.
		mThreadPool = Executors.newFixedThreadPool(mThreadCount);
		mSemaphoreThreadPool.release(dropped.size());
	}

	public void clearLruCache() {
		mLruCache.evictAll();
	}

	// 按调度方式从任务队列中取出一个任务
	private synchronized Runnable getTask() {
		// Returns null on an empty queue, and the looper handler treats that as nothing to run.
		if (mTaskQueue.size() <= 0) {
			return null;
		}
		if (mType == Type.FIFO) {
			return mTaskQueue.removeFirst();
		} else if (mType == Type.LIFO) {
			return mTaskQueue.removeLast();
		}
		return null;
	}

	// 同步，防止多线程同时调用
	private synchronized void addTask(Runnable runnable) {
		// buildTask returns null for a URL already in flight; that request is only parked, so
		// nothing is queued or signalled.
		if (runnable == null) {
			return;
		}
		mTaskQueue.add(runnable);
		// Waits only if the looper thread has not created its handler yet. One message is sent per
		// queued task, and the handler ignores the message content and pulls one task from the
		// queue.
		try {
			// 防止mPoolThreadHandler未初始化完成
			if (mPoolThreadHandler == null)
				mSemaphorePoolThreadHandler.acquire();
		} catch (InterruptedException e) {
			// DO NOTHING
		}
		// 向后台轮询线程发送一条消息
		mPoolThreadHandler.sendEmptyMessage(0x123);
	}

	/*
	 * 从LruCache中获取一张图片，如果不存在就返回null
	 */
	private ImageData getBitmapFromLruCache(String urlStr) {
		return mLruCache.get(urlStr);
	}

	/*
	 * 往LruCache中添加一张图片
	 * 
	 * @param urlStr
	 * 
	 * @param imageData
	 */
	private void addBitmapToLruCache(String urlStr, ImageData imageData) {
		// Keeps the first entry stored for a URL and skips null data.
		if (getBitmapFromLruCache(urlStr) == null) {
			if (imageData != null) {
				mLruCache.put(urlStr, imageData);
			}
		}
	}

	// 加载图片
	public ImageData start(final Context context, final int[] wh, final String urlStr, final ImageLoaderListener listener) {
		// A memory hit returns synchronously and no listener is called. On a miss, null is
		// returned and the result arrives only through the listener.
		ImageData imageData = getBitmapFromLruCache(urlStr);
		// 如果在缓存中，直接返回
		if (imageData != null) {
			return imageData;
		}
		addTask(buildTask(context, wh, urlStr, listener));
		return null;
	}

	private boolean initTask(String urlStr, ImageLoaderListener listener) {
		synchronized (ImageLoader.class) {
			// For a second request on a loading URL, the listener is parked and false is returned
			// so that no new task is built.
			if (urls.contains(urlStr)) {
				listeners.put(listener, urlStr);
				return false;
			} else {
				urls.add(urlStr);
			}
		}
		return true;
	}

	private void successHandler(ImageData imageData, String urlStr, ImageLoaderListener listener) {
		if (listener != null) {
			HandlerData handlerData = new HandlerData();
			handlerData.listener = listener;
			handlerData.imageData = imageData;
			handlerData.urlStr = urlStr;
			// Posted rather than called directly, so listeners run on the UI handler's thread.
			Message message = mUIHandler.obtainMessage();
			message.obj = handlerData;
			mUIHandler.sendMessage(message);
		}
	}

	private void failHandler(Throwable t, String urlStr, ImageLoaderListener listener) {
		if (listener != null) {
			HandlerData handlerData = new HandlerData();
			handlerData.listener = listener;
			handlerData.t = t;
			handlerData.urlStr = urlStr;
			Message message = mUIHandler.obtainMessage();
			message.obj = handlerData;
			mUIHandler.sendMessage(message);
		}
	}

	private void finishTask(ImageData imageData, String urlStr, ImageLoaderListener listener) {
		synchronized (ImageLoader.class) {
			urls.remove(urlStr);
			// The caller's listener is told first, and then every parked listener whose URL
			// matches gets the same ImageData.
			successHandler(imageData, urlStr, listener);
			addBitmapToLruCache(urlStr, imageData);
			if (listeners.size() > 0) {
				// 通知等待同一url的其他监听器
				List<ImageLoaderListener> listenerList = new ArrayList<ImageLoader.ImageLoaderListener>();
				for (ImageLoaderListener tempListener : listeners.keySet()) {
					if (urlStr.equals(listeners.get(tempListener))) {
						successHandler(imageData, urlStr, tempListener);
						listenerList.add(tempListener);
					}
				}
				// Removed after the loop, because removing from the key set during iteration would
				// throw ConcurrentModificationException.
				for (ImageLoaderListener tempListener : listenerList) {
					listeners.remove(tempListener);
				}
			}
			// Returns the permit that the looper thread took when it dispatched this task.
			mSemaphoreThreadPool.release();
		}
	}

	private void failTask(Throwable t, String urlStr, ImageLoaderListener listener) {
		synchronized (ImageLoader.class) {
			urls.remove(urlStr);
			failHandler(t, urlStr, listener);
			if (listeners.size() > 0) {
				// 通知等待同一url的其他监听器
				List<ImageLoaderListener> listenerList = new ArrayList<ImageLoader.ImageLoaderListener>();
				for (ImageLoaderListener tempListener : listeners.keySet()) {
					if (urlStr.equals(listeners.get(tempListener))) {
						failHandler(t, urlStr, tempListener);
						listenerList.add(tempListener);
					}
				}
				for (ImageLoaderListener tempListener : listenerList) {
					listeners.remove(tempListener);
				}
			}
			// Returns the permit just as finishTask does, so a failed load frees a slot the same
			// way a successful one does.
			mSemaphoreThreadPool.release();
		}
	}

	private Runnable buildTask(final Context context, final int[] wh, final String urlStr, final ImageLoaderListener listener) {

		if (!initTask(urlStr, listener))
			return null;

		return new Runnable() {
			@Override
			public void run() {
				if (diskCache == null) {
					failTask(new Exception("diskCache is null"), urlStr, listener);
					return;
				}
				String cacheKey = Md5Util.hashKeyForDisk(urlStr);
				boolean isContainedDiskCache = false;
				try {
					// The snapshot only tests for presence and is closed right away;
					// generateImageData opens its own.
					DiskLruCache.Snapshot snapshot = diskCache.get(cacheKey);
					isContainedDiskCache = snapshot != null;
					IOUtil.closeIO(snapshot);
				} catch (IOException e) {
					LogUtil.w("buildTask", e);
				}
				if (!isContainedDiskCache) {
					DiskLruCache.Editor editor = null;
					try {
						// edit returns null while another edit of the same key is open, and this
						// request then fails.
						editor = diskCache.edit(cacheKey);
						if (editor != null) {
							// Commits only when the download read to end of stream and the cache
							// is still open. Otherwise the partial entry is aborted and flushed so
							// that no truncated file stays under the key.
							if (downloadUrlToStream(urlStr, editor) && !diskCache.isClosed()) {
								editor.commit();
							} else {
								if (!diskCache.isClosed()) {
									editor.abort();
									diskCache.flush();
									failTask(new Exception("downloadUrlToStream is fail"), urlStr, listener);
									return;
								}
							}
							if (!diskCache.isClosed()) {
								diskCache.flush();
							}
							// Decoding reads the file back from disk, so a fresh download is
							// decoded the same way as a disk hit.
							finishTask(generateImageData(context, urlStr, wh), urlStr, listener);
						} else {
							failTask(new Exception("editor is null"), urlStr, listener);
						}
					} catch (IOException e) {
						failTask(e, urlStr, listener);
					} catch (IllegalStateException e) {
						failTask(e, urlStr, listener);
					}
				} else {
					finishTask(generateImageData(context, urlStr, wh), urlStr, listener);
				}
			}
		};
	}

	private boolean downloadUrlToStream(String urlStr, DiskLruCache.Editor editor) {
		WritableByteChannel writableByteChannel = null;
		ReadableByteChannel readableByteChannel = null;
		try {
			writableByteChannel = Channels.newChannel(editor.newOutputStream(0));
			URL url = new URL(urlStr);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			readableByteChannel = java.nio.channels.Channels.newChannel(urlConnection.getInputStream());
			// The 1 KB buffer is filled from the connection, flipped for writing, written to the
			// cache entry and cleared for the next read, until end of stream.
			ByteBuffer buffer = java.nio.ByteBuffer.allocate(1024);
			while (readableByteChannel.read(buffer) != -1) {
				buffer.flip();
				writableByteChannel.write(buffer);
				buffer.clear();
			}
			// True only when the stream reached its end with no IOException; both channels are
			// closed in every case.
			return true;
		} catch (IOException e) {
			LogUtil.w("downloadUrlToStream", e);
		} finally {
			IOUtil.closeIO(writableByteChannel);
			IOUtil.closeIO(readableByteChannel);
		}
		return false;
	}

	private ImageData generateImageData(Context context, String urlStr, int[] wh) {
		String imageKey = Md5Util.hashKeyForDisk(urlStr);
		DiskLruCache.Snapshot snapShot = null;
		try {
			snapShot = diskCache.get(imageKey);
		} catch (IOException e) {
			LogUtil.w("generateImageData", e);
			return null;
		}
		if (snapShot != null) {
			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream(snapShot.getInputStream(0));
				Drawable drawable;
				long length;
				// A GIF is recognised by the URL ending in ".gif", ignoring case. The file is read
				// into a byte array, and its size is taken as the drawable's allocation byte
				// count.
				if (urlStr.toLowerCase().endsWith(".gif")) {
					byte[] bytes = new byte[bis.available() + 1];
					bis.read(bytes);
					drawable = new GifDrawable(bytes);
					length = ((GifDrawable) drawable).getAllocationByteCount();
				} else {
					// Other images are decoded sampled toward wh[0] by wh[1] and weighed by the
					// bitmap's byte count; a null bitmap or a null context gives null.
					Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromInputStream(bis, wh[0], wh[1]);
					if (bitmap != null && context != null) {
						length = bitmap.getByteCount();
						drawable = new BitmapDrawable(context.getResources(), bitmap);
					} else {
						return null;
					}
				}
				// Bounds are set to the requested size, so wh must hold width then height for both
				// image kinds.
				drawable.setBounds(0, 0, wh[0], wh[1]);
				return new ImageData(drawable, length);
			} catch (IOException e) {
				LogUtil.w("generateImageData", e);
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return null;
	}

	/**
	 * success receives the loaded data and its URL, and fail receives the cause; both run on the
	 * UI handler's thread.
	 */
	public interface ImageLoaderListener {
		void success(ImageData imageData, String urlStr);

		void fail(Throwable t);
	}

	/**
	 * Wraps the drawable in an ImageSpan with the given alignment; both branches build the same
	 * span.
	 */
	public static ImageSpan toImageSpan(Drawable drawable, String urlStr, int verticalAlignment) {
		if (urlStr.toLowerCase().endsWith(".gif")) {
			return new ImageSpan(drawable, verticalAlignment);
		} else {
			return new ImageSpan(drawable, verticalAlignment);
		}
	}

}

package com.solviren.android.maps;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import unnamed.EventTracker;
import unnamed.NetworkConnectivityListener;
import unnamed.NetworkStateHandler;
import unnamed.Tile;
import unnamed.TileCache;
import unnamed.TileDownloadThread;
import unnamed.TileWorkerThread;
import unnamed.TileDownloader;
import unnamed.TileListener;

/**
 * Collects tiles through put, then close hands them to a fixed number of worker threads.
 * queuedTileKeys holds the keys that workers already have queued.
 */
public final class ThreadBasedTileDownloader
	implements TileListener
{
	private Map<String, Tile> pendingTiles;
	private Set<String> queuedTileKeys;
	public MapView mapView;
	public TileCache tileCacher;
	private int threadCount;
	private TileDownloader threadPool;
	private ArrayList<TileWorkerThread> workers;
	public boolean enabled;
	private NetworkStateHandler cacheListener;

	public ThreadBasedTileDownloader(MapView mapView, TileCache tilecacher)
	{
		threadCount = 2;
		// The set of queued keys is synchronized because it is shared with worker code through
		// addQueuedKey and removeQueuedKey.
		queuedTileKeys = Collections.synchronizedSet(new HashSet<String>());
		threadPool = null;
		workers = null;
		enabled = true;
		cacheListener = new NetworkStateHandler(this, (byte)0);
		this.mapView = mapView;
		tileCacher = tilecacher;
		// Keeps tiles in put order, so close hands them out in request order. Putting an existing
		// key replaces the tile but keeps its original position.
		pendingTiles = new LinkedHashMap<String, Tile>(30);
		workers = new ArrayList<TileWorkerThread>();
		enabled = NetworkConnectivityListener.isNetworkAvailable();
		EventTracker.registerListener(cacheListener);
		for (int i = 0; i < threadCount; i++)
		{
			TileWorkerThread worker = new TileDownloadThread(this);
			workers.add(worker);
			worker.start();
		}

	}

	public TileDownloader getThreadPool()
	{
		// Created once, on first use, under the instance lock.
		if (threadPool == null)
			synchronized (this)
			{
				if (threadPool == null)
					threadPool = new TileDownloader(threadCount, threadCount, 3000, 5000);
			}
		return threadPool;
	}

	@Override
	public final void clear()
	{
		pendingTiles.clear();
		queuedTileKeys.clear();
		Iterator iterator = workers.iterator();
		do
		{
			if (!iterator.hasNext())
				break;
			TileWorkerThread worker = (TileWorkerThread)iterator.next();
			worker.shutdown();
		} while (true);
		workers.clear();
		EventTracker.unregisterListener(cacheListener);
		tileCacher = null;
		if (threadPool != null)
		{
			TileDownloader tiledownloader = threadPool;
			if (tiledownloader.httpClient != null)
			{
				tiledownloader.connMonitor.stop();
				tiledownloader.connManager.shutdown();
				tiledownloader.connMonitor = null;
				tiledownloader.connManager = null;
				tiledownloader.httpClient = null;
			}
		}
		mapView = null;
	}

	@Override
	public final void put(Tile tile)
	{
		String s = tile.getKey();
		if (tileCacher == null)
			Log.d("mq.maps.downloader", "TileCacher is null. DOH!");
		// The tile is queued even when tileCacher is null; that case is only logged.
		pendingTiles.put(s, tile);
	}

	@Override
	public final void flush()
	{
		pendingTiles.clear();
	}

	@Override
	public final void close()
	{
		int i = 0;
		int queuedCount = queuedTileKeys.size();
		int j = pendingTiles.size();
		// Nothing happens when no tiles are pending.
		if (j != 0)
		{
			int l = 0;
			for (Iterator iterator3 = pendingTiles.entrySet().iterator(); iterator3.hasNext();)
			{
				int i1;
				if (queuedTileKeys.contains(((Tile)((java.util.Map.Entry)iterator3.next()).getValue()).getKey()))
					i1 = l + 1;
				else
					i1 = l;
				l = i1;
			}

			// Too many mismatched tiles: restart all workers
			if ((j - l) + (queuedCount - l) > (int)(1.25D * (double)j))
			{
				Iterator iterator2 = workers.iterator();
				do
				{
					if (!iterator2.hasNext())
						break;
					TileWorkerThread worker = (TileWorkerThread)iterator2.next();
					if (worker.isAlive())
						worker.shutdown();
					iterator2.remove();
				} while (true);
				queuedTileKeys.clear();
			}
			// k counts missing workers, so dead ones are replaced and threadCount workers run
			// again. Each survivor's queue is cleared, so only tiles still pending are sent again.
			int k = threadCount;
			Iterator iterator = workers.iterator();
			do
			{
				if (!iterator.hasNext())
					break;
				TileWorkerThread worker1 = (TileWorkerThread)iterator.next();
				if (worker1.isAlive())
					k--;
				else
					iterator.remove();
				worker1.clearQueue();
			} while (true);
			if (k > 0)
			{
				for (int j1 = 0; j1 < k; j1++)
				{
					TileWorkerThread worker2 = new TileDownloadThread(this);
					workers.add(worker2);
					worker2.start();
				}

			}
			// Distribute pending tiles round-robin over the workers
			for (Iterator iterator1 = pendingTiles.entrySet().iterator(); iterator1.hasNext(); i++)
			{
				Tile tile1 = (Tile)((java.util.Map.Entry)iterator1.next()).getValue();
				((TileWorkerThread)workers.get(i % threadCount)).enqueue(tile1);
				// Each tile leaves the pending map as it is handed out, so the map ends empty.
				iterator1.remove();
			}

			Iterator iterator4 = workers.iterator();
			do
			{
				if (!iterator4.hasNext())
					break;
				TileWorkerThread worker3 = (TileWorkerThread)iterator4.next();
				// Workers are told to start only after every tile is enqueued.
				worker3.onIdle();
			} while (true);
		}
	}

	public final void onTileDownloaded(Tile tile)
	{
		// The key is removed before the content check, so an empty tile can be queued again.
		removeQueuedKey(tile);
		if (!tile.hasContent())
			Log.d("mq.maps.downloader", (new StringBuilder()).append("no bytes for tile:").append(tile.getUrl()).toString());
		else
		if (mapView != null)
			mapView.tileDownloaded(tile);
	}

	public static void addQueuedKey(ThreadBasedTileDownloader threadbasedtiledownloader, Tile tile)
	{
		threadbasedtiledownloader.queuedTileKeys.add(tile.getKey());
	}

	public void removeQueuedKey(Tile tile)
	{
		queuedTileKeys.remove(tile.getKey());
	}

	@Override
	public final void trimMemory()
	{
		flush();
	}
}

/*
 * Collects tile requests and hands them to a fixed number of worker threads. put stages tiles by
 * key in insertion order, and close sends the staged batch round-robin to the workers. Workers
 * report through onTileDownloaded, which forwards tiles with content to the map view.
 * queuedTileKeys holds keys added through addQueuedKey and removed on download, so close can tell
 * how much of a new batch is already in flight. clear shuts down the workers, the network listener
 * and any HTTP connections, and detaches the map.
 */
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

public final class ThreadBasedTileDownloader
	implements TileListener
{
	/**
	 * A LinkedHashMap keeps insertion order; putting an existing key replaces the tile but keeps
	 * its original position.
	 */
	private Map<String, Tile> pendingTiles;
	private Set<String> queuedTileKeys;
	public MapView mapView;
	public TileCache tileCacher;
	private int threadCount;
	private TileDownloader httpDownloader;
	private ArrayList<TileWorkerThread> workers;
	public boolean enabled;
	private NetworkStateHandler networkStateHandler;

	public ThreadBasedTileDownloader(MapView mapView, TileCache tileCache)
	{
		threadCount = 2;
		// Only this set is wrapped for synchronized access; pendingTiles is a plain map.
		queuedTileKeys = Collections.synchronizedSet(new HashSet<String>());
		httpDownloader = null;
		workers = null;
		enabled = true;
		networkStateHandler = new NetworkStateHandler(this, (byte)0);
		this.mapView = mapView;
		tileCacher = tileCache;
		pendingTiles = new LinkedHashMap<String, Tile>(30);
		workers = new ArrayList<TileWorkerThread>();
		// Starts from the current network availability rather than the true assigned above.
		enabled = NetworkConnectivityListener.isNetworkAvailable();
		EventTracker.registerListener(networkStateHandler);
		for (int i = 0; i < threadCount; i++)
		{
			TileWorkerThread worker = new TileDownloadThread(this);
			workers.add(worker);
			worker.start();
		}

	}

	/**
	 * Created once, on first use; the check inside the lock stops two threads that both saw null
	 * from each creating one.
	 */
	public TileDownloader getHttpDownloader()
	{
		if (httpDownloader == null)
			synchronized (this)
			{
				if (httpDownloader == null)
					httpDownloader = new TileDownloader(threadCount, threadCount, 3000, 5000);
			}
		return httpDownloader;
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
		EventTracker.unregisterListener(networkStateHandler);
		tileCacher = null;
		// Connection parts are stopped and released only when an HTTP client was created.
		if (httpDownloader != null)
		{
			TileDownloader downloader = httpDownloader;
			if (downloader.httpClient != null)
			{
				downloader.connMonitor.stop();
				downloader.connManager.shutdown();
				downloader.connMonitor = null;
				downloader.connManager = null;
				downloader.httpClient = null;
			}
		}
		mapView = null;
	}

	@Override
	public final void put(Tile tile)
	{
		String key = tile.getKey();
		// A null cache is only logged, and the tile is still staged.
		if (tileCacher == null)
			Log.d("mq.maps.downloader", "TileCacher is null. DOH!");
		pendingTiles.put(key, tile);
	}

	@Override
	public final void flush()
	{
		pendingTiles.clear();
	}

	@Override
	public final void close()
	{
		int tileIndex = 0;
		// Both sizes are taken before any change, so the restart test uses the sizes at entry.
		int queuedCount = queuedTileKeys.size();
		int pendingCount = pendingTiles.size();
		if (pendingCount != 0)
		{
			int alreadyQueued = 0;
			// Counts staged tiles whose keys are already queued.
			for (Iterator entries = pendingTiles.entrySet().iterator(); entries.hasNext();)
			{
				int count;
				if (queuedTileKeys.contains(((Tile)((java.util.Map.Entry)entries.next()).getValue()).getKey()))
					count = alreadyQueued + 1;
				else
					count = alreadyQueued;
				alreadyQueued = count;
			}

			// Too many mismatched tiles: restart all workers
			if ((pendingCount - alreadyQueued) + (queuedCount - alreadyQueued) > (int)(1.25D * (double)pendingCount))
			{
				Iterator oldWorkers = workers.iterator();
				do
				{
					if (!oldWorkers.hasNext())
						break;
					TileWorkerThread worker = (TileWorkerThread)oldWorkers.next();
					if (worker.isAlive())
						worker.shutdown();
					oldWorkers.remove();
				} while (true);
				queuedTileKeys.clear();
			}
			// missingWorkers counts missing workers, so dead ones are replaced and threadCount run
			// again. Each survivor's queue is cleared, so only tiles still pending are sent again.
			int missingWorkers = threadCount;
			Iterator survivors = workers.iterator();
			do
			{
				if (!survivors.hasNext())
					break;
				TileWorkerThread worker = (TileWorkerThread)survivors.next();
				if (worker.isAlive())
					missingWorkers--;
				else
					survivors.remove();
				worker.clearQueue();
			} while (true);
			if (missingWorkers > 0)
			{
				for (int n = 0; n < missingWorkers; n++)
				{
					TileWorkerThread worker = new TileDownloadThread(this);
					workers.add(worker);
					worker.start();
				}

			}
			// Distribute pending tiles round-robin over the workers
			for (Iterator entries = pendingTiles.entrySet().iterator(); entries.hasNext(); tileIndex++)
			{
				Tile tile = (Tile)((java.util.Map.Entry)entries.next()).getValue();
				// Tile n goes to worker n % threadCount; with 2 workers, tiles 0, 2 and 4 go to
				// the first. This relies on the list holding exactly threadCount workers after the
				// refill above.
				workers.get(tileIndex % threadCount).enqueue(tile);
				// Each tile leaves the staging map as it is queued, so pendingTiles is empty
				// afterwards.
				entries.remove();
			}

			Iterator readyWorkers = workers.iterator();
			do
			{
				if (!readyWorkers.hasNext())
					break;
				TileWorkerThread worker = (TileWorkerThread)readyWorkers.next();
				worker.onIdle();
			} while (true);
		}
	}

	/**
	 * The key is removed from the queued set whether or not bytes arrived. Tiles without content
	 * are only logged, and after clear, mapView is null and tiles are dropped.
	 */
	public final void onTileDownloaded(Tile tile)
	{
		removeQueuedKey(tile);
		if (!tile.hasContent())
			Log.d("mq.maps.downloader", (new StringBuilder()).append("no bytes for tile:").append(tile.getUrl()).toString());
		else
		if (mapView != null)
			mapView.tileDownloaded(tile);
	}

	public static void addQueuedKey(ThreadBasedTileDownloader downloader, Tile tile)
	{
		downloader.queuedTileKeys.add(tile.getKey());
	}

	public void removeQueuedKey(Tile tile)
	{
		queuedTileKeys.remove(tile.getKey());
	}

	/**
	 * Drops only the staged tiles; tiles already handed to workers remain in their queues.
	 */
	@Override
	public final void trimMemory()
	{
		flush();
	}
}

/*
 * Stores each tile's bytes as a file named by its key in a tiles folder under the app cache dir.
 * get reads a file into the tile, and put writes through a temporary file and then renames it.
 * remove, contains and clear work on the files directly.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk layer of the tile cache: one file per tile under the context's cache dir, named by the
 * tile key. Holds the raw tile bytes.
 */
final class DiskTileCache implements TileCacheLayer {
    private final File directory;

    /**
     * With createDir false, the folder is made later by put.
     */
    public DiskTileCache(Context context, boolean createDir) {
        directory = new File(context.getCacheDir(), "tiles");
        if (createDir) {
            directory.mkdirs();
        }
    }

    private File fileOf(Tile tile) {
        return new File(directory, tile.getKey());
    }

    @Override
    public final Tile get(Tile tile) {
        File file = fileOf(tile);
        // A missing tile returns null, which marks a cache miss.
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is presized to the file length, so a normal read doesn't need to grow it.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // The tile passed in is filled and returned, not a copy.
            tile.setData(out.toByteArray());
            return tile;
        } catch (IOException e) {
            // A read error is logged and treated as a miss.
            Log.w("mq.maps.diskcache", "unable to read tile " + tile.getKey(), e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

    @Override
    public final void put(Tile tile) {
        byte[] data = tile.getData();
        // Null or empty data is not written, so an empty tile never lands on disk.
        if (data == null || data.length == 0) {
            return;
        }
        // Writing to key + .tmp and then renaming keeps a half-written file from sitting under the
        // tile's own name.
        File temp = new File(directory, tile.getKey() + ".tmp");
        FileOutputStream out = null;
        try {
            directory.mkdirs();
            out = new FileOutputStream(temp);
            out.write(data);
            out.close();
            // Clearing the reference after close keeps the finally block from closing the stream a
            // second time.
            out = null;
            temp.renameTo(fileOf(tile));
        } catch (IOException e) {
            Log.w("mq.maps.diskcache", "unable to store tile " + tile.getKey(), e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    @Override
    public final void remove(Tile tile) {
        fileOf(tile).delete();
    }

    @Override
    public final boolean contains(Tile tile) {
        return fileOf(tile).isFile();
    }

    @Override
    public final void clear() {
        // Deletes every file in the folder, .tmp files included; listFiles gives null when the
        // folder is missing.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Holds no open resources, so there is nothing to release.
     */
    @Override
    public final void release() {
    }
}

/*
 * Keeps images in two tiers: a size-bounded in-memory cache and an on-disk directory whose files
 * are tracked by a persisted index. The public cache, extract and remove calls mostly queue jobs
 * on jobQueue, while disk work happens in extractFromCache, saveToCache, removeFromCache and the
 * index methods. start() must run first, since it creates the memory cache and job queue.
 * loadIndex() opens the directory and builds index and keyMap, which the disk methods read. A
 * read, write or directory failure sets disabled and switches the disk side off, and stop() tears
 * everything down, saving the index through release().
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class ImageCache
    implements GImageCachePrivate
{
    @Override
    public boolean cache( GImage image, String key )
    {
        return cache( image, key, false );
    }

    /**
     * Returns false without queuing when caching is disabled, the image or its drawable is
     * missing, the key is empty or start() hasn't set briroto. Otherwise a CacheSaveJob carries
     * the image, key and eternal flag (as persistent), and true only means the job was queued.
     */
    @Override
    public boolean cache( GImage image, String key, boolean eternal )
    {
        if ( disabled ||
             image == null ||
             image.getDrawable() == null ||
             Helpers.isEmpty( key ) ||
             briroto == null )
        {
            return false;
        }
        ImageCache self = Helpers.wrapThis( this );
        CacheSaveJob job = new CacheSaveJob();
        job.imageCache = self;
        job.image = image;
        job.key = key;
        job.persistent = eternal;
        jobQueue.addJob( job );
        return true;
    }

    /**
     * The image is marked with state 1 and the key as its URL before any lookup. On a memory miss,
     * or when bit 1 of the supported-cache mask is clear, an ImageLoadTask is queued and event
     * family 7, mask 1 fires at once with the image still at state 1. Example: a mask of 2 skips
     * the memory lookup entirely.
     */
    @Override
    public boolean extract( GImage image, String key )
    {
        if ( image == null || Helpers.isEmpty( key ) || briroto == null || !briroto.isStarted() )
        {
            return false;
        }

        GImagePrivate privateImage = (GImagePrivate)image;

        privateImage.setState( 1 );
        privateImage.setUrl( key );

        //  try the memory cache first when the image supports it
        if ( ( privateImage.getSupportedCache() & 1 ) != 0 )
        {
            GDrawablePrivate drawable = (GDrawablePrivate)memoryCache.extract( key );
            if ( drawable != null )
            {
                privateImage.setDrawable( drawable );
                privateImage.setState( 2 );
                image.eventsOccurred( briroto, 7, 1, privateImage );
                return true;
            }
        }

        jobQueue.addJob( new ImageLoadTask( briroto, privateImage ) );
        image.eventsOccurred( briroto, 7, 1, image );
        return true;
    }

    /**
     * Reads the file named by the encoded key only if keyMap lists it. A missing file for an
     * indexed key disables the disk cache. On success the buffer goes to the drawable, is
     * decompressed, and the record's la field is set to the current time.
     */
    @Override
    public boolean extractFromCache( String key, GDrawablePrivate drawable )
    {
        if ( disabled || Helpers.isEmpty( key ) )
        {
            return false;
        }

        String fileName = Helpers.filenameEncode( key );
        GPrimitive indexRecord = keyMap.get( fileName );
        if ( indexRecord == null )
        {
            return false;
        }

        //  set image data into drawable
        byte[] buffer = directory.readBinary( fileName );
        if ( buffer == null )
        {
            disabled = true;
            return false;
        }
        drawable.setBuffer( buffer, buffer.length, true );
        drawable.decompress( true );

        //  update load date and fix in index
        indexRecord.put( Helpers.staticString( "la" ), Concurrent.getTime() );
        // Removing and re-adding moves the record within index, and cleanup() walks index from the
        // front when it drops records.
        index.remove( indexRecord );
        index.put( indexRecord );
        return true;
    }

    @Override
    public GJobQueue getJobQueue()
    {
        return jobQueue;
    }

    @Override
    public GMemoryCache getMemoryCache()
    {
        return memoryCache;
    }

    @Override
    public void onLowMemory()
    {
        memoryCache.onLowMemory();
    }

    /**
     * The memory entry is dropped at once, and the disk entry is removed later by the queued
     * CacheRemovalTask. Unlike cache, this doesn't check disabled.
     */
    @Override
    public boolean remove( String key )
    {
        if ( !Helpers.isEmpty( key ) && briroto != null )
        {
            memoryCache.remove( key );
            ImageCache self = Helpers.wrapThis( this );
            CacheRemovalTask task = new CacheRemovalTask();
            task.cache = self;
            task.key = key;
            jobQueue.addJob( task );
            return true;
        }
        return false;
    }

    /**
     * Only the first index record whose fn matches is removed. keyMap loses the name and the file
     * is deleted even when no record matched.
     */
    @Override
    public void removeFromCache( String key )
    {
        if ( disabled || Helpers.isEmpty( key ) )
        {
            return;
        }

        //  remove from key map, then remove
        //  the index record and delete from disk
        String fileName = Helpers.filenameEncode( key );
        keyMap.remove( fileName );
        for ( int loop=0, len=index.size(); loop<len; ++loop )
        {
            GPrimitive indexRecord = index.get( loop );
            String searchName = indexRecord.getString( Helpers.staticString( "fn" ) );
            if ( fileName.equals( searchName ) )
            {
                index.remove( loop );
                break;
            }
        }
        directory.deleteFile( fileName );

    }

    @Override
    public boolean saveToCache( String key, GDrawablePrivate drawable )
    {
        return saveToCache( key, drawable, false );
    }

    /**
     * Writes cleanupIndex, which holds both the cleanup timestamp and the index list, under
     * indexName in the cache directory.
     */
    @Override
    public void saveIndex()
    {
        FileStorageUnit.writePrimitive( directory, indexName, cleanupIndex );
    }

    /**
     * Compresses the drawable when it has no buffer yet and gives up if that still yields none. A
     * key already in keyMap returns false without writing, so a second save never replaces the
     * first. The buffer is cleared after the write whatever its outcome, and a failed write
     * disables the disk cache. The new record stores la (now), url (the raw key), fn (the encoded
     * name) and et, which cleanup() checks to spare the record.
     */
    @Override
    public boolean saveToCache( String key, GDrawablePrivate drawable, boolean eternal )
    {
        if ( disabled || Helpers.isEmpty( key ) )
        {
            return false;
        }

        if ( drawable.getBuffer() == null )
        {
            //  compress returns true if
            //  buffer was already set
            if ( !drawable.compress() || drawable.getBuffer() == null )
            {
                return false;
            }
        }

        //  check to see if it's already in the cache
        String fileName = Helpers.filenameEncode( key );
        if ( keyMap.get( fileName ) != null )
        {
            return false;
        }

        //  write the binary data
        boolean success = directory.writeBinary( fileName, drawable.getBuffer(), drawable.getLength() );

        //  free the buffer
        drawable.clearBuffer();

        if ( success )
        {
            //  build the index entry
            GPrimitive indexRecord = new Primitive( 2 );
            indexRecord.put( Helpers.staticString( "la" ), Concurrent.getTime() );
            indexRecord.put( Helpers.staticString( "url" ), key );
            indexRecord.put( Helpers.staticString( "fn" ), fileName );
            indexRecord.put( Helpers.staticString( "et" ), eternal );

            //  update index
            if ( index != null ) { index.put( indexRecord ); }
            if ( keyMap != null ) { keyMap.put( fileName, indexRecord ); }
        }
        else
        {
            disabled = true;
        }
        return success;
    }

    /**
     * The flag goes to jobQueue first, and going inactive also queues a DeferredSaveTask built
     * with 1 that points at this cache.
     */
    @Override
    public void setActive( boolean active )
    {
        jobQueue.setActive( active );

        //  when becoming inactive, queue a task for this cache
        if ( !active )
        {
            ImageCache self = Helpers.wrapThis( this );
            DeferredSaveTask task = new DeferredSaveTask( 1 );
            task.store = self;
            jobQueue.addJob( task );
        }
    }

    /**
     * The memory cache gets trim size 80 and capacity 120, so once it holds 120 entries
     * LruMemoryCache evicts the least recently used ones down to 80. The index file name combines
     * the instance prefix with a fixed name, and the queue is started before the DeferredSaveTask
     * built with 0 is queued.
     */
    @Override
    public void start( GBrirotoPrivate briroto )
    {
        this.briroto = briroto;
        contextHolder = briroto.getContextHolder();
        indexName = FileStorageUnit.buildFileName( this.briroto.getPrefix(), Helpers.staticString( "image_cache_index_v2" ) );
        memoryCache = new LruMemoryCache( 80, 120 );
        HttpLoader imageNetworkCacheLoader = new HttpLoader( this.briroto.getHandler() );
        this.briroto.getContentResolver().registerProvider( imageNetworkCacheLoader );
        jobQueue = new ThreadPoolJobQueue( this.briroto.getHandler() );
        jobQueue.start( 1 );
        ImageCache self = Helpers.wrapThis( this );
        DeferredSaveTask task = new DeferredSaveTask( 0 );
        task.store = self;
        jobQueue.addJob( task );
    }

    /**
     * The queue is stopped first, then release() cleans up, saves the index and drops the disk
     * state, then the memory cache is emptied. After this, any call needing jobQueue or
     * memoryCache requires start() again.
     */
    @Override
    public void stop()
    {
        jobQueue.stop( true );
        jobQueue = null;
        release();
        memoryCache.onLowMemory();
        memoryCache = null;
        briroto = null;
        contextHolder = null;
    }

    /**
     * Falls back to HalFactory.createDirectory with the same create flag when opening returns
     * null. contextHolder comes from start(), so this can't run before it.
     */
    public final GDirectory openDirectory( boolean create )
    {
        GDirectory directory = HalFactory.openDirectory( contextHolder.getContext(), cacheName, create );
        if ( directory == null )
        {
            directory = HalFactory.createDirectory( contextHolder.getContext(), cacheName, create );
        }

        return directory;
    }

    /**
     * Tries the directory without creating it, then with creation, and disables the disk cache if
     * both fail. A missing index file yields a fresh structure whose cleanup time is now, so the
     * cleanup() call at the end returns early. keyMap is rebuilt from every record's fn so lookups
     * by encoded name don't scan index.
     */
    public void loadIndex()
    {
        directory = openDirectory( false );
        if ( directory == null )
        {
            directory = openDirectory( true );
            if ( directory == null )
            {
                disabled = true;
                return;
            }
        }

        cleanupIndex = FileStorageUnit.readPrimitive( directory, indexName );
        if ( cleanupIndex == null )
        {
            cleanupIndex = new Primitive( 2 );
            index = new Primitive( 1 );
            cleanupIndex.put( Helpers.staticString( "cleanup" ), new Primitive( Concurrent.getTime() ) );
            cleanupIndex.put( Helpers.staticString( "index" ), index );
        }
        else
        {
            index = cleanupIndex.get( Helpers.staticString( "index" ) );
        }

        keyMap = new Primitive( 2 );
        for ( int loop=0, len=index.size(); loop<len; ++loop )
        {
            GPrimitive indexRecord = index.get( loop );
            String fileName = indexRecord.getString( Helpers.staticString( "fn" ) );
            keyMap.put( fileName, indexRecord );
        }

        cleanup();
    }

    /**
     * Cleanup and saving are skipped when disabled or when no index was loaded. The disk
     * references are nulled either way, so loadIndex() must run again before the disk methods are
     * used.
     */
    public void release()
    {
        if ( !disabled && cleanupIndex != null )
        {
            cleanup();
            saveIndex();
        }

        cleanupIndex = null;
        index = null;
        keyMap = null;
        directory = null;
    }

    /**
     * Returns early until 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 has passed since the stored
     * cleanup time. After that, while more than 100 records remain, non-eternal records are
     * dropped from the front and eternal ones are skipped. Example: 130 records with none eternal
     * lose the first 30. A dropped record's file is then deleted by the sweep below because its
     * name has left keyMap.
     */
    public final void cleanup()
    {
        long goal = Concurrent.getTime();
        long last = cleanupIndex.getLong( Helpers.staticString( "cleanup" ) );
        if ( (goal - last) < 30L * 24L * 60L * 60L * 1000L )
        {
            return;
        }

        //  remove entries from the index
        for ( int loop=0, len=index.size(); loop<len && len > 100; ++loop )
        {
            GPrimitive indexRecord = index.get( loop );
            boolean eternal = indexRecord.getBool( Helpers.staticString( "et" ) );
            if ( eternal )
            {
                continue;
            }

            String fileName = indexRecord.getString( Helpers.staticString( "fn" ) );
            keyMap.remove( fileName );
            index.remove( loop );
            --len;
            // Decrementing len and loop after each removal keeps the bound and position in step
            // with the shortened index.
            --loop;
        }

        //  cleanup un-indexed files
        //  in storage directory
        Enumeration<String> e = directory.getContents().elements();
        // Every file in the directory without an index record, other than the index file, is deleted.
        while ( e.hasMoreElements() )
        {
            String fileName = e.nextElement();
            if ( !keyMap.hasKey( fileName ) && !fileName.equals( indexName ) )
            {
                directory.deleteFile( fileName );
            }
        }

        //  update the cleanup time
        cleanupIndex.put( Helpers.staticString( "cleanup" ), new Primitive( Concurrent.getTime() ) );
    }

    /**
     * Name of the directory that openDirectory opens or creates.
     */
    public String cacheName = Helpers.staticString( "ImageCache" );

    public GJobQueue jobQueue;
    public GContextHolder contextHolder;
    public GBrirotoPrivate briroto;
    public GMemoryCache memoryCache;
    public GDirectory directory;
    /**
     * cleanupIndex holds index under the key index and the last cleanup time under cleanup, and
     * keyMap is keyed by encoded file name and must change together with index.
     */
    public GPrimitive cleanupIndex;
    public GPrimitive index;
    public GPrimitive keyMap;
    public String indexName;
    /**
     * Set on read, write or directory failure, and nothing in this class sets it back to false.
     */
    public boolean disabled = false;
}

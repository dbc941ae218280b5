/*
 * Drives the gallery-to-TV photo cast end to end: a content provider answers the app's media-store
 * queries from files written into the app's external dir, the albums and photo screens are built
 * from the intents the app starts, and the TV's tracked play status shows what address it was
 * given. start writes the photos and registers the provider before the app starts; end stops
 * tracking and waits for the followed device to drop before ending the app. Both tests share
 * openAlbums and tap and read the TV through mShown, which the tracking callback fills.
 */
package com.taobao.motou.common.photo;

import static com.yunos.lego.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;
import com.youku.dlnadmc.standin.RendererStandIn;
import com.yunos.lego.AppStartTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * A photo from the phone's gallery cast to the TV: the albums come from the media store, the
 * photo is served by the DLNA stack's HTTP server, and the renderer stand-in is given its address.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCastTest {
    /** The phone's media store: the image rows of the files under Camera, filtered as asked (_size). */
    public static class Media extends ContentProvider {
        /**
         * Files the provider reports, in order; a row's _id is its index plus one, so the first
         * file is id 1. start replaces the array before the app queries.
         */
        static File[] sFiles = new File[0];

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        /**
         * Only the external images URI gets rows; any other URI gets an empty cursor with the
         * asked columns. The selection must end in ">=" and a number, or parseLong throws. E.g.
         * with ">=102400", a.jpg (122880 bytes) and b.jpg (112640) pass and icon.png (2048) is
         * left out.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                return c; // no thumbnails
            }
            long min = Long.parseLong(selection.substring(selection.indexOf(">=") + 2));
            for (int i = 0; i < sFiles.length; i++) {
                if (sFiles[i].length() >= min) {
                    Object[] row = new Object[projection.length];
                    for (int k = 0; k < projection.length; k++) {
                        // Columns other than _id and _data get 1, so every row has a value for
                        // each column the app asks for.
                        row[k] = "_id".equals(projection[k]) ? i + 1 : "_data".equals(projection[k]) ? sFiles[i].getPath() : 1;
                    }
                    c.addRow(row);
                }
            }
            return c;
        }
    }

    /**
     * Written by the tracking callback and polled by waitFor, hence volatile; null until the first
     * status arrives.
     */
    private volatile PlayStatus mShown;
    private final TrackPlayStatusCallback mTrack = new TrackPlayStatusCallback() {
        @Override public void onTrackPlayStatus(String udn, PlayStatus status) { mShown = status; }
        @Override public void onTrackError(String udn, int errorCode) { }
    };

    /**
     * Writes size zero bytes, so only the length, which the provider filters on, is meaningful.
     */
    private static File photo(File dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /**
     * The row's left and top are relative to the list, so the centre is in the list's own
     * coordinates, as dispatchTouchEvent expects.
     */
    private static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share the same down time and point, 50 ms apart, so the list sees a tap and
        // not a drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private IDeviceBridge mBridge;
    private RendererStandIn mTv;

    /** Two photos and an icon in the Camera album, the policy agreed, and a dongle renderer followed. */
    @Before
    public void start() throws Exception {
        // mkdirs must create the folder, so a test starting with the folder already there fails
        // here.
        File camera = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        assertTrue(camera.mkdirs());
        // the small one is no photo for the app (under 100 KB)
        Media.sFiles = new File[]{photo(camera, "a.jpg", 120 * 1024), photo(camera, "b.jpg", 110 * 1024), photo(camera, "icon.png", 2048)};
        // The authority "media" is the media store's, so the app's MediaStore queries land in
        // Media.
        Robolectric.buildContentProvider(Media.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // The policy is accepted, the bridge taken and the renderer started and followed before
        // any screen opens, so the cast has a device to go to.
        AppStartTest.acceptPrivacyPolicy();
        mBridge = DevBridgeManager.getInstance().getDeviceBridge();
        mTv = new RendererStandIn(RendererStandIn.Kind.DONGLE).start();
        AppStartTest.follow(mTv.udn());
    }

    @After
    public void end() throws Exception {
        mBridge.stopTrackPlayStatus();
        mBridge.unregisterTrackPlayStatusListener(mTrack);
        mTv.stop();
        // A new search lets the bridge see the stopped TV is gone; endApp waits until the followed
        // device is cleared.
        mBridge.search();
        waitFor("the followed device dropped", () -> null == mBridge.getPollDevice());
        AppStartTest.endApp();
    }

    /** The albums page, once it lists its one album. */
    private static PhotoDirActivity openAlbums() throws Exception {
        // A plain activity starts the albums page, and the intent it started is used to build the
        // page, as the app would.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoDirActivity.open(from);
        PhotoDirActivity albums = Robolectric.buildActivity(PhotoDirActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView list = albums.findViewById(R.id.dir_list);
        // The albums load asynchronously, so the list is empty until the query's rows arrive.
        waitFor("the albums", () -> list.getChildCount() == 1);
        return albums;
    }

    @Test
    public void anAlbumPhotoIsServedToTheTvAndShown() throws Exception {
        PhotoDirActivity albums = openAlbums();
        RecyclerView list = albums.findViewById(R.id.dir_list);
        View album = list.getChildAt(0);
        assertEquals(albums.getString(R.string.camera), ((TextView) album.findViewById(R.id.dir_name)).getText().toString());
        // Two, not three: icon.png falls under the size filter.
        assertEquals("2", ((TextView) album.findViewById(R.id.count)).getText().toString());

        tap(list, album);
        LocalPhotoActivity photos = Robolectric.buildActivity(LocalPhotoActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
        assertEquals(albums.getString(R.string.camera), ((TextView) photos.findViewById(R.id.top_title)).getText().toString());
        // Runs the main looper past the 500 ms the photo screen waits before casting the first
        // photo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // the TV got the newest photo's address on the phone (the bridge reports a photo as idle, so the fetch is not seen here)
        mBridge.registerTrackPlayStatusListener(mTrack);
        mBridge.startTrackPlayStatus(mTv.udn());
        // The first statuses may not carry the photo yet, so this waits for the photo server's
        // path rather than for any status.
        waitFor("given", () -> mShown != null && mShown.getMediaInfo().getCurrentUri().contains("/motouphotocast/downloadimage"));
        // position=0 is the first photo of the list the screen shows.
        assertTrue(mShown.getMediaInfo().getCurrentUri().contains("position=0"));
    }

    @Test
    public void backBeforeThePhotoIsCastGivesTheTvNothing() throws Exception {
        PhotoDirActivity albums = openAlbums();
        RecyclerView list = albums.findViewById(R.id.dir_list);
        tap(list, list.getChildAt(0));
        LocalPhotoActivity photos = Robolectric.buildActivity(LocalPhotoActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
        // back to the thumbnails before the first photo's 500 ms are up
        photos.findViewById(R.id.back).performClick();
        // Running past the delay lets a cast that was still due happen, so the check below would
        // catch it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        mBridge.registerTrackPlayStatusListener(mTrack);
        mBridge.startTrackPlayStatus(mTv.udn());
        waitFor("a status", () -> mShown != null);
        // The first status is dropped and a later one awaited, so the URI read below comes from a
        // poll after tracking began.
        mShown = null;
        waitFor("the next status", () -> mShown != null);
        assertEquals("", mShown.getMediaInfo().getCurrentUri());
    }
}

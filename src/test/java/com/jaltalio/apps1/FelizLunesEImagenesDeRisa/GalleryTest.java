/*
 * Drives each gallery through its screens under Robolectric, once per pair of launcher class and
 * asset folder. Every test starts the same way: the thumbnail cache is reset, the gallery is
 * opened from its launcher entry, and open polls the main looper until every visible thumbnail has
 * a drawable. The checks compare the middle pixel of what is shown with the middle pixel of the
 * decoded asset, so a photo from the wrong position fails. The long-press helpers reach the
 * context menu. The wallpaper and share tests read the saved files, broadcasts and started intents
 * from the shadows.
 */
package com.jaltalio.apps1.FelizLunesEImagenesDeRisa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics makes decoded bitmaps carry real pixels, which the colour comparisons depend on.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private static final String PACKAGE = "com.jaltalio.apps1.FelizLunesEImagenesDeRisa";
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        // Each pair is a launcher activity's simple name, which is also the prefix of its
        // resources, and the asset folder its photos come from. {0} names each run after the
        // gallery.
        return Arrays.asList(new Object[][]{{"Gallery111044", "Gallery111044/gallery_0/"},
                {"Gallery111045", "Gallery111045/gallery_1/"}});
    }

    private final String gallery;
    private final String folder;
    private Activity activity;
    private RecyclerView grid;

    public GalleryTest(String gallery, String folder) {
        this.gallery = gallery;
        this.folder = folder;
    }

    /**
     * Asks the package manager for this package's launcher activities, as a home screen would.
     * Start uses it too.
     */
    static List<ResolveInfo> launcherEntries() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(PACKAGE);
        return RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
    }

    /** Starts the activity the intent names and waits until its thumbnails are loaded. */
    static Activity open(Intent intent) throws Exception {
        // The class is taken from the intent's component, so the intent must name one explicitly.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity from create through to visible, so its views exist when this
        // returns.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Polls at most 500 times, 10 ms apart, which is about 5 s, while loads finish on pool
        // threads. Idling the main looper lets their onPostExecute run. A screen without a grid
        // returns at once.
        for (int i = 0; i < 500 && grid != null && boundThumbnails(activity) < grid.getChildCount(); i++) {
            Thread.sleep(10);
            shadowOf(activity.getMainLooper()).idle();
        }
        return activity;
    }

    static int boundThumbnails(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.recycler);
        int bound = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Counts the cells whose thumbnail already has a drawable; open compares this with the
            // child count.
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) {
                bound++;
            }
        }
        return bound;
    }

    private int resource(String name, String type) {
        // Resource names are the gallery name plus a suffix, such as Gallery111044 + _photo_files.
        // getIdentifier returns 0 when the name is missing.
        return activity.getResources().getIdentifier(gallery + name, type, PACKAGE);
    }

    private String[] photoFiles() {
        return activity.getResources().getStringArray(resource("_photo_files", "array"));
    }

    /** The colour in the middle of a drawn image. */
    static int middleColour(Bitmap bitmap) {
        // Integer division picks the centre: on a 5 by 3 bitmap that is pixel (2, 1).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private int assetColour(int position) throws Exception {
        byte[] photo = asset(position);
        // Decodes the full asset the same way, so its colour can be compared with what the app
        // drew.
        return middleColour(BitmapFactory.decodeByteArray(photo, 0, photo.length));
    }

    @Before
    public void startFromLauncher() throws Exception {
        // a new app process: no thumbnail is cached yet
        Field cache = ImageCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        for (ResolveInfo entry : launcherEntries()) {
            // Only this run's gallery is opened. If no entry matches, activity stays null and the
            // grid lookup below throws.
            if (entry.activityInfo.name.equals(PACKAGE + "." + gallery)) {
                activity = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(PACKAGE, entry.activityInfo.name));
            }
        }
        grid = activity.findViewById(R.id.recycler);
    }

    @Test
    public void opensAsGridOfItsPhotos() throws Exception {
        assertEquals(activity.getString(resource("_activity_title", "string")),
                ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        // The gallery is a top-level screen, so no Up arrow is expected.
        assertEquals(0, ((AppCompatActivity) activity).getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // a 320 px wide screen: a third of the shorter side is 106 px, 3.02 columns, rounded up
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        String[] thumbnails = activity.getResources().getStringArray(resource("_photo_index_files", "array"));
        // One cell per entry in the thumbnail index list. The loop below assumes every cell is
        // laid out at once.
        assertEquals(thumbnails.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getLayoutParams().width);
            // The left offset comes from the spacing decoration, which puts half the spacing on
            // each side.
            assertEquals(2, grid.getLayoutManager().getLeftDecorationWidth(grid.getChildAt(i)));
            // A thumbnail must match the full photo at the same position in its centre pixel.
            assertEquals(assetColour(i), middleColour(((BitmapDrawable) thumbnail.getDrawable()).getBitmap()));
        }
        // No banner is added to the ad area when these tests run.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.contentAdLayout)).getChildCount());
    }

    @Test
    public void tapShowsThatPhotoAndUpReturns() throws Exception {
        // Taps position 1 rather than 0, so a screen that always shows the first photo fails
        // below.
        grid.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The detail screen's class is the gallery name plus _Content.
        assertEquals(PACKAGE + "." + gallery + "_Content", detail.getComponent().getClassName());

        // open also works for the detail screen: with no recycler it returns without polling.
        AppCompatActivity content = (AppCompatActivity) open(detail);
        Bitmap shown = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        assertEquals(assetColour(1), middleColour(shown));
        assertNotEquals(assetColour(0), middleColour(shown));
        assertEquals(activity.getString(resource("_activity_title", "string")), content.getSupportActionBar().getTitle());

        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(content).clickMenuItem(android.R.id.home);
        // Up must start the gallery this test came from, which has to be the first name in the
        // parent-class array.
        assertEquals(activity.getComponentName(), shadowOf(content).getNextStartedActivity().getComponent());
        // The detail screen also finishes itself.
        assertTrue(content.isFinishing());
    }

    /** Long-presses the thumbnail at the position and returns its context menu. */
    private AlertDialog longPress(int position) {
        assertTrue(grid.getChildAt(position).performLongClick());
        // Lets the dialog shown for the long press appear before it is read.
        shadowOf(activity.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Long-presses the thumbnail at the position and picks the menu entry of the group. */
    private void choose(int position, int group) {
        ListView entries = longPress(position).getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            // Entries are picked by group id, 1 for wallpaper and 3 for share, because both
            // entries share item id 2.
            if (((MenuItem) entries.getItemAtPosition(i)).getGroupId() == group) {
                shadowOf(entries).performItemClick(i);
            }
        }
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void longPressOffersWallpaperAndShare() {
        AlertDialog menu = longPress(2);
        assertEquals(activity.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
        ListView entries = menu.getListView();
        // Exactly two entries, which differ only by title and group.
        assertEquals(2, entries.getCount());
        MenuItem wallpaper = (MenuItem) entries.getItemAtPosition(0);
        MenuItem share = (MenuItem) entries.getItemAtPosition(1);
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle());
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(activity.getString(R.string.photo_context_menu_share), share.getTitle());
        assertEquals(3, share.getGroupId());
        assertEquals(2, share.getItemId());
    }

    private File saved(String name) {
        // Where the app is expected to write its copies: a folder named after the app inside the
        // public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Feliz lunes e im\u00e1genes de risa/" + name);
    }

    private byte[] asset(int position) throws Exception {
        try (InputStream in = activity.getAssets().open(folder + photoFiles()[position])) {
            // Raw bytes, for an exact comparison with the saved copy.
            return in.readAllBytes();
        }
    }

    /**
     * Checks that the photo at the position was saved under the name and offered to "set as",
     * and returns the MediaStore URI offered.
     */
    private Uri assertSetAsOffered(int position, String name) throws Exception {
        // The saved file must match the asset byte for byte, not be a re-encoded bitmap.
        assertArrayEquals(asset(position), Files.readAllBytes(saved(name).toPath()));
        // The last scan broadcast is taken, because earlier saves in the same test leave theirs in
        // the list. get throws if none was sent.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()))
                .reduce((first, last) -> last).get();
        assertEquals(saved(name).getPath(), scan.getData().getPath());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The data must be a MediaStore row under the external images URI, not the file path.
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        return setAs.getData();
    }

    private void wallpaperChanged() {
        // Delivers the system's wallpaper-changed broadcast to the app and runs its receivers.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void setAsWallpaperSavesACopyAndOffersIt() throws Exception {
        // Granted up front, so the save runs without a permission request.
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        ShadowContentResolver media = shadowOf(activity.getContentResolver());
        // Position 1, group 1: set the second photo as wallpaper.
        choose(1, 1);
        Uri inserted = assertSetAsOffered(1, "wallpaper.jpg");
        // The first save inserts a MediaStore row whose _data column is the file's path.
        assertEquals(saved("wallpaper.jpg").getPath(), media.getInsertStatements().get(0).getContentValues().get("_data"));

        // the second copy is numbered, and a MediaStore row that is there already is reused
        media.setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public int getInt(int column) {
                return 7;
            }

            @Override
            public void close() {
            }
        });
        // The faked row's id is 7, which differs from the first insert, so a reused row can be
        // told apart below.
        assertNotEquals(inserted, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
        choose(2, 1);
        // wallpaper.jpg already exists, so the second copy becomes wallpaper1.jpg, and the URI
        // offered is the faked row rather than a new insert.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"),
                assertSetAsOffered(2, "wallpaper1.jpg"));

        // a change made elsewhere brings no toast
        wallpaperChanged();
        assertEquals(0, ShadowToast.shownToastCount());

        // no app takes "set as", and no ad is ready: the wallpaper is set from the asset
        shadowOf(activity.getApplication()).checkActivities(true);
        choose(3, 1);
        // The shadow keeps the bitmap set for the system wallpaper.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(assetColour(3), middleColour(wallpaper));
        wallpaperChanged();
        wallpaperChanged();
        // Two change broadcasts after one set of the wallpaper must give exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    private void pressOnRationale(int button) {
        // The rationale is an AppCompat dialog, which tells it apart from the platform AlertDialog
        // used for the context menu.
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(button).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void setAsWallpaperWithoutRationaleRequestsAtOnce() {
        choose(1, 1);
        // No rationale is asked for, so the latest dialog is still the context menu, not an
        // AppCompat one.
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertArrayEquals(new String[]{WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void setAsWallpaperAsksForStorageFirst() throws Exception {
        // Makes the app show its rationale before asking for the permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        choose(1, 1);
        pressOnRationale(DialogInterface.BUTTON_NEGATIVE);
        // Declining the rationale must request nothing.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        choose(2, 1);
        pressOnRationale(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // a denial or an interrupted request does nothing
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing was saved under the first file name either.
        assertFalse(saved("wallpaper.jpg").exists());

        // a grant goes on with the photo that was long-pressed
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Position 2 was long-pressed last, so the grant must carry that position through the
        // permission round trip.
        assertSetAsOffered(2, "wallpaper.jpg");
    }

    @Test
    public void shareHandsOverThePhotoBytes() throws Exception {
        // Position 2, group 3: share. No storage permission is granted in this test, and sharing
        // still works.
        choose(2, 3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reads the shared URI through the content resolver, as a receiving app would, and
        // compares it with the asset.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(asset(2), in.readAllBytes());
        }
        // The type given for the shared URI must be JPEG.
        assertEquals("image/jpeg", activity.getContentResolver().getType(stream));
    }
}
